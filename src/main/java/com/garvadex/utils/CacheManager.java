/*
 * add() queues an item under a new name and calls next(), which mBusy limits to one step at a
 * time. A file already on disk is reported as cached through a post to the main looper; otherwise
 * a GET saves it to its local path and onPostExecute reports downloaded or not. Without a callback
 * report() resumes straight away; with one, the caller must call resume() to start the next item.
 * cease() blocks reports and cancels the running download until resume().
 */
package com.garvadex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Keeps downloaded files in a folder of the app's cache dir. Files are fetched one at a time in
 * the order they were added; each name is taken once. With a callback, the manager waits after
 * each report until resume() is called.
 */
public class CacheManager {
    File mDir;
    CacheDownloadCallback mCallback;
    /**
     * Names already queued or handled; a repeated name is ignored, even once its file is gone,
     * until clear().
     */
    HashSet<String> mTaken = new HashSet<String>();
    LinkedList<CacheItem> mQueue = new LinkedList<CacheItem>();
    boolean mBusy, mCeased;
    WebSvcTask mTask;

    public CacheManager(Context ctx, String sDirName, CacheDownloadCallback cb) {
        mDir = new File(ctx.getCacheDir(), sDirName);
        mDir.mkdirs();
        mCallback = cb;
    }

    public void add(Object tag, String sFileName, String sURL) {
        if (sFileName == null || !mTaken.add(sFileName))
            return;
        mQueue.add(new CacheItem(tag, new File(mDir, sFileName), sURL));
        next();
    }

    public boolean hasFile(String sFileName) {
        return getFile(sFileName) != null;
    }

    public File getFile(String sFileName) {
        if (sFileName == null)
            return null;
        File f = new File(mDir, sFileName);
        return f.isFile() ? f : null;
    }

    public void resume() {
        mBusy = false;
        mCeased = false;
        next();
    }

    public void cease() {
        mCeased = true;
        if (mTask != null)
            mTask.cancel(true);
    }

    public void clear() {
        if (mTask != null)
            mTask.cancel(true);
        mQueue.clear();
        mTaken.clear();
        mBusy = false;
        File[] files = mDir.listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }

    void next() {
        if (mBusy || mCeased || mQueue.isEmpty())
            return;
        mBusy = true;
        final CacheItem ci = mQueue.poll();
        // Posting instead of calling report directly makes a cached file report later on the main
        // thread, like a download's onPostExecute, and never inside add().
        if (ci.getLocalFile().isFile()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report(ci, 0);
                }
            });
            return;
        }
        mTask = new WebSvcTask(null) {
            @Override
            protected void onPostExecute(String sResult) {
                report(ci, hasSucceeded() ? 1 : 2);
            }
        };
        mTask.setGet(ci.mURL).downloadAsFile(ci.getLocalFile().getAbsolutePath()).execute();
    }

    /**
     * iOutcome is 0 for a file already cached, 1 for a download that succeeded and 2 for one that
     * failed.
     */
    void report(CacheItem ci, int iOutcome) {
        if (mCeased)
            return;
        if (mCallback == null) {
            resume();
        } else if (iOutcome == 0) {
            mCallback.fileCached(ci);
        } else if (iOutcome == 1) {
            mCallback.fileDownloaded(ci);
        } else {
            mCallback.fileNotDownloaded(ci);
        }
    }
}
