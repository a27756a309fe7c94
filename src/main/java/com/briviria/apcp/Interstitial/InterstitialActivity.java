/*
 * Shows one cached interstitial full screen for the location key in its launch intent. onCreate
 * loads the close, frame and content images for each orientation the app supports, then lays them
 * out for the current orientation. The layout scales design sizes and offsets from
 * InterstitialPositionData by one ratio taken from the screen size. The container slides in from
 * the edge set in InterstitialManager. Back and the close button slide it out before closing,
 * while a content click closes it at once. Both paths end in closeInterstitial, which records a
 * click and a close on the InterstitialData and finishes the activity.
 */
package com.briviria.apcp.Interstitial;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.R;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class InterstitialActivity extends Activity{
    /**
     * Slide durations in milliseconds, passed to setDuration.
     */
    final int SLIDE_IN_TIME = 500;
    final int SLIDE_OUT_TIME = 500;

    /**
     * Sizes and offsets in design units for the current orientation, replaced on every layout;
     * every position method multiplies them by mFrameScaleRatio.
     */
    protected InterstitialPositionData mPositionData;
    protected InterstitialData mData;
    protected int mOrientation;
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Screen pixels per design unit, worked out in startLayoutTheActivity from the frame height.
     */
    protected float mFrameScaleRatio;
    /**
     * Per orientation, true when the content file opened as a GIF, so the layout shows the
     * matching GifDrawable; false means the decoded bitmap is shown instead.
     */
    protected boolean mIsGifP;
    protected boolean mIsGifL;

    protected Bitmap mFrameImgP;
    protected Bitmap mFrameImgL;
    protected Bitmap mContentImgP;
    protected Bitmap mContentImgL;
    protected Bitmap mCloseImg;
    protected GifDrawable mContentDrawable;
    protected GifDrawable mContentDrawableP;
    protected GifDrawable mContentDrawableL;


    protected ImageView frameBg;
    protected GifImageView content;
    protected ImageView frameButton;
    protected ImageButton closeBtn;
    protected ImageView closeBtnImg;
    protected RelativeLayout containerLayout;
    protected ImageView mask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setFullScreen();

            // Any failure from here on, from a missing extra to an unreadable image, is caught
            // below and closes the activity as a non-click.
            String _locationKey = this.getIntent().getExtras().getString("locationKey");

            mData = InterstitialManager.getInstance().getInterstitialDataFromLocationKey(_locationKey);

            setContentView(R.layout.activity_interstitival_view);
            frameBg = findViewById(R.id.FrameImg);
            content = findViewById(R.id.ContentGifImg);
            frameButton = findViewById(R.id.FrameButton);
            mask = findViewById(R.id.Mask);
            closeBtn = findViewById(R.id.CloseButton);
            closeBtnImg = findViewById(R.id.CloseButtonImage);
            containerLayout = findViewById(R.id.interstitial_parent);

            // Must run before the layout, which puts these bitmaps and drawables into the views.
            loadImagesIntoBitmaps();

            mOrientation = getResources().getConfiguration().orientation;
            // Also fills mScreenWidth and mScreenHeight, which animateShowIn uses for its start
            // offset, so the layout has to come first.
            startLayoutTheActivity(false);
            AnalyticsManager.sendInterstitialViewEvent(ClientProperties.getGameId(), mData.interstitialId, mData.mActionLocationKey);

            animateShowIn();
        }catch( Exception e ) {
            DeviceLog.exception("InterstitialActivity", e);
            closeInterstitial(false);
        }
    }
    protected void animateShowIn(){
        TranslateAnimation animation;
        switch (InterstitialManager.getInstance().getAnimationType()){
            case APCPromo.ViewAnimationFromTop:
                animation = new TranslateAnimation(0, 0, -mScreenHeight, 0);
                break;
            case APCPromo.ViewAnimationFromLeft:
                animation = new TranslateAnimation(-mScreenWidth, 0, 0, 0);
                break;
            case APCPromo.ViewAnimationFromRight:
                animation = new TranslateAnimation(mScreenWidth, 0, 0, 0);
                break;
            default:
                // Any other type starts one screen height below and rises into place.
                animation = new TranslateAnimation(0, 0, mScreenHeight, 0);
        }
        animation.setDuration(SLIDE_IN_TIME);
        // Touches are ignored until the slide-in ends, so the close button and content can't be
        // hit while they are still moving.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        containerLayout.startAnimation(animation);
    }

    protected void animateShowOut(){
        TranslateAnimation animation;
        switch (InterstitialManager.getInstance().getAnimationType()){
            case APCPromo.ViewAnimationFromTop:
                animation = new TranslateAnimation(0, 0, 0, -mScreenHeight);
                break;
            case APCPromo.ViewAnimationFromLeft:
                animation = new TranslateAnimation(0, -mScreenWidth, 0, 0);
                break;
            case APCPromo.ViewAnimationFromRight:
                animation = new TranslateAnimation(0, mScreenWidth, 0, 0);
                break;
            default:
                // Any other type leaves downward by one screen height, matching the default
                // slide-in.
                animation = new TranslateAnimation(0, 0, 0, mScreenHeight);
        }
        animation.setDuration(SLIDE_OUT_TIME);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views are hidden before closing so the container does not jump back to its
                // resting place for a frame after the animation.
                containerLayout.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                closeInterstitial(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        containerLayout.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change of orientation re-lays the views; other configuration changes keep
        // the current layout.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            startLayoutTheActivity(true);
        }
    }

    @Override
    public void onBackPressed(){
        animateShowOut();
    }

    protected void closeInterstitial(boolean _isClick){
        DeviceLog.debug("closeInterstitial isClick: " + _isClick);
        // A content click during the slide-out has already closed it; the slide-out's end must not
        // record the close again.
        if(isFinishing()){
            return;
        }
        // A click is recorded before the close, so a clicked interstitial reports both.
        if(_isClick){
            mData.clickOnInterstitial();
        }
        mData.closeInterstitial();
        // The default back handling finishes the activity; removing the exit transition keeps a
        // system animation from playing after the slide-out, or over the instant close a click
        // causes.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    public void setFullScreen() {
        // Before KITKAT only the navigation bar is hidden; from KITKAT the sticky immersive flag
        // keeps it hidden after the user swipes it in. onResume calls this again to restore the
        // flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            final View decorView = getWindow().getDecorView();
            final int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void OnCloseButtonClicked(View v){
        animateShowOut();
    }

    public void OnInterstitialsClicked(View v){
        closeInterstitial(true);
    }

    /**
     * Returns false when the file can't be opened as a GIF, and the caller then decodes it as a
     * still bitmap; on success mContentDrawable is replaced.
     */
    private boolean setContentDrawable(String path){
        boolean success = false;
        try{
            mContentDrawable = new GifDrawable(path);
            success = true;
        }
        catch(IOException e){
        }
        return success;
    }

    /**
     * Loads only the orientations the app supports. Each orientation keeps its own content, a GIF
     * drawable or a still bitmap; mContentDrawable holds only the last one opened.
     */
    private void loadImagesIntoBitmaps() throws IOException{
        // The close image is loaded for both orientations.
        if(mData.getClosePath() != null){
            mCloseImg = BitmapFactory.decodeFile(mData.getClosePath());
        }

        if(ClientProperties.isSupportLandscape()) {
            if (mData.getFrameLPath() != null) {
                mFrameImgL = BitmapFactory.decodeFile(mData.getFrameLPath());
            }

            if (mData.getContentLPath() != null) {
                if(!setContentDrawable(mData.getContentLPath())){
                    mContentImgL = BitmapFactory.decodeFile(mData.getContentLPath());
                    mIsGifL = false;
                } else{
                    mIsGifL = true;
                    mContentDrawableL = mContentDrawable;
                }
            }
        }

        if(ClientProperties.isSupportPortrait()) {
            if (mData.getContentPPath() != null) {
                if(!setContentDrawable(mData.getContentPPath())){
                    mContentImgP = BitmapFactory.decodeFile(mData.getContentPPath());
                    mIsGifP = false;
                } else{
                    mIsGifP = true;
                    mContentDrawableP = mContentDrawable;
                }
            }

            if (mData.getFramePPath() != null) {
                mFrameImgP = BitmapFactory.decodeFile(mData.getFramePPath());
            }
        }
    }

    private void startLayoutTheActivity(boolean _isRotate) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            frameBg.setImageBitmap(mFrameImgP);
            if(mIsGifP){
                content.setImageDrawable(mContentDrawableP);
            } else{
                content.setImageBitmap(mContentImgP);
            }
            mPositionData = mData.portraitPosition;

            // Portrait example, 1080x2400: 0.45 is at most 0.5625, so the ratio uses a 16:9 height
            // of 1080/0.5625 = 1920, and a frame of 1280 units gives 1.5. For 1200x1920 (0.625)
            // the ratio is 1920/1280 = 1.5.
            if( (float)mScreenWidth/mScreenHeight <= 0.5625f ) { //for devices narrower than 9/16
                mFrameScaleRatio = mScreenWidth / 0.5625f / mPositionData.frameSize.height();
            }else{
                mFrameScaleRatio = (float)mScreenHeight / mPositionData.frameSize.height();
            }
        } else {
            frameBg.setImageBitmap(mFrameImgL);
            if(mIsGifL){
                content.setImageDrawable(mContentDrawableL);
            } else{
                content.setImageBitmap(mContentImgL);
            }
            mPositionData = mData.landscapePosition;
            // Landscape always fits by height, e.g. 1080 / 720 = 1.5.
            mFrameScaleRatio = (float)mScreenHeight / mPositionData.frameSize.height();
        }

        DeviceLog.debug("ScreenWidth: " + mScreenWidth + ", ScreenHeight: " + mScreenHeight + ", FrameScaleRatio: " + mFrameScaleRatio + ", Frame Height: " + frameBg.getLayoutParams().height);

        // After a rotation the close bitmap is already in place; only positions and sizes change.
        if (!_isRotate){
            closeBtnImg.setImageBitmap(mCloseImg);
        }

        // The frame goes first because the close button and content are placed relative to the
        // frame's new position and size.
        positionTheFrame();
        positionFrameButton();
        positionTheCloseBtn();
        positionTheContent();
    }

    private void positionTheFrame() {
            // Example at ratio 1.5 on a 1080x1920 screen: a 640x1280 frame becomes 960x1920, with
            // x = (1080 - 960) / 2 = 60 plus 1.5 times the x offset.
            int newImgWidth = (int) (mFrameScaleRatio * mPositionData.frameSize.width());
            int newImgHeight = (int) (mFrameScaleRatio * mPositionData.frameSize.height());

            frameBg.getLayoutParams().height = newImgHeight;
            frameBg.getLayoutParams().width = newImgWidth;
            frameBg.setX((mScreenWidth - newImgWidth) / 2 + mPositionData.frameOffset.x * mFrameScaleRatio);
            frameBg.setY((mScreenHeight - newImgHeight) / 2 + mPositionData.frameOffset.y * mFrameScaleRatio);
    }

    private void positionFrameButton(){
            int newImgWidth = (int)(mFrameScaleRatio * mPositionData.frameBtnSize.width());
            int newImgHeight = (int)(mFrameScaleRatio * mPositionData.frameBtnSize.height());

            frameButton.getLayoutParams().height = newImgHeight;
            frameButton.getLayoutParams().width = newImgWidth;
            // The frame button is centred on the screen, like the frame, not on the frame itself.
            frameButton.setX((mScreenWidth-newImgWidth)/2 + mPositionData.frameBtnOffset.x*mFrameScaleRatio);
            frameButton.setY((mScreenHeight-newImgHeight)/2 + mPositionData.frameBtnOffset.y*mFrameScaleRatio);
    }

    private void positionTheCloseBtn() {
        int newImgWidth = (int)(mFrameScaleRatio*mPositionData.closeSize.width());
        int newImgHeight = (int)(mFrameScaleRatio*mPositionData.closeSize.height());


        closeBtnImg.getLayoutParams().height = newImgHeight;
        closeBtnImg.getLayoutParams().width = newImgWidth;
        // Centred on the frame, then moved by the scaled offset; the frame's layout params were
        // set just before, so they hold the new size.
        closeBtnImg.setX(frameBg.getX() + (frameBg.getLayoutParams().width - newImgWidth)/2 + mPositionData.closeOffset.x*mFrameScaleRatio);
        closeBtnImg.setY(frameBg.getY() + (frameBg.getLayoutParams().height-newImgHeight)/2 + mPositionData.closeOffset.y*mFrameScaleRatio);

        // The touch area is 1.5 times the image and shares its top-left corner, so it reaches
        // further right and down than the visible button.
        closeBtn.getLayoutParams().height = (int)(newImgHeight * 1.5);
        closeBtn.getLayoutParams().width = (int)(newImgWidth * 1.5);
        closeBtn.setX(closeBtnImg.getX());
        closeBtn.setY(closeBtnImg.getY());
    }

    private void positionTheContent() {
        int newImgWidth = (int) (mFrameScaleRatio * mPositionData.contentSize.width());
        int newImgHeight = (int) (mFrameScaleRatio * mPositionData.contentSize.height());

        content.getLayoutParams().height = newImgHeight;
        content.getLayoutParams().width = newImgWidth;
        // The content is centred on the frame in the same way, so one offset change moves it in
        // both orientations only if both position sets change.
        content.setX(frameBg.getX() + (frameBg.getLayoutParams().width - newImgWidth) / 2 + mPositionData.contentOffset.x * mFrameScaleRatio);
        content.setY(frameBg.getY() + (frameBg.getLayoutParams().height - newImgHeight) / 2 + mPositionData.contentOffset.y * mFrameScaleRatio);
    }

}
