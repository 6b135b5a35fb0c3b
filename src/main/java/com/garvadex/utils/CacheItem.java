package com.garvadex.utils;

import java.io.File;

/**
 * A file of a CacheManager: the caller's tag, the local copy and the URL it comes from.
 */
public class CacheItem {
    Object mTag;
    File mLocalFile;
    String mURL;

    CacheItem(Object tag, File fLocal, String sURL) {
        mTag = tag;
        mLocalFile = fLocal;
        mURL = sURL;
    }

    public Object getTag() {
        return mTag;
    }

    public File getLocalFile() {
        return mLocalFile;
    }
}
