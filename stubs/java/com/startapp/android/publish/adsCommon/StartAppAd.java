/*
 * Stand-in for the StartApp interstitial ad: an ad service that is not part of this build. It
 * loads and shows nothing; the calls only log.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    private static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        Log.i(TAG, "Splash ad disabled");
    }

    public void loadAd() {
        Log.i(TAG, "Ad load asked; the stand-in has no ads");
    }

    public void showAd() {
        Log.i(TAG, "Ad show asked; the stand-in has no ads");
    }
}
