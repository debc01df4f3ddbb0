package com.brivoza.videodownloader.control;

import android.content.Context;
import android.net.Uri;

import com.brivoza.videodownloader.R;
import com.brivoza.videodownloader.modal.VideoResponse;
import com.brivoza.videodownloader.net.HttpMethod;
import com.brivoza.videodownloader.task.VideoRequestTask;

/**
 * Asks the video-info server, whose address is the video_info_url setting, for a page's video.
 * onResponse gets the parsed answer, or null when it could not be had.
 */
public abstract class VideoControl {

    public abstract void onResponse(VideoResponse response);

    public void makeVideoRequest(Context context, String url) {
        String requestUrl = context.getString(R.string.video_info_url) + Uri.encode(url);
        new VideoRequestTask(requestUrl, HttpMethod.GET, null, null) {
            @Override
            public void response(VideoResponse response) {
                onResponse(response);
            }
        }.execute();
    }
}
