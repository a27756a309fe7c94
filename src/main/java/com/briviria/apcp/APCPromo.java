/*
 * Holds the SDK's static entry points: initialization, consent, deep link data, debug logging, and
 * the "more games" and interstitial promotions. initialize checks its arguments, stores the game
 * id, activity, listener and deep link in ClientProperties, and runs the environment check. It
 * does not finish initialization; connect starts InitializeThread. Most promotion calls are
 * ignored or return false until SdkProperties reports the SDK as initialized. Init results reach
 * the listener in one of two ways: early argument failures call it directly, and later results go
 * through sendToInitListener on the UI thread.
 */
package com.briviria.apcp;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.configuration.EnvironmentCheck;
import com.briviria.apcp.configuration.InitializeThread;
import com.briviria.apcp.device.Device;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

public final class APCPromo
{
    /**
     * Set at the start of the first initialize call, before any argument is checked, so it stays
     * true even when that call fails; every later initialize call is answered with
     * INITIALIZED_ALREADY_CALLED.
     */
    private static boolean _configurationInitialized = false;
    /**
     * Set from testMode by initialize, or directly by setDebugMode; read on the UI thread by
     * sendToInitListener to decide whether to log the advertising id.
     */
    private static boolean _debugMode = false;

    public static void initialize(final Activity activity, final String gameId, final IAPCPromoListener listener)
    {
        APCPromo.initialize(activity, gameId, listener, false);
    }
    public static void initialize(final Activity activity, final String gameId, final IAPCPromoListener listener, boolean testMode) {
        // Initializing APCP will:
        //  1. Store the activity/game id.
        //  2. Check environment issues and requirements.

        DeviceLog.entered();

        // Check environment and avoid re-init if already initialized.
        if (_configurationInitialized) {
            // Reported straight away on the caller's thread, because setListener has not run yet
            // on this path.
            if (listener != null) {
                listener.onInitFailed("INITIALIZED_ALREADY_CALLED");
            }
            return;
        }
        else {
            // Mark initialization process as started and save game id and activity.
            _configurationInitialized = true;

            // The flag is already set, so after an empty id or a null activity the static state
            // blocks any further initialize call for the life of the process.
            if (gameId == null || gameId.length() == 0) {
                DeviceLog.error("Error while initializing APCPromo: empty game ID, halting APCP init");

                if (listener != null) {
                    listener.onInitFailed("Invalid Game Id");
                }

                return;
            }

            if (activity == null) {
                DeviceLog.error("Error while initializing APCPromo: null activity, halting APCP init");

                if (listener != null) {
                    listener.onInitFailed("Invalid Activity");
                }

                return;
            }

            // Initialization commences.
            if(testMode){
                DeviceLog.info("Initializing APCPromo " + SdkProperties.getVersionName() + " (" + SdkProperties.getVersionCode() + ") with game id " + gameId + " in test mode");
            }
            else{
                DeviceLog.info("Initializing APCPromo " + SdkProperties.getVersionName() + " (" + SdkProperties.getVersionCode() + ") with game id " + gameId + " in production mode");
            }

            // testMode only picks the log level here: DEBUG when true, INFO when false.
            setDebugMode(testMode);

            setListener(listener);
            ClientProperties.setGameId(gameId);
            ClientProperties.setActivity(activity);
            // The address a deep link opened the game with, if any.
            String deepLink = activity.getIntent() == null ? null : activity.getIntent().getDataString();
            // A missing intent or missing data is stored as an empty string, the same value
            // removeDeepLinkData writes, so callers should test for empty rather than null.
            ClientProperties.setDeepLinkData(deepLink == null ? "" : deepLink);
            ClientProperties.setApplicationContext(activity.getApplicationContext());

            // The production server is chosen whatever testMode is.
            SdkProperties.setTestServer(false);

            // A passing check sends nothing to the listener; in this class onInitDone is sent only
            // by sendToInitListener with success true, and no call here passes true.
            if (EnvironmentCheck.isEnvironmentOk()) {
                DeviceLog.info("APCPromo environment check OK");
            }
            else {
                DeviceLog.error("Error during APCPromo environment check, halting APCPromo init");
                sendToInitListener(false, "Environment Check Fail");
            }
        }
    }

    public static void connect(){
        // Starts InitializeThread only while SdkProperties reports not initialized; otherwise the
        // failure is posted to the listener on the UI thread.
        if(!SdkProperties.isInitialized()){
            InitializeThread.initialize();
        } else{
            sendToInitListener(false, "already logged in.");
        }
    }

    public static void setScreenOrientation(boolean isSupportPortrait, boolean isSupportLandscape){
        ClientProperties.setPossibleOrientation(isSupportPortrait, isSupportLandscape);
    }

    public static void setMoreGameAnimationType(int type){
        MoreGamesManager.getInstance().setAnimationType(type);
    }

    public static void setInterstitialAnimationType(int type){
        InterstitialManager.getInstance().setAnimationType(type);
    }

    public static boolean isInitialized()
    {
        return SdkProperties.isInitialized();
    }

    public static void setListener(IAPCPromoListener listener)
    {
        ClientProperties.setListener(listener);
    }

    public static IAPCPromoListener getListener()
    {
        return ClientProperties.getListener();
    }

    public static boolean isSupported(){
        // True on API level 9 or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static String getVersion()
    {
        return SdkProperties.getVersionName();
    }

    public static String getDeepLinkData(){
        return ClientProperties.getDeepLinkData();
    }

    public static void removeDeepLinkData(){
        ClientProperties.setDeepLinkData("");
    }

    /**
     * Values for setMoreGameAnimationType and setInterstitialAnimationType; InterstitialActivity
     * slides in from the named edge, and any other value, 0 included, falls to its bottom case.
     */
    public static final int ViewAnimationFromBottom = 0;
    public static final int ViewAnimationFromTop = 1;
    public static final int ViewAnimationFromLeft = 2;
    public static final int ViewAnimationFromRight = 3;

    public static void setDebugMode(boolean debugMode)
    {
        _debugMode = debugMode;
        Log.d("APCPromo", "debug Mode: " + APCPromo._debugMode);
        // In debug mode DeviceLog also prints debug messages, such as the layout numbers from
        // InterstitialActivity.
        if (debugMode) {
            DeviceLog.setLogLevel(DeviceLog.LOGLEVEL_DEBUG);
        } else {
            DeviceLog.setLogLevel(DeviceLog.LOGLEVEL_INFO);
        }
    }

    public static boolean getDebugMode()
    {
        return _debugMode;
    }

    public static void setAutoCacheMoreGameOnStartOnly(boolean autoCacheMoreGameOnStartOnly){
        ClientProperties.setMoreGameCachedOnStartOnly(autoCacheMoreGameOnStartOnly);
    }

    public static void setAutoCacheMoreGame(boolean autoCache){
        ClientProperties.setAutoCacheMoreGame(autoCache);
    }

    public static boolean isMoreGameReady(){
        return MoreGamesManager.getInstance().isMoreGameCached();
    }

    public static void cacheMoreGames(){
        if(isInitialized()){
            // Skips the request when content is already cached, so repeated calls start at most
            // one download from here.
            if(!MoreGamesManager.getInstance().isMoreGameCached()){
                MoreGamesManager.getInstance().cacheMoreGames();
            }
        }
    }

    /**
     * Returns true only when content was already cached and has been shown; otherwise it starts
     * caching and returns false, so the caller can try again later. Before initialization it does
     * nothing and returns false.
     */
    public static boolean showMoreGames(){
        boolean result = false;
        if(isInitialized()){
            if(MoreGamesManager.getInstance().isMoreGameCached()){
                MoreGamesManager.getInstance().showMoreGames();
                result = true;
            } else{
                MoreGamesManager.getInstance().cacheMoreGames();
            }
        }
        return result;
    }

    public static void setAutoCacheInterstitial(boolean autoCache){
        ClientProperties.setAutoCacheInterstitial(autoCache);
    }

    public static void setInterstitialLocationList(String[] locationList){
        InterstitialManager.getInstance().setLocationList(locationList);
    }

    /**
     * Unlike the cache and show methods, this does not check isInitialized.
     */
    public static boolean isInterstitialReady(String location){
        return InterstitialManager.getInstance().isInterstitialCached(location);
    }

    public static void cacheInterstitial(String location){
        if(isInitialized()){
            InterstitialManager.getInstance().cacheInterstitial(location);
        }
    }

    public static void cacheAllInterstitials(){
        if(isInitialized()){
            InterstitialManager.getInstance().cacheAllInterstitials();
        }
    }

    public static boolean showInterstitial(String location){
        if(!isInitialized()){
            return false;
        }

        // Returns whatever the manager reports, so a true result depends on the manager having
        // content for that location.
        return InterstitialManager.getInstance().showInterstitial(location);
    }

    public static void setCustomId(String _id){
        ClientProperties.setCustomId(_id);
    }
    public static void setCustomLang(String _lang) {ClientProperties.setCustomLang(_lang);}
    public static void setConsent(boolean consentGiven) {
        ClientProperties.setConsent(consentGiven);
    }
    public static boolean isConsentGiven(){
        return ClientProperties.isConsentGiven();
    }

    public static void showConsentDialog(String _privacyPolicyUrl) {
        SdkProperties.showConsentDialog(_privacyPolicyUrl);
    }

    public static void sendToInitListener(final boolean success, final String errorMsg){
        // With no listener set, the result is dropped; the listener is read again inside run, so
        // the one registered when the UI thread runs the task is the one called.
        if (getListener() != null)
        {
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(success){
                        if(_debugMode){// show device id for company to make testing device
							DeviceLog.info("Device ID: [" + Device.getAdvertisingTrackingId() +"], request for adding if you want to make this device Test Device.");
                        }
                        getListener().onInitDone();
                    } else{
                        getListener().onInitFailed(errorMsg);
                    }
                }
            });
        }
    }
}
