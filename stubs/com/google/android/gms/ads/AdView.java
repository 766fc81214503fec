// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// a banner view that never gets an ad. Each loadAd reports onAdFailedToLoad, posted on the main
// looper, to the listener set when that post runs, as the real SDK does when offline.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
