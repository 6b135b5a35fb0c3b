/*
 * Displays one news item identified by an integer id passed in the launching intent, after
 * checking that an activation code is stored in shared preferences. The id is looked up in the
 * local news table: a matching row supplies the title and HTML detail, and its photo comes from
 * the file cache or a GET download. With no local row, the title comes from the intent, a POST
 * fetches the description as JSON, and its completion callback then configures and starts the
 * photo download. Both tasks live in fields so onDestroy can cancel whichever were created.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.NewsFeedAdapterDB;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.DatabaseConstants;
import com.garvadex.chemistconnect.fragments.ProgressFragment;
import com.garvadex.utils.CacheManager;
import com.garvadex.utils.UnicodeDecoder;
import com.garvadex.utils.WebSvcTask;
import com.garvadex.utils.views.ScaledWidthBitmapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every load path ends in either a dialog whose button finishes the activity, or the title, detail
 * WebView and photo view being filled in.
 */
public class NewsItemViewActivity extends ActionBarActivity {
    /**
     * Of these extra keys, only the id and title are read here: the id selects the row, and the
     * title is the fallback heading when the row is not stored locally.
     */
    public final static String NEWSITEM_ID = "newsitem-id";
    public final static String NEWSITEM_TITLE = "newsitem-title";
    public final static String NEWSITEM_PHOTO = "newsitem-photo";
    public final static String NEWSITEM_DETAIL = "newsitem-detail";

    /**
     * Holds -1 when the intent carries no id extra, which leads to the "not present" dialog below.
     */
    int mId;
    TextView mTitle;
    ScaledWidthBitmapView mPhoto;
    WebView mDetail;
    SQLiteDatabase mDB;
    CacheManager mPhotoCache;

    /**
     * wstPhoto is created on both lookup paths, but wstDescription only when the item must be
     * fetched from the server, so either may be null in onDestroy.
     */
    WebSvcTask wstPhoto, wstDescription;
    ProgressFragment mpbImageLoad;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_newsitem);
        // The photo directory constant comes from NewsFeedAdapterDB, so this cache and the feed
        // adapter's photos share a directory.
        mPhotoCache = new CacheManager(this, NewsFeedAdapterDB.NEWSITEM_PHOTODIR, null);

        SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
        String sActivation = sp.getString(ActivationConstants.ACTIVATION_CODE_KEY, null);
        // A missing value and the literal text "null" both count as not logged in; the views are
        // then never looked up, so the dialog's finish is the only exit.
        if (sActivation == null || "null".equals(sActivation)) {
            // user creeping in without being logged in! -- give him/her the boot
            AlertDialog ad = new AlertDialog.Builder(NewsItemViewActivity.this)
                    .setTitle("Error loading news item").setMessage("User not logged in")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            ad.show();
        } else {
            wstPhoto = null;

            mId = getIntent().getIntExtra(NEWSITEM_ID, -1);

            mTitle = (TextView) findViewById(R.id.tvNewsItemTitle);
            mPhoto = (ScaledWidthBitmapView) findViewById(R.id.ivNewsItemPhoto);
            mDetail = (WebView) findViewById(R.id.wvNewsItemView);
            // The progress fragment starts hidden and is shown only while an image or description
            // is loading.
            mpbImageLoad = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.pbNewsItemProgress);
            mpbImageLoad.hide();

            if (mId == -1) {
                AlertDialog ad = new AlertDialog.Builder(NewsItemViewActivity.this)
                        .setTitle("Error loading news item").setMessage("News item not present")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create();
                ad.show();
            } else {
                Log.d("TESTING", "search for id=" + mId);
                mDB = openOrCreateDatabase(DatabaseConstants.NEWSFEED_NAME, MODE_PRIVATE, null);
                // The id is passed as a selection argument and compared with _id; only the first
                // matching row is read.
                Cursor newsitems = mDB.query(DatabaseConstants.TABLE_NEWS, null, "_id=?",
                        new String[]{Integer.toString(mId)}, null, null, null);
                if (newsitems.moveToFirst()) {
                    // Progress is shown before the cache check; the cached path hides it at once,
                    // while the download path hides it in its callback.
                    mpbImageLoad.setStatus("Loading image");
                    mpbImageLoad.show();

                    // The decoded detail may be null, which the check further down turns into an
                    // empty page.
                    String sDetail = UnicodeDecoder.convert(newsitems.getString(newsitems.getColumnIndex("detail")));
                    String sPhoto = newsitems.getString(newsitems.getColumnIndex("photo"));

                    // news item present offline
                    // load from cache
                    if (mPhotoCache.hasFile(sPhoto)) {
                        mpbImageLoad.hide();
                        mPhoto.setBitmap(BitmapFactory
                                .decodeFile(mPhotoCache.getFile(sPhoto)
                                        .getAbsolutePath()));
                    } else {
                        // The download callback hides progress; on failure it only logs, leaving
                        // the photo view empty, and on success it decodes the first getByteCount()
                        // bytes of getBytes() into the bitmap.
                        wstPhoto = new WebSvcTask(null) {
                            @Override
                            public void onPostExecute(String sResult) {
                                mpbImageLoad.hide();
                                if (!hasSucceeded()) {
                                    Log.d("TESTING", "Could not get image sResult=" + sResult);
                                } else {
                                    byte[] bData = getBytes();
                                    int iCount = getByteCount();
                                    Bitmap bmp =
                                            BitmapFactory.decodeByteArray(bData, 0, iCount);

                                    Log.d("TESTING", "Got the image " + iCount + " bytes");
                                    mPhoto.setBitmap(bmp);
                                }
                            }
                        }.setGet("http://portal.example/adminnew/newsphoto/"
                                + newsitems.getString(newsitems.getColumnIndex("photo")))
                                .setReadBytesOnEnd();
                        // The URL is built from the cursor before this call, so closing the cursor
                        // afterwards does not affect the request.
                        wstPhoto.execute();
                        Log.d("TESTING",
                                "getting image at http://portal.example/adminnew/newsphoto/"
                                        + newsitems.getString(newsitems.getColumnIndex("photo")));
                    }

                    mTitle.setText(newsitems.getString(newsitems.getColumnIndex("title")));

                    // A null detail loads an empty page; otherwise the decoded text is loaded with
                    // an explicit UTF-8 encoding and no base URL.
                    if (sDetail == null)
                        mDetail.loadData("", "text/html", null);
                    else
                        mDetail.loadDataWithBaseURL(null, sDetail, "text/html", "UTF-8", null);
                } else {
                    // The title extra may be absent, in which case setText receives null.
                    mTitle.setText(getIntent().getStringExtra(NEWSITEM_TITLE));
                    // got newsitem id but not in offline db -- fetch it from the server
                    if (wstPhoto != null)
                        wstPhoto.cancel(true);
                    // This photo task is created without a URL and not started; only the
                    // description callback's success path sets its GET address from the reply's
                    // Photo field and runs it, so no image loads if the description fails.
                    wstPhoto = new WebSvcTask(null) {
                        @Override
                        public void onPostExecute(String sResult) {
                            mpbImageLoad.hide();
                            if (!hasSucceeded()) {
                                Log.d("TESTING", "Could not get image");
                            } else {
                                byte[] bData = getBytes();
                                int iCount = getByteCount();
                                Bitmap bmp =
                                        BitmapFactory.decodeByteArray(bData, 0, iCount);

                                Log.d("TESTING", "Got the image " + iCount + " bytes");
                                mPhoto.setBitmap(bmp);
                            }
                        }
                    };

                    if (wstDescription != null)
                        wstDescription.cancel(true);
                    // A failed request shows a "Network error" dialog but keeps the activity open,
                    // unlike the invalid-record case, which finishes it.
                    wstDescription = new WebSvcTask(null) {
                        @Override
                        public void onPostExecute(String sResult) {
                            mpbImageLoad.hide();
                            if (!hasSucceeded()) {
                                Log.d("TESTING", "Could not get description " + sResult);
                                new AlertDialog.Builder(NewsItemViewActivity.this).setTitle("Network error")
                                        .setMessage("Could not connect to server").setPositiveButton("OK", null).show();
                            } else {
                                try {
                                    // The reply must be a JSON array whose element 0 has
                                    // Description and Photo keys; a non-array reply or a missing
                                    // key throws JSONException and reaches the "Invalid record"
                                    // dialog.
                                    JSONObject jo = new JSONArray(getText()).getJSONObject(0);

                                    // The same reply text is fetched again only to log its length.
                                    String sData = getText();
                                    Log.d("TESTING", "Got the description " + sData.length() + " bytes");
                                    String sTmp = UnicodeDecoder.convert(jo.getString("Description"));
                                    if(sTmp == null)
                                        mDetail.loadData("", "text/html", null);
                                    else
                                        mDetail.loadDataWithBaseURL(null, sTmp, "text/html", "UTF-8", null);

                                    // Progress is shown again for the image phase and hidden by
                                    // wstPhoto's callback.
                                    mpbImageLoad.setStatus("Loading image");
                                    mpbImageLoad.show();
                                    Log.d("TESTING", "Getting image at http://portal.example/adminnew/newsphoto/"
                                            + jo.getString("Photo"));
                                    wstPhoto.setGet("http://portal.example/adminnew/newsphoto/"
                                            + jo.getString("Photo")).setReadBytesOnEnd()
                                            .execute();
                                } catch (JSONException e) {
                                    AlertDialog ad = new AlertDialog.Builder(NewsItemViewActivity.this)
                                            .setTitle("Error").setMessage("Invalid record")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }).create();
                                    ad.show();
                                }
                            }
                        }
                    }.setPost("http://portal.example/ccwebservice.asmx/GetNewsDetailsByID")
                            .addParam("NewsID", Integer.toString(mId)).setReadOnEnd();
                    // Progress is shown before execute; the description callback hides it whether
                    // the request succeeds or fails.
                    mpbImageLoad.setStatus("Loading description");
                    mpbImageLoad.show();
                    wstDescription.execute();
                }

                // The cursor and database are closed as soon as the work is dispatched; the
                // network callbacks use only the reply and the views, never the cursor.
                newsitems.close();
                mDB.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both null checks are needed because either task may never have been created, for example
        // when the user is not logged in or the id is missing.
        if (wstDescription != null)
            wstDescription.cancel(true);
        if (wstPhoto != null)
            wstPhoto.cancel(true);
    }
}
