/*
 * Keeps one interstitial ad ready from either AdMob or Facebook Audience Network, trying a
 * preferred provider first and falling back to the other. create reads the preferred order and ad
 * unit ids from TagManager and AdUtils, then adTypeToCreate picks which SDK to request from. The
 * two inner listeners report load results to tracking, switch to the other provider on failure, or
 * schedule a retry through a 30-second Timer that posts back to the main thread and calls create
 * again. show displays whichever loaded ad comes first in the preferred order and always starts a
 * new create afterwards, and destroy drops both ads, the outer listener and any pending timer.
 */
package com.fenlerel.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fenlerel.monetization.AdRequestTracking.Container;
import com.fenlerel.monetization.AdRequestTracking.Size;

import app.core2.BaseApplication;
import app.ads.AdEventListener;
import app.ads.AdLoadListener;
import app.ads.AdUtils;
import app.ads.FacebookDebugInfo;
import app.ads.FbAdsInitializer;
import app.ads.SmartInterstitialAd;
import app.backup.FileManagerUtils;
import app.tags.TagManager;
import app.analytics.events.Analytics;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import net.ixrino.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SmartInterstitial implements SmartInterstitialAd {

    private final String TAG = "SmartInterstitial";

    /**
     * Receives AdMob callbacks for one InterstitialAd and forwards them to the owner's
     * AdEventListener. The owner is held weakly and looked up again on each callback, so an event
     * after the owner is collected is ignored. requestTimeMillis is taken at construction, which
     * createAdMob does just before loadAd, so the time tracked for a load is measured from that
     * point.
     */
    public class AdMobAdListener extends AdListener {
        public WeakReference<SmartInterstitial> interstitialRef;
        public com.google.android.gms.ads.InterstitialAd adMobInterstitial;
        public final long requestTimeMillis;

        public AdMobAdListener(SmartInterstitial interstitial,
                               com.google.android.gms.ads.InterstitialAd interstitialAd) {
            interstitialRef = new WeakReference<>(interstitial);
            adMobInterstitial = interstitialAd;
            requestTimeMillis = System.currentTimeMillis();
        }

        /**
         * After an AdMob interstitial closes, the same AdMob instance starts loading its next ad
         * before the close is forwarded, so the next show may find it ready.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
            interstitial = interstitialRef.get();
            if(interstitial == null)
                return;
            AdEventListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdClosed();
        }

        /**
         * The failure is tracked first. Then, in AdMob-first mode with a Facebook id, it falls
         * back to a Facebook request and the outer listener is not told. Otherwise it schedules a
         * retry in 30 seconds and forwards the AdMob error code.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Logger2.log(Log.DEBUG, TAG, "AdMob interstitial failed with error code " + new Integer(errorCode).toString());
            String err = AdUtils.errorCodeName(errorCode);
            track(AdvertisingApi.Provider.ADMOB, System.currentTimeMillis() - requestTimeMillis, errorCode + " " + err);
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            if (INTERSTITIAL_ADMOB_FACEBOOK.equals(_interstitialType) &&
                    !TextUtils.isEmpty(_adUnitIdFacebook)) {
                createFacebook(_context);
            } else {
                startOver(_context);
                interstitial = interstitialRef.get();
                if (interstitial == null)
                    return;
                AdLoadListener listener = interstitial.interstitialAdLogicListener;
                if(listener == null)
                    return;
                listener.onAdFailedToLoad(errorCode);
            }
        }

        /**
         * Leaving the app, for example after a click, also starts a new load on the same AdMob
         * instance before the event is forwarded.
         */
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
            interstitial = interstitialRef.get();
            if(interstitial == null)
                return;
            AdEventListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdLeftApplication();
        }

        /**
         * A successful load is tracked as "OK" with the time since the listener was built, then
         * reported to the outer listener.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            track(AdvertisingApi.Provider.ADMOB, System.currentTimeMillis() - requestTimeMillis, "OK");
            Logger2.log(Log.DEBUG, TAG, "AdMob interstitial loaded successfully!");
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdLoadListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdLoaded();
        }

        /**
         * Opening the ad starts the next load right away, so a new ad is fetched while this one is
         * on screen.
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
            interstitial = interstitialRef.get();
            if(interstitial == null)
                return;
            AdEventListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdOpened();
        }
    }

    /**
     * Adapts Facebook interstitial callbacks to the same AdEventListener used for AdMob. A click
     * is reported as leaving the app, a dismissal as closed, and a logged impression as opened.
     * The owner is held weakly just as in the AdMob listener.
     */
    public class FacebookAdListener implements InterstitialAdListener {
        public WeakReference<SmartInterstitial> interstitialRef;
        public final long requestTimeMillis;

        public FacebookAdListener(SmartInterstitial interstitial) {
            interstitialRef = new WeakReference<>(interstitial);
            requestTimeMillis = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Do nothing
        }

        @Override
        public void onAdLoaded(Ad ad) {
            track(AdvertisingApi.Provider.FACEBOOK, System.currentTimeMillis() - requestTimeMillis, "OK");
            Logger2.log(Log.DEBUG, TAG, "Facebook interstitial loaded successfully!");
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdLoadListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdLoaded();
        }

        /**
         * In Facebook-first mode with an AdMob id, a failure moves on to an AdMob request and the
         * outer listener hears nothing. Otherwise it schedules a retry and reports a translated
         * code. createFacebook also calls this directly with a null ad when setup throws.
         */
        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            Logger2.log(Log.DEBUG, TAG, "Facebook interstitial failed with message " + adError.getErrorMessage());
            track(AdvertisingApi.Provider.FACEBOOK, System.currentTimeMillis() - requestTimeMillis, adError.getErrorCode() + " " + adError.getErrorMessage());
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            if (INTERSTITIAL_FACEBOOK_ADMOB.equals(_interstitialType) &&
                    !TextUtils.isEmpty(_adUnitIdAdMob)) {
                createAdMob(_context);
            } else {
                startOver(_context);
                interstitial = interstitialRef.get();
                if (interstitial == null)
                    return;
                AdLoadListener listener = interstitial.interstitialAdLogicListener;
                if(listener == null)
                    return;
                // Map the Facebook error code to an AdMob-style error code
                int code = 3;
                // Traced: a Facebook code of 1000 gives 2; 1001, 1002 and 2000 keep the default 3;
                // any other code gives 0.
                int errorCode = adError.getErrorCode();
                if (errorCode == 1000) {
                    code = 2;
                } else if (errorCode != 1001 && errorCode != 1002 && errorCode != 2000) {
                    code = 0;
                }
                Logger2.log(Log.INFO, "FacebookAd", "AdError-processAdError: " + adError.getErrorMessage());
                listener.onAdFailedToLoad(code);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdEventListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdLeftApplication();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdEventListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdClosed();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            SmartInterstitial interstitial = interstitialRef.get();
            if (interstitial == null)
                return;
            AdEventListener listener = interstitial.interstitialAdLogicListener;
            if(listener == null)
                return;
            listener.onAdOpened();
        }
    }

    /**
     * The result of choosing a provider. None means no request or show should happen now.
     */
    public enum Type {
        AdMob,
        Facebook,
        None
    }

    /**
     * Minimum time in milliseconds between two requests to the same provider while its ad is not
     * loaded. See shouldCreateAdMob.
     */
    private static final long MIN_REQUEST_INTERVAL = 5000;

    /**
     * Delay in milliseconds before startOver calls create again. 30000 / 1000 prints as 30 in the
     * log.
     */
    private static final int START_OVER_INTERVAL = 30000;

    private static final String FORCE_IMMERSIVE_FOR_INTERSTITIAL_ADS = "forceImmersiveForInterstitialAds";

    /**
     * Holds either "Facebook AdMob" or "AdMob Facebook", set on every create call. The first word
     * names the provider that is tried and shown first.
     */
    private String _interstitialType;
    private InterstitialAd _interstitialAdMob;
    private com.facebook.ads.InterstitialAd _interstitialFacebook;
    private Context _context;
    private String _adUnitIdAdMob;
    private String _adUnitIdFacebook;
    /**
     * Wall-clock times of the last request to each provider. They start at 0, so the first
     * interval check always passes.
     */
    private long _requestTimeAdMob;
    private long _requestTimeFacebook;
    private boolean _isInitializedAdMob;

    private static final String INTERSTITIAL_FACEBOOK_ADMOB = "Facebook AdMob";
    private static final String INTERSTITIAL_ADMOB_FACEBOOK = "AdMob Facebook";

    /**
     * Receives forwarded ad events. destroy sets it to null, and later callbacks then stop at the
     * null check.
     */
    private AdEventListener interstitialAdLogicListener;
    private static String TAG_MANAGER_AD_MEDIATION_2_INTERSTITIAL = "preferredProviderInterstitial";
    private static String TAG_MANAGER_AD_MEDIATION_2_VAL_FACEBOOK = "facebook";
    private static String TAG_MANAGER_AD_MEDIATION_2_VAL_ADMOB = "admob";
    private static final String TAG_MANAGER_ADD_MEDIATION_2_INTERSTITIAL_FACEBOOK_ID = "adMediation2InterstitialFacebookId";

    /**
     * At most one pending retry. startOver cancels the old timer before it sets a new one.
     */
    private Timer _timer;

    /**
     * Returns None when the strict network check fails or ads are disabled. Otherwise it returns
     * the first provider, in the configured order, for which a new request is allowed. If neither
     * is allowed, it returns None.
     */
    private Type adTypeToCreate() {
        Type result = Type.None;
        boolean netAvailable = NetworkUtils.isStrictNetworkAvailable();
        boolean intersAvailable = AdUtils.isAdsEnabled();
        if (!netAvailable || !intersAvailable)
            return Type.None;
        // Only the two mediation strings are handled. Any other value keeps None.
        switch (_interstitialType) {
            case INTERSTITIAL_FACEBOOK_ADMOB:
                if (shouldCreateFacebook()) {
                    result = Type.Facebook;
                } else if (shouldCreateAdMob()) {
                    result = Type.AdMob;
                }
                break;
            case INTERSTITIAL_ADMOB_FACEBOOK:
                if (shouldCreateAdMob()) {
                    result = Type.AdMob;
                }
                else if(shouldCreateFacebook()) {
                    result = Type.Facebook;
                }
                break;
        }
        return result;
    }

    /**
     * Same order as adTypeToCreate, but it checks only whether each SDK reports an ad already
     * loaded. Network and ad-enabled checks come first, so a loaded ad is not shown while offline.
     */
    private Type adTypeToShow() {
        Type result = Type.None;
        boolean netAvailable = NetworkUtils.isStrictNetworkAvailable();
        boolean intersAvailable = AdUtils.isAdsEnabled();
        if (!netAvailable || !intersAvailable)
            return Type.None;
        switch (_interstitialType) {
            case INTERSTITIAL_FACEBOOK_ADMOB:
                if (_interstitialFacebook != null && _interstitialFacebook.isAdLoaded()) {
                    result = Type.Facebook;
                } else if (_interstitialAdMob != null && _interstitialAdMob.isLoaded()) {
                    result = Type.AdMob;
                }
                break;
            case INTERSTITIAL_ADMOB_FACEBOOK:
                if (_interstitialAdMob != null && _interstitialAdMob.isLoaded()) {
                    result = Type.AdMob;
                }
                else if(_interstitialFacebook != null && _interstitialFacebook.isAdLoaded()) {
                    result = Type.Facebook;
                }
                break;
        }
        return result;
    }

    /**
     * Test device ids are registered with the Facebook SDK only when app logging is on. No ad is
     * requested until create is called.
     */
    public SmartInterstitial(Context context, AdEventListener l) {
        if (BaseApplication.isLogsEnabled()) {
            AdSettings.addTestDevice("e6623f200b1a8753cca5f339e22688d1");
            AdSettings.addTestDevice("0648eaea-f4d8-4ce3-8785-b55e5e4d1aa7");
        }
        _context = context;
        interstitialAdLogicListener = l;
        _requestTimeAdMob = 0;
        _requestTimeFacebook = 0;
    }

    /**
     * Initializes MobileAds with the application id from the manifest meta-data, at most once per
     * instance. The flag is also what isInitialized reports.
     */
    @SuppressLint("MissingPermission")
    private void initializeSdks() {
        if (!_isInitializedAdMob) {
            String id = ActivityUtils.getMetaDataString("com.google.android.gms.ads.APPLICATION_ID");
            MobileAds.initialize(BaseApplication.get(), id);
        }
        _isInitializedAdMob = true;
    }

    /**
     * A request is allowed when no AdMob instance exists yet, or when the current one is not
     * loaded and the last request is more than 5000 ms old. Example: requested at 10000, now
     * 14000, diff 4000, so no new request. At 15001 a new request is allowed.
     */
    private boolean shouldCreateAdMob() {
        long now = System.currentTimeMillis();
        long diff = now - _requestTimeAdMob;
        return (_interstitialAdMob == null) || (_interstitialAdMob != null && !_interstitialAdMob.isLoaded() && diff > MIN_REQUEST_INTERVAL);
    }

    /**
     * Same rule as shouldCreateAdMob, applied to the Facebook instance and its request time.
     */
    private boolean shouldCreateFacebook() {
        long now = System.currentTimeMillis();
        long diff = now - _requestTimeFacebook;
        return (_interstitialFacebook == null) || (_interstitialFacebook != null && !_interstitialFacebook.isAdLoaded() && diff > MIN_REQUEST_INTERVAL);
    }

    /**
     * With no AdMob id it hands off to Facebook, if that is allowed, and stops. create returns
     * early when both ids are empty, so this hand-off and the one in createFacebook do not bounce
     * back and forth on that path.
     */
    private void createAdMob(Context context) {
        if (TextUtils.isEmpty(_adUnitIdAdMob)) {
            if (shouldCreateFacebook()) {
                createFacebook(context);
            }
            return;
        }
        // When init is optimized, the SDK starts lazily here, just before the first AdMob request.
        // Otherwise create has already done it.
        if (AdUtils.isAdInitOptimized()) {
            initializeSdks();
        }
        // Each request builds a new AdMob instance with its own listener, which replaces the
        // previous field value. App audio is muted for ads, and immersive mode comes from a
        // TagManager flag that defaults to false.
        _interstitialAdMob = new InterstitialAd(context);
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0);
        _interstitialAdMob.setAdUnitId(_adUnitIdAdMob);
        _interstitialAdMob.setAdListener(new AdMobAdListener(this, _interstitialAdMob));
        _interstitialAdMob.setImmersiveMode(TagManager.getBooleanOrDefault("immersiveInterstitials", false));
        AdRequest request = new AdRequest.Builder().build();
        _interstitialAdMob.loadAd(request);
        _requestTimeAdMob = System.currentTimeMillis();
        Logger2.log(Log.DEBUG, TAG, "Requesting AdMob interstitial");
    }

    /**
     * Mirror of createAdMob's empty-id hand-off, toward AdMob.
     */
    private void createFacebook(Context context) {
        if (TextUtils.isEmpty(_adUnitIdFacebook)) {
            if (shouldCreateAdMob()) {
                createAdMob(context);
            }
            return;
        }
        // The old Facebook ad is destroyed before the field is replaced, so only one Facebook
        // instance stays active.
        if (_interstitialFacebook != null) {
            _interstitialFacebook.destroy();
        }
        _interstitialFacebook = new com.facebook.ads.InterstitialAd(context, _adUnitIdFacebook);
        final FacebookAdListener interstitialListener = new FacebookAdListener(this);
        try {
            // The load waits until the Facebook SDK has finished initializing. The callback reads
            // the field at that moment and skips the load if destroy has already cleared it.
            FbAdsInitializer.initFacebook(BaseApplication.get(), result -> {
                if (_interstitialFacebook != null) {
                    _interstitialFacebook.loadAd(
                            _interstitialFacebook.buildLoadAdConfig()
                                    .withAdListener(interstitialListener).build()
                    );
                }
            });
        }
        catch (Exception ex) {
            // A setup exception is sent through the normal error path, so fallback or retry still
            // happens.
            interstitialListener.onError(null, AdError.INTERNAL_ERROR);
        }
        // The request time is recorded even when the load is still waiting on SDK initialization.
        // This starts the 5000 ms interval at once.
        _requestTimeFacebook = System.currentTimeMillis();
        Logger2.log(Log.DEBUG, TAG, "Requesting Facebook interstitial");
    }

    /**
     * Schedules a single create(context, true) after 30 seconds. Timer runs the task on its own
     * thread, so the work is posted to the main handler before it touches the ads. The posted call
     * uses the stored _context, not the parameter.
     */
    private void startOver(final Context context) {
        Logger2.log(Log.DEBUG, TAG, "Setting timer to reload interstitial after " + START_OVER_INTERVAL / 1000 + " seconds");
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        create(_context, true);
                    }
                });
            }
        }, START_OVER_INTERVAL);
    }

    /**
     * Chooses the ad unit id and the analytics listener for the provider. For NONE both stay null.
     * Then it records one interstitial request with its outcome text, duration and current
     * mediation order.
     */
    private void track(AdvertisingApi.Provider provider, long requestDurationMs, String error) {
        String adTagId = null;
        String stats = null;
        Analytics.FirebaseEventListener listener = null;
        if(provider == AdvertisingApi.Provider.FACEBOOK) {
            stats = FbAdsInitializer.initError;
            listener = FacebookDebugInfo.INSTANCE;
            adTagId = _adUnitIdFacebook;
        }
        else
        if(provider == AdvertisingApi.Provider.ADMOB) {
            listener = AdLogicImpl.INITIALIZATION_STATE;
            adTagId = _adUnitIdAdMob;
        }
        FileManagerUtils.trackAdRequest(provider, AdvertisingApi.AdType.INTERSTITIAL, Container.SMART_INTERSTITIAL, adTagId, error, requestDurationMs, _interstitialType, Size.ONE_SIZE, listener);
    }


    //SmartInterstitialAd

    @Override
    public void create(Context context) {
        // Public entry point. Because it is not a timer call, it also cancels any retry that is
        // still pending.
        create(context, false);
    }

    /**
     * After this, callbacks from ads still in flight find a null listener and stop. A later create
     * builds new instances.
     */
    @Override
    public void destroy() {
        if(_interstitialFacebook != null) {
            _interstitialFacebook.destroy();
        }
        _interstitialAdMob = null;
        _interstitialFacebook = null;
        interstitialAdLogicListener = null;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public boolean isInitialized() {
        return _isInitializedAdMob;
    }

    /**
     * Applies only to the two SDKs' ad activities, and only when the TagManager flag is on. It
     * then hides the status bar and navigation buttons and lays content out behind them.
     */
    @Override
    public void processActivityForImmersiveMode(Activity context) {
        if(context instanceof AudienceNetworkActivity || context instanceof AdActivity) {
            boolean forceForInterstitial = TagManager.getBooleanOrDefault(FORCE_IMMERSIVE_FOR_INTERSTITIAL_ADS, false);
            if (forceForInterstitial) {
                context.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide buttons
                                | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

        }
    }

    /**
     * Returns false when nothing is loaded. In that case it calls destroy first, so the outer
     * listener is dropped. Whatever happens, it then calls create to request the next ad.
     */
    @Override
    public boolean show(Context context) {
        boolean result = true;
        Type type = adTypeToShow();
        if (type == Type.AdMob && _interstitialAdMob != null) {
            _interstitialAdMob.show();
        } else if (type == Type.Facebook) {
            if(_interstitialFacebook != null) {
                _interstitialFacebook.show();
            }
            else {
                destroy();
                result = false;
            }
        } else {
            destroy();
            result = false;
        }
        create(context);
        return result;
    }

    /**
     * Refreshes configuration on every call. The provider order comes from TagManager and defaults
     * to AdMob. Any value other than "facebook", ignoring case, means AdMob first.
     */
    private void create(Context context, boolean calledFromTimer) {
        AdvertisingApi.Provider provider = AdvertisingApi.Provider.NONE;
        // Eager SDK setup happens when init is not optimized. The optimized case is handled in
        // createAdMob.
        if(!AdUtils.isAdInitOptimized()) {
            initializeSdks();
        }
        Logger2.log(Log.DEBUG, TAG, "Interstitial load resumed from timer " + new Boolean(calledFromTimer).toString());
        String interstType = TagManager.getStringWithFallback(TAG_MANAGER_AD_MEDIATION_2_INTERSTITIAL, TAG_MANAGER_AD_MEDIATION_2_VAL_ADMOB);
        if (interstType.equalsIgnoreCase(TAG_MANAGER_AD_MEDIATION_2_VAL_FACEBOOK)) {
            _interstitialType = INTERSTITIAL_FACEBOOK_ADMOB;
        } else {
            _interstitialType = INTERSTITIAL_ADMOB_FACEBOOK;
        }
        // A timer-driven call leaves the timer alone, since that timer has already fired. Any
        // other call cancels a scheduled retry, because it is about to request now.
        if (!calledFromTimer && _timer != null) {
            _timer.cancel();
            _timer = null;
            Logger2.log(Log.DEBUG, TAG, "Cancelling interstitial reload from timer");
        }
        AdUtils.AdResult interstId = (AdUtils.AdResult) AdUtils.getInterstitialResult();
        // The AdMob id is overwritten only by a valid result. Otherwise the id from an earlier
        // call is kept. The Facebook id falls back to an empty string.
        if(interstId.isValid()) {
            _adUnitIdAdMob = interstId.adUnitId;
        }
        _adUnitIdFacebook = TagManager.getStringWithFallback(TAG_MANAGER_ADD_MEDIATION_2_INTERSTITIAL_FACEBOOK_ID, "");
        Logger2.log(Log.DEBUG, TAG, "AdMobId = " + _adUnitIdAdMob);
        Logger2.log(Log.DEBUG, TAG, "FacebookId = " + _adUnitIdFacebook);
        // With neither id available, it tears everything down and records a NO_ADS request with
        // zero duration under provider NONE.
        if (TextUtils.isEmpty(_adUnitIdAdMob) && TextUtils.isEmpty(_adUnitIdFacebook)) {
            destroy();
            if(interstitialAdLogicListener != null) {
                interstitialAdLogicListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            track(provider, 0, "NO_ADS");
            return;
        }
        Type t = adTypeToCreate();
        if (t == Type.Facebook) {
            createFacebook(context);
        }
        else
        if (t == Type.AdMob) {
            createAdMob(context);
        }
        else {
            if(!AdUtils.isAdsEnabled()) {
                track(provider, 0,"NO_ADS");
            }
            else if(!NetworkUtils.isStrictNetworkAvailable()) {
                startOver(context);
            }
        }
    }
}
