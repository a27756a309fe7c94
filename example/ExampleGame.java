import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.IAPCPromoListener;
import com.briviria.apcp.Interstitial.InterstitialActivity;
import com.briviria.apcp.R;
import com.briviria.gpglib.GPGLib;
import com.briviria.gpglib.GPGLoginActivity;
import com.briviria.gpglib.IGPGLibListener;
import com.briviria.plugins.xplore.XplorePlugin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import promoserver.PromoServer;

/**
 * The example: the game that would load these classes (Unity's part), played under Robolectric.
 * It prints what comes back to its listeners. Run with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private volatile boolean initDone, interstitialReady;

    private final IAPCPromoListener promoListener = new IAPCPromoListener() {
        public void onInitDone() { say("APCPromo onInitDone"); initDone = true; }
        public void onInitFailed(String error) { say("APCPromo onInitFailed: " + error); }
        public void onInterstitialCachedReady(String key) { say("APCPromo onInterstitialCachedReady: " + key); interstitialReady |= key.equals("MainMenu"); }
        public void onInterstitialCachedError(String key, String error) { say("APCPromo onInterstitialCachedError: " + key + ", " + error); }
        public void onInterstitialClosed(String key) { say("APCPromo onInterstitialClosed: " + key); }
        public void onConsentDialogResult(boolean given) { say("APCPromo onConsentDialogResult: " + given); }
    };

    private final IGPGLibListener gpgListener = new IGPGLibListener() {
        public void onSignInResult(boolean success, String message) { say("GPGLib onSignInResult: " + success + ", " + message); }
        public void onSignOutResult(boolean success) { say("GPGLib onSignOutResult: " + success); }
        public void onRequestAuthCodeResult(boolean success, String code) { say("GPGLib onRequestAuthCodeResult: " + success + ", " + code); }
        public void onGetAchievementResult(String achievements) { say("GPGLib onGetAchievementResult: " + achievements); }
        public void onReadDataResult(boolean success, String data) { say("GPGLib onReadDataResult: " + success + ", " + data); }
        public void onWriteDataResult(boolean success, String message) { say("GPGLib onWriteDataResult: " + success + ", " + message); }
    };

    @Test
    public void play() throws Exception {
        PromoServer server = new PromoServer().useForSdk();
        say("promo-server stand-in at " + server.baseUrl());

        // The system grants INTERNET at install; the game's activity starts; Unity keeps it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        // APCPromo: initialize, connect, cache and show an interstitial.
        APCPromo.setInterstitialLocationList(new String[] {"MainMenu", "Level1"});
        APCPromo.initialize(game, "demo-game", promoListener);
        APCPromo.connect();
        waitFor(new Condition() { public boolean met() { return initDone && interstitialReady; } });
        say("APCPromo.showInterstitial(MainMenu): " + APCPromo.showInterstitial("MainMenu"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        Activity interstitial = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        interstitial.findViewById(R.id.ContentGifImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        say("opened: " + shadowOf(app).getNextStartedActivity());
        server.stop();

        // XplorePlugin, created as Unity creates it.
        XplorePlugin plugin = new XplorePlugin();
        plugin.callDialog("Rate", "Do you like the game?", "Yes", "Later", "Dialogs", true);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        say("Unity received: " + UnityPlayer.received);
        say("XplorePlugin.GetCurrentLanguage: " + plugin.GetCurrentLanguage());
        plugin.setNotification("Come back", "Your lives are full", 60, "lives", 1, "icon");
        say("XplorePlugin.setNotification scheduled: " + shadowOf((android.app.AlarmManager) game.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms().size() + " alarm(s)");

        // GPGLib: the game declares an achievement, signs in (the player picks "Ann" on the
        // sign-in screen), then unlocks it and saves to the cloud.
        AchievementsClient.declare("first_win", 0);
        GPGLib.configure(game, gpgListener, false, true, false, null);
        GPGLib.signIn();
        GPGLoginActivity login = Robolectric.buildActivity(GPGLoginActivity.class, shadowOf(game).getNextStartedActivity()).create().get();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_PLAYER_NAME, "Ann"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        say("GPGLib.getPlayerName: " + GPGLib.getPlayerName());
        GPGLib.submitAchievement("first_win", 100);
        GPGLib.getAchievements();
        GPGLib.writeData("slot1", "level=3");
        shadowOf(Looper.getMainLooper()).idle();
        GPGLib.readData("slot1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the UI thread while the SDK works in the background, for ten seconds at most. */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void say(String line) {
        System.out.println("[game] " + line);
    }
}
