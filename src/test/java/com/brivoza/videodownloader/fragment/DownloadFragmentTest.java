/*
 * Drives the download screen of HomeActivity under Robolectric, with a local video-info server
 * started before each test. A link is typed or shared, Continue fetches the video details and
 * format list, a format tap moves to step three, and Start Download checks storage permission and
 * free space before saving the file. Most tests build the activity through fetch, which waits
 * until the title view fills in because the details arrive asynchronously; startDownload adds a
 * format pick and granted storage permissions. Assertions read toasts, view visibility, the
 * resource behind each step icon, the closing dialogs and the rows stored in the database.
 */
package com.brivoza.videodownloader.fragment;

import static com.brivoza.videodownloader.TestSupport.waitUntil;
import static com.brivoza.videodownloader.TestSupport.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivoza.videodownloader.HomeActivity;
import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.TestSupport;
import com.brivoza.videodownloader.db.DatabaseHandler;
import com.brivoza.videodownloader.modal.DownloadMedia;
import com.brivoza.videodownloader.modal.DownloadVideo;
import com.brivoza.videodownloader.util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    /**
     * Exact toast text expected once a storage permission request comes back denied.
     */
    private static final String PERMISSION_DENIED = "Storage permission was denied, so the video cannot be saved.";

    /**
     * Set by each test or by fetch; the helpers read views from it, so they only work after an
     * activity has been built.
     */
    private HomeActivity activity;

    /**
     * Runs before every test, including those that only build the activity, so the server is up
     * before any link is fetched.
     */
    @Before
    public void startServers() throws Exception {
        TestSupport.startVideoInfoServer();
    }

    @Test
    public void sharedLinkIsStoredAnnouncedAndFetched() throws Exception {
        // A plain-text share intent carrying the link, passed to the activity as its launch
        // intent.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, web("/page.html"));
        activity = Robolectric.buildActivity(HomeActivity.class, share).setup().get();

        // The toast shows the shared text was picked up, and the next assertion shows it was
        // copied into the link field.
        assertEquals("Text Received", ShadowToast.getTextOfLatestToast());
        assertEquals(web("/page.html"), text(R.id.etURL));
        waitUntil(() -> !text(R.id.tvVideoTitle).isEmpty());
        assertEquals("My Clip", text(R.id.tvVideoTitle));
        // The shared link kept in AppData under "incoming_txt" must be emptied once it has been
        // used.
        assertEquals("", AppData.getData(activity, "incoming_txt"));
    }

    @Test
    public void continueShowsTheVideoItsThumbnailAndFormats() throws Exception {
        fetch("/page.html");

        assertEquals("My Clip", text(R.id.tvVideoTitle));
        assertEquals("Clip Site", text(R.id.tvChanel));
        // The service line shows the link's host, here the local server's address.
        assertEquals("127.0.0.1", text(R.id.tvService));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_help).getVisibility());
        // background() yields the resource the drawable was inflated from, so this checks that
        // step one shows its done icon.
        assertEquals(R.drawable.ic_task_done, background(R.id.ivTaskOne));
        ListView list = activity.findViewById(R.id.listView);
        // The page offers two formats; the first one's label joins its type and its size.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("MP4 0.1 MB", ((DownloadMedia) list.getAdapter().getItem(0)).getText());
        // The thumbnail loads separately from the title, so it gets its own wait.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.ivThumb)).getDrawable() != null);
        // No dialog may be left showing after a successful fetch.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Three failures run in order on one activity: an empty field, a page with no video, then no
     * network.
     */
    @Test
    public void fetchErrorsShowTheirMessages() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The field is still empty here, so Continue must refuse before fetching anything.
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals("Enter the link of a video page.", ShadowToast.getTextOfLatestToast());

        fetchFails("/missing.html");
        assertEquals("No video could be found at this link.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_help).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same click must report the missing connection even though
        // the field still holds a link.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFormatSelectsOnlyItAndShowsStepThree() throws Exception {
        fetch("/page.html");
        // Picking the second format after the first checks that selection is single: the earlier
        // pick is cleared.
        pick(0);
        pick(1);

        ListView list = activity.findViewById(R.id.listView);
        assertFalse(((DownloadMedia) list.getAdapter().getItem(0)).isSelected());
        assertTrue(((DownloadMedia) list.getAdapter().getItem(1)).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_final_download_background).getVisibility());
        assertEquals(R.drawable.default_task_curcle_selected, background(R.id.ivTaskThree));
    }

    @Test
    public void downloadSavesTheFileAndOkStoresItAndClearsTheForm() throws Exception {
        startDownload("/page.html");

        // Waits for the success dialog by its title; the download runs asynchronously.
        Dialog done = waitForDialog("Congratulations!");
        // The wake lock must already be released when the success dialog appears.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // button1 is the dialog's positive button; storing the row and clearing the form happen on
        // this tap.
        done.findViewById(android.R.id.button1).performClick();

        List<DownloadVideo> videos = new DatabaseHandler(activity).getAllDownloadVideos();
        assertEquals(1, videos.size());
        // The finished download is stored with status 2, the value VideoListFragmentTest uses for
        // rows it treats as complete.
        assertEquals(2, videos.get(0).getStatus());
        // The file is named after the video title plus ".mp4", inside the folder saved under
        // "save_path".
        File saved = new File(AppData.getData(activity, "save_path"), "My Clip.mp4");
        assertEquals(saved.getPath(), videos.get(0).getSavePath());
        // The saved bytes must equal TestSupport.CLIP exactly.
        assertArrayEquals(TestSupport.CLIP, Files.readAllBytes(saved.toPath()));
        assertEquals("", text(R.id.etURL));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_select_media_content).getVisibility());
    }

    @Test
    public void okWhileTheVideoListIsShownReloadsIt() throws Exception {
        startDownload("/page.html");
        Dialog done = waitForDialog("Congratulations!");
        // Opens the video list before OK is pressed; running the pending transactions makes the
        // fragment swap happen now.
        TestSupport.tap(activity.findViewById(R.id.ivVideoList), 1, 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Nothing is stored yet, because the row is only added when OK is tapped.
        assertEquals(0, list.getAdapter().getItemCount());

        done.findViewById(android.R.id.button1).performClick();
        // The same adapter now has one row, so OK refreshes the list already on screen.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Two refusals: first with no fetched video, then with a fetched video but no format picked.
     */
    @Test
    public void startDownloadRefusesWithoutAVideoOrAFormat() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.btnStartDownload).performClick();
        assertEquals("No video could be found at this link.", ShadowToast.getTextOfLatestToast());

        fetch("/page.html");
        activity.findViewById(R.id.btnStartDownload).performClick();
        assertEquals("Select a format to download.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsExplainedRequestedAndItsDenialRefused() throws Exception {
        fetch("/page.html");
        pick(0);
        // Asking for a rationale on READ_EXTERNAL_STORAGE makes the app show its explanation
        // dialog before requesting.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.btnStartDownload).performClick();

        // The explanation's OK button issues the request, which must use request code 22.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The result is delivered by calling onRequestPermissionsResult directly with the same
        // code 22.
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PERMISSION_DENIED, ShadowToast.getTextOfLatestToast());

        // After granting, a granted result for the same code must carry the download through to
        // success.
        grantStorage();
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForDialog("Congratulations!");
    }

    @Test
    public void downloadLargerThanTheFreeSpaceIsRefused() throws Exception {
        // The format from /big.html must be refused before saving; the toast is the only outcome
        // checked.
        startDownload("/big.html");
        assertEquals("Not enough free space to save this video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsTheSorryDialog() throws Exception {
        startDownload("/broken.html");
        waitForDialog("Oops Sorry");
        // A failed download leaves no row in the database.
        assertTrue(new DatabaseHandler(activity).getAllDownloadVideos().isEmpty());
    }

    @Test
    public void clearIconReturnsToStepOne() throws Exception {
        fetch("/page.html");
        pick(0);
        activity.findViewById(R.id.ivUrlClear).performClick();

        assertEquals("", text(R.id.etURL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_help).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_final_download_background).getVisibility());
        assertEquals(R.drawable.default_task_curcle_selected, background(R.id.ivTaskOne));
        // After clearing, the earlier video is forgotten as well, so Start Download refuses as if
        // nothing had been fetched.
        activity.findViewById(R.id.btnStartDownload).performClick();
        assertEquals("No video could be found at this link.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a fresh activity on every call, so each test using it starts from a new screen. It
     * waits for a non-empty title, so it only suits links that fetch successfully; fetchFails
     * covers the others.
     */
    private void fetch(String path) throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etURL)).setText(web(path));
        activity.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> !text(R.id.tvVideoTitle).isEmpty());
    }

    /** Fetches the page, picks its first format and starts the download with storage granted. */
    private void startDownload(String path) throws Exception {
        fetch(path);
        pick(0);
        grantStorage();
        activity.findViewById(R.id.btnStartDownload).performClick();
    }

    /**
     * Reuses the current activity, so one must already be built; it waits for the latest dialog to
     * close instead of for a title.
     */
    private void fetchFails(String path) throws Exception {
        ((EditText) activity.findViewById(R.id.etURL)).setText(web(path));
        activity.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void pick(int position) {
        ListView list = activity.findViewById(R.id.listView);
        // performItemClick needs a row view, so one is made with getView and no recycled view; the
        // position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void grantStorage() {
        // Grants both read and write on the application, so later permission checks in the app
        // pass without a request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Dialog waitForDialog(String title) throws Exception {
        // Polls until the latest dialog has a title view whose text matches; with no dialog or no
        // title view it keeps waiting.
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View titleView = dialog == null ? null : dialog.findViewById(android.R.id.title);
            return titleView instanceof TextView && title.equals(((TextView) titleView).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Returns the resource id the background drawable was created from, so tests compare it
        // with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
