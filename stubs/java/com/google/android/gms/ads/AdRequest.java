package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (stubs/, see README.md): there is no ad service here, so
 * every request ends without an ad.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
