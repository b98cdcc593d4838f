// Stand-in for the StartApp SDK's StartAppSDK: there is no ad service here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    // For tests: the last return-ads setting the app gave.
    public static boolean returnAds;

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean enableReturnAds) {
        returnAds = enableReturnAds;
    }

    public static void enableReturnAds(boolean enable) {
        returnAds = enable;
    }
}
