/*
 * Shows an advertisement image for a few seconds and then opens DrawerActivity. onCreate builds a
 * one-shot wait task and calls wstGetImg. That method first shows whatever image is already
 * cached, then asks the server for the current ad file name, and either reuses the cached file or
 * downloads it through wstLoadImg. Before reuse or download, every other file in the cache
 * directory is deleted. Every path except a malformed reply ends by executing the wait task
 * exactly once. The start time, the end time and the shown flag are volatile because the
 * background wait reads them.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.utils.WebSvcTask;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends ActionBarActivity {

    static final long DISPLAY_TIME_MS = 3 * 1000L;
    /**
     * This names the subdirectory of the app cache dir where ad images are kept.
     */
    static final String CACHED_ADIMG = "ad_images";
    ImageView mBitmapView;
    volatile long mStartTime, mEndTime;
    WebSvcTask wstLoadImage, wstGetImage;
    AsyncTask<Void, Integer, String> atLoadDrawerActivity;
    volatile boolean mShow;

    /**
     * Cancels any earlier download, then fetches sURL into sFile. On success it decodes that file
     * into the view and sets mShow, so the wait runs a full DISPLAY_TIME_MS. On success or failure
     * it then starts the wait task, which an AsyncTask allows only once.
     */
    void wstLoadImg(String sURL, String sFile) {
        if (wstLoadImage != null) {
            wstLoadImage.cancel(true);
        }
        wstLoadImage = new WebSvcTask(sFile) {

            @Override
            protected void onPostExecute(String sResult) {
                if (hasSucceeded()) {
                    String sFile = (String) getTag();
                    Bitmap bmpAd = BitmapFactory.decodeFile(sFile);
                    mBitmapView.setImageBitmap(bmpAd);
                    mBitmapView.invalidate();
                    mShow = true;
                }
                atLoadDrawerActivity.execute();
            }
        };
        wstLoadImage.setGet(sURL).downloadAsFile(sFile).execute();
    }

    /**
     * Returns the cached file with that name, or null when it is not on disk; callers read null as
     * meaning a download is needed.
     */
    File getCachedImg(String sImg) {
        File fImg = new File(new File(getCacheDir(), CACHED_ADIMG), sImg);
        if (!fImg.exists()) {
            fImg = null;
        }
        return fImg;

    }

    void makeCachedImgDir() {
        File fImgDir = new File(getCacheDir(), CACHED_ADIMG);
        fImgDir.mkdir();
    }

    /**
     * Rejects names that resolve outside the cache directory. The separator is appended so that a
     * sibling such as ad_images2 does not match. A name like ../x.png canonicalizes above the
     * directory and fails. An IOException also counts as outside.
     */
    private boolean isInCachedImgDir(File f) {
        try {
            String sDir = new File(getCacheDir(), CACHED_ADIMG).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(sDir);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Takes the first entry listFiles returns, or null when the directory is missing or empty;
     * because other files are deleted on each run, it normally holds one image.
     */
    File getCachedPreviousImg() {
        File fPrevImg = null;
        File fImgDir = new File(getCacheDir(), CACHED_ADIMG);
        if (fImgDir.exists()) {
            File[] fListImg = fImgDir.listFiles();
            if ((fListImg != null) && (fListImg.length != 0)) {
                fPrevImg = fListImg[0];
            }
        }
        return fPrevImg;
    }

    /**
     * Deletes every cached image except fNoDelete; null clears the whole directory, which happens
     * when the current ad is not yet cached.
     */
    void freeupcache(File fNoDelete) {
        File fImgDir = new File(getCacheDir(), CACHED_ADIMG);
        if (fImgDir.exists()) {
            File[] fImgs = fImgDir.listFiles();
            if (fNoDelete == null) {
                for (File f : fImgs) {
                    f.delete();
                }
            } else {
                for (File f : fImgs) {
                    if (!f.equals(fNoDelete)) {
                        f.delete();
                    }
                }
            }
        }
    }

    void wstGetImg() {
        final File fImg = getCachedPreviousImg();
        if (wstGetImage != null) {
            wstGetImage.cancel(true);
        }
        wstGetImage = new WebSvcTask(null) {
            @Override
            protected void onPostExecute(String sResult) {
                if (hasSucceeded()) {
                    try {
                        JSONArray ja = new JSONArray(getText());
                        JSONObject jo = ja.getJSONObject(0);
                        String sImgURL = "http://api.example/adminnew/AdvPhoto/" + jo.getString("AdvImg");
                        // The same server-supplied name is used both in the download URL and as
                        // the cache file name.
                        File fImgPath = new File(new File(getCacheDir(), CACHED_ADIMG), jo.getString("AdvImg"));
                        // A name resolving outside the cache directory is never fetched; the
                        // activity goes straight to the wait.
                        if (!isInCachedImgDir(fImgPath)) {
                            atLoadDrawerActivity.execute();
                            return;
                        }
                        String sImgFile = fImgPath.getAbsolutePath();
                        File fImg = getCachedImg(jo.getString("AdvImg"));
                        freeupcache(fImg);
                        if (fImg == null) {
                            wstLoadImg(sImgURL, sImgFile);
                        } else {
                            // This branch leaves mShow false, so the wait only tops up to
                            // DISPLAY_TIME_MS measured from mStartTime.
                            mBitmapView.setImageBitmap(BitmapFactory.decodeFile(sImgFile));
                            atLoadDrawerActivity.execute();
                        }
                    } catch (JSONException ex) {
                        // A malformed reply does not start the wait task; instead, the dialog's
                        // button finishes the activity.
                        AlertDialog ad = new AlertDialog.Builder(AdActivity.this).setTitle("Error")
                                .setMessage("Error reading server response")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AdActivity.this.finish();
                                    }
                                })
                                .create();
                        ad.show();
                    }
                } else {
                    atLoadDrawerActivity.execute();
                }
            }
        };
        // The time is recorded before the request, so network time counts toward the display time.
        mStartTime = new Date().getTime();
        // Shows the previous ad at once while the server is asked for the current one.
        if (fImg != null) {
            mBitmapView.setImageBitmap(BitmapFactory.decodeFile(fImg.getAbsolutePath()));
        }
        wstGetImage.setPost("http://api.example/ccwebservice.asmx/GetAdvImg")
                .setReadOnEnd()
                .execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_ad);
        mShow = false;

        makeCachedImgDir();
        mBitmapView = (ImageView) findViewById(R.id.ivAdPhoto);
        atLoadDrawerActivity = new AsyncTask<Void, Integer, String>() {

            @Override
            protected void onPreExecute() {
                mEndTime = new Date().getTime();
            }

            @Override
            public String doInBackground(Void... params) {
                // With a cached image handled 1200 ms after mStartTime, lTime is 1200 and the
                // sleep is 1800 ms, while an lTime of 3000 or more means no sleep. A fresh
                // download sets mShow and always sleeps the full 3000 ms after the download ends.
                long lTime = mEndTime - mStartTime;
                if (!mShow) {
                    if (lTime < DISPLAY_TIME_MS) {
                        try {
                            Thread.sleep(DISPLAY_TIME_MS - lTime);
                        } catch (InterruptedException ex) {
                        }
                    }
                } else {
                    try {
                        Thread.sleep(DISPLAY_TIME_MS);
                    } catch (InterruptedException ex) {
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(String sResult) {
                Intent i = new Intent(AdActivity.this, DrawerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The logged-in extra is forwarded only when the launching intent set it true, and
                // RESULT_OK is returned before this activity closes.
                boolean bLogin = getIntent().getBooleanExtra(LoginConstants.FORM_LOGGEDIN_KEY, false);
                if (bLogin) {
                    i.putExtra(LoginConstants.FORM_LOGGEDIN_KEY, true);
                }
                startActivity(i);
                setResult(RESULT_OK);
                finish();
            }
        };
        wstGetImg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (atLoadDrawerActivity != null) {
            atLoadDrawerActivity.cancel(true);
        }
        if (wstGetImage != null) {
            wstGetImage.cancel(true);
        }
        if (wstLoadImage != null) {
            wstLoadImage.cancel(true);
        }
        try {
            atLoadDrawerActivity.get();
        } catch (Exception e) {
        }
    }

}
