package com.briviria.apcp.ImageManager;

import android.os.AsyncTask;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Keeps the interstitial images in the app's cache folder, one file per image name.
 */
public class ImageManager {
    private static final String IMAGE_FOLDER = "apcp_images";
    /** The SDK's background work runs one task at a time, so a stalled download must not hold it. */
    private static final int TIMEOUT = 15000;
    private static ImageManager mInstance = null;

    public static ImageManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageManager();
        }
        return mInstance;
    }

    /**
     * Returns the cached file's path when the image is already on disk. Otherwise returns null and
     * downloads it in the background; the listener then hears of it on the UI thread, after this
     * call has returned.
     */
    public String findImageOperation(final String imageId, final String sourceUrl, String name, final ICacheThreadListener listener) throws JSONException {
        File folder = new File(ClientProperties.getApplicationContext().getCacheDir(), IMAGE_FOLDER);
        final File file = new File(folder, name);
        if (file.exists()) {
            return file.getPath();
        }

        folder.mkdirs();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(imageId, sourceUrl, file, listener);
                    done(listener, imageId, ImageCacheResult.SUCCESS, file.getPath());
                } catch (IOException e) {
                    DeviceLog.exception("Image download failed: " + sourceUrl, e);
                    done(listener, imageId, ImageCacheResult.FAILED, "Download failed: " + sourceUrl + ": " + e.getMessage());
                }
            }
        });
        return null;
    }

    /**
     * Writes to a temporary file first, so a half-written image is never taken for a cached one.
     */
    private void download(final String imageId, final String sourceUrl, File file, final ICacheThreadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        File temp = new File(file.getPath() + ".part");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    final long progress = current;
                    Utilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageProgress(imageId, sourceUrl, progress, total);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot store " + file);
            }
        } finally {
            temp.delete();
            connection.disconnect();
        }
    }

    private void done(final ICacheThreadListener listener, final String imageId, final ImageCacheResult result, final String pathName) {
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onImageDone(imageId, result, pathName);
            }
        });
    }
}
