// Stand-in for the Cast SDK's NotificationOptions: actions and target of the media notification.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NotificationOptions {
    private final List<String> actions;
    private final int[] compatActionIndices;
    private final long skipStepMs;
    private final String targetActivityClassName;

    NotificationOptions(Builder builder) {
        this.actions = builder.actions;
        this.compatActionIndices = builder.compatActionIndices;
        this.skipStepMs = builder.skipStepMs;
        this.targetActivityClassName = builder.targetActivityClassName;
    }

    public List<String> getActions() {
        return actions;
    }

    public int[] getCompatActionIndices() {
        return Arrays.copyOf(compatActionIndices, compatActionIndices.length);
    }

    public long getSkipStepMs() {
        return skipStepMs;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        private List<String> actions = Arrays.asList(
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING");
        private int[] compatActionIndices = {0, 1};
        private long skipStepMs = 10000L;
        private String targetActivityClassName;

        public Builder setTargetActivityClassName(String className) {
            targetActivityClassName = className;
            return this;
        }

        // As in the SDK: at most as many compact actions as actions, each index within the list.
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            int size = actions.size();
            if (compatActionIndices.length > size) {
                throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid number of compat actions: %d > %d.",
                        compatActionIndices.length, size));
            }
            for (int index : compatActionIndices) {
                if (index < 0 || index >= size) {
                    throw new IllegalArgumentException(String.format(Locale.ROOT,
                            "Index %d in compatActionIndices out of range: [0, %d]", index, size - 1));
                }
            }
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = Arrays.copyOf(compatActionIndices, compatActionIndices.length);
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            if (skipStepMs <= 0) {
                throw new IllegalArgumentException("skipStepMs must be positive.");
            }
            this.skipStepMs = skipStepMs;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
