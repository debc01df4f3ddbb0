/*
 * Callback signalling that a video download has finished.
 */
package com.brivoza.videodownloader.events;

public interface VideoListFragmentEvents {
    void onVideoDownloadComplete();
}
