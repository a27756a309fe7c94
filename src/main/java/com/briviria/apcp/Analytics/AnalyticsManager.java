package com.briviria.apcp.Analytics;

import android.os.AsyncTask;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.RequestContent;
import com.briviria.apcp.requestcontent.RequestContentCreator;

import java.io.IOException;

import org.json.JSONException;

/**
 * Posts interstitial events to the tracking address in the background; a failure is only logged.
 */
public class AnalyticsManager
{
    public static void sendInterstitialViewEvent(String gameId, String interstitialId, String locationKey)
    {
        sendEvent("view", gameId, interstitialId, locationKey);
    }

    public static void sendInterstitialClickEvent(String gameId, String interstitialId, String locationKey)
    {
        sendEvent("click", gameId, interstitialId, locationKey);
    }

    private static void sendEvent(final String event, final String gameId, final String interstitialId, final String locationKey)
    {
        final String url = SdkProperties.getAnalyticsUrl();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestContent request = new RequestContent(url) {
                    @Override
                    public void makeRequest() throws IOException, JSONException {
                        super.makeRequest();
                        postContent(RequestContentCreator.getAnalyticsContent(timeStamp, gameId, event, interstitialId, locationKey));
                    }
                };
                try {
                    request.makeRequest();
                    if (request.getErrorMessage() != null) {
                        DeviceLog.error("Tracking " + event + " failed: " + request.getErrorMessage());
                    }
                } catch (Exception e) {
                    DeviceLog.exception("Tracking " + event + " failed", e);
                }
            }
        });
    }
}
