/*
 * Listens to the PlayerActivity interstitial. When it loads it is shown. When it fails to load, a
 * StartApp interstitial is tried instead, unless the static PlayerActivity.landscapeLock flag is
 * already set. Displaying that fallback sets the flag, so once a fallback ad has been shown, later
 * failures bring no fallback.
 */
package app.movies;

import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import live.playerlatino.PlayerActivity;

public class PlayerAdListener extends AdListener {

    public final PlayerActivity activity;

    public PlayerAdListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);

        if (!PlayerActivity.landscapeLock) {
            StartAppAd startAppAd = new StartAppAd(this.activity);
            // showAd is called right after loadAd, with AUTOMATIC leaving the ad format to the
            // StartApp SDK.
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adDisplayed(Ad ad) {
                    PlayerActivity.landscapeLock = true;
                }

                @Override
                public void adClicked(Ad ad) { }

                @Override
                public void adNotDisplayed(Ad ad) { }

                @Override
                public void adHidden(Ad ad) { }
            });
        }
    }

    @Override
    public void onAdLoaded() {
        // isLoaded is checked again before show, so nothing happens if no ad is ready.
        if (this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }
}
