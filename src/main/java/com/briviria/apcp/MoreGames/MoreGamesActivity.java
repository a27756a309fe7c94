package com.briviria.apcp.MoreGames;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.SdkProperties;

/**
 * Shows the cached more-games page, sliding in and out as MoreGamesManager's animation type says.
 * A link opens outside the page; back slides it out and closes it.
 */
public class MoreGamesActivity extends Activity {
    final int SLIDE_TIME = 500;

    protected WebView webView;
    private boolean mClosing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utilities.openUrl(url);
                return true;
            }
        });
        webView.loadDataWithBaseURL(SdkProperties.getDefaultUrl(), MoreGamesManager.getInstance().getContent(), "text/html", "UTF-8", null);
        setContentView(webView);
        webView.startAnimation(slide(true));
    }

    @Override
    public void onBackPressed() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        Animation animation = slide(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MoreGamesManager.getInstance().onMoreGamesClosed();
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        webView.startAnimation(animation);
    }

    /**
     * Slides between the screen edge of the animation type (the bottom by default) and place.
     */
    private TranslateAnimation slide(boolean in) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dx = 0, dy = 0;
        switch (MoreGamesManager.getInstance().getAnimationType()) {
            case APCPromo.ViewAnimationFromTop:
                dy = -metrics.heightPixels;
                break;
            case APCPromo.ViewAnimationFromLeft:
                dx = -metrics.widthPixels;
                break;
            case APCPromo.ViewAnimationFromRight:
                dx = metrics.widthPixels;
                break;
            default:
                dy = metrics.heightPixels;
        }
        TranslateAnimation animation = in ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy);
        animation.setDuration(SLIDE_TIME);
        return animation;
    }
}
