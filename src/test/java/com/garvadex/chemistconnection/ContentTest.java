/*
 * Drives the drawer screens against the local web service. Each test logs a chemist in through
 * drawer() or the stored preferences, opens a screen, pulls or waits for its data, and then checks
 * rows, cached photo files, dialogs and started activities. The helpers list, search and pick
 * reach into a fragment's list view, its search box and the drawer. cached builds paths under the
 * app cache directory where downloaded photos are written. Gallery serves a picture to the profile
 * test, and the bonus test starts a second HTTP server and moves the proxy port to it.
 */
package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.DealerItem;
import com.garvadex.chemistconnect.adapters.LocateDealerAdapterDB;
import com.garvadex.chemistconnect.adapters.NewsFeedAdapterDB;
import com.garvadex.chemistconnect.fragments.SearchableFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The drawer and the content jobs J9 to J18, J21, J22 and J25. */
public class ContentTest extends AppTestBase {

    /**
     * Only works once the fragment has been created and its view inflated; before that getView is
     * null.
     */
    static ListView list(Fragment f, int iId) {
        return (ListView) f.getView().findViewById(iId);
    }

    /**
     * Types into the fragment's own search view and presses its button. The cast requires the
     * fragment to implement SearchableFragment.
     */
    static void search(Fragment f, String sText) {
        View sv = ((SearchableFragment) f).getSearchView();
        ((TextView) sv.findViewById(R.id.etCustomSearch)).setText(sText);
        sv.findViewById(R.id.btnCustomSearch).performClick();
    }

    static void pick(DrawerActivity d, int iPosition) {
        // The drawer index is passed as both position and id. idle then runs whatever the click
        // left on the main looper before the test checks the screens.
        d.mDrawer.performItemClick(null, iPosition, iPosition);
        idle();
    }

    static File cached(String sDir, String sFile) {
        // The path is the cache directory, then the subfolder, then the file. For example,
        // ("ad_images", "ad_december.png") gives <cache>/ad_images/ad_december.png.
        return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), sDir), sFile);
    }

    @Test
    public void advertIsCachedShownAndFollowedByTheDrawer() {
        // Only the chemist id is stored, not the full login that loggedIn() writes.
        prefs().edit().putString("login-chemistid-key", "1001").commit();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Three waits in order: the downloaded photo appears in the cache, the image view gets a
        // drawable, and the advert goes on to start the drawer.
        waitUntil(() -> cached("ad_images", "ad_december.png").isFile());
        waitUntil(() -> ((ImageView) ad.findViewById(R.id.ivAdPhoto)).getDrawable() != null);
        waitUntil(() -> shadowOf(ad).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRowsOpenTheirScreensUnderTheirTitles() {
        DrawerActivity d = drawer();
        // 13 entries: the welcome header at 0 plus rows 1 to 12, where row 12 is logout.
        assertEquals(13, d.mData.getCount());
        // The header's text is the welcome line and the stored name joined by CR LF.
        assertEquals("Welcome\r\nAsha Rao", d.mData.getItem(0).toString());
        assertEquals("Welcome\r\nAsha Rao | Pharma News", texts(d.mData.getView(0, null, d.mDrawer)) + " | "
                + texts(d.mData.getView(1, null, d.mDrawer)));
        // On opening, only mFragments[1] is visible, the one that drawer row 2 maps to. Every
        // other slot is null or hidden.
        for (int p = 0; p < 11; p++)
            assertEquals(p == 1, d.mFragments[p] != null && !d.mFragments[p].isHidden());

        // Row p shows mFragments[p - 1] and hides all the others. Row 7 is skipped because it
        // starts YTActivity instead of showing a fragment.
        for (int p = 1; p <= 11; p++) {
            if (p == 7)
                continue;
            pick(d, p);
            for (int i = 0; i < 11; i++)
                assertEquals(i == p - 1, d.mFragments[i] != null && !d.mFragments[i].isHidden());
            // Searchable screens set the action bar title to null, and the others show their
            // drawer row's text.
            boolean bSearch = ((SearchableFragment) d.mFragments[p - 1]).isSearchable();
            assertEquals(bSearch ? null : d.mData.getItem(p).toString(), d.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void bonusInfoPullListsOffersUnderTitlesAndSearchesProducts() throws Exception {
        Fragment f = drawer().mFragments[1];
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        // A count above 1 means offers arrived in addition to the fixed top row.
        waitUntil(() -> list(f, R.id.lvBonusInfo).getAdapter().getCount() > 1);
        // Rows come grouped: each offer title is followed by its products, with each product's
        // ratio in brackets.
        assertEquals(Arrays.asList("Pull down to refresh", "December offers", "Calpol 650 [10+1]", "Pan 40 [20+3]",
                "Telma 40 [15+2]", "Winter care", "Zyrtec 10 [5+1]", "Crocin Advance [12+2]"), rows(list(f, R.id.lvBonusInfo)));

        // The match ignores case: ZYR finds Zyrtec. Its title row stays with it, and the other
        // group drops out.
        search(f, "ZYR");
        assertEquals(Arrays.asList("Pull down to refresh", "Winter care", "Zyrtec 10 [5+1]"), rows(list(f, R.id.lvBonusInfo)));

        // a service that sends the date plain, not as /Date(ms)/
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the bonus path gets status 200; every other path gets 404 with the same body.
        plain.createContext("/", ex -> {
            byte[] b = ("[{\"BonusTitle\":\"Winter care\",\"BO_ProductName\":\"Zyrtec 10\",\"BO_Ratio\":\"5+1\","
                    + "\"BO_CreatedDate\":\"2026-12-03\"}]").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("GetAllBonusOfferNew") ? 200 : 404, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        plain.start();
        // Changing the port sends the next request through this server instead of the usual one.
        System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        // The refresh against this server ends in the error dialog, not a list.
        assertEquals("Error retrieving bonus info items", dialog());
    }

    @Test
    public void pharmaNewsListsWithPhotosAndOpensItemsStoredOrFetched() {
        DrawerActivity d = drawer();
        ListView lv = list(d.mFragments[0], R.id.lvNewsFeed);
        // Four rows: the top row plus three news items.
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        waitUntil(() -> cached("newsitem_photos", "news1.png").isFile());
        assertEquals("GST rates on medicines unchanged", rows(lv).get(1));
        // Row 3's icon fills only once its photo has been fetched, so this waits rather than
        // checking once.
        waitUntil(() -> ((ImageView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.newsFeedIcon)).getDrawable() != null);

        // Position 1 is the first news item, under the top row.
        lv.performItemClick(null, 1, 1);
        NewsItemViewActivity item = next(d, NewsItemViewActivity.class);
        assertEquals("GST rates on medicines unchanged", ((TextView) item.findViewById(R.id.tvNewsItemTitle)).getText().toString());
        ImageView itemPhoto = (ImageView) item.findViewById(R.id.ivNewsItemPhoto);
        waitUntil(() -> itemPhoto.getDrawable() != null);

        // Deleting id 102 from the stored table means the item screen can no longer read it
        // locally and must get it from the service.
        SQLiteDatabase db = d.openOrCreateDatabase("newsfeed", 0, null);
        db.delete("news_table", "_id=?", new String[]{"102"});
        db.close();
        item = Robolectric.buildActivity(NewsItemViewActivity.class, new Intent()
                .putExtra("newsitem-id", 102).putExtra("newsitem-title", "Cold chain checklist for insulin")).setup().get();
        WebView wv = (WebView) item.findViewById(R.id.wvNewsItemView);
        waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        // The fetched body goes to the WebView as data with a base URL. The UTF-8 encoding keeps
        // the degree sign intact.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("between 2 and 8 \u00b0C"));
        assertEquals("UTF-8", shadowOf(wv).getLastLoadDataWithBaseURL().encoding);
        ImageView photo = (ImageView) item.findViewById(R.id.ivNewsItemPhoto);
        waitUntil(() -> photo.getDrawable() != null);

        // An intent with id 999 and no title leads to the Invalid record dialog.
        Robolectric.buildActivity(NewsItemViewActivity.class, new Intent().putExtra("newsitem-id", 999)).setup();
        assertEquals("Invalid record", dialog());

        // rows the closed cursor can no longer give still get a view
        NewsFeedAdapterDB news = (NewsFeedAdapterDB) lv.getAdapter();
        // clear empties the adapter, yet getView for position 1 must still return a view rather
        // than fail.
        news.clear();
        assertNotNull(news.getView(1, null, lv));
    }

    @Test
    public void brandIndexPullLoadsTheCsvAndSearchesProductOrMolecule() {
        Fragment f = drawer().mFragments[2];
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        ListView lv = list(f, R.id.lvBrandIndex);
        // 13 rows: the top row plus twelve CSV entries.
        assertEquals(13, lv.getAdapter().getCount());
        assertEquals("Amoxil 500 | Amoxicillin", rows(lv).get(1));

        search(f, "paracetamol");
        // A search on the molecule column returns all three paracetamol brands, while a product
        // search for Telma keeps only Telma 40.
        assertEquals(Arrays.asList("Pull down to refresh", "Calpol 650 | Paracetamol", "Crocin Advance | Paracetamol",
                "Dolo 650 | Paracetamol"), rows(lv));
        search(f, "Telma");
        assertEquals(Arrays.asList("Pull down to refresh", "Telma 40 | Telmisartan"), rows(lv));
    }

    @Test
    public void locateDealerPullListsStockistsAndSearchesNameOrAddress() {
        Fragment f = drawer().mFragments[3];
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        ListView lv = list(f, R.id.lvLocateDealer);
        // Four rows: the top row plus three dealers.
        waitUntil(() -> lv.getAdapter().getCount() == 4);
        assertEquals("Sai Distributors | 22 Laxmi Road, Pune | PIN: 411002 | Phone 1: 9822000001 | Phone 2: 02024450001"
                + " | Email: sai@example.com", rows(lv).get(1));
        LocateDealerAdapterDB dealers = (LocateDealerAdapterDB) lv.getAdapter();
        // A dealer with no second phone and no email, so its row must leave out those lines.
        dealers.add(new DealerItem(304, "Om Medicals", "3 Ring Road, Nagpur", "440001", "9890000004", null, null));
        View row = dealers.getView(1, null, lv);
        // The row view of a fully filled dealer is reused for the new one. Because texts skips
        // hidden views, the check proves the Phone 2 and Email lines were hidden and not left
        // over.
        dealers.getView(4, row, lv);
        assertEquals("Om Medicals | 3 Ring Road, Nagpur | PIN: 440001 | Phone 1: 9890000004", texts(row));

        // Search looks at the address as well as the name. Each of these searches leaves one
        // dealer under the top row.
        search(f, "Bengaluru");
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(rows(lv).get(1).startsWith("Karnataka Pharma Traders"));
        search(f, "agencies");
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(rows(lv).get(1).startsWith("Gujarat Medi Agencies"));

        // the screen goes away while a fetch is on its way
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        // The fragment is removed while its refresh is still out. The one-second wait lets the
        // fetch come back with no view, and the test only needs nothing to throw.
        f.getFragmentManager().beginTransaction().remove(f).commitNow();
        long lGone = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - lGone > 1000);
    }

    @Test
    public void knowledgeListsPostsAndOpensOneWithItsPhoto() {
        // opened before the list ever ran: no table yet
        loggedIn();
        // Runs before drawer() has ever filled the list, so looking up knowledge id 201 gives the
        // not-found dialog.
        Robolectric.buildActivity(KnowledgeItemViewActivity.class, new Intent()
                .putExtra(KnowledgeItemViewActivity.KNOWLEDGEITEM_ID, 201)).setup();
        assertEquals("Requested record not found", dialog());

        DrawerActivity d = drawer();
        ListView lv = list(d.mFragments[5], R.id.lvKnowledge);
        // Three rows: the top row plus two posts.
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Pull down to refresh", "Reading a prescription", "Storing eye drops"), rows(lv));
        waitUntil(() -> cached("knowledgeitem_photos", "knw1.png").isFile() && cached("knowledgeitem_photos", "knw2.png").isFile());
        // Once both photo files are cached, row 2 is built with its photo showing.
        View row = lv.getAdapter().getView(2, null, lv);
        assertNotNull(((ImageView) row.findViewById(R.id.knowledgeIcon)).getDrawable());
        // a recycled row whose own photo is not cached shows none
        cached("knowledgeitem_photos", "knw2.png").delete();
        // The view from position 2 is reused for position 1 after knw2.png is deleted. Its
        // drawable must end up null instead of keeping the earlier photo.
        lv.getAdapter().getView(1, row, lv);
        assertNull(((ImageView) row.findViewById(R.id.knowledgeIcon)).getDrawable());

        lv.performItemClick(null, 1, 1);
        KnowledgeItemViewActivity item = next(d, KnowledgeItemViewActivity.class);
        assertEquals("Reading a prescription", ((TextView) item.findViewById(R.id.tvNewsItemTitle)).getText().toString());
        ImageView photo = (ImageView) item.findViewById(R.id.ivNewsItemPhoto);
        waitUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void patientEducationListsVideosAndATapOpensTheVideo() {
        DrawerActivity d = drawer();
        // Row 7 starts YTActivity rather than showing a fragment, so next() collects it from the
        // drawer.
        pick(d, 7);
        YTActivity yt = next(d, YTActivity.class);
        ListView lv = (ListView) yt.findViewById(R.id.lvVideos);
        // Two rows with no top row, unlike the drawer lists.
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Using an inhaler the right way", "Checking blood sugar at home"), rows(lv));
        // Tapping the second video starts a view intent for that video's media URL.
        lv.performItemClick(null, 1, 1);
        Intent i = shadowOf(yt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://media-host.example/videos/glucometer.mp4", i.getDataString());
    }

    @Test
    public void ePollLoadsThePollOfTheLoggedInChemist() {
        DrawerActivity d = drawer();
        // Drawer row 8 shows mFragments[7]. Its WebView loads a URL that carries the logged-in
        // chemist id, 1001, as cid.
        pick(d, 8);
        WebView poll = (WebView) d.mFragments[7].getView().findViewById(R.id.wvEPoll);
        assertEquals("http://www.service.example/epoll?cid=1001", shadowOf(poll).getLastLoadedUrl());
    }

    @Test
    public void contactUsShowsTheContactText() {
        DrawerActivity d = drawer();
        pick(d, 10);
        WebView contact = (WebView) d.mFragments[9].getView().findViewById(R.id.wvContactUs);
        assertTrue(shadowOf(contact).getLastLoadData().data.contains("Contact Us"));
        assertEquals("Contact Us", d.getSupportActionBar().getTitle());
    }

    @Test
    public void disclaimerShowsTheDisclaimerText() {
        DrawerActivity d = drawer();
        pick(d, 11);
        WebView disclaimer = (WebView) d.mFragments[10].getView().findViewById(R.id.wvContactUs);
        assertTrue(shadowOf(disclaimer).getLastLoadData().data.contains("Disclaimer"));
        assertEquals("Disclaimer", d.getSupportActionBar().getTitle());
    }

    /** The device's gallery: one picture, named by its file path. */
    public static class Gallery extends ReadOnlyProvider {
        /**
         * Every query, whatever the URI or columns, returns one row whose _data column is the
         * absolute path of a picture file in the working tree.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{new File("stubs/webservice/data/AdvPhoto/ad_december.png").getAbsolutePath()});
            return c;
        }
    }

    @Test
    public void myProfileShowsTheChemistAndSavesAPickedPhotoCropped() {
        DrawerActivity d = drawer();
        // Drawer row 9 shows mFragments[8], the profile screen filled from the stored preferences.
        pick(d, 9);
        View v = d.mFragments[8].getView();
        assertEquals("Asha Rao | asha@example.com | 9876500001", ((TextView) v.findViewById(R.id.tvMyProfileName)).getText()
                + " | " + ((TextView) v.findViewById(R.id.tvMyProfileEmail)).getText()
                + " | " + ((TextView) v.findViewById(R.id.tvMyProfileMobileNo)).getText());

        ImageView photo = (ImageView) v.findViewById(R.id.ivMyProfilePhoto);
        // The photo view has to be laid out first, since the check below compares the saved image
        // to the view's width and height.
        waitUntil(() -> photo.getWidth() > 0);
        photo.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser dialog leads to a gallery pick intent.
        shadowOf(choose).clickOnItem(1);
        Intent pickIntent = shadowOf(d).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Hands the pick result back as if the gallery had returned that URI. The app then reads
        // the file path from the _data column.
        shadowOf(d).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

        assertTrue(new File(d.getFilesDir(), "profile_photo.png").isFile());
        // The drawable's intrinsic size equals the view's size, which is what cropped means here.
        assertEquals(photo.getWidth(), photo.getDrawable().getIntrinsicWidth());
        assertEquals(photo.getHeight(), photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void logoutClearsTheAccountDropsTheListsAndRestarts() throws Exception {
        // unregister blocks until the gate opens, so the test can see that logout finishes without
        // waiting for it.
        SlowGcm push = gcm(new SlowGcm());
        DrawerActivity d = drawer();
        waitUntil(() -> list(d.mFragments[0], R.id.lvNewsFeed).getAdapter().getCount() == 4);
        NewsFeedAdapterDB news = (NewsFeedAdapterDB) list(d.mFragments[0], R.id.lvNewsFeed).getAdapter();
        // Drawer row 12 is logout, which asks for confirmation first.
        pick(d, 12);
        assertEquals("Are you sure you want to logout?", dialog());
        // Confirms the logout dialog.
        lastDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(SplashScreen.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // The splash has started and the preferences are cleared while unregister is still
        // blocked.
        assertFalse("logout waited for the push service", push.done);
        assertNull(prefs().getString("login-chemistid-key", null));
        assertNull(prefs().getString("confirm-password-key", null));
        // Opening the gate lets unregister finish. The registration id is expected to disappear
        // only after that.
        push.gate.countDown();
        waitUntil(() -> prefs().getString("login-gcmregid-key", null) == null);
        // a photo that arrives after logout refreshes an empty list
        news.notifyDataSetChanged();
        // A count of 1 is just the top row; the old news items are gone.
        assertEquals(1, news.getCount());
        // Each database file still opens, but querying its table must throw SQLiteException
        // because logout dropped the table. A successful query fails the test.
        for (String[] t : new String[][]{{"newsfeed", "news_table"}, {"bonusinfonew", "bonusinfonew_table"},
                {"brandindex", "brandindex_table"}, {"dealerlist", "dealerlist_table"}, {"messages", "messages_table"}}) {
            SQLiteDatabase db = d.openOrCreateDatabase(t[0], 0, null);
            try {
                db.query(t[1], null, null, null, null, null, null).close();
                fail(t[1] + " still there");
            } catch (SQLiteException e) {
            } finally {
                db.close();
            }
        }

        // the drawer opened again with no chemist logged in
        Robolectric.buildActivity(DrawerActivity.class).setup();
        // With the account cleared, the drawer shows this dialog instead of opening for a chemist.
        assertEquals("Cannot login with this id", dialog());
    }
}
