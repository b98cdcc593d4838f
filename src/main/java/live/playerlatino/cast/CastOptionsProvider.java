/*
 * Builds the Cast framework configuration for the app. A media notification is set up with four
 * actions; tapping it opens ExpandedControlsActivity. The notification, MediaIntentReceiver and
 * expanded controller are wrapped into CastMediaOptions, which go into the returned CastOptions.
 * getAdditionalSessionProviders returns null.
 */
package live.playerlatino.cast;

import android.content.Context;


import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The order of these actions matters, because the compact indices below refer to their
        // positions.
        List actions = new ArrayList<>();

        actions.add("com.google.android.gms.cast.framework.action.REWIND");
        actions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        actions.add("com.google.android.gms.cast.framework.action.FORWARD");
        actions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");

        // actions shown in the compact notification
        int[] compatActionIndices = new int[]{
                1,
                3
        };

        NotificationOptions.Builder builder = new NotificationOptions.Builder();
        builder.setTargetActivityClassName(ExpandedControlsActivity.class.getName());
        builder.setActions(actions, compatActionIndices);
        // Rewind and forward each step by 30000 ms, that is 30 seconds.
        builder.setSkipStepMs(30000L);
        NotificationOptions notificationOptions = builder.build();

        String receiverName = MediaIntentReceiver.class.getName();
        new NotificationOptions.Builder().build();
        String expandedControllerName = ExpandedControlsActivity.class.getName();
        // This is the media options object the returned CastOptions uses.
        CastMediaOptions castMediaOptions = new CastMediaOptions(receiverName, expandedControllerName, null, notificationOptions, false);

        ArrayList<String> supportedNamespaces = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();

        NotificationOptions mNotificationOptions = new NotificationOptions.Builder().build();

        CastMediaOptions mCastMediaOptions = new CastMediaOptions(MediaIntentReceiver.class.getName(), null, null, mNotificationOptions, false);

        // supportedNamespaces is empty, so no custom message namespaces are declared.
        return new CastOptions("YOUR_CAST_APP_ID", supportedNamespaces, false, launchOptions, true, castMediaOptions, true, 0.05f, false);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // A null result means no session providers are added beyond Cast's own.
        return null;
    }
}
