/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The container a native ad is drawn in; it keeps the asset views it is given. */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private MediaView mediaView;
    private View callToActionView;
    private View starRatingView;
    private View priceView;
    private View storeView;
    private View advertiserView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) {
        headlineView = v;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View v) {
        bodyView = v;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setMediaView(MediaView v) {
        mediaView = v;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setStarRatingView(View v) {
        starRatingView = v;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setPriceView(View v) {
        priceView = v;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setStoreView(View v) {
        storeView = v;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setAdvertiserView(View v) {
        advertiserView = v;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }

    public void destroy() {
        nativeAd = null;
    }
}
