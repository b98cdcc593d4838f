package live.playerlatino.cast;

import android.content.Context;

import b.r.k.n;

import c.b.b.c.d.c.d_2;
import c.b.b.c.d.c.q;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CastOptionsProvider implements d_2 {

    @Override
    public CastOptions getCastOptions(Context context) {
        List actions = new ArrayList<>();

        // Order matters here: compatActionIndices points into this list, so 1 is TOGGLE_PLAYBACK
        // and 3 is STOP_CASTING.
        actions.add("com.google.android.gms.cast.framework.action.REWIND");
        actions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        actions.add("com.google.android.gms.cast.framework.action.FORWARD");
        actions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");

        // actions shown in the compact notification
        int[] compatActionIndices = new int[]{
                1,
                3
        };

        NotificationOptions.a_2 builder = new NotificationOptions.a_2();
        builder.a = ExpandedControlsActivity.class.getName();
        int size = actions.size();
        // The compact list may not be longer than the action list. Each index must lie in [0, size
        // - 1], which is 0 to 3 with four actions.
        if (compatActionIndices.length > size) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid number of compat actions: %d > %d.",
                    Integer.valueOf(compatActionIndices.length), Integer.valueOf(size)));
        }
        for (int index : compatActionIndices) {
            if (index < 0 || index >= size) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                        "Index %d in compatActionIndices out of range: [0, %d]", Integer.valueOf(index),
                        Integer.valueOf(size - 1)));
            }
        }
        // The builder gets copies, so later changes to the local list or array do not reach it.
        builder.b = new ArrayList<>(actions);
        builder.d = Arrays.copyOf(compatActionIndices, compatActionIndices.length);
        n.b(true, "skipStepMs must be positive.");
        // Rewind and forward skip 30000 ms, which is 30 seconds.
        builder.r = 30000L;
        NotificationOptions notificationOptions = builder.a();

        String receiverName = MediaIntentReceiver.class.getName();
        new NotificationOptions.a_2().a();
        String expandedControllerName = ExpandedControlsActivity.class.getName();
        // This instance carries the custom notification and the expanded controller, and it is the
        // one passed into CastOptions.
        CastMediaOptions castMediaOptions = new CastMediaOptions(receiverName, expandedControllerName, null, notificationOptions, false);

        ArrayList<String> supportedNamespaces = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();

        NotificationOptions mNotificationOptions = new NotificationOptions.a_2().a();

        CastMediaOptions mCastMediaOptions = new CastMediaOptions(MediaIntentReceiver.class.getName(), null, null, mNotificationOptions, false);

        // 0.05000000074505806 is the float 0.05f widened to double.
        return new CastOptions("YOUR_CAST_APP_ID", supportedNamespaces, false, launchOptions, true, castMediaOptions, true, 0.05000000074505806, false);
    }

    @Override
    public List<q> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
