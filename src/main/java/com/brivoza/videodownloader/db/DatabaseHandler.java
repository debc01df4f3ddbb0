/*
 * Stores download records in one SQLite table, one row per DownloadVideo, with an autoincrement id
 * and text columns for its other fields. Add and update copy the same ten fields into
 * ContentValues, and both reads rebuild objects through convertCursor. convertCursor maps columns
 * by index, so it depends on the column order declared in onCreate and requested in
 * getDownloadVideo. Add, update and delete close the database in a finally block after their
 * statement, while the two read methods leave it open. getAllDownloadVideos returns records newest
 * first, by descending id.
 */
package com.brivoza.videodownloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivoza.videodownloader.modal.DownloadVideo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade on existing installs, which drops the table and every
     * stored record.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "video_downloader";

    private static final String TABLE_DOWNLOAD_VIDEOS = "download_videos";

    /**
     * The declaration order of these columns in onCreate fixes the indexes 0 to 10 that
     * convertCursor reads.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_THUMB = "thumb";
    private static final String KEY_DOWNLOAD_TEXT = "download_text";
    private static final String KEY_VIDEO_URL = "video_url";
    private static final String KEY_FILE_TYPE = "file_type";
    private static final String KEY_SIZE = "size";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SAVED_URL = "saved_url";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses an id from a deleted row, so ids only grow.
        String CREATE_DOWNLOAD_VIDEO_TABLE = "CREATE TABLE " + TABLE_DOWNLOAD_VIDEOS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_NAME + " TEXT, "
                + KEY_CHANNEL + " TEXT, "
                + KEY_SERVICE + " TEXT, "
                + KEY_THUMB + " TEXT, "
                + KEY_DOWNLOAD_TEXT + " TEXT, "
                + KEY_VIDEO_URL + " TEXT, "
                + KEY_FILE_TYPE + " TEXT, "
                + KEY_SIZE + " TEXT, "
                + KEY_STATUS + " TEXT, "
                + KEY_SAVED_URL + " TEXT"
                + ")";
        db.execSQL(CREATE_DOWNLOAD_VIDEO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: all rows are discarded and an empty table is created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_VIDEOS);
        onCreate(db);
    }

    // Adding new video
    public long addDownloadVideo(DownloadVideo video) {
        // Returns the new row's id, or -1 if SQLite reports the insert failed.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, video.getName());
            values.put(KEY_CHANNEL, video.getChannel());
            values.put(KEY_SERVICE, video.getService());
            values.put(KEY_THUMB, video.getThumb());
            values.put(KEY_DOWNLOAD_TEXT, video.getDownloadText());
            values.put(KEY_VIDEO_URL, video.getVideoURL());
            values.put(KEY_FILE_TYPE, video.getFileType());
            values.put(KEY_SIZE, video.getSize());
            values.put(KEY_STATUS, video.getStatus());
            values.put(KEY_SAVED_URL, video.getSavePath());

            // insert row
            return db.insert(TABLE_DOWNLOAD_VIDEOS, null, values);
        } finally {
            // Runs after the insert's return value is computed, closing the connection on success
            // and on exception.
            db.close();
        }
    }

    // Get single video
    public DownloadVideo getDownloadVideo(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The explicit column list follows the schema order, so convertCursor's indexes match this
        // query as well as SELECT *.
        Cursor cursor = db.query(TABLE_DOWNLOAD_VIDEOS, new String[]{KEY_ID,
                        KEY_NAME, KEY_CHANNEL, KEY_SERVICE, KEY_THUMB, KEY_DOWNLOAD_TEXT,
                        KEY_VIDEO_URL, KEY_FILE_TYPE, KEY_SIZE, KEY_STATUS, KEY_SAVED_URL}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        DownloadVideo video = null;
        if (cursor != null) {
            // An id with no row leaves the cursor empty, and null is returned.
            if (cursor.moveToFirst()) video = convertCursor(cursor);
            cursor.close();
        }
        return video;
    }

    // Get all videos
    public List<DownloadVideo> getAllDownloadVideos() {
        List<DownloadVideo> videoList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD_VIDEOS + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table makes moveToFirst false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                DownloadVideo video = convertCursor(cursor);
                videoList.add(video);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return videoList;
    }

    // Update video
    public int updateDownloadVideo(DownloadVideo video) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, video.getName());
        values.put(KEY_CHANNEL, video.getChannel());
        values.put(KEY_SERVICE, video.getService());
        values.put(KEY_THUMB, video.getThumb());
        values.put(KEY_DOWNLOAD_TEXT, video.getDownloadText());
        values.put(KEY_VIDEO_URL, video.getVideoURL());
        values.put(KEY_FILE_TYPE, video.getFileType());
        values.put(KEY_SIZE, video.getSize());
        values.put(KEY_STATUS, video.getStatus());
        values.put(KEY_SAVED_URL, video.getSavePath());

        try {
            // updating row
            return db.update(TABLE_DOWNLOAD_VIDEOS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(video.getId())});
        } finally {
            db.close();
        }
    }

    // Delete single video
    public void deleteDownloadVideo(DownloadVideo video) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // An id that matches no row deletes nothing and raises no error.
            db.delete(TABLE_DOWNLOAD_VIDEOS, KEY_ID + " = ?",
                    new String[]{String.valueOf(video.getId())});
        } finally {
            db.close();
        }
    }

    /**
     * Reads by fixed index: 0 id, 1 to 8 the text fields, 9 status, 10 saved path; reordering
     * columns would assign values to the wrong fields.
     */
    private DownloadVideo convertCursor(Cursor cursor) {
        DownloadVideo video = new DownloadVideo();
        video.setId(cursor.getInt(0));
        video.setName(cursor.getString(1));
        video.setChannel(cursor.getString(2));
        video.setService(cursor.getString(3));
        video.setThumb(cursor.getString(4));
        video.setDownloadText(cursor.getString(5));
        video.setVideoURL(cursor.getString(6));
        video.setFileType(cursor.getString(7));
        video.setSize(cursor.getString(8));
        // The status column is declared TEXT but read with getInt; SQLite converts stored numeric
        // text to the integer.
        video.setStatus(cursor.getInt(9));
        video.setSavePath(cursor.getString(10));
        return video;
    }

}
