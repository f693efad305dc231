/*
 * Wraps the AdMost SDK behind the AdLogic interface for banners, one shared interstitial and
 * purchase tracking. Every entry point first calls the synchronized init, which configures the SDK
 * once per process. Depending on AdUtils.isAdInitOptimized, init also starts Google Mobile Ads;
 * otherwise the constructor starts it. Banners are returned inside a FrameLayout that carries the
 * AdMostView under the adMostTag key, so destroyAdView, pauseAdView and resumeAdView can find it
 * later. Interstitials go through a single static InterstitialHolder, whose load state decides
 * whether a new listener gets a cached ad, a fresh load or the load already running.
 */
package com.fenlerel.android.ads;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.base.AdMost;
import admost.sdk.base.AdMostConfiguration;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostIAPCallback;
import admost.sdk.listener.AdMostViewListener;
import admost.sdk.model.AdMostServerException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

import app.core2.BaseApplication;
import app.ads.AdEventListener;
import app.ads.AdLoadListener;
import app.ads.AdUtils;
import connect.login.ConnectConfig;
import app.tags.TagManager;
import app.tasks.BgThread;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.logging.Level;

public class AdMostImpl implements AdLogic {

    private static String TAG = "AdMostImpl";
    /**
     * Set by init before the SDK call. It stays false when init is skipped for a null app id, so a
     * later call tries again.
     */
    private static boolean initialized = false;

    private static String GTM_AD_MOST_CAMPAIGN_ID = "adMostCampaignId";
    private static String GTM_CACHE_BANNERS = "adMostCacheBanners";
    private static String GTM_AD_MOST_FORCE_50PX_BANNER_ON_PHONES = "adMostForce50pxBannerOnPhones";

    private static boolean initializedAdMob;

    /**
     * Initializes Google Mobile Ads with the app id read from manifest metadata. The
     * initializedAdMob flag makes later calls skip this.
     */
    @SuppressLint("MissingPermission")
    public static void initIfNeeded() {
        if (!initializedAdMob) {
            com.google.android.gms.ads.MobileAds.initialize(BaseApplication.get(), ActivityUtils.getMetaData("com.google.android.gms.ads.APPLICATION_ID"));
            Logger2.log(Log.DEBUG, "Ads", "adMost MobileAds.initialize");
            initializedAdMob = true;
        }
    }

    /**
     * When ad init is optimized, Mobile Ads is not started here but on the first init call.
     */
    public AdMostImpl() {
        if (!AdUtils.isAdInitOptimized())
            initIfNeeded();
    }

    /**
     * Picks the AdMost banner height in dp. Phones get 50 when the tag-manager flag forces it;
     * otherwise a screen taller than 700 dp gets 90 and any other gets 50. For example, a phone at
     * 800 dp without the flag gets 90, and one at exactly 700 dp gets 50.
     */
    private static int getBannerType(Context context) {
        boolean isTablet = DialogUtils.isTablet(context, false);
        if (!isTablet && TagManager.getBoolean(GTM_AD_MOST_FORCE_50PX_BANNER_ON_PHONES)) {
            return 50;
        }
        int bannerHeight = 50;
        if (context.getResources().getConfiguration().screenHeightDp > 700)
            bannerHeight = 90;
        return bannerHeight;
    }

    /**
     * Guarded by the class lock, so only the first call with a non-null app id configures the SDK.
     * Because initialized is set before the SDK call, a repeat call returns at once.
     */
    private static synchronized void init(Activity a, String adMostAppId) {
        if (initialized) {
            Logger2.log(Log.DEBUG, TAG, "init already initialized");
            return;
        }
        if (adMostAppId == null) {
            Logger2.log(Log.DEBUG, TAG, "init adMostAppId = null");
            return;
        }
        initialized = true;
        if (AdUtils.isAdInitOptimized())
            initIfNeeded();
        AdMostConfiguration.Builder configurationBuilder = new AdMostConfiguration.Builder(a, adMostAppId);

        // Verbose HTTP logging, full log level and the consent flag are applied only in test mode,
        // with config overrides, or when logging is on; otherwise the builder defaults stay.
        if (Debug.isTestMode || ConnectConfig.hasOverrides || Logger2.enabled) {
            configurationBuilder.setHttpLoggingEnabled(true);
            configurationBuilder.logLevel(Level.ALL);
            configurationBuilder.setUserConsent(MonetizationUtils.isBannerAdMostEnabled());
        }
        Logger2.log(Log.DEBUG, TAG, "init started");
        AdMostConfiguration config = configurationBuilder.build();
        AdMost.getInstance().init(config);

        // The campaign id comes from tag-manager config and is sent only when it is non-empty.
        String campaignId = TagManager.getString(GTM_AD_MOST_CAMPAIGN_ID);
        if (!TextUtils.isEmpty(campaignId))
            AdMost.getInstance().setClientCampaignId(campaignId);
        Logger2.log(Log.DEBUG, TAG, "init completed");
    }

    @Override
    public void startDebugInterface(Activity a) {
        // The test suite opens only if init succeeded, which needs a non-null AdMost app id.
        init(a, AdUtils.getAdMostAppId());
        if (initialized)
            AdMost.getInstance().startTestSuite();
    }

    /**
     * Reports a Google Play purchase to AdMost for validation; the callback results are only
     * logged.
     */
    public static void trackPurchaseGooglePlay(Activity a, String productId, String purchaseToken, final String responseData) {
        init(a, AdUtils.getAdMostAppId());

        if (!initialized) {
            Logger2.log(Log.DEBUG, TAG, "trackPurchaseGooglePlay skip, not inited yet");
            return;
        }

        Logger2.log(Log.DEBUG, TAG, "trackPurchaseGooglePlay start trackPurchase");

        final AdMostIAPCallback callback = new AdMostIAPCallback() {
            @Override
            public void onValidationFail(AdMostServerException e) {
                Logger2.log(Log.DEBUG, TAG, "trackPurchase onValidationFail\n" + Log.getStackTraceString(e));
            }

            @Override
            public void onValidationSuccess() {
                Logger2.log(Log.DEBUG, TAG, "trackPurchase onValidationSuccess");
            }

            @Override
            public void onException() {
                Logger2.log(Log.DEBUG, TAG, "trackPurchase onException");
            }
        };

        // trackPurchase must wait for the SDK to finish initializing, so a background thread polls
        // isInitCompleted every 500 ms through a timed wait on a private monitor. An interrupt is
        // logged and polling continues, so the loop ends only when init completes.
        new BgThread(() -> {
            final Object monitor = new Object();
            AdMost amInst = AdMost.getInstance();
            while (!amInst.isInitCompleted()) { // poll until the SDK finishes initializing
                Logger2.log(Log.DEBUG, TAG, "trackPurchaseGooglePlay init not completed - wait");
                try {
                    synchronized (monitor) {
                        monitor.wait(500);
                    }
                } catch (InterruptedException e) {
                    Debug.logException(e);
                }
            }

            Logger2.log(Log.DEBUG, TAG, "trackPurchaseGooglePlay init completed - trackPurchase");

            amInst.trackPurchase(productId, purchaseToken, responseData, callback, false);
        }).start();
    }

    /**
     * Keeps one AdMostInterstitial with its load state and the listener to notify. The state
     * becomes LOADING on creation or refresh, READY on onReady, and FAILED on onFail and also
     * after onShown. A shown ad is therefore treated as used, and the next updateListener loads a
     * new one.
     */
    public static class InterstitialHolder implements AdMostAdListener {
        public final AdLogic.AdSpec adUnit;
        public AdEventListener listener;
        public AdMostInterstitial interstitial;
        final int IS_EMPTY = 0;
        final int IS_READY = 2;
        final int IS_FAILED = 3;
        final int IS_LOADING = 1;


        public int state = IS_EMPTY;

        /**
         * Loading starts right away, and the holder registers itself as listener before refreshAd
         * so the load's callbacks reach it.
         */
        public InterstitialHolder(AdMostInterstitial interstitial, AdLogic.AdSpec adUnit, AdEventListener listener) {
            this.adUnit = adUnit;
            this.listener = listener;
            this.interstitial = interstitial;
            this.state = IS_LOADING;
            interstitial.setListener(this);
            interstitial.refreshAd(false);
        }

        /**
         * Synchronized with updateListener, so a callback sees a state and listener that match.
         */
        @Override
        public synchronized void onReady(String network, int status) {
            state = IS_READY;
            Logger2.log(-1, TAG, "createInterstitialAd onReady: " + adUnit + " network: " + network);
            listener.onAdLoaded();
        }

        @Override
        public void onStatusChanged(int status) {
        }

        @Override
        public synchronized void onFail(int status) {
            state = IS_FAILED;
            Logger2.log(-1, TAG, "createInterstitialAd onFail: " + adUnit);
            listener.onAdFailedToLoad(AdMostImpl.decodeError(status));
        }

        @Override
        public void onComplete(String s) {

        }

        /**
         * Dismiss and click leave the state alone; onShown has already marked the ad as used.
         */
        @Override
        public void onDismiss(String s) {
            listener.onAdClosed();
        }

        @Override
        public void onClicked(String s) {
            listener.onAdLeftApplication();
        }

        @Override
        public synchronized void onShown(String s) {
            state = IS_FAILED;
            listener.onAdOpened();
        }

        /**
         * Swaps in a new listener and brings it up to date. A READY ad is replayed to it through
         * onReady, and a FAILED or already shown ad is reloaded. A LOADING ad is left to finish,
         * with a silent check that the SDK still reports it as loading.
         */
        public synchronized void updateListener(AdEventListener l) {
            this.listener = l;
            if (state == IS_READY) {
                onReady("reuse loaded ad", 0);
            } else if (state == IS_FAILED) {
                Logger2.log(-1, TAG, "createInterstitialAd load new: " + adUnit);
                state = IS_LOADING;
                interstitial.refreshAd(false);
            } else {
                Logger2.log(-1, TAG, "createInterstitialAd old one is loading - use it: " + adUnit);
                Debug.checkSilently(!interstitial.isLoading());
            }
        }
    }

    /**
     * Shared by all instances. It is created on the first valid request and reused after that, so
     * the ad unit of the first request stays in use.
     */
    private static InterstitialHolder interstitialAdHolder;

    @Override
    public synchronized void createInterstitialAd(Context context, AdLogic.AdSpec adUnit0, AdEventListener listener) {
        Logger2.log(-1, TAG, "createInterstitialAd: " + adUnit0);
        if (adUnit0 == null)
            return;
        final AdUtils.AdResult adUnit = (AdUtils.AdResult) adUnit0;
        if (!adUnit.isValid())
            return;

        Activity a = (Activity) context;
        init(a, adUnit.adUnitId2);
        if (interstitialAdHolder == null) {
            interstitialAdHolder = new InterstitialHolder(new AdMostInterstitial(a, adUnit.adUnitId, null), adUnit, listener);
        } else {
            interstitialAdHolder.updateListener(listener);
        }
    }

    @Override
    public boolean showInterstitialAd() {
        if (interstitialAdHolder != null && interstitialAdHolder.interstitial.isLoaded()) {
            interstitialAdHolder.interstitial.show();
            return true;
        }
        return false;
    }

    /**
     * Loads an interstitial and shows it once it is ready; the show is posted to the main handler
     * so it runs on the main thread. All other events are ignored.
     */
    public void createAndShowInterstitialAd(final Context context, AdLogic.AdSpec adUnit) {
        createInterstitialAd(context, adUnit, new AdEventListener() {
            @Override
            public void onAdLoaded() {
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                });
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
    }

    public long getInterstitialAdActivityCreationTimeOut() {
        return 0;
    }

    @Override
    public View createAdView(final Context context, final AdLogic.AdSpec adUnit0, final AdLoadListener listener) {
        if (adUnit0 == null)
            return null;
        final AdUtils.AdResult adUnit = (AdUtils.AdResult) adUnit0;
        if (!adUnit.isValid())
            return null;

        final Activity a = (Activity) context;

        init(a, adUnit.adUnitId2);

        final FrameLayout container = new FrameLayout(context);

        int bannerType = getBannerType(context);
        // An ad unit id of the form "a|b" holds separate zones per banner height: "a" for 50 and
        // "b" for 90. If splitting gives fewer than two parts, such as for "a|", the whole string
        // is used as is.
        String adId = adUnit.adUnitId;
        if(adId.indexOf('|') >= 0) {
            String ids[] = adId.split("\\|");
            if(ids.length >= 2 && bannerType == 50) {
                adId = ids[0];
            }
            else if(ids.length >= 2 && bannerType == 90) {
                adId = ids[1];
            }
        }
        Logger2.log(-1, TAG, "createAdView: " + adUnit0);
        AdMostView bannerView = new AdMostView(a, adId, bannerType,  new AdMostViewListener() {
            @Override
            public void onReady(String s, int status, View adView) {
                Logger2.log(-1, TAG, "createAdView onReady: " + adUnit0 + " network: " + s);
                listener.onAdLoaded();
                container.removeAllViews();
                container.addView(adView, -1, -2);
            }

            @Override
            public void onFail(int status) {
                Logger2.log(-1, TAG, "createAdView onFail: " + adUnit0 );
                listener.onAdFailedToLoad(AdMostImpl.decodeError(status));
            }

            @Override
            public void onClick(String s) {
            }

        } , null);
        bannerView.load();

        container.setTag(Integer.valueOf(R.id.adMostTag));
        // The keyed tag holds the AdMostView that destroyAdView, pauseAdView and resumeAdView look
        // up.
        container.setTag(R.id.adMostTag, bannerView);
        return container;
    }

    @Override
    public View crateNativeAdViewPlaceholder(Context context, AdLogic.NativeAdPosition pos) {
        return null;
    }

    public AdLogic.NativeAdHolder loadNativeAd(AdLogic.AdSpec adUnit, AdLoadListener listener) {
        return null;
    }

    @Override
    public View createNativeAdViewAdvanced(Context context, AdLogic.AdSpec adUnit, AdLoadListener adLoadListener, AdLogic.NativeAdPosition pos) {
        return null;
    }

    @Override
    public View showNativeAdViewAdvanced(Context context, AdLogic.NativeAdHolder holder, AdLogic.NativeAdPosition pos) {
        return null;
    }

    @Override
    public void destroyAdView(View view) {
        if (view == null)
            return;
        Object tag = view.getTag(R.id.adMostTag);
        if (tag instanceof AdMostView)
            ((AdMostView) tag).destroy();
    }

    @Override
    public void pauseAdView(View view) {
        if (view == null)
            return;
        Object tag = view.getTag(R.id.adMostTag);
        if (tag instanceof AdMostView)
            ((AdMostView) tag).pause();
    }

    @Override
    public void resumeAdView(View view) {
        if (view == null)
            return;
        Object tag = view.getTag(R.id.adMostTag);
        if (tag instanceof AdMostView)
            ((AdMostView) tag).resume();
    }

    public View createHomeView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /**
     * Maps an AdMost failure status to the small error code passed to onAdFailedToLoad. For
     * example, 300 gives 1, 400 gives 3 and any unlisted status gives 0.
     */
    private static int decodeError(int status) {
        switch (status) {
            case 300:
            case 301:
                return 1;

            case 400:
                return 3;

            case 401:
                return 1;

            case 500:
                return 2;

            case 501:
                return 1;

            default:
                return 0;
        }
    }
}
