// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// an interstitial that never loads. Each loadAd reports onAdFailedToLoad, posted on the main
// looper, to the listener set when that post runs; isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
