/*
 * Robolectric tests of APCPromo's public entry points: initialize and connect against the test
 * server, the checks initialize makes on its arguments and environment, the consent dialog, debug
 * logging and deep-link data. Each test starts from the state PromoTestBase resets. Listener
 * callbacks are recorded in events, and await runs the main looper until an expected callback
 * arrives.
 */
package com.briviria.apcp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.briviria.apcp.properties.ClientProperties;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class APCPromoTest extends PromoTestBase {
    /**
     * The policy link that the consent dialog's positive button must open.
     */
    private static final String POLICY = "https://example.com/privacy";

    @Test
    public void connectSendsSettingsConsentAndReferrerAndStoresServerToken() throws Exception {
        // The store hands the referrer to the manifest receiver at install.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=promo"));
        // Running the main looper delivers the queued broadcast, so the referrer is stored before
        // initialize and connect read it.
        shadowOf(Looper.getMainLooper()).idle();
        APCPromo.setCustomId("player-7");
        APCPromo.setCustomLang("tr");
        APCPromo.initialize(game, "demo-game", listener);
        // Consent is set after initialize but before connect and still reaches the init body, so
        // the body takes its values when connect builds it.
        APCPromo.setConsent(true);
        // initialize alone does not count as initialized; only a successful connect does.
        assertFalse(APCPromo.isInitialized());
        APCPromo.connect();
        await("initDone");
        assertTrue(APCPromo.isInitialized());
        JSONObject init = server.received("init").get(0);
        assertEquals("demo-game", init.getString("gameId"));
        assertEquals("player-7", init.getString("customId"));
        assertEquals("tr", init.getString("customLang"));
        assertTrue(init.getBoolean("consent"));
        assertEquals("utm_source=promo", init.getString("installReferrer"));
        // Later requests carry the stored token, and the server accepts it.
        awaitMoreGamesReady();
        JSONObject more = server.received("moregame").get(0);
        // The token compared is whatever ClientProperties holds after init, which shows that the
        // token from the init answer was stored and reused.
        assertEquals(ClientProperties.getSessionToken(), more.getString("sessionToken"));
        assertEquals("player-7", more.getString("customId"));
        assertEquals("tr", more.getString("customLang"));
    }

    @Test
    public void rejectedInitializeUsesUpTheOnlyCall() {
        // The empty game id fails, and the second, valid call is refused as well, so a rejected
        // call still uses up the one allowed initialize.
        APCPromo.initialize(game, "", listener);
        APCPromo.initialize(game, "demo-game", listener);
        assertEquals(Arrays.asList("initFailed Invalid Game Id", "initFailed INITIALIZED_ALREADY_CALLED"), events);
    }

    @Test
    public void initializeRefusesNullActivity() {
        APCPromo.initialize(null, "demo-game", listener);
        assertEquals(Arrays.asList("initFailed Invalid Activity"), events);
    }

    @Test
    public void initializeWithoutInternetFailsEnvironmentCheck() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        APCPromo.initialize(game, "demo-game", listener);
        // The test awaits instead of checking events at once, so the environment failure may
        // arrive through the main looper.
        await("initFailed Environment Check Fail");
    }

    @Test
    public void connectReportsServerErrorStatus() throws Exception {
        APCPromo.initialize(game, "no-such-game", listener);
        APCPromo.connect();
        await("initFailed");
        // The server answered with a nonzero status, and its code and data appear in the format
        // postContent builds for that case.
        assertEquals("initFailed Error Code: 2, Message: Unknown game id: no-such-game", events.get(0));
        assertFalse(APCPromo.isInitialized());
    }

    @Test
    public void secondConnectIsRefused() throws Exception {
        connect();
        APCPromo.connect();
        // A second connect after a successful one is reported through onInitFailed instead of
        // connecting again.
        await("initFailed already logged in.");
    }

    @Test
    public void consentDialogOpensPolicyAndStoresAccept() {
        APCPromo.initialize(game, "demo-game", listener);
        assertFalse(APCPromo.isConsentGiven());
        AlertDialog dialog = showConsentDialog();
        assertEquals(app.getString(R.string.Important), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.Content), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.Accept), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(app.getString(R.string.PrivacyPolicy), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(POLICY, opened.getDataString());
        // Opening the policy does not dismiss the dialog; only the neutral Accept button closes
        // it.
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling lets the dismissal and the listener callback run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(APCPromo.isConsentGiven());
        // Asked again, it answers at once without a dialog.
        APCPromo.showConsentDialog(POLICY);
        // No new dialog was created, since the latest one is still the first.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("consent true", "consent true"), events);
    }

    @Test
    public void backOnConsentDialogCountsAsConsent() {
        APCPromo.initialize(game, "demo-game", listener);
        AlertDialog dialog = showConsentDialog();
        // Back dismisses the dialog and is taken as acceptance, giving exactly one "consent true"
        // event.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(APCPromo.isConsentGiven());
        assertEquals(Arrays.asList("consent true"), events);
    }

    @Test
    public void consentDialogWithTheActivityCollectedShowsNothing() throws Exception {
        APCPromo.initialize(game, "demo-game", listener);
        // An empty WeakReference makes the SDK see its activity as collected, so showConsentDialog
        // has nothing to attach a dialog to and reports no result.
        reset(ClientProperties.class, "_activity", new WeakReference<Activity>(null)); // destroyed and collected
        APCPromo.showConsentDialog(POLICY);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(events.isEmpty());
    }

    @Test
    public void debugModeShowsDebugLinesOnlyWhenOn() throws Exception {
        assertTrue(APCPromo.isSupported());
        assertEquals("1.3.0", APCPromo.getVersion());
        APCPromo.initialize(game, "demo-game", listener, true);
        assertTrue(APCPromo.getDebugMode());
        // With debug mode turned on through initialize, the SDK logs DEBUG lines under the
        // APCPromo tag.
        assertTrue(debugLines() > 0);
        APCPromo.setDebugMode(false);
        assertFalse(APCPromo.getDebugMode());
        // Clearing the log first means any DEBUG line counted afterwards comes from connect
        // running with debug mode off.
        ShadowLog.clear();
        APCPromo.connect();
        await("initDone");
        assertEquals(0, debugLines());
    }

    @Test
    public void deepLinkDataIsTheLaunchingIntentsUntilRemoved() {
        String link = "demogame://promo/shop?ref=xp";
        // The activity's launching intent carries the link, and initialize reads it as the
        // deep-link data.
        Activity linked = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        APCPromo.initialize(linked, "demo-game", listener);
        assertEquals(link, APCPromo.getDeepLinkData());
        APCPromo.removeDeepLinkData();
        // After removal the getter returns an empty string, not null.
        assertEquals("", APCPromo.getDeepLinkData());
    }

    private AlertDialog showConsentDialog() {
        APCPromo.showConsentDialog(POLICY);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Counts only DEBUG entries under the APCPromo tag and ignores other levels.
     */
    private static int debugLines() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APCPromo"))
            if (item.type == Log.DEBUG) n++;
        return n;
    }
}
