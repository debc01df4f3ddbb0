/*
 * Integer request codes that ServiceHandler's switch maps to HTTP verbs.
 */
package com.brivoza.videodownloader.net;

public interface HttpMethod {
    int GET = 1;
    int POST = 2;
    int PUT = 3;
    int DELETE = 4;
}
