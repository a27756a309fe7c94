package com.briviria.apcp.configuration;

import android.Manifest;
import android.content.pm.PackageManager;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

public class EnvironmentCheck
{
    /**
     * The SDK talks to the promo server, so the app must hold the INTERNET permission.
     */
    public static boolean isEnvironmentOk()
    {
        if (ClientProperties.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
        {
            DeviceLog.error("Permission missing: " + Manifest.permission.INTERNET);
            return false;
        }
        return true;
    }
}
