package com.brivoza.videodownloader.util;

/**
 * Text helpers for labels.
 */
public class StringUtils {

    /**
     * Cuts the text to limit characters and marks the cut with "..."; null gives "".
     */
    public static String limitString(String text, int limit) {
        if (text == null) {
            return "";
        }
        return text.length() > limit ? text.substring(0, limit) + "..." : text;
    }
}
