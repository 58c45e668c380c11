// Stands in for Google Mobile Ads' banner AdView: a plain View the size of its AdSize; a load answers on the main looper with loaded and a paid event, or nothing while MobileAds.testNoFill is on, and a loaded banner refreshes itself every minute.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private static final long REFRESH_MILLIS = 60_000;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private final ResponseInfo responseInfo = new ResponseInfo(new AdapterResponseInfo(AdView.class.getName()));

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Google Mobile Ads throws IllegalStateException when loadAd runs before the ad size and ad
     * unit ID are set; this stub ignores the id and loads without a size.
     */
    public void loadAd(AdRequest request) {
        MobileAds.onMain(() -> {
            if (MobileAds.noFill) return;
            if (adListener != null) adListener.onAdLoaded();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD", 0));
            postDelayed(() -> loadAd(request), REFRESH_MILLIS);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density));
    }
}
