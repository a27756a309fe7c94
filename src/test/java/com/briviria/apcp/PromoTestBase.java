/*
 * Resets the SDK's static state by reflection before each test, starts a fresh local PromoServer,
 * grants INTERNET and builds a game activity. Listener callbacks become strings in events. await
 * scans those strings while running the main looper, and connect calls initialize and then connect
 * and waits for onInitDone.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import promoserver.PromoServer;

/** A game against the promo-server stand-in, with the SDK's process-wide state reset for each test. */
public abstract class PromoTestBase {
    protected PromoServer server;
    protected Application app;
    protected Activity game;
    /** What reached the game's listener, e.g. "initDone", "initFailed Invalid Game Id", "ready *". */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    protected final IAPCPromoListener listener = new IAPCPromoListener() {
        public void onInitDone() { events.add("initDone"); }
        public void onInitFailed(String error) { events.add("initFailed " + error); }
        public void onInterstitialCachedReady(String key) { events.add("ready " + key); }
        public void onInterstitialCachedError(String key, String error) { events.add("error " + key + " " + error); }
        public void onInterstitialClosed(String key) { events.add("closed " + key); }
        public void onConsentDialogResult(boolean given) { events.add("consent " + given); }
    };

    @Before
    public void startGame() throws Exception {
        // These flags and singletons persist across tests in one process, so clearing them lets
        // each test call initialize and connect anew.
        reset(APCPromo.class, "_configurationInitialized", false);
        reset(SdkProperties.class, "_initialized", false);
        reset(InterstitialManager.class, "mInstance", null);
        reset(MoreGamesManager.class, "mInstance", null);
        reset(ClientProperties.class, "_screenOrientationDone", false);
        reset(ClientProperties.class, "_isSupportPortrait", false);
        reset(ClientProperties.class, "_isSupportLandscape", false);
        // The auto-cache flags go back to their defaults, and individual tests switch them off as
        // needed.
        reset(ClientProperties.class, "_isAutoCacheInterstitial", true);
        reset(ClientProperties.class, "_isAutoCacheMoreGame", true);
        reset(ClientProperties.class, "_isMoreGameCachedOnStartOnly", true);
        reset(ClientProperties.class, "_customId", "");
        reset(ClientProperties.class, "_customLang", "");
        // A fresh server is started for each test and stopped in stopServer.
        server = new PromoServer().useForSdk();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** initialize and connect as a game does, until onInitDone. */
    protected void connect() throws Exception {
        APCPromo.initialize(game, "demo-game", listener);
        APCPromo.connect();
        await("initDone");
    }

    /** Runs the UI thread until an event starting with prefix has arrived (background work goes on meanwhile). */
    protected void await(String prefix) throws InterruptedException {
        // Allows at most 400 passes of 25 ms, about ten seconds, before failing with the events
        // seen so far.
        for (int i = 0; i < 400; i++) {
            // Idling first delivers callbacks posted to the main thread. The scan then holds the
            // list's lock, because a synchronized list still needs it for iteration while
            // background threads add events.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (String event : events)
                    if (event.startsWith(prefix)) return;
            }
            Thread.sleep(25);
        }
        fail("no \"" + prefix + "\" in " + events);
    }

    /** Waits for the more-games page, fetched in the background. */
    protected void awaitMoreGamesReady() throws InterruptedException {
        // Polls without idling the looper, so it suits a fetch that finishes on a background
        // thread.
        for (int i = 0; i < 400 && !APCPromo.isMoreGameReady(); i++) Thread.sleep(25);
        assertTrue(APCPromo.isMoreGameReady());
    }

    protected static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields, and every field reset here is static.
        field.set(null, value);
    }
}
