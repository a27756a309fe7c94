/*
 * Downloads and tracks one interstitial's description and images for a single location key.
 * cacheInterstitial works on a background task in stages: with no data it requests the
 * description, and setInterstitialData parses it and calls cacheImages; with data it goes straight
 * to cacheImages; when already cached it just reports success. cacheImages asks ImageManager for
 * each image the supported orientations need, plus the close button, and records the paths in
 * mCachedImages, with an empty placeholder for downloads still running. Every outcome ends in
 * sendToInterstitialCacheCallback, which clears mIsCaching, stores the result and informs the app
 * listener on the UI thread.
 */
package com.briviria.apcp.Interstitial;

import android.os.AsyncTask;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.ImageManager.ICacheThreadListener;
import com.briviria.apcp.ImageManager.ImageCacheResult;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.InterstitialRequestContent;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialData {

    /**
     * Number of failures in a row after which sendToInterstitialCacheCallback wipes all state, so
     * the next attempt fetches the description again instead of retrying only the images.
     */
    static final int InterstitialRetryCount = 3;

    public String mLocationKey;
    /**
     * Key reported in click and close events. It starts equal to mLocationKey, but
     * InterstitialManager overwrites it with the key actually shown, which differs when this
     * object serves the "*" fallback.
     */
    public String mActionLocationKey;

    /**
     * True once the description JSON has parsed completely; later attempts then skip the network
     * request and go straight to the images.
     */
    private boolean mIsDataCached;
    private boolean mIsCached;
    /**
     * Guards against overlapping attempts: set when an attempt starts and cleared by every
     * callback or by cleanUpCache. checkImageCachedDataDone reports success only while it is set.
     */
    private boolean mIsCaching;
    /**
     * Consecutive failures, reset to zero by a success or by cleanUpCache.
     */
    private int mCacheCount;
    public String interstitialId;

    /**
     * Maps an image id (location key plus one of the suffixes below, e.g. "*_Close") to a local
     * file path, or to an empty string while its download is pending. An id absent from the map
     * has not been requested yet.
     */
    private Hashtable<String, String> mCachedImages;

    public String closeBtnImgUrl;
    public String frameImgUrlP;
    public String frameImgUrlL;
    public String contentImgUrlP;
    public String contentImgUrlL;

    public String actionBtnUrl;
    public String actionBtnAlternativeUrl;

    public InterstitialPositionData landscapePosition;
    public InterstitialPositionData portraitPosition;

    /**
     * Suffixes appended to mLocationKey to form the image ids used both for ImageManager and as
     * mCachedImages keys.
     */
    private static String InterstitialImgCloseId         = "_Close";
    private static String InterstitialImgFramePId        = "_FrameP";
    private static String InterstitialImgFrameLId        = "_FrameL";
    private static String InterstitialImgContentPId      = "_ContentP";
    private static String InterstitialImgContentLId      = "_ContentL";

    public InterstitialData(String locationKey) {
        mLocationKey = locationKey;
        mActionLocationKey = mLocationKey;
        mCachedImages = new Hashtable<String, String>();

        // Sets the initial state: nothing fetched, nothing cached and no attempt running.
        cleanUpCache();
    }

    public boolean isInterstitialCached() {
        return mIsCached;
    }

    public void cacheInterstitial() {
        // A second call while an attempt is running is ignored and gets no callback of its own.
        if (!mIsCaching) {
            mIsCaching = true;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Retrieve Data
                    if (!mIsDataCached) {
                        try {
                            // Requests this location's description synchronously on the background
                            // thread. An error message or any thrown exception counts as one
                            // failure.
                            InterstitialRequestContent _request = new InterstitialRequestContent(SdkProperties.getInterstitialUrl(), mLocationKey);
                            _request.makeRequest();
                            if (_request.getErrorMessage() == null) {
                                setInterstitialData(_request.getData());
                            } else {
                                sendToInterstitialCacheCallback(false, _request.getErrorMessage());
                            }
                        } catch (Exception e) {
                            sendToInterstitialCacheCallback(false, e.getMessage());
                        }

                    }
                    // Cache in Background
                    else if (!mIsCached) {
                        // Data is present but images are missing. Images already in mCachedImages
                        // are skipped by cacheImageFromImageManager.
                        cacheImages();
                    } else {
                        sendToInterstitialCacheCallback(true, null);
                    }
                }
            });
        }
    }

    /**
     * Fields read with getString (id, closeBtnImgUrl and both positions) are required: a missing
     * one throws, is caught below and is reported as a failure. The optional URLs are assigned
     * only when present, so an absent one keeps whatever value an earlier description set, because
     * cleanUpCache does not reset them.
     */
    private void setInterstitialData(JSONObject data) {
        try {
            interstitialId = data.getString("id");
            closeBtnImgUrl = data.getString("closeBtnImgUrl");

            if (data.has("frameImgUrlP")) {
                frameImgUrlP = data.getString("frameImgUrlP");
            }

            if (data.has("frameImgUrlL")) {
                frameImgUrlL = data.getString("frameImgUrlL");
            }

            if (data.has("contentImgUrlP")) {
                contentImgUrlP = data.getString("contentImgUrlP");
            }

            if (data.has("contentImgUrlL")) {
                contentImgUrlL = data.getString("contentImgUrlL");
            }

            if (data.has("actionBtnUrl")) {
                actionBtnUrl = data.getString("actionBtnUrl");
            }

            if (data.has("actionBtnAlternativeUrl")) {
                actionBtnAlternativeUrl = data.getString("actionBtnAlternativeUrl");
            }

            // Each position is read as text and parsed into its own JSONObject before
            // InterstitialPositionData builds it.
            landscapePosition = InterstitialPositionData.initWithJSonObject(new JSONObject(data.getString("landscapePosition")));
            portraitPosition = InterstitialPositionData.initWithJSonObject(new JSONObject(data.getString("portraitPosition")));

            // Set only after every field has parsed, so a failed parse makes the next attempt
            // request the description again.
            mIsDataCached = true;
            cacheImages();
        }
        catch (Exception e) {
            sendToInterstitialCacheCallback(false, e.getMessage());
        }
    }

    /**
     * Resets the flags, the failure count and the image map; the URL and position fields keep
     * their values.
     */
    public void cleanUpCache() {
        mIsCaching = false;
        mIsDataCached = false;
        mIsCached = false;
        mCacheCount = 0;
        mCachedImages.clear();
    }

    /**
     * Ready only when at least one image was recorded and every recorded path is non-empty and
     * names an existing file. A file removed from disk after its download therefore makes this
     * false again.
     */
    public boolean checkIsAllImageExists() {
        if (mCachedImages.size() == 0) {
            return false;
        }

        for (String key: mCachedImages.keySet()) {
            if (mCachedImages.get(key) == "") {
                return false;
            }

            File imgFile = new File(mCachedImages.get(key));
            if (!imgFile.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the click, then opens actionBtnUrl. actionBtnAlternativeUrl is tried only when
     * Utilities.openUrl returns false for the first one.
     */
    public void clickOnInterstitial() {
        // Send Event
        AnalyticsManager.sendInterstitialClickEvent(ClientProperties.getGameId(), interstitialId, mActionLocationKey);

        // Execute Action
        if (!Utilities.openUrl(actionBtnUrl)) {
            Utilities.openUrl(actionBtnAlternativeUrl);
        }
    }

    /**
     * Notifies the app, lets InterstitialManager show another interstitial, and forgets the cached
     * state so the next show needs a fresh cache. With auto-cache on, that caching starts
     * immediately.
     */
    public void closeInterstitial() {
        if (APCPromo.getListener() != null) {
            APCPromo.getListener().onInterstitialClosed(mActionLocationKey);
        }

        InterstitialManager.getInstance().setInterstitialClosed();
        cleanUpCache();

        if (ClientProperties.isAutoCacheInterstitial()) {
            cacheInterstitial();
        }
    }

    /**
     * Requests images in a fixed order: portrait frame and content, landscape frame and content,
     * then the close button, skipping orientations the client does not support. The first request
     * that fails returns at once, since it has already reported the failure. A pending download
     * does not stop the sequence; its listener calls checkImageCachedDataDone later, and the call
     * at the end covers the case where every image was already on disk.
     */
    private void cacheImages() {
        // Portrait
        if (ClientProperties.isSupportPortrait()) {
            if (!cacheImageFromImageManager(mLocationKey + InterstitialImgFramePId, frameImgUrlP,getFrameImgPName())){
                return;
            }

            if (!cacheImageFromImageManager(mLocationKey + InterstitialImgContentPId, contentImgUrlP,getContentImgPName()) ) {
                return;
            }
        }

        // Landscape
        if (ClientProperties.isSupportLandscape()) {
            if (!cacheImageFromImageManager(mLocationKey + InterstitialImgFrameLId, frameImgUrlL,getFrameImgLName()) )
                return;

            if (!cacheImageFromImageManager(mLocationKey + InterstitialImgContentLId, contentImgUrlL,getContentImgLName()) )
                return;
        }

        // Close Button
        if (!cacheImageFromImageManager(mLocationKey + InterstitialImgCloseId, closeBtnImgUrl,getCloseBtnImgName()) )
            return;

        checkImageCachedDataDone();
    }

    /**
     * Returns false only after reporting a failure; true means the image is stored, pending, or
     * was already in the map. A null name means the URL was missing, e.g. no frameImgUrlP in the
     * description while portrait is supported.
     */
    private boolean cacheImageFromImageManager(String ImageId, String SourceUrl, String name) {
        if (!mCachedImages.containsKey(ImageId)) {
            if (name == null) {
                // Have a failure
                DeviceLog.debug("cacheImageFromImageManager Name Null for ImageId: " + ImageId + ", source Url: " + SourceUrl);
                sendToInterstitialCacheCallback(false, SourceUrl);
                return false;
            }

            // Runs when a pending download finishes. On success the real path replaces the
            // placeholder and completion is checked again, which fires once the last pending image
            // arrives.
            ICacheThreadListener listener = new ICacheThreadListener() {
                @Override
                public void onImageProgress(String imageId, String SourceUrl, long current, long total) {
                }

                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String pathName) {
                    if (result == ImageCacheResult.SUCCESS) {
                        mCachedImages.put(imageId, pathName);
                        checkImageCachedDataDone();
                    } else {
                        DeviceLog.debug("onImageDone Fail for ImageId: " + imageId);
                        // Drops the "" placeholder so the next pass downloads this image again.
                        mCachedImages.remove(imageId);
                        sendToInterstitialCacheCallback(false, pathName);
                    }
                }
            };

            try {
                // A non-null path means ImageManager already has the file; null means a download
                // was started and the listener will report its result.
                String _path = ImageManager.getInstance().findImageOperation(ImageId, SourceUrl, name, listener);
                if (_path == null) {
                    mCachedImages.put(ImageId, "");
                } else {
                    mCachedImages.put(ImageId, _path);
                }
            } catch (JSONException e) {
                DeviceLog.exception("cacheImageFromImageManager::" + ImageId, e);
                sendToInterstitialCacheCallback(false, ImageId + "=> Exception: " + e.getMessage());
                return false;
            } catch (Exception e) {
                DeviceLog.exception("cacheImageFromImageManager::" + ImageId, e);
                sendToInterstitialCacheCallback(false, ImageId + "=> Exception: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Requires an attempt in progress, so an image finishing after a failure, a reset or an
     * earlier success does not raise a second ready callback.
     */
    private void checkImageCachedDataDone() {
        if (mIsCaching && checkIsAllImageExists()) {
            sendToInterstitialCacheCallback(true, null);
        }
    }

    /**
     * Every attempt ends here. With the retry limit of three, failures one and two only raise
     * mCacheCount and keep the parsed data, so the next attempt retries the images. The third
     * calls cleanUpCache, which zeroes the count and drops the data, so the fourth attempt starts
     * with the description request.
     */
    private void sendToInterstitialCacheCallback(boolean success, String error) {
        mIsCaching = false; // If failed also need to set this to false, This is to Allow try again.
        mIsCached = success;

        if (success) {
            mCacheCount = 0;
        } else {
            mCacheCount++;
            if (mCacheCount == InterstitialRetryCount) {
                cleanUpCache();
            }
        }

        DeviceLog.debug("sendToInterstitialCacheCallback, Result: " + success + ", error: " + error);
        if (APCPromo.getListener() != null) {
            // Listener calls are moved to the UI thread because this method is reached from the
            // background task and from download callbacks.
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        APCPromo.getListener().onInterstitialCachedReady(mLocationKey);
                    } else {
                        APCPromo.getListener().onInterstitialCachedError(mLocationKey, error);
                    }

                }
            });
        }
    }

    /**
     * Returns the text after the last '/', or null when the URL is null. For "img/ui/close.png"
     * that is "close.png"; because split drops trailing empty parts, "img/ui/" gives "ui". The
     * four getters below apply the same rule to their own URL.
     */
    private String getCloseBtnImgName() {
        String str = null;
        if (closeBtnImgUrl != null) {
            try {
                String[] result = closeBtnImgUrl.split("/");
                str = result[result.length - 1];
            } catch(Exception e) {
                DeviceLog.exception("getCloseBtnImgName Error", e);
            }
        }
        return str;
    }
    private String getFrameImgPName() {
        String str = null;
        if (frameImgUrlP != null) {
            try {
                String[] result = frameImgUrlP.split("/");
                str = result[result.length - 1];
            } catch(Exception e) {
                DeviceLog.exception("getFrameImgPName Error", e);
            }
        }
        return str;
    }
    private String getFrameImgLName() {
        String str = null;
        if (frameImgUrlL != null) {
            try {
                String[] result = frameImgUrlL.split("/");
                str = result[result.length - 1];
            } catch(Exception e) {
                DeviceLog.exception("getFrameImgLName Error", e);
            }
        }
        return str;
    }
    private String getContentImgPName() {
        String str = null;
        if (contentImgUrlP != null) {
            try {
                String[] result = contentImgUrlP.split("/");
                str = result[result.length - 1];
            } catch(Exception e) {
                DeviceLog.exception("getContentImgPName Error", e);
            }
        }
        return str;
    }
    private String getContentImgLName() {
        String str = null;
        if (contentImgUrlL != null) {
            try {
                String[] result = contentImgUrlL.split("/");
                str = result[result.length - 1];
            } catch(Exception e) {
                DeviceLog.exception("getContentImgLName Error", e);
            }
        }
        return str;
    }

    /**
     * Each path getter returns the recorded path, an empty string while the download is pending,
     * or null when that image was never requested, such as one for an unsupported orientation.
     */
    public String getClosePath() {
        if (mCachedImages.containsKey(mLocationKey + InterstitialImgCloseId)) {
            return mCachedImages.get(mLocationKey + InterstitialImgCloseId);
        }
        return null;
    }

    public String getFramePPath() {
        if (mCachedImages.containsKey(mLocationKey + InterstitialImgFramePId)) {
            return mCachedImages.get(mLocationKey + InterstitialImgFramePId);
        }
        return null;
    }
    public String getFrameLPath() {
        if (mCachedImages.containsKey(mLocationKey + InterstitialImgFrameLId)) {
            return mCachedImages.get(mLocationKey + InterstitialImgFrameLId);
        }
        return null;
    }

    public String getContentPPath() {
        if (mCachedImages.containsKey(mLocationKey + InterstitialImgContentPId)) {
            return mCachedImages.get(mLocationKey + InterstitialImgContentPId);
        }
        return null;
    }

    public String getContentLPath() {
        if (mCachedImages.containsKey(mLocationKey + InterstitialImgContentLId)) {
            return mCachedImages.get(mLocationKey + InterstitialImgContentLId);
        }
        return null;
    }
}
