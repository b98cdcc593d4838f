// Stand-in for the Cast SDK's RemoteMediaClient: the stand-in device keeps what it was asked to load.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * No receiver is reached: load succeeds at once unless failNextLoads is positive, and getMediaInfo
 * gives the last accepted MediaInfo, not a receiver's report.
 */
public class RemoteMediaClient {
    // For tests: the device refuses this many of the next loads.
    public int failNextLoads;

    private MediaInfo mediaInfo;

    public RemoteMediaClient() {
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        final Status status;
        if (failNextLoads > 0) {
            failNextLoads--;
            // CastStatusCodes.FAILED
            status = new Status(2100);
        } else {
            this.mediaInfo = mediaInfo;
            status = new Status(0);
        }
        return new PendingResult<MediaChannelResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super MediaChannelResult> callback) {
                final MediaChannelResult result = () -> status;
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
            }
        };
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public interface MediaChannelResult extends Result {
    }
}
