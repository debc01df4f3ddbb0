/*
 * Starts HomeActivity under Robolectric and checks three things: the first screen with its stored
 * default save path, switching screens through the bottom-bar icons, and back closing the app.
 * Screens are read from the fragment held in fragment_container.
 */
package com.brivoza.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.brivoza.videodownloader.fragment.BrowseFragment;
import com.brivoza.videodownloader.fragment.DownloadFragment;
import com.brivoza.videodownloader.fragment.InfoFragment;
import com.brivoza.videodownloader.fragment.SettingsFragment;
import com.brivoza.videodownloader.fragment.VideoListFragment;
import com.brivoza.videodownloader.util.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startOpensDownloadStepOneAndStoresDefaultSavePath() {
        // setup() takes the activity through create, start and resume, so the first screen is
        // already attached.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertTrue(current(activity) instanceof DownloadFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_final_download_background).getVisibility());
        // The save path expected by default is a "Video Downloader" folder in the public Downloads
        // directory.
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Video Downloader");
        assertEquals(expected.toString(), AppData.getData(activity, "save_path"));
        // Each of the five bottom-bar icons must have an image set.
        for (int icon : new int[] {R.id.ivBrowse, R.id.ivDownload, R.id.ivVideoList, R.id.ivSettings, R.id.ivInfo}) {
            assertNotNull(((ImageView) activity.findViewById(icon)).getDrawable());
        }
    }

    @Test
    public void bottomBarIconsShowTheirScreens() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Download comes last, so leaving the start screen and coming back to it are both checked.
        int[] icons = {R.id.ivBrowse, R.id.ivVideoList, R.id.ivSettings, R.id.ivInfo, R.id.ivDownload};
        Class<?>[] screens = {BrowseFragment.class, VideoListFragment.class, SettingsFragment.class,
                InfoFragment.class, DownloadFragment.class};
        for (int i = 0; i < icons.length; i++) {
            View icon = activity.findViewById(icons[i]);
            TestSupport.tap(icon, 1, 1);
            // Fragment commits run later on the main thread, so without this findFragmentById
            // could still return the previous screen.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(current(activity)));
            // The tapped icon's background must be built from the pressed drawable.
            assertEquals(R.drawable.toolbar_btn_background_pressed, shadowOf(icon.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backClosesTheApp() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Back on the first screen finishes the activity instead of going to an earlier screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static Fragment current(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
