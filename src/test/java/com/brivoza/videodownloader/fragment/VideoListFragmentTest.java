/*
 * Checks the saved-videos list: rows read from DatabaseHandler, the help box when empty, what a
 * tap on a row does, thumbnail binding in DownloadVideoAdapter, and swipe-to-delete with undo.
 * store writes rows straight into the database before open builds the activity and opens the list.
 * open idles the main looper for 100 ms so the list has loaded before screen and list are read.
 * tapRow taps a point inside a row through the RecyclerView.
 */
package com.brivoza.videodownloader.fragment;

import static com.brivoza.videodownloader.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivoza.videodownloader.HomeActivity;
import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.TestSupport;
import com.brivoza.videodownloader.adapter.DownloadVideoAdapter;
import com.brivoza.videodownloader.db.DatabaseHandler;
import com.brivoza.videodownloader.modal.DownloadVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    /**
     * The three fields are set by open and read by row and tapRow, so open must run first.
     */
    private HomeActivity activity;
    private View screen;
    private RecyclerView list;

    @Test
    public void emptyListShowsTheHelpBox() {
        open();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_help).getVisibility());
    }

    @Test
    public void storedVideosShowNewestFirstAndATapOpensOrExplains() throws Exception {
        // An empty file under external storage stands for the finished video; Gone.mp4 is never
        // created.
        File file = new File(Environment.getExternalStorageDirectory(), "Video Downloader/Done.mp4");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Stored in the order Moved, Done, Running and shown newest first, so Running is row 0,
        // Done row 1 and Moved row 2.
        store("Moved", 2, new File(file.getParentFile(), "Gone.mp4").getPath());
        store("Done", 2, file.getPath());
        store("Running", 1, file.getPath());
        open();

        assertEquals(View.GONE, screen.findViewById(R.id.layout_help).getVisibility());
        assertEquals("Running", ((TextView) row(0).findViewById(R.id.tvVideoTitle)).getText().toString());
        tapRow(0);
        // Status 1 marks a download still in progress, so the tap only explains.
        assertEquals("This video is still downloading.", ShadowToast.getTextOfLatestToast());
        tapRow(2);
        // The row's file does not exist, so the tap reports it missing.
        assertEquals("The video file was moved or deleted.", ShadowToast.getTextOfLatestToast());
        tapRow(1);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The file is handed out through the app's content provider, with the space in the folder
        // name encoded as %20.
        assertEquals("content://com.brivoza.videodownloader.provider/external_files/Video%20Downloader/Done.mp4",
                play.getData().toString());
        // The player gets read access to that Uri through the intent flag.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aRowBoundToAnotherVideoDropsTheEarlierThumbnail() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The adapter is used directly, without a RecyclerView, so binding order is fully
        // controlled.
        DownloadVideoAdapter adapter = new DownloadVideoAdapter(Arrays.asList(
                video("Shown", 2, "", web("/thumb.png")), video("Broken", 2, "", web("/missing.png"))));
        FrameLayout parent = new FrameLayout(activity);
        DownloadVideoAdapter.MyViewHolder recycled = adapter.onCreateViewHolder(parent, 0);
        // Two holders from the same parent, one rebound and one used to know when the shared image
        // request has answered.
        DownloadVideoAdapter.MyViewHolder other = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(recycled, 0);
        // Rebinding to row 1 before row 0's image arrives must keep that late image out of the
        // holder, since row 1's thumbnail is missing.
        adapter.onBindViewHolder(recycled, 1);
        // Shares the first row's image request, so that answer has come once this row shows it.
        adapter.onBindViewHolder(other, 0);
        TestSupport.waitUntil(() -> other.ivThumb.getDrawable() != null);
        assertNull(recycled.ivThumb.getDrawable());
        // Now cached, the first thumbnail shows at once, and goes when the row is bound again.
        adapter.onBindViewHolder(recycled, 0);
        assertTrue(recycled.ivThumb.getDrawable() != null);
        adapter.onBindViewHolder(recycled, 1);
        assertNull(recycled.ivThumb.getDrawable());
    }

    @Test
    public void swipeDeletesTheVideoAndUndoPutsItBack() {
        store("Kept", 2, "/nowhere/Kept.mp4");
        open();
        View row = row(0);
        // A rightward swipe: down at x=5 halfway up the first row, a move every 40 px up to the
        // list width, then up at the right edge, with rising event times.
        long now = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 40; x <= list.getWidth(); x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Idles two seconds so the swipe animation and the delete have run before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(new DatabaseHandler(activity).getAllDownloadVideos().isEmpty());
        assertEquals("Video is removed!", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar's action restores the row in both the database and the adapter.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals("Kept", new DatabaseHandler(activity).getAllDownloadVideos().get(0).getName());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private void store(String name, int status, String savePath) {
        // Uses the application context, so rows can be stored before any activity exists.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addDownloadVideo(video(name, status, savePath, ""));
    }

    /**
     * Only name, status, path and thumbnail vary; rows written by store have an empty thumbnail.
     */
    private static DownloadVideo video(String name, int status, String savePath, String thumb) {
        DownloadVideo video = new DownloadVideo();
        video.setName(name);
        video.setChannel("Channel");
        video.setService("127.0.0.1");
        video.setThumb(thumb);
        video.setStatus(status);
        video.setSavePath(savePath);
        return video;
    }

    private void open() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.tap(activity.findViewById(R.id.ivVideoList), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        list = screen.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // Only rows that have been laid out have a holder, so positions must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) {
        View row = row(position);
        // Taps 5 px inside the row's left edge at half its height, in the list's coordinates.
        TestSupport.tap(list, row.getLeft() + 5, row.getTop() + row.getHeight() / 2f);
    }
}
