/*
 * Holds one download's data: what the video is (name, channel, service, thumbnail), which format
 * was picked (label, URL, type, size), and where and how it stands (status, save path, file name).
 * Each field is a plain getter and setter pair with no checks, so unset fields stay null, or 0 for
 * id and status.
 */
package com.brivoza.videodownloader.modal;

/**
 * One download, as the Download screen builds it and the database stores it. Status 1 is
 * downloading, 2 finished, 3 failed.
 */
public class DownloadVideo {
    /**
     * Row id given by the database on insert. DatabaseHandlerTest copies addDownloadVideo's return
     * value in here before updating or deleting, and an update for an id with no row changes
     * nothing.
     */
    private long id;
    private String name;
    private String channel;
    private String service;
    private String thumb;
    private String downloadText;
    private String videoURL;
    private String fileType;
    /**
     * Byte count kept as text, e.g. "1024", as DownloadMedia carries it.
     */
    private String size;
    /**
     * Starts at 0, which is none of the listed states, until set.
     */
    private int status;
    /**
     * Full path of the saved file, e.g. "/save/First.mp4" in the database test.
     */
    private String savePath;
    private String fileName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
