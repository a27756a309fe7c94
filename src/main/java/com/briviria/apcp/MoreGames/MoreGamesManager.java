package com.briviria.apcp.MoreGames;

import android.content.Intent;
import android.os.AsyncTask;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.MoreGamesRequestContent;

/**
 * Holds the more-games page fetched from the promo server and opens MoreGamesActivity on it.
 */
public class MoreGamesManager {
    private static MoreGamesManager mInstance = null;
    private int mAnimationType = 0;
    private volatile String mContent = null;
    private boolean mIsCaching = false;

    public static MoreGamesManager getInstance() {
        if (mInstance == null) {
            mInstance = new MoreGamesManager();
        }
        return mInstance;
    }

    public void setAnimationType(int _type) {
        mAnimationType = _type;
    }

    int getAnimationType() {
        return mAnimationType;
    }

    String getContent() {
        return mContent;
    }

    public boolean isMoreGameCached() {
        return mContent != null;
    }

    /**
     * Fetches the page off the UI thread; a call while a fetch is running does nothing.
     */
    public synchronized void cacheMoreGames() {
        if (mIsCaching) {
            return;
        }
        mIsCaching = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                try {
                    MoreGamesRequestContent request = new MoreGamesRequestContent(SdkProperties.getMoreGamesUrl());
                    request.makeRequest();
                    if (request.getErrorMessage() == null) {
                        content = request.getContent();
                    } else {
                        DeviceLog.error("More games caching failed: " + request.getErrorMessage());
                    }
                } catch (Exception e) {
                    DeviceLog.exception("More games caching failed", e);
                }
                synchronized (MoreGamesManager.this) {
                    mContent = content;
                    mIsCaching = false;
                }
            }
        });
    }

    public void showMoreGames() {
        Intent intent = new Intent(ClientProperties.getApplicationContext(), MoreGamesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ClientProperties.getApplicationContext().startActivity(intent);
    }

    /**
     * The page is kept when it is cached on start only; otherwise it is dropped and, with auto-cache
     * on, fetched again.
     */
    void onMoreGamesClosed() {
        if (!ClientProperties.isMoreGameCachedOnStartOnly()) {
            mContent = null;
            if (ClientProperties.isAutoCacheMoreGame()) {
                cacheMoreGames();
            }
        }
    }
}
