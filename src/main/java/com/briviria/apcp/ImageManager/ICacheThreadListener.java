package com.briviria.apcp.ImageManager;

/**
 * Hears about one image download; both calls arrive on the UI thread.
 */
public interface ICacheThreadListener {
    void onImageProgress(String imageId, String sourceUrl, long current, long total);

    /**
     * pathName is the cached file on SUCCESS, the error text otherwise.
     */
    void onImageDone(String imageId, ImageCacheResult result, String pathName);
}
