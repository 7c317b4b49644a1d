package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK (stubs/, see README.md): a banner slot that loads no ad,
 * as there is no ad service here, and tells its listener so.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null)
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }
}
