/*
 * Stand-in for the StartApp ads SDK, which is an ad service and not part of this build: it only
 * records that the app asked for it and shows no ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "Ads stand-in initialised for " + appId);
    }
}
