package com.briviria.apcp.device;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Device
{
    /**
     * The advertising id from Google Play services, or "" when it cannot be had.
     */
    public static String getAdvertisingTrackingId()
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(ClientProperties.getApplicationContext()).getId();
        } catch (Exception e)
        {
            DeviceLog.exception("Advertising id unavailable", e);
            return "";
        }
    }
}
