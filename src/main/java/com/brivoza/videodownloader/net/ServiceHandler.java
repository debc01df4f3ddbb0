/*
 * Performs blocking HTTP requests with the Apache HttpClient and returns the status code and body
 * text wrapped in a Response. makeServiceCall picks a request type from an HttpMethod code, adds
 * form parameters for PUT and POST plus any headers, executes it on a new DefaultHttpClient and
 * reads the whole body. makePostBodyRequest and uploadFile follow the same execute-then-read
 * pattern, one for a JSON body and one for a multipart file. Because execute blocks on the
 * network, callers must run these methods off Android's main thread.
 */
package com.brivoza.videodownloader.net;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ServiceHandler implements HttpMethod {

    /**
     * When true, makeServiceCall and makePostBodyRequest log the URL, status and body; uploadFile
     * logs regardless of this flag.
     */
    private static final boolean DEBUG_MOD = true;
    private static final String TAG = "ServiceHandler";
    static String response = null;

    public Response uploadFile(String url, File file) throws IOException {
        HttpPost httppost = new HttpPost(url);
        MultipartEntity entity = new MultipartEntity();

        // The file is sent as a single multipart part named "file".
        entity.addPart("file", new FileBody(file));
        httppost.setEntity(entity);

        HttpResponse response = new DefaultHttpClient().execute(httppost);
        int statusCode = response.getStatusLine().getStatusCode();
        String res = "";
        // The body stays "" when the response has no entity, so this Response never gets a null
        // body.
        if (response.getEntity() != null) res = EntityUtils.toString(response.getEntity());
        Log.i(TAG, "URL : " + url);
        Log.i(TAG, "Status Code : " + statusCode);
        Log.i(TAG, "Response : " + res);
        return new Response(statusCode, res);
    }


    public Response makeServiceCall(final String url, final int method)
            throws ParseException, IOException, JSONException {
        // Delegates with null params and null headers, which the full overload treats as none.
        return this.makeServiceCall(url, method, null, null);
    }

    public Response makeServiceCall(final String url, final int method,
                                    final List<NameValuePair> params, final Map<String, String> headerValues)
            throws ParseException, IOException, JSONException {


        HttpRequestBase request = null;
        // Every space is removed rather than encoded: "a b/c d" becomes "ab/cd".
        final String requestUrl = url.replaceAll(" ", "");

        // Params are encoded as a UTF-8 form only for PUT and POST, and GET and DELETE ignore
        // them. An unknown method code returns null before any network call, so callers must
        // handle a null Response.
        switch (method) {
            case GET: {
                request = new HttpGet(requestUrl);
                break;
            }
            case PUT: {
                request = new HttpPut(requestUrl);
                if (params != null)
                    ((HttpPut) request).setEntity(new UrlEncodedFormEntity(params,
                            "utf-8"));
                break;
            }
            case POST: {
                request = new HttpPost(requestUrl);
                if (params != null)
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(params,
                            "utf-8"));
                break;
            }
            case DELETE: {
                request = new HttpDelete(requestUrl);
                break;
            }
            default: {
                return null;
            }
        }

        if (headerValues != null) {
            Set<String> keySet = headerValues.keySet();
            for (String key : keySet) {
                String val = headerValues.get(key);
                // setHeader replaces any existing header with the same name, so each map key
                // yields exactly one header.
                request.setHeader(key, val);
            }
        }
        // A new client is created for each call, so no connection state is shared between
        // requests.
        DefaultHttpClient aHttpclient = new DefaultHttpClient();

        HttpResponse aResponse = aHttpclient.execute(request);
        int statusCode = aResponse.getStatusLine()
                .getStatusCode();
        String responseBody = "";
        if (aResponse.getEntity() != null)
            responseBody = EntityUtils
                    .toString(aResponse.getEntity());
        if (DEBUG_MOD) {
            Log.i(TAG, "URL : " + requestUrl);
            Log.i(TAG, "Status Code : " + statusCode);
            Log.i(TAG, "Response : " + responseBody);
        }

        return new Response(statusCode, responseBody);
    }

    public Response makePostBodyRequest(final String url, final String body) throws IOException {

        HttpClient client = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(url);
        httpRequest.setHeader("Content-Type", "application/json");

        // The body is encoded as UTF-8 bytes and sent as application/json. Unlike makeServiceCall,
        // this method uses the URL without stripping spaces.
        HttpEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
        httpRequest.setEntity(entity);

        HttpResponse aResponse = client.execute(httpRequest);
        int statusCode = aResponse.getStatusLine().getStatusCode();

        String responseBody = "";
        if (aResponse.getEntity() != null) responseBody = EntityUtils
                .toString(aResponse.getEntity());

        if (DEBUG_MOD) {
            Log.i(TAG, "URL : " + url);
            Log.i(TAG, "Status Code : " + statusCode);
            Log.i(TAG, "Response : " + responseBody);
        }

        return new Response(statusCode, responseBody);
    }

    /**
     * ResponseHandler that reads the body into a string, logs it under the "UPLOAD" tag and
     * returns null.
     */
    private class PhotoUploadResponseHandler implements ResponseHandler<Object> {

        @Override
        public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity r_entity = response.getEntity();
            String responseString = EntityUtils.toString(r_entity);
            Log.d("UPLOAD", responseString);
            return null;
        }

    }

}
