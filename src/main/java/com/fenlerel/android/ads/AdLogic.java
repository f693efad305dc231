/*
 * Declares the ad operations the app calls for banners, interstitials and native ads, plus the
 * types that describe where and from what spec an ad is built.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.ads.AdEventListener;
import app.ads.AdLoadListener;

public interface AdLogic {
    /**
     * Each position carries a reload delay in milliseconds: BANNER's 30 seconds become 30000, and
     * every other constant keeps 0.
     */
    enum NativeAdPosition {
        @Deprecated
        BANNER(30),
        @Deprecated
        FC_CONVERT,
        @Deprecated
        FC_NOTIFICATION_ACTIVITY,
        OS_RECENT_FILES_GRID,
        OS_RECENT_FILES_LIST,
        OS_CHATS_LIST,
        @Deprecated
        OS_HOME_MODULE
        ;

        NativeAdPosition() {
            this._reloadDelay = 0;
        }

        NativeAdPosition(long reloadDelayLeftInSecs) {
            this._reloadDelay = 1000 * reloadDelayLeftInSecs;
        }

        /**
         * The constructors assign after this initializer runs, so their value is the one kept.
         */
        public long _reloadDelay = 0;
    }

    public interface AdEventCallback {
        void onAdEvent();
    }

    /**
     * Has no members; AdLogicImpl casts it to AdUtils.AdResult before use.
     */
    interface AdSpec {
    }

    interface NativeAdHolder {
        boolean isAvailable();

        boolean isReady();
    }

    /**
     * In AdLogicImpl this shows only an interstitial loaded earlier through createInterstitialAd,
     * and returns whether it did.
     */
    boolean showInterstitialAd();

    void startDebugInterface(Activity activity);

    View crateNativeAdViewPlaceholder(Context context, NativeAdPosition advancedAdPosition);

    View createAdView(Context context, AdSpec adSpec, AdLoadListener adEventListener);

    void createInterstitialAd(Context context, AdSpec adSpec, AdEventListener adEventListener);

    View createNativeAdViewAdvanced(Context context, AdSpec adSpec, AdLoadListener adLoadListener,
                                    NativeAdPosition advancedAdPosition);

    void destroyAdView(View adView);

    void pauseAdView(View adView);

    void resumeAdView(View adView);

    View showNativeAdViewAdvanced(Context context, NativeAdHolder nativeAdHolderUst,
                                  NativeAdPosition advancedAdPosition);
}
