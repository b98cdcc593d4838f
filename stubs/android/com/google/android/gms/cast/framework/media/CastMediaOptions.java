// Stand-in for the Cast SDK's CastMediaOptions: the media receiver, expanded controller and notification.
package com.google.android.gms.cast.framework.media;

import android.os.IBinder;

/**
 * Built here through a public constructor with no Builder, unlike the Cast SDK, where
 * CastMediaOptions.Builder makes these options.
 */
public class CastMediaOptions {
    private final String mediaIntentReceiverClassName;
    private final String expandedControllerActivityClassName;
    private final IBinder imagePicker;
    private final NotificationOptions notificationOptions;
    private final boolean disableRemoteControlNotification;

    public CastMediaOptions(String mediaIntentReceiverClassName, String expandedControllerActivityClassName,
            IBinder imagePicker, NotificationOptions notificationOptions, boolean disableRemoteControlNotification) {
        this.mediaIntentReceiverClassName = mediaIntentReceiverClassName;
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
        this.imagePicker = imagePicker;
        this.notificationOptions = notificationOptions;
        this.disableRemoteControlNotification = disableRemoteControlNotification;
    }

    public String getMediaIntentReceiverClassName() {
        return mediaIntentReceiverClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }
}
