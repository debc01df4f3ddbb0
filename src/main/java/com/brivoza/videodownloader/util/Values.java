package com.brivoza.videodownloader.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces the screens use: the system's light and regular sans-serif.
 */
public class Values {

    public static Typeface getFontLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getFontRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
