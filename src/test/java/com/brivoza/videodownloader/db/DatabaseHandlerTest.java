/*
 * Runs one DownloadVideo table through its whole life on Robolectric's in-memory application: two
 * inserts, a read of every stored field, listing, an update that hits, one that misses, and
 * deletes until empty.
 */
package com.brivoza.videodownloader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivoza.videodownloader.modal.DownloadVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void addGetListUpdateAndDelete() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Only the returned id is kept; the First object itself keeps id 0.
        long first = db.addDownloadVideo(video("First", 1));
        DownloadVideo second = video("Second", 2);
        // Second gets its id set so the update and delete below find its row.
        second.setId(db.addDownloadVideo(second));

        DownloadVideo read = db.getDownloadVideo(first);
        assertEquals(first, read.getId());
        // Checks that each field survives the round trip by joining the fields with "|" and
        // comparing one string; fileName is not compared.
        assertEquals("First|Channel|Service|thumb.png|MP4|http://v/First|mp4|1024|1|/save/First.mp4",
                String.join("|", read.getName(), read.getChannel(), read.getService(), read.getThumb(),
                        read.getDownloadText(), read.getVideoURL(), read.getFileType(), read.getSize(),
                        String.valueOf(read.getStatus()), read.getSavePath()));
        // The later insert comes first, so the list runs newest first.
        List<DownloadVideo> all = db.getAllDownloadVideos();
        assertEquals("Second", all.get(0).getName());
        assertEquals("First", all.get(1).getName());

        second.setStatus(3);
        // updateDownloadVideo returns the number of rows changed: 1 here, and 0 for the unknown id
        // 999 below.
        assertEquals(1, db.updateDownloadVideo(second));
        assertEquals(3, db.getDownloadVideo(second.getId()).getStatus());
        DownloadVideo unknown = video("Unknown", 1);
        unknown.setId(999);
        assertEquals(0, db.updateDownloadVideo(unknown));
        // A missing id gives null rather than an exception.
        assertNull(db.getDownloadVideo(999));

        // Rows are found by the object's id, so Second's row goes and First's stays.
        db.deleteDownloadVideo(second);
        all = db.getAllDownloadVideos();
        assertEquals(1, all.size());
        assertEquals(first, all.get(0).getId());
        db.deleteDownloadVideo(all.get(0));
        assertTrue(db.getAllDownloadVideos().isEmpty());
    }

    private static DownloadVideo video(String name, int status) {
        DownloadVideo video = new DownloadVideo();
        video.setName(name);
        video.setChannel("Channel");
        video.setService("Service");
        video.setThumb("thumb.png");
        video.setDownloadText("MP4");
        video.setVideoURL("http://v/" + name);
        video.setFileType("mp4");
        video.setSize("1024");
        video.setStatus(status);
        video.setSavePath("/save/" + name + ".mp4");
        return video;
    }
}
