/*
 * Fetches a video description over HTTP on a background thread. It parses the JSON into a
 * VideoResponse with one DownloadMedia per entry of the "url" array and hands it to the subclass's
 * response callback on the main thread. Any failure during the request or parsing discards the
 * partial result, so the callback then receives null.
 */
package com.brivoza.videodownloader.task;

import android.os.AsyncTask;
import android.util.Log;

import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.modal.DownloadMedia;
import com.brivoza.videodownloader.modal.VideoResponse;
import com.brivoza.videodownloader.net.HttpMethod;
import com.brivoza.videodownloader.net.Response;
import com.brivoza.videodownloader.net.ServiceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoRequestTask extends AsyncTask<String, String, VideoResponse> implements HttpMethod {


	private final String TAG = "VideoRequestTask";
	private String url;
	private int method;
	private List<NameValuePair> parameters;
	private Map<String, String> headerValues;

	public abstract void response(VideoResponse response);

	public VideoRequestTask(String url, int method, List<NameValuePair> parameters,
                            Map<String, String> headerValues) {
		this.url = url;
		this.method = method;
		this.parameters = parameters;
		this.headerValues = headerValues;
	}


	/**
	 * Performs the request and parses the video response
	 * */
	@Override
	protected VideoResponse doInBackground(String... args) {
		VideoResponse videoResponse = null;
		// Create service handler class instance
		ServiceHandler serviceHandler = new ServiceHandler();
		Response responseObj = null;
		try {
			responseObj = serviceHandler.makeServiceCall(url, this.method,
					this.parameters, this.headerValues);

			JSONObject resJSON = new JSONObject(responseObj.getResponse());

			videoResponse = new VideoResponse();
			if(resJSON.has("filename")) {
				try {
					// Each character other than ASCII letters, digits, dot, double quote,
					// apostrophe, space or hyphen becomes an underscore, e.g. "My/Clip:1.mp4"
					// becomes "My_Clip_1.mp4".
					videoResponse.setFilename(resJSON.getString("filename").replaceAll("[^a-zA-Z0-9.\"' -]", "_"));
				}catch (Exception e) {
					videoResponse.setFilename(resJSON.getString("filename"));
				}
			}
			// Each of these keys is optional; a missing key leaves the matching field unset.
			if(resJSON.has("channel"))
				videoResponse.setChannel(resJSON.getString("channel"));
			if(resJSON.has("service"))
				videoResponse.setService(resJSON.getString("service"));
			if(resJSON.has("thumb"))
				videoResponse.setThumb(resJSON.getString("thumb"));
			if(resJSON.has("videoid"))
				videoResponse.setVideoid(resJSON.getString("videoid"));
			if(resJSON.has("hash"))
				videoResponse.setHash(resJSON.getString("hash"));

			// Unlike the other keys, "url" is required: a missing or non-array value throws
			// JSONException and the whole result becomes null.
			JSONArray urlArray = resJSON.getJSONArray("url");
			for (int i = 0; i < urlArray.length(); i++) {
				// Convert current String to JSON object
				JSONObject urlJSON = urlArray.getJSONObject(i);
				DownloadMedia downloadMedia = new DownloadMedia();
				if(urlJSON.has("text"))
					downloadMedia.setText(urlJSON.getString("text"));
				if(urlJSON.has("url"))
					downloadMedia.setUrl(urlJSON.getString("url"));
				if(urlJSON.has("filetype"))
					downloadMedia.setFiletype(urlJSON.getString("filetype"));
				if(urlJSON.has("size"))
					downloadMedia.setSize(urlJSON.getString("size"));

				// Entries are added in array order, including ones that lack a url.
				videoResponse.addDownloadMediaToList(downloadMedia);
			}
		} catch (IOException e) {
			Log.e(TAG, "Error: " + e);
			VideoAppController.getInstance().trackException(e);
			videoResponse = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error: " + e);
			VideoAppController.getInstance().trackException(e);
			videoResponse = null;
		} catch (Exception e) {
			Log.e(TAG, "Error: " + e);
			VideoAppController.getInstance().trackException(e);
			videoResponse = null;
		}

		return videoResponse;
	}

	@Override
	protected void onPostExecute(VideoResponse response) {
		// return response
		response(response);
	}

}
