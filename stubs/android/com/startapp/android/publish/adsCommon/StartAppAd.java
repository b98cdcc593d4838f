// Stand-in for the StartApp SDK's StartAppAd: no ad is ever displayed.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {
    // For tests: how many times an ad was asked to be shown.
    public static int shown;


    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd(AdMode adMode) {
    }

    public boolean showAd(AdDisplayListener listener) {
        shown++;
        if (listener != null) {
            listener.adNotDisplayed(this);
        }
        return false;
    }

    public enum AdMode {
        AUTOMATIC
    }
}
