package com.brivoza.videodownloader.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.WindowManager;

import java.io.File;

/**
 * Facts about the device: free storage, network, screen size.
 */
public class MyDevice {

    /**
     * Free megabytes on the file system that holds the file, which need not exist yet: its
     * nearest existing folder is measured.
     */
    public static float megabytesAvailable(File file) {
        File existing = file;
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        if (existing == null) {
            return 0;
        }
        return existing.getUsableSpace() / (1024f * 1024f);
    }

    /**
     * The folder path of a file Uri, as the folder picker returns it.
     */
    public static String uriToFilePath(Uri uri) {
        return new File(uri.getPath()).getPath();
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The display's size in pixels.
     */
    public static Point getScreenDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
