/*
 * Contract the hosting activity implements so fragments can switch screens, start a download,
 * prepare a full-screen ad, report completion and reach the activity itself.
 */
package com.brivoza.videodownloader.events;

import android.app.Activity;

import com.brivoza.videodownloader.modal.DownloadVideo;

public interface HomeActivityEvents {
    void loadBrowseFragment();
    void loadInfoFragment();
    void loadSettingsFragment();
    void loadDownloadFragment();
    void loadVideoListFragment();
    void onStartDownloadVideo(DownloadVideo video);
    void onVideoListTouchUp();
    Activity getHomeActivity();
    void onVideoDownloadComplete();
    void initFullScreenAd();
}
