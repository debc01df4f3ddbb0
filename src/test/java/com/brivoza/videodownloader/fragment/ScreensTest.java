/*
 * Opens the Settings, Browse and Info screens from the bottom-bar icons of a fresh HomeActivity
 * and checks what each shows and which intents its controls start. open taps an icon, runs the
 * pending fragment transaction and returns the view of the fragment now in fragment_container.
 * nextStarted pops the next activity started on the application and requires it to be a VIEW
 * intent.
 */
package com.brivoza.videodownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivoza.videodownloader.HomeActivity;
import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.TestSupport;
import com.brivoza.videodownloader.util.AppData;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The Settings, Browse and Info screens, each opened from the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private HomeActivity activity;

    @Test
    public void settingsShowsThePathAndTakesTheFolderPicked() {
        View screen = open(R.id.ivSettings);
        // The path text shows the value saved under "save_path".
        assertEquals(AppData.getData(activity, "save_path"), text(screen, R.id.tvBrowse));
        Spinner sites = screen.findViewById(R.id.spinnerSite);
        // The site spinner offers three entries.
        assertEquals(3, sites.getAdapter().getCount());

        screen.findViewById(R.id.btnChangePath).performClick();
        // Change Path starts the file picker for a result; its START_PATH extra must be the
        // external storage root.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        String start = Environment.getExternalStorageDirectory().getPath();
        assertEquals(start, picker.getStringExtra("nononsense.intent.START_PATH"));
        File picked = new File(start, "Movies");
        // Sends a RESULT_OK back with a file Uri for the Movies folder, as the picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The app appends "Video Downloader" below the picked folder, e.g. <root>/Movies/Video
        // Downloader, which is both saved and shown at once.
        String expected = picked.getPath() + File.separator + "Video Downloader";
        assertEquals(expected, AppData.getData(activity, "save_path"));
        assertEquals(expected, text(screen, R.id.tvBrowse));
    }

    @Test
    public void browseLoadsTheSiteWithJavaScript() {
        WebView web = open(R.id.ivBrowse).findViewById(R.id.webview);
        assertEquals("http://www.dailymotion.com/in", shadowOf(web).getLastLoadedUrl());
        // JavaScript must be enabled on the browse WebView.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void infoRateShareAndLikeOpenTheirPages() {
        View screen = open(R.id.ivInfo);
        screen.findViewById(R.id.tvRate).performClick();
        assertEquals("market://details?id=com.brivoza.videodownloader", nextStarted().getData().toString());
        screen.findViewById(R.id.tvShare).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://www.facebook.com/ExamplePage-0000000000000000",
                nextStarted().getData().toString());
        screen.findViewById(R.id.tvLike).performClick();
        assertEquals("https://www.facebook.com/ExamplePage-0000000000000000", nextStarted().getData().toString());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePageOnTheWeb() {
        View screen = open(R.id.ivInfo);
        // With only a browser able to handle links, rating falls back to the https store page.
        TestSupport.onlyABrowserIsInstalled();
        screen.findViewById(R.id.tvRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.brivoza.videodownloader",
                nextStarted().getData().toString());
    }

    @Test
    public void shareWithoutNetworkSaysSo() {
        View screen = open(R.id.ivInfo);
        // Clearing the active network makes Share report the missing connection instead of opening
        // a page.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.tvShare).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    private View open(int icon) {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taps just inside the icon's top-left corner.
        TestSupport.tap(activity.findViewById(icon), 1, 1);
        // Runs the fragment swap now, so findFragmentById finds the new screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Every link opened from these screens must be a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
