// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// a request carries nothing, and no device is a test device.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {
    /** What an offline SDK reports when no ad can be fetched. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
