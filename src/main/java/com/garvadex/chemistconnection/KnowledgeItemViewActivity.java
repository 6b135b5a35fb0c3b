/*
 * Shows one knowledge record, chosen by the integer id in the launching intent, from a local
 * SQLite database. The title goes in a TextView and the unicode-escaped HTML detail in a WebView.
 * The photo comes through a CacheManager, which reports back via the CacheDownloadCallback
 * methods. Nothing is loaded unless an activation code is stored in shared preferences. A missing
 * login, a missing id or an unknown record each ends in a dialog whose OK button finishes the
 * activity. If the query throws, the table is rebuilt by setupDB and queried once more.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.KnowledgeAdapterDB;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.DatabaseConstants;
import com.garvadex.chemistconnect.fragments.ProgressFragment;
import com.garvadex.utils.CacheDownloadCallback;
import com.garvadex.utils.CacheItem;
import com.garvadex.utils.CacheManager;
import com.garvadex.utils.UnicodeDecoder;
import com.garvadex.utils.views.ScaledWidthBitmapView;

public class KnowledgeItemViewActivity extends ActionBarActivity implements CacheDownloadCallback {
    /**
     * Intent extra keys; of these, only KNOWLEDGEITEM_ID is read in this activity.
     */
    public static final String KNOWLEDGEITEM_ID = "knowledgeitem-id";

    public static final String KNOWLEDGEITEM_TITLE = "knowledgeitem-title";

    public static final String KNOWLEDGEITEM_PHOTO = "knowledgeitem-photo";

    public static final String KNOWLEDGEITEM_DETAIL = "knowledgeitem-detail";

    /**
     * Record id taken from the intent, or -1 when the extra is absent.
     */
    int mId;

    SQLiteDatabase mDatabase;

    CacheManager mPhotoCache;

    TextView mTitle;

    ScaledWidthBitmapView mPhoto;

    WebView mDetail;

    ProgressFragment mpbImageLoad;

    @Override
    public void fileNotDownloaded(CacheItem ci) {
        // The photo view stays empty; only the spinner is removed.
        mpbImageLoad.hide();

        // we don't really bother
    }

    @Override
    public void fileDownloaded(CacheItem ci) {
        // The cached local file is decoded into a bitmap for the scaled photo view.
        mpbImageLoad.hide();

        // this newsitem is ready to be shown
        mPhoto.setBitmap(BitmapFactory.decodeFile(ci.getLocalFile().getAbsolutePath()));
    }

    @Override
    public void fileCached(CacheItem ci) {
        // Handled like fileDownloaded: the spinner is hidden and the local cache file is decoded
        // into the photo view.
        mpbImageLoad.hide();
        // this newsitem is ready to be shown
        mPhoto.setBitmap(BitmapFactory.decodeFile(ci.getLocalFile().getAbsolutePath()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // go back to the previous activity
        onBackPressed();

        // Every menu item, including the up arrow enabled in onCreate, is consumed as a back
        // press.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // make the action bar display the back button
        getSupportActionBar().setTitle("News Feed");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // sets the view
        setContentView(R.layout.activity_newsitem);

        // The activity is its own callback, so the results of add calls arrive in the three file
        // methods above.
        mPhotoCache = new CacheManager(this, KnowledgeAdapterDB.KNOWLEDGE_PHOTODIR, this);

        // Preferences opened with a null name, the same call LoginActivity uses when it stores the
        // activation code after login.
        SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
        String sActivation = sp.getString(ActivationConstants.ACTIVATION_CODE_KEY, null);

        // The literal text "null" counts as an absent code, the same as no entry at all.
        if (sActivation == null || "null".equals(sActivation)) {
            // activation is null or not provided
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setTitle("Error loading knowledge item")
                    .setMessage("User not logged in")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            KnowledgeItemViewActivity.this.finish();
                        }
                    })
                    .create();

            ad.show();
            // Returning here leaves the view fields unset and runs no query.
            return;
        }

        // Defaults to -1 when the extra is missing, which triggers the "not present" dialog below.
        mId = getIntent().getIntExtra(KnowledgeItemViewActivity.KNOWLEDGEITEM_ID, -1);

        // take references
        mTitle = (TextView) findViewById(R.id.tvNewsItemTitle);
        mPhoto = (ScaledWidthBitmapView) findViewById(R.id.ivNewsItemPhoto);
        mDetail = (WebView) findViewById(R.id.wvNewsItemView);
        mpbImageLoad = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.pbNewsItemProgress);
        // The spinner keeps running until a CacheManager callback hides it.
        mpbImageLoad.show();

        if (mId == -1) {
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setTitle("Error loading news item")
                    .setMessage("News item not present")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            KnowledgeItemViewActivity.this.finish();
                        }
                    })
                    .create();

            ad.show();
        } else {
            // perform the search in the cache
            Log.d("TESTING", "search for id=" + mId);

            // Opened here and closed in both branches below, once the cursor has been read.
            mDatabase = openOrCreateDatabase(DatabaseConstants.KNOWLEDGE_NAME, MODE_PRIVATE, null);

            Cursor knowledgeitems;

            try {
                // Looks up the record by _id; only the first row is used, through moveToFirst.
                knowledgeitems = mDatabase.query(DatabaseConstants.TABLE_KNOWLEDGE, null, "_id=?", new String[]{Integer.toString(mId)}, null, null, null);
            } catch (SQLException se) {
                try {
                    // Any failure of the query is treated as a broken table. The table is dropped
                    // and rebuilt empty by setupDB, then queried again, so earlier stored rows are
                    // lost.
                    mDatabase.execSQL("DROP TABLE knowledge_table");
                } catch (SQLException sde) {
                    // no table to drop yet
                }
                setupDB();
                knowledgeitems = mDatabase.query(DatabaseConstants.TABLE_KNOWLEDGE, null, "_id=?", new String[]{Integer.toString(mId)}, null, null, null);
            }

            if (knowledgeitems.moveToFirst()) {
                // convert the stored unicode escapes
                String sDetail = UnicodeDecoder.convert(knowledgeitems.getString(knowledgeitems.getColumnIndex("detail")));
                String sPhoto = knowledgeitems.getString(knowledgeitems.getColumnIndex("photo"));

                // The photo column value serves as the cache key and as the file name added to the
                // fixed photo path. For example, a value of p1.jpg is fetched from that path
                // ending in /p1.jpg.
                mPhotoCache.add(null, knowledgeitems.getString(knowledgeitems.getColumnIndex("photo")), "http://pharmacy-portal.example/adminnew/AckPhoto/" + knowledgeitems.getString(knowledgeitems.getColumnIndex("photo")));
                Log.d("TESTING", "Added image at " + "http://pharmacy-portal.example/adminnew/AckPhoto/" + knowledgeitems.getString(knowledgeitems.getColumnIndex("photo")));
                mTitle.setText(knowledgeitems.getString(knowledgeitems.getColumnIndex("title")));

                if (sDetail == null) {
                    // A null detail clears the WebView rather than loading null as HTML.
                    mDetail.loadData("", "text/html", null);
                } else {
                    // The encoding is given as UTF-8 so the characters produced by UnicodeDecoder
                    // are read in that encoding.
                    mDetail.loadDataWithBaseURL(null, sDetail, "text/html", "UTF-8", null);
                }

                knowledgeitems.close();
                mDatabase.close();
            } else {
                AlertDialog ad = new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("Requested record not found")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                KnowledgeItemViewActivity.this.finish();
                            }
                        })
                        .create();

                // The cursor and database are released before the dialog shows, because the
                // activity is finished from the dialog.
                knowledgeitems.close();
                mDatabase.close();

                ad.show();
            }
        }
    }

    /**
     * Drops knowledge_table if it exists and creates it with the columns this activity reads. It
     * returns false only when CREATE fails; a failed DROP is ignored because the table may not
     * exist yet.
     */
    public boolean setupDB() {
        boolean bResult = true;

        try {
            mDatabase.execSQL("DROP TABLE knowledge_table");
        } catch (SQLException se) {
        }

        try {
            // _id is declared unique, so SQLite rejects a second row with the same id.
            mDatabase.execSQL("CREATE TABLE knowledge_table (_id int unique, title varchar(50), detail varchar(10000), photo varchar(50), dated long)");
        } catch (SQLException se) {
            bResult = false;
        }

        return bResult;
    }
}
