// Stand-in for the Mobile Ads SDK's MobileAds: there is no ad service here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
