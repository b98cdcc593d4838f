// Stand-in for the Cast SDK's CastOptions: the values the OptionsProvider gives.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

public class CastOptions {
    private final String receiverApplicationId;
    private final List<String> supportedNamespaces;
    private final boolean stopReceiverApplicationWhenEndingSession;
    private final LaunchOptions launchOptions;
    private final boolean resumeSavedSession;
    private final CastMediaOptions castMediaOptions;
    private final boolean enableReconnectionService;
    private final double volumeDeltaBeforeIceCreamSandwich;
    private final boolean enableIpv6Support;

    /**
     * The Cast SDK builds CastOptions through CastOptions.Builder. This stub takes every value in
     * one public constructor and exposes getters for only the receiver id and the media options.
     */
    public CastOptions(String receiverApplicationId, List<String> supportedNamespaces,
            boolean stopReceiverApplicationWhenEndingSession, LaunchOptions launchOptions,
            boolean resumeSavedSession, CastMediaOptions castMediaOptions, boolean enableReconnectionService,
            double volumeDeltaBeforeIceCreamSandwich, boolean enableIpv6Support) {
        this.receiverApplicationId = receiverApplicationId;
        this.supportedNamespaces = supportedNamespaces;
        this.stopReceiverApplicationWhenEndingSession = stopReceiverApplicationWhenEndingSession;
        this.launchOptions = launchOptions;
        this.resumeSavedSession = resumeSavedSession;
        this.castMediaOptions = castMediaOptions;
        this.enableReconnectionService = enableReconnectionService;
        this.volumeDeltaBeforeIceCreamSandwich = volumeDeltaBeforeIceCreamSandwich;
        this.enableIpv6Support = enableIpv6Support;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }
}
