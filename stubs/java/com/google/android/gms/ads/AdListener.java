package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (stubs/, see README.md): the callbacks of an ad request.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
