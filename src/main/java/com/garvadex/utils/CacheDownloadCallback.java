package com.garvadex.utils;

/**
 * Told on the UI thread how each file added to a CacheManager turned out.
 */
public interface CacheDownloadCallback {
    void fileDownloaded(CacheItem ci);

    void fileNotDownloaded(CacheItem ci);

    void fileCached(CacheItem ci);
}
