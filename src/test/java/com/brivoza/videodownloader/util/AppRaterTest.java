/*
 * Checks the rate prompt shown on launch, driven by the "apprater" preferences. Each launch builds
 * a new HomeActivity, and the tests edit launch_count and date_firstlaunch to make the prompt due.
 * The tests then check which dialog button keeps the question coming and which ones stop it.
 * answer taps a button on the latest alert dialog and idles the main looper so its handler has
 * run.
 */
package com.brivoza.videodownloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brivoza.videodownloader.HomeActivity;
import com.brivoza.videodownloader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void asksAfterEnoughLaunchesAndDaysUntilRatedOrRefused() {
        // A first launch asks nothing and records the first-launch date read below.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // With the count set to 5 and the first launch moved four days back, the next launch still
        // asks nothing; the one after it does.
        prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", firstLaunch - 4 * 24 * 3600 * 1000L).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launch();
        // The neutral button puts the question off, so the next launch shows a new dialog.
        AlertDialog later = answer(DialogInterface.BUTTON_NEUTRAL);
        launch();
        AlertDialog rate = answer(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(later, rate);
        assertEquals("market://details?id=com.brivoza.videodownloader",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
        launch();
        // After rating no new dialog appears, so the latest one is still the rated dialog.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noThanksStopsTheQuestion() {
        launchWhenDue();
        AlertDialog asked = answer(DialogInterface.BUTTON_NEGATIVE);
        launch();
        // After No Thanks no new dialog appears either.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePageOnTheWeb() {
        launchWhenDue();
        TestSupport.onlyABrowserIsInstalled();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.brivoza.videodownloader",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }

    /** The seventh launch, days after the first: the question is due. */
    private static void launchWhenDue() {
        // A first launch at 1 ms after the epoch lies far in the past, so together with the count
        // the next launch is due.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
        launch();
    }

    private static void launch() {
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idles the main looper so work posted by the click has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
