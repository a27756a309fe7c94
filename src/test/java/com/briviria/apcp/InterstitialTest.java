/*
 * Robolectric tests of the interstitial flow. They cover which locations get their own cached
 * data, how the screen scales and places the frame, content and buttons in each orientation, how
 * closing and clicking report back and trigger a recache, and how failed image downloads are
 * retried. connectWith sets the location list before connecting, show builds the screen from the
 * intent that showInterstitial fires, and tracked polls the server for tracking posts sent in the
 * background.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.briviria.apcp.Interstitial.InterstitialActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.droidsonroids.gif.GifDrawable;

/** Interstitial caching and screen as a game drives them; init.json's special locations are MainMenu and Shop. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends PromoTestBase {

    private void connectWith(String... locations) throws Exception {
        // The list is set before connecting, because the tests expect caching for these locations
        // once the connection is made.
        APCPromo.setInterstitialLocationList(locations);
        connect();
    }

    /** showInterstitial, then the screen built from the Intent it started. */
    private ActivityController<InterstitialActivity> show(String location) {
        assertTrue(APCPromo.showInterstitial(location));
        // The intent is taken from the shadow application instead of being launched, so the test
        // drives the activity's lifecycle itself.
        return Robolectric.buildActivity(InterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The tracking event the server got (it is sent in the background). */
    private JSONObject tracked(String event) throws Exception {
        // Polls up to 400 times at 25 ms, about ten seconds, and returns the first tracking body
        // with the wanted event.
        for (int i = 0; i < 400; i++, Thread.sleep(25))
            for (JSONObject body : server.received("tracking"))
                if (body.getString("event").equals(event)) return body;
        fail("no " + event + " event");
        return null;
    }

    /** Checks the view as laid out on the screen. */
    private static void assertPlaced(Activity a, int id, int width, int height, float x, float y) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.findViewById(id);
        // Comparing a single list shows all four values together in one failure message.
        assertEquals(Arrays.asList(width, height, x, y), Arrays.asList(v.getWidth(), v.getHeight(), v.getX(), v.getY()));
    }

    @Test
    public void specialLocationsCacheApartAndOthersShareStar() throws Exception {
        connectWith("MainMenu", "Level1", "Level2");
        await("ready MainMenu");
        await("ready *");
        // Level2 has no request of its own, yet it is ready because it shares the data cached
        // under "*".
        assertTrue(APCPromo.isInterstitialReady("Level2"));
        List<String> requested = new ArrayList<>();
        for (JSONObject body : server.received("interstitial")) requested.add(body.getString("locationKey"));
        Collections.sort(requested);
        // Only two interstitial requests were made: one for the special location and one shared
        // "*" request for all the others.
        assertEquals(Arrays.asList("*", "MainMenu"), requested);
        // The images from both requests are stored by file name in apcp_images under the cache
        // directory.
        assertEquals(new HashSet<>(Arrays.asList("close.png", "frame_p.png", "frame_l.png", "content.gif", "content_p.png", "content_l.png")),
                new HashSet<>(Arrays.asList(new File(app.getCacheDir(), "apcp_images").list())));
    }

    @Test
    @Config(qualifiers = "w270dp-h600dp")
    public void screenIsLaidOutByFrameScaleAndCloseButtonClosesAndCachesAgain() throws Exception {
        connectWith("MainMenu", "Level1");
        await("ready MainMenu");
        await("ready *");
        ActivityController<InterstitialActivity> screen = show("Level1");
        assertFalse(APCPromo.showInterstitial("MainMenu")); // one screen at a time
        InterstitialActivity a = screen.get();
        Drawable content = ((ImageView) a.findViewById(R.id.ContentGifImg)).getDrawable();
        // The Level1 content, served under "*", is a still picture, not a GIF.
        assertFalse(content instanceof GifDrawable);
        assertEquals(28, content.getIntrinsicWidth()); // content_p.png
        // Portrait narrower than 9:16: ratio 270 / 0.5625 / 960 = 0.5 of the 640x960 frame, which
        // then is wider than the screen and is cut at both sides.
        assertPlaced(a, R.id.FrameImg, 320, 480, -25, 60);
        // Content and buttons are scaled by the same 0.5 and placed relative to the frame's corner
        // at (-25, 60).
        assertPlaced(a, R.id.ContentGifImg, 280, 350, -5, 95);
        assertPlaced(a, R.id.FrameButton, 200, 60, 35, 460);
        assertPlaced(a, R.id.CloseButtonImage, 30, 30, 265, 60);
        // The 45-square tap area shares its corner with the 30-square close image.
        assertPlaced(a, R.id.CloseButton, 45, 45, 265, 60);
        // Landscape scales to height: 270 / 640 of the 960x640 frame.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // A height of 270 gives a ratio of 270/640 = 0.421875 and a 405x270 frame. Centred on the
        // 600-wide screen, its left edge is (600 - 405) / 2 = 97.5, placed at 97.
        assertPlaced(a, R.id.FrameImg, 405, 270, 97, 0);
        JSONObject view = tracked("view");
        assertEquals(Arrays.asList("ad-101", "Level1"), Arrays.asList(view.get("interstitialId"), view.get("locationKey")));

        // Clearing events first means the later await for "ready *" can only match the recache
        // that follows the close.
        events.clear();
        a.findViewById(R.id.CloseButton).performClick();
        // await idles the UI thread, where Robolectric's Choreographer moves the clock a frame at a
        // time, so the 500 ms slide-out runs to its end.
        await("closed Level1");
        assertTrue(a.isFinishing());
        await("ready *"); // auto-cache
        // Once the first screen has closed, a new one can be shown.
        assertTrue(APCPromo.showInterstitial("MainMenu"));
    }

    @Test
    public void gifScreenClosesOnBackAndClicksOpenActionOrElseAlternative() throws Exception {
        connectWith("MainMenu");
        await("ready MainMenu");
        InterstitialActivity a = show("MainMenu").get();
        Drawable content = ((ImageView) a.findViewById(R.id.ContentGifImg)).getDrawable();
        assertTrue(content instanceof GifDrawable);
        assertEquals(35, content.getIntrinsicHeight());

        events.clear();
        a.onBackPressed();
        assertFalse(a.isFinishing()); // closes when the slide-out ends
        await("closed MainMenu");
        assertTrue(a.isFinishing());
        // Closing recaches the same special location.
        await("ready MainMenu");

        events.clear();
        show("MainMenu").get().findViewById(R.id.ContentGifImg).performClick();
        // The click opens the ad's action link and also closes the screen.
        assertEquals("market://details?id=com.example.puzzle", shadowOf(app).getNextStartedActivity().getDataString());
        JSONObject click = tracked("click");
        assertEquals(Arrays.asList("ad-202", "MainMenu"), Arrays.asList(click.get("interstitialId"), click.get("locationKey")));
        await("closed MainMenu");

        // Nothing opens market: addresses, a browser opens https: ones.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
        // The last click closed the screen, so the test waits for the recache before showing
        // again.
        await("ready MainMenu");
        show("MainMenu").get().findViewById(R.id.FrameButton).performClick();
        assertEquals("https://games.example/puzzle", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachOrientationShowsItsOwnContent() throws Exception {
        // With both orientations supported, the screen shows whichever content matches the current
        // orientation.
        APCPromo.setScreenOrientation(true, true);
        connectWith("Arcade"); // a still portrait picture, a GIF in landscape
        await("ready Arcade");
        ActivityController<InterstitialActivity> screen = show("Arcade");
        ImageView content = screen.get().findViewById(R.id.ContentGifImg);
        for (String qualifiers : new String[] {"", "+land", "+port"}) {
            if (!qualifiers.isEmpty()) {
                RuntimeEnvironment.setQualifiers(qualifiers);
                screen.configurationChange();
            }
            // Only landscape shows the GIF, and turning back to portrait swaps the still picture
            // in again.
            assertEquals(qualifiers.equals("+land"), content.getDrawable() instanceof GifDrawable);
            assertEquals(28, content.getDrawable().getIntrinsicWidth()); // content_p.png, content.gif
        }
    }

    @Test
    public void noDataWithoutStarAndFailedDownloadsResetAfterThree() throws Exception {
        connectWith("Shop"); // no "*": Level1 has no data
        assertFalse(APCPromo.showInterstitial("Level1"));
        APCPromo.cacheInterstitial("Level1");
        // Each pass waits for one failed Shop download. Passes 2 to 4 clear events and call
        // cacheInterstitial again, so the await sees only the new error.
        for (int failure = 1; failure <= 4; failure++) {
            if (failure > 1) {
                events.clear();
                APCPromo.cacheInterstitial("Shop");
            }
            await("error Shop Download failed: " + server.baseUrl() + "images/missing.png");
            // The data is requested once, and again after the third failure reset everything.
            assertEquals(failure < 4 ? 1 : 2, server.received("interstitial").size());
        }
        // After the fourth failure nothing is cached for Shop.
        assertFalse(APCPromo.isInterstitialReady("Shop"));
    }
}
