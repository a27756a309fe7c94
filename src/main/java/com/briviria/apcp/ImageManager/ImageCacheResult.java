package com.briviria.apcp.ImageManager;

public enum ImageCacheResult {
    SUCCESS,
    FAILED
}
