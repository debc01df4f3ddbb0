/*
 * Keeps a launch counter and the first launch time in their own SharedPreferences file. Each
 * launch bumps the counter and saves it before deciding whether to show the rating dialog. Once
 * Rate or No thanks sets the dontshowagain flag, launches are neither counted nor prompted.
 */
package com.brivoza.videodownloader.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once the app has been launched often enough over enough days, asks for a
 * rating on the store page.
 */
public class AppRater {
    /**
     * Measured from the first counted launch: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFS_NAME = "apprater";

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns before the counter moves, so it freezes at its last value.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch yet, so the current time becomes the start of the
        // waiting period.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        // Saved before the check, so the count grows even when no dialog follows.
        editor.apply();
        // Both limits must be met. For example, seven launches within the first day show nothing,
        // and the next launch after day three prompts. The 24L keeps the product in long
        // arithmetic.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // The same editor is handed on, so a button can write the flag into the same
            // preferences file.
            showRateDialog(context, editor);
        }
    }

    /**
     * Rate opens the store page (on the web when no store app is installed) and No thanks stop
     * the prompt for good; Later leaves it to ask on a later launch.
     */
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle("Rate Video Downloader")
                .setMessage("If you enjoy using Video Downloader, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store is opened, so the prompt stops
                        // whichever store page opens.
                        editor.putBoolean("dontshowagain", true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button and Rate set the flag. Later sets nothing, so the
                        // dialog comes back on each later launch while both limits still hold.
                        editor.putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
