/*
 * Holds one answer from the video-info server: the video's name, channel, service and thumbnail,
 * plus its formats in the order they were added. The formats live in a single list that callers
 * get directly.
 */
package com.brivoza.videodownloader.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's details as the video-info server answers them, with its downloadable formats.
 */
public class VideoResponse {
    private String filename;
    private String channel;
    private String service;
    private String thumb;
    /**
     * videoid and hash can only be set; outside the class, toString is the only place they show.
     */
    private String videoid;
    private String hash;
    /**
     * Starts empty rather than null, so getDownloadMedias never returns null.
     */
    private List<DownloadMedia> downloadMedias = new ArrayList<>();

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addDownloadMediaToList(DownloadMedia downloadMedia) {
        downloadMedias.add(downloadMedia);
    }

    /**
     * Returns the list itself, so changes made through it, such as marking an item selected, stay
     * in this response.
     */
    public List<DownloadMedia> getDownloadMedias() {
        return downloadMedias;
    }

    @Override
    public String toString() {
        // Gives only the number of formats, not the formats themselves, which keeps log lines
        // short.
        return "VideoResponse{filename=" + filename + ", channel=" + channel + ", service=" + service
                + ", thumb=" + thumb + ", videoid=" + videoid + ", hash=" + hash
                + ", formats=" + downloadMedias.size() + "}";
    }
}
