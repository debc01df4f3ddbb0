/*
 * Callback reporting a path the user has picked in settings.
 */
package com.brivoza.videodownloader.events;

public interface SettingsFragmentEvents {
    void onFileSelected(String path);
}
