/*
 * Fetches one industry's image off the main thread. doInBackground opens the industry's image URL
 * and decodes the stream into a bitmap. onPostExecute then runs back on the main thread, stores
 * the bitmap on the industry and calls the listener.
 */
package com.fenvolin.emergency321.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.util.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an industry's image URL into its bitmap, then reports once, whether or not the
 * download worked.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = "ImageLoadTask";

    public interface OnIndustryFinishListener {
        void onDownloadFinished();
    }

    private final Industry industry;
    private final OnIndustryFinishListener listener;

    public ImageLoadTask(Industry industry, OnIndustryFinishListener listener) {
        this.industry = industry;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // A null or malformed URL throws here and lands in the catch, so every failure ends as
            // a null result rather than an exception.
            connection = (HttpURLConnection) new URL(industry.getImage()).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            Util.logError(TAG, "Image not loaded: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed or undecodable download leaves any earlier bitmap on the industry untouched;
        // the listener still runs on every outcome, so it must not be null.
        if (bitmap != null) {
            industry.setBmpImage(bitmap);
        }
        listener.onDownloadFinished();
    }
}
