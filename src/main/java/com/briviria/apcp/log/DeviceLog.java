package com.briviria.apcp.log;

import android.util.Log;

/**
 * SDK logging under the "APCPromo" tag. A line shows when its level is within the set log level:
 * error 1, info 4, debug 8, so APCPromo's debug mode (LOGLEVEL_DEBUG) shows debug lines and production
 * (LOGLEVEL_INFO) does not.
 */
public class DeviceLog
{
    private static final String TAG = "APCPromo";
    private static final int LOGLEVEL_ERROR = 1;
    public static final int LOGLEVEL_INFO = 4;
    public static final int LOGLEVEL_DEBUG = 8;

    private static int _logLevel = LOGLEVEL_INFO;

    public static void setLogLevel(int logLevel)
    {
        _logLevel = logLevel;
    }

    /**
     * Logs the calling method's class and name at debug level.
     */
    public static void entered()
    {
        if (_logLevel >= LOGLEVEL_DEBUG)
        {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, "ENTERED METHOD: " + caller.getClassName() + "." + caller.getMethodName());
        }
    }

    public static void debug(String message)
    {
        if (_logLevel >= LOGLEVEL_DEBUG)
            Log.d(TAG, message);
    }

    public static void info(String message)
    {
        if (_logLevel >= LOGLEVEL_INFO)
            Log.i(TAG, message);
    }

    public static void error(String message)
    {
        if (_logLevel >= LOGLEVEL_ERROR)
            Log.e(TAG, message);
    }

    public static void exception(String message, Exception exception)
    {
        if (_logLevel >= LOGLEVEL_ERROR)
            Log.e(TAG, message, exception);
    }
}
