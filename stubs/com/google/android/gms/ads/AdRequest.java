// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// a request carries nothing, no device is a test device, and every load through it fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdRequest {
    /** What an offline SDK reports when no ad can be fetched. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    /** Reports this load's failure, on the main looper, to the listener set when it runs. */
    void failLater(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) current.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
