/*
 * Runs one HTTP request through ServiceHandler on a background thread and hands the resulting
 * Response to the subclass's response callback on the main thread. The URL, method code,
 * parameters and headers are fixed at construction, so each instance performs a single request.
 */
package com.brivoza.videodownloader.task;

import android.os.AsyncTask;
import android.util.Log;

import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.net.HttpMethod;
import com.brivoza.videodownloader.net.Response;
import com.brivoza.videodownloader.net.ServiceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class RequestTask extends AsyncTask<String, String, Response> implements HttpMethod {


	private final String TAG = "RequestTask";
	private String url;
	private int method;
	private List<NameValuePair> parameters;
	private Map<String, String> headerValues;

	public abstract void response(Response response);

	public RequestTask(String url, int method, List<NameValuePair> parameters,
                       Map<String, String> headerValues) {
		this.url = url;
		this.method = method;
		this.parameters = parameters;
		this.headerValues = headerValues;
	}


	/**
	 * Performs the request
	 * */
	@Override
	protected Response doInBackground(String... args) {
		// Create service handler class instance
		ServiceHandler serviceHandler = new ServiceHandler();
		Response responseObj = null;
		try {
			// Only IOException and JSONException are caught. They are logged and reported to the
			// app controller, and responseObj stays null, so response receives null.
			responseObj = serviceHandler.makeServiceCall(url, this.method,
					this.parameters, this.headerValues);
		} catch (IOException e) {
			Log.e(TAG, "Error: " + e);
			VideoAppController.getInstance().trackException(e);
		} catch (JSONException e) {
			Log.e(TAG, "Error: " + e);
			VideoAppController.getInstance().trackException(e);
		}

		return responseObj;
	}

	/**
	 * Runs on the main thread, so implementations need to handle a null Response.
	 */
	@Override
	protected void onPostExecute(Response response) {
		// return response
		response(response);
	}

}
