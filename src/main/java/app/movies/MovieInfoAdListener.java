package app.movies;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Listener for the interstitial requested by MovieInfoFragment's download button: shows it once
 * loaded, and asks StartApp for an ad when loading fails. The download itself goes on without it.
 */
public class MovieInfoAdListener extends AdListener {

    public final MovieInfoFragment fragment;
    public final InterstitialAd interstitialAd;

    public MovieInfoAdListener(MovieInfoFragment fragment, InterstitialAd interstitialAd) {
        this.fragment = fragment;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);

        StartAppAd startAppAd = new StartAppAd(this.fragment.getActivity());
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adDisplayed(Ad ad) { }

            @Override
            public void adClicked(Ad ad) { }

            @Override
            public void adNotDisplayed(Ad ad) { }

            @Override
            public void adHidden(Ad ad) { }
        });
    }

    @Override
    public void onAdLoaded() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }
}
