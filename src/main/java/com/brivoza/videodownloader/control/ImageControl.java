/*
 * Downloads an image over HTTP and decodes it into a Bitmap, turning any failure into null; the
 * connection is released whether or not decoding succeeds.
 */
package com.brivoza.videodownloader.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP.
 */
public class ImageControl {
    private static final String TAG = "ImageControl";

    /**
     * Returns the decoded image, or null when the URL gives none.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            // The cast throws for a URL scheme other than HTTP or HTTPS, and the catch below turns
            // that into null as well.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not an image it can read.
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Bad URLs, network errors and HTTP error statuses all end here.
            Log.e(TAG, "Image fetch failed: " + e);
            return null;
        }
    }
}
