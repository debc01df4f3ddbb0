/*
 * Collects every user-facing toast text in one enum, so callers pass a constant and showMessage
 * shows its text briefly.
 */
package com.brivoza.videodownloader.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short messages to the user.
 */
public class MyToasts {

    /**
     * Each constant's English text is fixed here and not taken from string resources.
     */
    public enum Message {
        NOT_ENOUGH_SPACE("Not enough free space to save this video."),
        VIDEO_URL_ERROR("No video could be found at this link."),
        PERMISSION_DENIED("Storage permission was denied, so the video cannot be saved."),
        INTERNET_ERROR("No internet connection."),
        SELECT_MEDIA_TO_DOWNLOAD("Select a format to download."),
        ENTER_URL("Enter the link of a video page."),
        VIDEO_IS_DOWNLOADING("This video is still downloading."),
        FILE_MOVED("The video file was moved or deleted."),
        UNABLE_TO_PLAY("No app could play this video.");

        /**
         * Private, so showMessage is the only way a Message's text reaches the screen.
         */
        private final String text;

        Message(String text) {
            this.text = text;
        }
    }

    public static void showMessage(Context context, Message message) {
        Toast.makeText(context, message.text, Toast.LENGTH_SHORT).show();
    }
}
