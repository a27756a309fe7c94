package com.briviria.apcp.Analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Writes the referrer extra to the private file "apcpInstallData", replacing earlier contents, and
 * its utm_source value to the shared preferences "GA_SHARED_PREF", key "REFERRER_SOURCE", where
 * XplorePlugin.GetInstallSource reads it. Any exception, including a missing extra, is logged and
 * swallowed; the file is closed either way.
 */
public final class CampaignTrackingReceiver extends BroadcastReceiver {
    static final String CAMPAIGN_KEY = "referrer";
    static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            String installReferrer = intent.getStringExtra(CAMPAIGN_KEY);
            Log.i("APCPromo", "Receiver Received: " + installReferrer);
            // getBytes() uses the platform default charset. A missing extra fails here, before the
            // file is opened, so the stored referrer stays.
            byte[] referrerBytes = installReferrer.getBytes();
            FileOutputStream fos = ctx.openFileOutput("apcpInstallData", Context.MODE_PRIVATE);
            try {
                fos.write(referrerBytes);
                fos.flush();
            } finally {
                fos.close();
            }
            String source = Uri.parse("?" + installReferrer).getQueryParameter("utm_source");
            ctx.getSharedPreferences("GA_SHARED_PREF", Context.MODE_PRIVATE).edit().putString("REFERRER_SOURCE", source).apply();
        } catch (Exception e) {
            Log.e("APCPromo", "CampaignTrackingReceiver::Error storing install campaign." + e);
        }
    }
}
