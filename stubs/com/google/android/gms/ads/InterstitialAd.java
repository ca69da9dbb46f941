// Stand-in for the ad SDK's interstitial: it serves no ads, so isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so onAdClosed never runs. The SDK keeps it and calls it when an ad
     * closes.
     */
    public void setAdListener(AdListener adListener) {
    }
}
