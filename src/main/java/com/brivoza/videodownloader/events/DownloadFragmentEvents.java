/*
 * Callbacks a host uses to clear the download screen or hand it incoming text.
 */
package com.brivoza.videodownloader.events;

public interface DownloadFragmentEvents {
    void onClearPressed();
    void onIncomingTextReceived(String text);
}
