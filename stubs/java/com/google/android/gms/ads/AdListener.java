package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener, written from the app's calls. An AdView reports the
 * outcome of loadAd here; both callbacks do nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
