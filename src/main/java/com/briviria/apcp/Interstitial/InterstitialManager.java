/*
 * Keeps one InterstitialData per special location plus one shared "*" entry for all other keys,
 * and routes caching and show requests to them. setLocationList stores the keys, and
 * determineLocations builds the entries once the SDK is initialized. Lookups fall back to "*" when
 * a key has no entry of its own. showInterstitial opens InterstitialActivity only when the entry
 * is cached with all image files on disk, and allows one open interstitial at a time until
 * InterstitialData.closeInterstitial calls setInterstitialClosed.
 */
package com.briviria.apcp.Interstitial;

import android.content.Intent;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class InterstitialManager {
    protected static InterstitialManager mInstance = null;
    private List<String> mLocationKeys;
    private int mAnimationType = 0;
    private Hashtable<String, InterstitialData> mInterstitialsData = new Hashtable<String, InterstitialData>();
    /**
     * Set by showInterstitial and cleared only by setInterstitialClosed; while it is set, every
     * show request returns false.
     */
    private boolean mInterstitialOpen = false;

    /**************************************************************************************************************************************************************/
    /** CLASS METHOD */

    public static InterstitialManager getInstance() {
        if (mInstance == null) {
            mInstance = new InterstitialManager();
        }
        return mInstance;
    }

    /**************************************************************************************************************************************************************/
    /** GET / SET */

    public void setAnimationType(int _type) {
        mAnimationType = _type;
    }

    /**************************************/

    public int getAnimationType() {
        return mAnimationType;
    }

    /**************************************/

    public void setInterstitialClosed() {
        mInterstitialOpen = false;
    }

    /**************************************************************************************************************************************************************/
    /** METHOD */

    public void setLocationList(String[] location) {
        // Replaces any earlier list. Entries already built are kept, because determineLocations
        // only builds into an empty map.
        mLocationKeys = new ArrayList<String>();
        Collections.addAll(mLocationKeys, location);

        if (APCPromo.isInitialized()) {
            determineLocations();
        }
    }

    public boolean hasLocationList() {
        return mLocationKeys != null;
    }

    /**
     * Needs a list from setLocationList. For example, keys "menu" and "level1" where only "menu"
     * is a special location yield the entries "menu" and "*", and "level1" then uses "*". It runs
     * only while the map is empty, so later calls change nothing.
     */
    public void determineLocations() {
        // Initialize the type matched location and "*"
        if (mInterstitialsData.size() == 0) {
            boolean _isAddDefault = false;
            for (int i = 0; i < mLocationKeys.size(); i++) {
                if (ClientProperties.isSpecialLocationContains(mLocationKeys.get(i))) {
                    mInterstitialsData.put(mLocationKeys.get(i), new InterstitialData(mLocationKeys.get(i)));
                } else {
                    _isAddDefault = true;
                }
            }

            if (_isAddDefault) {
                mInterstitialsData.put("*", new InterstitialData("*"));
            }
        }
    }

    /**************************************/

    public boolean isInterstitialCached(String _locationKey) {
        InterstitialData _interstitial = getInterstitialDataFromLocationKey(_locationKey);

        if (_interstitial == null) {
            return false;
        }
        return _interstitial.isInterstitialCached();
    }

    /**************************************/

    public InterstitialData getInterstitialDataFromLocationKey(String _locationKey) {
        InterstitialData _interstitial = null;
        if (mInterstitialsData.containsKey(_locationKey)) {
            _interstitial = mInterstitialsData.get(_locationKey);
        } else if (mInterstitialsData.containsKey("*")) {
            _interstitial = mInterstitialsData.get("*");
        } else {
            DeviceLog.error("Interstitials Data Not Found for Key: " + _locationKey);
        }

        return _interstitial;
    }

    /**************************************************************************************************************************************************************/
    /** ACTION */

    public boolean showInterstitial(String _locationKey) {
        if (mInterstitialOpen) {
            return false;
        }

        InterstitialData _interstitial = getInterstitialDataFromLocationKey(_locationKey);
        if (_interstitial == null) {
            return false;
        }

        if (_interstitial.isInterstitialCached() && _interstitial.checkIsAllImageExists()) {
            _interstitial.mActionLocationKey = _locationKey; // Different with one in Key list
            // Start the interstitial activity;
            Intent intent = new Intent(ClientProperties.getApplicationContext(), InterstitialActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("locationKey", _locationKey); // The Actual LocationKey
            ClientProperties.getApplicationContext().startActivity(intent);

            mInterstitialOpen = true;
            return true;
        } else {
            // When the entry is not ready, its state is discarded and a fresh attempt starts. The
            // outcome arrives through the app listener, while this call still returns false.
            _interstitial.cleanUpCache();
            _interstitial.cacheInterstitial();
            return false;
        }
    }

    /**************************************/

    public void cacheAllInterstitials() {
        // Each entry starts its own attempt; an entry that is already caching ignores the call.
        for (String key: mInterstitialsData.keySet()) {
            mInterstitialsData.get(key).cacheInterstitial();
        }
    }

    /**************************************/

    public void cacheInterstitial(String _locationKey) {
        InterstitialData _interstitial = getInterstitialDataFromLocationKey(_locationKey);
        if (_interstitial != null) {
            _interstitial.cacheInterstitial();
        }
    }
}
