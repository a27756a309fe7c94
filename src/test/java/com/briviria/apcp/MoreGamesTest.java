/*
 * Robolectric tests of the more-games page. They cover caching it from the server, showing it in a
 * WebView activity, opening links from it, and whether closing keeps or refetches the page under
 * the auto-cache settings. close presses back and runs the main looper past the slide-out before
 * checking that the activity finished.
 */
package com.briviria.apcp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briviria.apcp.MoreGames.MoreGamesActivity;
import com.briviria.apcp.properties.SdkProperties;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest extends PromoTestBase {
    /**
     * A store link that the page's WebViewClient must hand on as an ACTION_VIEW intent.
     */
    private static final String LINK = "market://details?id=com.example.puzzle";

    @Test
    public void cachesShowsServedPageAndClosesOnBack() throws Exception {
        // With auto-caching off, cacheMoreGames is the only fetch.
        APCPromo.setAutoCacheMoreGame(false);
        connect();
        APCPromo.cacheMoreGames();
        awaitMoreGamesReady();
        assertTrue(APCPromo.showMoreGames());
        MoreGamesActivity screen = Robolectric.buildActivity(MoreGamesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The page is the content view's first child, a WebView.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        // The HTML is loaded with the SDK's default URL as its base, and the image address from
        // the server appears in it unchanged.
        assertEquals(SdkProperties.getDefaultUrl(), loaded.baseUrl);
        assertTrue(loaded.data.contains("<img src=\"" + server.baseUrl() + "images/content_p.png\">"));
        // A true return means the WebView does not load the link itself; an activity is started
        // for it instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LINK));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());

        close(screen);
        assertTrue(APCPromo.isMoreGameReady()); // kept: cached on start only by default
        assertEquals(1, server.received("moregame").size());
    }

    @Test
    public void showBeforeCachedStartsCachingAndReturnsFalse() throws Exception {
        APCPromo.setAutoCacheMoreGame(false);
        connect();
        // Before the page is cached, show returns false, starts no activity and begins a fetch,
        // which awaitMoreGamesReady then waits for.
        assertFalse(APCPromo.showMoreGames());
        assertNull(shadowOf(app).getNextStartedActivity());
        awaitMoreGamesReady();
    }

    @Test
    public void closeDropsPageUnlessCachedOnStartOnly() throws Exception {
        APCPromo.setAutoCacheMoreGameOnStartOnly(false);
        connect();
        awaitMoreGamesReady(); // auto-cached at start-up
        assertTrue(APCPromo.showMoreGames());
        close(Robolectric.buildActivity(MoreGamesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        awaitMoreGamesReady(); // fetched again: auto-cache is on
        // Two moregame posts were made: the start-up fetch and the fetch after closing.
        assertEquals(2, server.received("moregame").size());

        APCPromo.setAutoCacheMoreGame(false);
        assertTrue(APCPromo.showMoreGames());
        close(Robolectric.buildActivity(MoreGamesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        // With auto-cache off, closing drops the page and no third request follows.
        assertFalse(APCPromo.isMoreGameReady());
        assertEquals(2, server.received("moregame").size());
    }

    /** Back, then the UI thread runs past the slide-out. */
    private void close(MoreGamesActivity screen) {
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // 600 ms of main-looper time lets the slide-out finish before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isFinishing());
    }
}
