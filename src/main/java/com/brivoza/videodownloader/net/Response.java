package com.brivoza.videodownloader.net;

/**
 * The status code and body of one HTTP call.
 */
public class Response {
    private int statusCode;
    private String response;

    public Response(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }
}
