/*
 * Implements AdLogic with the Google Mobile Ads SDK. Banners are AdView instances that start
 * loading and are returned at once. Interstitials are loaded into the single _interstitialAd slot
 * and displayed later by showInterstitialAd, so createInterstitialAd must run first. Native ads
 * come from ZipUris.createNativeAdHolder and are wrapped in a NativeAdContainer whose view factory
 * depends on NativeAdPosition. The static initialized flag guards SDK setup, which runs at
 * construction or before each create or load call, depending on AdUtils.isAdInitOptimized.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.helpers.AppHelpers;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.ads.AdEventListener;
import app.ads.AdLoadListener;
import app.ads.AdUtils;
import app.ads.nativead.NativeAdContainer;
import app.ads.nativead.NativeAdViewFactory;
import app.ads.nativead.factory.AltAdViewFactory;
import app.ads.nativead.factory.DefaultAdViewFactory;
import app.ads.nativead.factory.RecentAdViewFactory;
import app.tags.TagManager;
import app.uri.ZipUris;

import java.util.Locale;
import java.util.Map;

public class AdLogicImpl implements AdLogic {
    /**
     * Forwards load results to an AdLoadListener. Each callback copies listener to a local so the
     * null check and the call use one reference, and any exception the listener throws is
     * swallowed instead of reaching the SDK callback.
     */
    public static class AdListenerWrapper extends AdListener {
        public AdLoadListener listener;

        public AdListenerWrapper(AdLoadListener l) {
            listener = l;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                AdLoadListener l = listener;
                if (l != null) {
                    l.onAdFailedToLoad(i);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                AdLoadListener l = listener;
                if (l != null) {
                    l.onAdLoaded();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Also forwards closed, left-application and opened events, and reloads the same AdRequest on
     * transient failures. Those events cast listener back to AdEventListener, matching what the
     * constructor received; a failed cast lands in the same catch.
     */
    public static class InterstitialAdListener2 extends AdListenerWrapper {
        public InterstitialAd interstitialAd;
        public AdRequest adRequest;
        public int failedLoadCount = 0;

        public InterstitialAdListener2(AdEventListener l, InterstitialAd a, AdRequest ar) {
            super(l);
            interstitialAd = a;
            adRequest = ar;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            try {
                AdEventListener l = (AdEventListener) listener;
                if (l != null) {
                    l.onAdClosed();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // Every failure is counted. Network, internal and no-fill errors reload silently while
            // the count is at most 10, so the tenth failure still retries and the eleventh reaches
            // the listener. Any other error code is forwarded at once.
            failedLoadCount++;
            // retry up to 10 times on transient errors
            if (failedLoadCount <= 10 && interstitialAd != null && adRequest != null && (
                    i == AdRequest.ERROR_CODE_NETWORK_ERROR ||
                            i == AdRequest.ERROR_CODE_INTERNAL_ERROR ||
                            i == AdRequest.ERROR_CODE_NO_FILL
                    )) {
                interstitialAd.loadAd(adRequest);
            } else {
                super.onAdFailedToLoad(i);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            try {
                AdEventListener l = (AdEventListener) listener;
                if (l != null) {
                    l.onAdLeftApplication();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                AdEventListener l = (AdEventListener) listener;
                if (l != null) {
                    l.onAdOpened();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shared by all instances and set right after the SDK initialize call.
     */
    private static boolean initialized;

    /**
     * Latest interstitial from createInterstitialAd, replaced on each call. It is typed Object, so
     * the instanceof test in showInterstitialAd also covers null.
     */
    private Object _interstitialAd;

    {
        // Runs on every construction: without the optimization flag the SDK is initialized here;
        // with it, each create or load method calls initIfNeeded itself first.
        if (!AdUtils.isAdInitOptimized()) {
            initIfNeeded();
        }
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void initIfNeeded() {
        if (!initialized) {
            // The application id is the meta-data value that ActivityUtils.getMetaDataString
            // returns for this key.
            MobileAds.initialize(BaseApplication.get(), ActivityUtils.getMetaDataString("com.google.android.gms.ads" +
                    ".APPLICATION_ID"));
            Logger2.log(3, "Ads", "MobileAds.initialize");
            initialized = true;
        }
    }

    public AdLogicImpl() {
    }

    /**
     * Only the two recent-files positions and OS_CHATS_LIST get a placeholder. Grid and list share
     * the files factory, while chats uses the static chatsInstance, which is created on first need
     * and shared with showNativeAdViewAdvanced. Any other position returns null.
     */
    @Override
    public View crateNativeAdViewPlaceholder(Context context, NativeAdPosition advancedAdPosition) {
        View resultView = null;
        if (advancedAdPosition.equals(NativeAdPosition.OS_RECENT_FILES_GRID)) {
            resultView = ((RecentAdViewFactory) RecentAdViewFactory.getFilesFactory()).createPlaceholder(context);
        } else if (advancedAdPosition.equals(NativeAdPosition.OS_RECENT_FILES_LIST)) {
            resultView = ((RecentAdViewFactory) RecentAdViewFactory.getFilesFactory()).createPlaceholder(context);
        } else if (advancedAdPosition.equals(NativeAdPosition.OS_CHATS_LIST)) {
            if (RecentAdViewFactory.chatsInstance == null) {
                RecentAdViewFactory.chatsInstance = new RecentAdViewFactory(true);
            }
            resultView = RecentAdViewFactory.chatsInstance.createPlaceholder(context);
        }
        return resultView;
    }

    @Override public View createAdView(Context context, AdSpec adSpec, AdLoadListener adEventListener) {
        // An absent or invalid spec returns null without telling the listener, unlike
        // loadNativeAd.
        if (adSpec == null || !((AdUtils.AdResult) adSpec).isValid()) {
            return null;
        }
        AdUtils.AdResult ar = (AdUtils.AdResult) adSpec;

        if (AdUtils.isAdInitOptimized()) {
            initIfNeeded();
        }

        AdView view = new AdView(context);
        view.setAdUnitId(ar.adUnitId);
        AdSize adSize = AdSize.SMART_BANNER;
        boolean isAmazon = false;
        try {
            // Lower-casing with Locale.ENGLISH keeps the prefix test independent of the device
            // locale; any Throwable here leaves the smart banner size.
            isAmazon = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).startsWith("amazon");
        } catch (Throwable e) {
        }
        if (isAmazon) {
            adSize = AdSize.FULL_BANNER;
        }
        view.setAdSize(adSize);
        if (adEventListener != null) {
            view.setAdListener(new AdListenerWrapper(adEventListener));
        }
        // Loading is asynchronous, so the view is returned before it holds an ad; results arrive
        // only if a listener was given.
        view.loadAd(createAdRequest());
        return view;
    }

    /**
     * The show is posted to the main handler, so it runs on that thread after the load callback
     * returns, and it displays whatever _interstitialAd holds at that moment. Failures and other
     * events are ignored.
     */
    public void createAndShowInterstitialAd(Context context, AdSpec adSpec) {
        createInterstitialAd(context, adSpec, new AdEventListener() {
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
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    @Override
    public void createInterstitialAd(Context context, AdSpec adSpec, AdEventListener adEventListener) {
        if (adSpec == null || !((AdUtils.AdResult) adSpec).isValid()) {
            return;
        }
        AdUtils.AdResult ar = (AdUtils.AdResult) adSpec;


        if (AdUtils.isAdInitOptimized()) {
            initIfNeeded();
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ar.adUnitId);
        AdRequest adRequest = createAdRequest();

        // Immersive mode stays off unless the immersiveInterstitials tag turns it on.
        boolean useImmersive = TagManager.getBooleanOrDefault("immersiveInterstitials", false);
        interstitialAd.setImmersiveMode(useImmersive);

        interstitialAd.setAdListener(new InterstitialAdListener2(adEventListener,
                interstitialAd, adRequest));
        // These are process-wide MobileAds settings, applied before the load rather than to this
        // ad alone.
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0.0f);
        interstitialAd.loadAd(adRequest);

        _interstitialAd = interstitialAd;
    }

    /**
     * advancedAdPosition must not be null, since equals is called on it. BANNER and OS_HOME_MODULE
     * use static factories created on first need, the recent-files positions share the files
     * factory, and chats uses chatsInstance. FC_CONVERT and FC_NOTIFICATION_ACTIVITY fall through
     * to null.
     */
    @Override
    public View showNativeAdViewAdvanced(Context context, NativeAdHolder nativeAdHolder, NativeAdPosition advancedAdPosition) {
        if (nativeAdHolder == null) {
            return null;
        }

        if (AdUtils.isAdInitOptimized()) {
            initIfNeeded();
        }
        if (advancedAdPosition.equals(NativeAdPosition.BANNER)) {
            if (DefaultAdViewFactory.instance == null) {
                DefaultAdViewFactory.instance = new DefaultAdViewFactory();
            }
            return new NativeAdContainer(context, nativeAdHolder, DefaultAdViewFactory.instance,
                    advancedAdPosition);
        } else if (advancedAdPosition.equals(NativeAdPosition.OS_RECENT_FILES_GRID)) {
            NativeAdViewFactory nativeAdViewFactory = RecentAdViewFactory.getFilesFactory();
            return new NativeAdContainer(context, nativeAdHolder, nativeAdViewFactory, advancedAdPosition);
        } else if (advancedAdPosition.equals(NativeAdPosition.OS_RECENT_FILES_LIST)) {
            NativeAdViewFactory nativeAdViewFactory = RecentAdViewFactory.getFilesFactory();
            return new NativeAdContainer(context, nativeAdHolder, nativeAdViewFactory, advancedAdPosition);
        } else if (advancedAdPosition.equals(NativeAdPosition.OS_CHATS_LIST)) {
            if (RecentAdViewFactory.chatsInstance == null) {
                RecentAdViewFactory.chatsInstance = new RecentAdViewFactory(true);
            }
            return new NativeAdContainer(context, nativeAdHolder, RecentAdViewFactory.chatsInstance, advancedAdPosition);
        } else if (advancedAdPosition.equals(NativeAdPosition.OS_HOME_MODULE)) {
            if (AltAdViewFactory.instance == null) {
                AltAdViewFactory.instance = new AltAdViewFactory();
            }
            return new NativeAdContainer(context, nativeAdHolder, AltAdViewFactory.instance, advancedAdPosition);
        }
        return null;
    }

    /**
     * Returns null when loadNativeAd rejects the spec or when the position has no factory.
     */
    @Override
    public View createNativeAdViewAdvanced(Context context, AdSpec adSpec,
                                           AdLoadListener adLoadListener,
                                           NativeAdPosition advancedAdPosition) {
        NativeAdHolder nativeAdHolder = loadNativeAd(adSpec, adLoadListener);
        if (nativeAdHolder == null) {
            return null;
        }
        return showNativeAdViewAdvanced(context, nativeAdHolder, advancedAdPosition);
    }

    public View createHomeView(LayoutInflater layoutInflater, ViewGroup vg) {
        return null;
    }

    @Override
    public void destroyAdView(View adView) {
        // Only AdView banners are handled, and other views are left alone. The listener is
        // detached before the view is destroyed.
        if (adView instanceof AdView) {
            AdView av = (AdView) adView;
            av.setAdListener(null);
            av.destroy();
        }
    }

    public long getInterstitialAdActivityCreationTimeOut() {
        return 50;
    }

    public NativeAdHolder loadNativeAd(AdSpec adSpec,
                                       AdLoadListener adLoadListener) {
        // An absent or invalid spec is reported to the listener as ERROR_CODE_INVALID_REQUEST on
        // the spot, before null is returned.
        if (adSpec == null || !((AdUtils.AdResult) adSpec).isValid()) {
            if (adLoadListener != null) {
                adLoadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return null;
        }
        if (AdUtils.isAdInitOptimized()) {
            initIfNeeded();
        }
        NativeAdHolder nativeAdWrapper = ZipUris.createNativeAdHolder(adSpec, adLoadListener);
        Logger2.log(4, "INativeAdHolder",
                AppHelpers.newBuilder("nativeAdWrapper created: ")
                        .append(nativeAdWrapper.toString()).toString());
        return nativeAdWrapper;
    }

    @Override
    public void pauseAdView(View adView) {
        // As in destroyAdView, views that are not AdView instances are ignored here and in
        // resumeAdView.
        if (adView instanceof AdView) {
            AdView av = (AdView) adView;
            av.pause();
        }
    }

    @Override
    public void resumeAdView(View adView) {
        if (adView instanceof AdView) {
            AdView av = (AdView) adView;
            av.resume();
        }
    }

    @Override
    public boolean showInterstitialAd() {
        // Returns false when no interstitial was created or the latest has not finished loading;
        // that ad stays in place for a later call.
        if (_interstitialAd instanceof InterstitialAd && ((InterstitialAd) _interstitialAd).isLoaded()) {
            ((InterstitialAd) _interstitialAd).show();
            return true;
        } else {
            return false;
        }
    }

    @Override public void startDebugInterface(Activity activity) {
    }

    /**
     * Adds the SDK's adapter status to an analytics event. A null status, a null map and an empty
     * map each become one providerStatus parameter; otherwise each adapter gets its own parameter.
     */
    public static Analytics.FirebaseEventListener INITIALIZATION_STATE = new Analytics.FirebaseEventListener() {
        @Override
        public void onEvent(FirebaseEvent event) {
            InitializationStatus initializationStatus = MobileAds.getInitializationStatus();
            if (initializationStatus == null) {
                event.putParam("providerStatus", "InitializationStatus = null");
            } else {
                Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
                if (adapterStatusMap == null) {
                    event.putParam("providerStatus", "adapterStatusMap = null");
                } else if (adapterStatusMap.size() == 0) {
                    event.putParam("providerStatus", "adapterStatusMap.size() = 0");
                } else {
                    for (Map.Entry<String, AdapterStatus> e : adapterStatusMap.entrySet()) {
                        String desc;
                        AdapterStatus status = e.getValue();
                        if (status != null) {
                            desc = status.getInitializationState() + " -> " + status.getDescription();
                        } else {
                            desc = "null";
                        }
                        String key = e.getKey();
                        // Keys over 40 characters keep their last 40, then dots become
                        // underscores; e.g. a 52-character key drops its first 12 characters.
                        if (key.length() > 40) {
                            key = key.substring(key.length() - 40); //get the end
                        }
                        key = key.replace('.', '_');

                        // Values take the form "state -> description" and likewise keep only their
                        // last 100 characters.
                        if (desc.length() > 100) {
                            desc = desc.substring(desc.length() - 100); //get the end
                        }
                        event.putParam(key, desc);
                    }
                }
            }
        }
    };
}
