package com.briviria.apcp.configuration;

import android.os.AsyncTask;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.InitRequestContent;

/**
 * Runs the init request off the UI thread and reports to the init listener.
 */
public class InitializeThread
{
    public static void initialize()
    {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InitRequestContent request = new InitRequestContent(SdkProperties.getInitUrl());
                    request.makeRequest();
                    if (request.getErrorMessage() != null) {
                        DeviceLog.error("APCPromo init failed: " + request.getErrorMessage());
                        APCPromo.sendToInitListener(false, request.getErrorMessage());
                        return;
                    }

                    ClientProperties.setSessionToken(request.getSessionToken());
                    SdkProperties.setInitialized(true);

                    InterstitialManager interstitials = InterstitialManager.getInstance();
                    if (interstitials.hasLocationList()) {
                        interstitials.determineLocations();
                        if (ClientProperties.isAutoCacheInterstitial()) {
                            interstitials.cacheAllInterstitials();
                        }
                    }
                    if (ClientProperties.isAutoCacheMoreGame()) {
                        MoreGamesManager.getInstance().cacheMoreGames();
                    }

                    APCPromo.sendToInitListener(true, null);
                } catch (Exception e) {
                    DeviceLog.exception("APCPromo init failed", e);
                    APCPromo.sendToInitListener(false, e.toString());
                }
            }
        });
    }
}
