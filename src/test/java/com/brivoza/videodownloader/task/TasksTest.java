/*
 * Runs the three background tasks, ImageLoadTask, DownloadFileFromURL and TimerTask, and waits
 * with waitUntil for each callback. The download test points "save_path" at a cache folder first,
 * because the task saves under that folder by the name it is given.
 */
package com.brivoza.videodownloader.task;

import static com.brivoza.videodownloader.TestSupport.waitUntil;
import static com.brivoza.videodownloader.TestSupport.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brivoza.videodownloader.TestSupport;
import com.brivoza.videodownloader.util.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageLoadTaskDeliversTheBitmapOrNull() throws Exception {
        List<Bitmap> bitmaps = new ArrayList<>();
        // Paths load one after another, so the bitmaps list keeps their order.
        for (String path : new String[]{"/thumb.png", "/missing.png"}) {
            new ImageLoadTask(web(path)) {
                @Override
                public void response(Bitmap bm) {
                    bitmaps.add(bm);
                }
            }.execute();
            // The target count is fixed before waiting, so each loop waits for its own callback.
            int expected = bitmaps.size() + 1;
            waitUntil(() -> bitmaps.size() == expected);
        }
        // The thumbnail decodes to a 96-pixel-wide bitmap; a missing image is delivered as null.
        assertEquals(96, bitmaps.get(0).getWidth());
        assertNull(bitmaps.get(1));
    }

    @Test
    public void downloadFileFromUrlSavesIntoTheSaveFolderWithProgress() throws Exception {
        File folder = new File(context.getCacheDir(), "saved");
        // The download task saves into the folder stored under "save_path", here one inside the
        // cache directory.
        AppData.saveData(context, "save_path", folder.getPath());
        List<Integer> progress = new ArrayList<>();

        assertTrue(download(web("/clip.mp4"), "clip.mp4", progress));
        assertArrayEquals(TestSupport.CLIP, Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
        // Progress ends at 100 and never goes down.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i - 1) <= progress.get(i));
        }

        // A name with "../" must be refused, and no file may appear outside the save folder.
        assertFalse(download(web("/clip.mp4"), "../escaped.mp4", progress));
        assertFalse(new File(context.getCacheDir(), "escaped.mp4").exists());
        // A missing URL reports the download as not complete.
        assertFalse(download(web("/missing.mp4"), "missing.mp4", progress));
    }

    @Test
    public void timerTaskRunsOnPostExecuteAfterTheDelay() throws Exception {
        boolean[] done = {false};
        long start = System.nanoTime();
        new TimerTask(300) {
            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        // Idling the main looper right away must not finish the task, because the delay runs in
        // the background.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(done[0]);
        waitUntil(() -> done[0]);
        // At least 300 ms pass before onPostExecute.
        assertTrue(System.nanoTime() - start >= 300_000_000L);
    }

    /**
     * Returns the completion flag; progress values from every call are added to the same list.
     */
    private boolean download(String url, String name, List<Integer> progress) throws Exception {
        AtomicReference<Boolean> complete = new AtomicReference<>();
        new DownloadFileFromURL(url, context, name) {
            @Override
            public void onDownloading(int percent) {
                progress.add(percent);
            }

            @Override
            public void downloadComplete(boolean downloadComplete) {
                complete.set(downloadComplete);
            }
        }.execute();
        waitUntil(() -> complete.get() != null);
        return complete.get();
    }
}
