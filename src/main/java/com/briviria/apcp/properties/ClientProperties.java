/*
 * Holds the SDK's process-wide client state in static fields: the current Activity (held weakly),
 * application Context, listener, game and custom ids, language, session token, deep-link data,
 * cache switches and the special-location list. Orientation support is worked out from the first
 * Activity given to setActivity, unless setPossibleOrientation has already set it.
 * setPossibleOrientation can also replace the detected values at any later time. Methods that read
 * files, package info or SharedPreferences go through the stored application Context, so
 * setApplicationContext must run before them. Consent is the only value written to storage, in a
 * private preferences file named after the package.
 */
package com.briviria.apcp.properties;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.briviria.apcp.IAPCPromoListener;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClientProperties
{
    private static final String PREF_NAME = "APCP_Pref";
    private static final String CONSENT_VAR = "konsent";

    /**
     * Weak reference so this static holder does not keep a finished Activity alive; get() returns
     * null once the Activity has been collected.
     */
    private static WeakReference<Activity> _activity;
    private static IAPCPromoListener _listener;
    private static String _gameId = "";
    private static String _customId = "";
    private static String _customLang = "";
    private static String _sessionToken = "";
    private static String _deepLinkData = "";
    private static List<String> _specialLocations = new ArrayList<>();
    private static Context _applicationContext = null;
    /**
     * Becomes true once orientation support has been decided; after that, setActivity only swaps
     * the Activity reference.
     */
    private static Boolean _screenOrientationDone = false;
    private static Boolean _isSupportPortrait = false;
    private static Boolean _isSupportLandscape = false;
    /**
     * Both auto-cache switches and the start-only flag stay true until their setters change them.
     */
    private static Boolean _isAutoCacheInterstitial = true;
    private static Boolean _isAutoCacheMoreGame = true;
    private static Boolean _isMoreGameCachedOnStartOnly = true;


    public static Activity getActivity()
    {
        // setActivity must have run first, since _activity is only assigned there; the result can
        // still be null after the Activity has been collected.
        return _activity.get();
    }

    public static void setActivity(Activity activity)
    {
        _activity = new WeakReference<>(activity);

        // Detection runs only for the first Activity, or not at all if setPossibleOrientation came
        // earlier, so later Activities with other orientations leave the flags alone.
        if (!_screenOrientationDone)
        {
            // getRequestedOrientation reports the mode the Activity asked for, from the manifest
            // or setRequestedOrientation, not the current rotation.
            int _screenOrientation = activity.getRequestedOrientation();
            DeviceLog.debug("Orientation: " + _screenOrientation);

            // Each fixed landscape or portrait mode turns on only that axis; for example
            // SCREEN_ORIENTATION_SENSOR_LANDSCAPE sets landscape true and leaves portrait false.
            switch (_screenOrientation)
            {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    _isSupportLandscape = true;
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                    _isSupportPortrait = true;
                    break;

                // Modes that let the sensor, the user or the previous activity decide, plus
                // LOCKED, count as supporting both axes.
                case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                case ActivityInfo.SCREEN_ORIENTATION_USER:
                case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                    _isSupportPortrait = true;
                    _isSupportLandscape = true;
                    break;

                // Any other value leaves both flags as they were (false by default), yet detection
                // is still marked done below.
                default:
                    break;
            }

            _screenOrientationDone = true;
        }
    }

    /**
     * Overrides detection in both directions, even after setActivity has already run, and prevents
     * any later detection.
     */
    public static void setPossibleOrientation(boolean isPortrait, boolean isLandscape)
    {
        _isSupportPortrait = isPortrait;
        _isSupportLandscape = isLandscape;
        _screenOrientationDone = true;

    }

    public static Boolean isSupportPortrait()
    {
        return _isSupportPortrait;
    }

    public static Boolean isSupportLandscape()
    {
        return _isSupportLandscape;
    }

    public static Context getApplicationContext()
    {
        return _applicationContext;
    }

    public static void setApplicationContext(Context context)
    {
        _applicationContext = context;
    }

    public static IAPCPromoListener getListener()
    {
        return _listener;
    }

    public static void setListener(IAPCPromoListener listener)
    {
        _listener = listener;
    }

    public static String getGameId()
    {
        return _gameId;
    }

    public static void setGameId(String gameId)
    {
        _gameId = gameId;
    }

    public static String getCustomId()
    {
        return _customId;
    }

    public static void setCustomId(String customId)
    {
        _customId = customId;
    }

    public static String getCustomLang()
    {
        return _customLang;
    }

    public static void setCustomLang(String langId)
    {
        _customLang = langId;
    }

    public static void setMoreGameCachedOnStartOnly(boolean isMoreGameCachedStartOnly)
    {
        _isMoreGameCachedOnStartOnly = isMoreGameCachedStartOnly;
    }

    public static boolean isMoreGameCachedOnStartOnly()
    {
        return _isMoreGameCachedOnStartOnly;
    }

    public static void setSessionToken(String sessionT)
    {
        _sessionToken = sessionT;
    }

    public static String getSessionToken()
    {
        return _sessionToken;
    }

    public static void setAutoCacheInterstitial(boolean _isCache)
    {
        _isAutoCacheInterstitial = _isCache;

    }

    public static boolean isAutoCacheInterstitial()
    {
        return _isAutoCacheInterstitial;
    }

    public static void setAutoCacheMoreGame(boolean _isCache)
    {
        _isAutoCacheMoreGame = _isCache;
    }

    public static boolean isAutoCacheMoreGame()
    {
        return _isAutoCacheMoreGame;
    }

    public static void setDeepLinkData(String _data)
    {
        _deepLinkData = _data;
    }

    public static String getDeepLinkData()
    {
        return _deepLinkData;
    }

    public static String getInstallReferrer()
    {
        String transferData;
        // With no context no file can be located, so the result is an empty string rather than
        // null.
        if (_applicationContext == null)
            transferData = "";
        else
        {
            // Reads apcpInstallData from the app's private files directory; a null result from
            // Utilities.readFile also becomes an empty string.
            transferData = Utilities.readFile(new File(_applicationContext.getFilesDir() + "/apcpInstallData"));
            if (transferData == null)
                transferData = "";
        }

        return transferData;
    }

    public static String getAppVersion()
    {
        // Needs setApplicationContext to have run first.
        String pkgName = getApplicationContext().getPackageName();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        String versionName;
        try
        {
            versionName = packageManager.getPackageInfo(pkgName, 0).versionName;

        } catch (PackageManager.NameNotFoundException exc)
        {
            // On lookup failure the error is logged and null is returned instead of an exception.
            versionName = null;
            DeviceLog.exception("Error getting package info", exc);

        }

        return versionName;
    }

    public static void setSpecialLocations(List<String> speciallocations)
    {
        // Stores the given list itself; InitRequestContent passes the names it read from a
        // successful init reply.
        _specialLocations = speciallocations;
        DeviceLog.debug("special Location Length: " + _specialLocations.size());
    }

    public static Boolean isSpecialLocationContains(String location)
    {
        // List.contains compares with equals, so the match is exact and case-sensitive; before
        // setSpecialLocations runs the list is empty and every lookup gives false.
        return _specialLocations.contains(location);
    }

    public static Boolean isConsentGiven()
    {

        // The file name is the package name followed by PREF_NAME; when nothing is stored, consent
        // counts as not given.
        SharedPreferences _pref = _applicationContext.getSharedPreferences(_applicationContext.getPackageName() + PREF_NAME, Context.MODE_PRIVATE);

        return _pref.getBoolean(CONSENT_VAR, false);
    }

    public static void setConsent(Boolean _isConsentGiven)
    {
        SharedPreferences _pref = _applicationContext.getSharedPreferences(_applicationContext.getPackageName() + PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor _editor = _pref.edit();

        _editor.putBoolean(CONSENT_VAR,_isConsentGiven);

        // commit writes synchronously on the calling thread, so a following isConsentGiven already
        // sees the new value.
        _editor.commit();
    }


}
