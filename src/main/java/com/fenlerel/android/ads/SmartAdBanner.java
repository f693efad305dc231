/*
 * Fills one banner slot by trying two ad SDKs, AdMob and Facebook, in an order read from
 * TagManagerProxy. When neither fills, it shows the fallback view _imageMsAdView instead.
 * initIfNotInit() must run first: it fixes the order, loads the unit ids and creates both provider
 * views, and until then resume() and reload() do nothing. resume() checks that ads are enabled and
 * the network is up, then starts the first provider; the listener callbacks either make the loaded
 * view the only visible child or hand over to the next provider. After the last failure the
 * fallback view is shown and a 30 second timer calls resume again, while reload() rebuilds the
 * provider views and destroy() tears everything down.
 */
package com.fenlerel.android.ads;

import app.ads.AdUtils;
import app.ads.BannerController;
import com.fenlerel.monetization.AdRequestTracking;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import app.share.picker.ViewUtils;
import com.fenlerel.office.common.R;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.office.util.DialogUtils;
import app.overlay.api.OverlayConfig;
import com.fenlerel.tagmanager.TagManagerProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmartAdBanner extends FrameLayout implements BannerController
{
    private final String TAG = "SmartAdBanner";

    /**
     * Minimum gap in milliseconds between two requests to the same provider while it has no ad
     * loaded; see shouldReloadAdMob().
     */
    private static final int MIN_RELOAD_INTERVAL = 1500;
    /**
     * Delay in milliseconds before startOver() triggers another resume after the chain has ended
     * on the fallback view; 30000 ms is the 30 seconds in its log line.
     */
    private static final int START_OVER_INTERVAL = 30000;

    /**
     * Provider order values for _bannerType; initIfNotInit() assigns only the first two, and the
     * first word names the provider tried first.
     */
    private static final String BANNER_FACEBOOK_ADMOB = "Facebook AdMob";
    private static final String BANNER_ADMOB_FACEBOOK = "AdMob Facebook";
    private static final String BANNER_MS = "MS";
    private static final String BANNER_NONE = "None";

    /**
     * Tag manager key for the Facebook placement id; loadAdUnitIds() falls back to an empty id,
     * which makes resumeFacebook() skip Facebook.
     */
    private static final String TAG_MANAGER_ADD_MEDIATION_2_BANNER_FACEBOOK_ID = "adMediation2BannerFacebookId";

    /**
     * Shown when external ad is not shown
     */
    public View _imageMsAdView;

    /**
     * AdMob ad view
     */
    private com.google.android.gms.ads.AdView _adViewAdMob;

    /**
     * Whether the ad views have been created
     */
    private boolean _isInitialised;

    /**
     * Facebook ad view
     */
    private AdView _adViewFacebook;

    /**
     * Used to pass down context
     */
    private Context _context;

    /**
     * Reloads the banner after a delay
     */
    private Timer _timer;

    /**
     * Provider order, one of the BANNER_ constants; it is null until initIfNotInit(), which is why
     * every use sits behind _isInitialised.
     */
    private String _bannerType;

    /**
     * Unit ids set by loadAdUnitIds(); a null or empty id makes resumeAdMob() or resumeFacebook()
     * skip that provider.
     */
    private String _adUnitIdAdMob;
    private String _adUnitIdFacebook;

    /**
     * Set by the listeners once a provider has filled; while true, the matching shouldReload check
     * refuses new requests until reload() clears it.
     */
    public boolean _adLoadedAdMob;
    public boolean _adLoadedFacebook;
    /**
     * Time of the last request in milliseconds since the epoch, or -1 when none has been made
     * since construction or the last reload().
     */
    private long _lastRequestTimeAdMob;
    private long _lastRequestTimeFacebook;

    /**
     * Tag manager key choosing the provider tried first; only the value facebook, in any letter
     * case, puts Facebook first.
     */
    private static String TAG_MANAGER_AD_MEDIATION_2_BANNER = "preferredProviderBanner";

    private static String TAG_MANAGER_AD_MEDIATION_2_VAL_FACEBOOK = "facebook";
    private static String TAG_MANAGER_AD_MEDIATION_2_VAL_ADMOB = "admob";

    /**
     * All created Facebook ad views, destroyed together
     */
    private static List<AdView> _adViewListFacebook = new ArrayList<AdView>();

    /**
     * Initial creation of the smart ad banner
     */
    public SmartAdBanner(Context context)
    {
        // Starts hidden with only the fallback view attached; the provider views are added later
        // by initIfNotInit(), and the banner becomes visible only in resume().
        super(context);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        setBackgroundColor(Color.BLACK);

        _context = context;

        // -1 marks that neither provider has been requested yet, so the first shouldReload check
        // always passes.
        _adLoadedAdMob = false;
        _adLoadedFacebook = false;
        _lastRequestTimeAdMob = -1;
        _lastRequestTimeFacebook = -1;

        _imageMsAdView = createMsAdView(context, this);
        addView(_imageMsAdView);
    }

    /**
     * AdMob listener class
     */
    private final class AdMobListener extends com.google.android.gms.ads.AdListener
    {
        /**
         * Holds the banner weakly; a callback does nothing once the banner has been collected or
         * after destroy() has cleared _isInitialised.
         */
        private WeakReference<SmartAdBanner> bannerRef;

        public AdMobListener(final SmartAdBanner bannerAd)
        {
            super();
            bannerRef = new WeakReference<>(bannerAd);
        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();

            DebugLog.log(Log.DEBUG, TAG, "AdMob Banner loaded successfully!");

            // Makes AdMob the only visible child and records the fill, so later resumes do not
            // request AdMob again until reload().
            if (bannerRef.get() != null && _isInitialised && Debug.check(_adViewAdMob != null && _adViewFacebook != null))
            {
                _adViewFacebook.setVisibility(GONE);
                _imageMsAdView.setVisibility(GONE);
                _adViewAdMob.setVisibility(VISIBLE);
                _adLoadedAdMob = true;
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);

            DebugLog.log(Log.DEBUG, TAG, "AdMob Banner failed with error code " + Integer.valueOf(errorCode).toString());

            // In AdMob-first order Facebook is tried next; otherwise Facebook has already had its
            // turn, so the fallback view is shown and a retry is scheduled.
            if (bannerRef.get() != null && _isInitialised && Debug.check(_adViewAdMob != null && _adViewFacebook != null))
            {
                if (_bannerType.equals(BANNER_ADMOB_FACEBOOK))
                    resumeFacebook();
                else
                {
                    resumeMsAd();
                    startOver();
                }
            }
        }

    }

    /**
     * Facebook listener class
     */
    private final class FacebookAdListener implements AdListener
    {
        private WeakReference<SmartAdBanner> bannerRef;

        public FacebookAdListener(final SmartAdBanner bannerAd)
        {
            super();
            bannerRef = new WeakReference<SmartAdBanner>(bannerAd);
        }

        @Override
        public void onError(Ad ad, AdError error)
        {
            DebugLog.log(Log.DEBUG, TAG, "Facebook Banner failed with message " + error.getErrorMessage());

            // In Facebook-first order a Facebook error moves on to AdMob; in AdMob-first order
            // AdMob has already failed, so the chain ends with the fallback view and a 30 second
            // retry.
            if (bannerRef.get() != null && _isInitialised && Debug.check(_adViewAdMob != null && _adViewFacebook != null))
            {
                if (_bannerType.equals(BANNER_FACEBOOK_ADMOB)) resumeAdMob();
                else
                {
                    resumeMsAd();
                    startOver();
                }

            }
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
            DebugLog.log(Log.DEBUG, TAG, "Facebook Banner loaded successfully!");

            // Mirrors the AdMob success path: Facebook becomes the only visible child and its
            // loaded flag blocks further requests.
            if (bannerRef.get() != null && _isInitialised && Debug.check(_adViewAdMob != null && _adViewFacebook != null))
            {
                _adViewFacebook.setVisibility(VISIBLE);
                _imageMsAdView.setVisibility(GONE);
                _adViewAdMob.setVisibility(GONE);
                _adLoadedFacebook = true;
            }
        }

        @Override
        public void onAdClicked(Ad ad)
        {

        }

        @Override
        public void onLoggingImpression(Ad ad)
        {

        }
    }

    /***********************************************************************************************
     *
     * Private methods
     *
     **********************************************************************************************/

    /**
     * Creates AdMob ad view
     *
     * @return AdMob ad view
     */
    private com.google.android.gms.ads.AdView createAdMobView(Context context)
    {
        // SMART_BANNER lets AdMob size the ad to the screen width; the view is centred in the
        // full-width frame.
        AdSize size = AdSize.SMART_BANNER;
        com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(context);

        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        ad.setLayoutParams(layoutParam);
        ad.setAdSize(size);
        ad.setAdUnitId(_adUnitIdAdMob);
        // Each new view gets its own listener, so reload() can detach the old one without touching
        // the new view.
        ad.setAdListener(new SmartAdBanner.AdMobListener(this));

        return ad;
    }

    /**
     * Creates Facebook ad view depending on multipane status
     *
     * @return Facebook ad view
     */
    private AdView createAdViewFacebook(Context context)
    {
        com.facebook.ads.AdSize size;

        // Facebook ads are 50 dp and 90 dp high
        if (isMultipane(context)) size = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        else size = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        // The Facebook size is fixed when the view is made, so switching between the 50 dp and 90
        // dp heights needs reload() to build a new view.
        AdView fbAd = new AdView(context, _adUnitIdFacebook, size);
        fbAd.setLayerType(LAYER_TYPE_SOFTWARE, null);
        fbAd.setAdListener(new SmartAdBanner.FacebookAdListener(this));
        // The list is static, so it gathers the Facebook views of every SmartAdBanner instance and
        // of every reload(); destroy() destroys all of them at once.
        _adViewListFacebook.add(fbAd);

        return fbAd;
    }

    /**
     * Creates external ad / marketing banner
     *
     * @return View with banner
     */
    public View createMsAdView(Context context, ViewGroup rootView)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so layout parameters from the layout's root element are not
        // applied; addView() in the constructor gives it the frame's defaults.
        final View view = inflater.inflate(R.layout.ad_layout_failback_website, null);

        view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The activity is looked up from the banner's context at click time, and the
                // dialog is opened with a fixed source string.
                Activity activity = ViewUtils.getActivity(getContext());
                DialogUtils.showAdDialog(OverlayConfig.getFlavor(), activity, "ad_banner_fb");
            }
        });

        // Ad not shown, awaiting load
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Returns whether ad is loaded
     *
     * @return True or false
     */
    private boolean hasAdLoadedAdMob()
    {
        return _adLoadedAdMob;
    }

    /**
     * Returns whether ad is loaded
     *
     * @return True or false
     */
    private boolean hasAdLoadedFacebook()
    {
        return _adLoadedFacebook;
    }

    /**
     * Helper method for determining multipane visual status
     */
    private boolean isMultipane(Context context)
    {
        return DialogUtils.isMultipane();
    }

    /**
     * Resumes the AdMob view and requests a new ad only when shouldReloadAdMob() allows it; an
     * exception from loadAd is reported and changes nothing else, while asynchronous failures
     * arrive in AdMobListener.
     */
    protected void resumeAdMob()
    {
        if (!TextUtils.isEmpty(_adUnitIdAdMob))
        {
            _adViewAdMob.resume();

            if (shouldReloadAdMob())
            {
                DebugLog.log(Log.DEBUG, TAG, "Requesting AdMob Banner");

                // Stamped before loadAd, so a call that throws still counts against
                // MIN_RELOAD_INTERVAL.
                _lastRequestTimeAdMob = System.currentTimeMillis();

                try
                {
                    _adViewAdMob.loadAd(new AdRequest.Builder().build());
                } catch (Throwable t)
                {
                    Debug.report(t);
                }
            }
        } else
        {
            // No AdMob id means no provider is left to try. resumeFacebook() hands over to here
            // when its id is empty in Facebook-first order, so the chain always ends at the MS ad.
            resumeMsAd();
        }
    }

    /**
     * Starts a Facebook request, or, when there is no Facebook id, passes on down the chain
     * according to _bannerType.
     */
    protected void resumeFacebook()
    {
        if (!TextUtils.isEmpty(_adUnitIdFacebook))
        {
            // Pause AdMob ad
            _adViewAdMob.pause();

            if (shouldReloadFacebook())
            {
                DebugLog.log(Log.DEBUG, TAG, "Requesting Facebook Banner");

                // Stamped before loading, as in resumeAdMob(), so a throwing call also waits out
                // MIN_RELOAD_INTERVAL.
                _lastRequestTimeFacebook = System.currentTimeMillis();

                try
                {
                    _adViewFacebook.loadAd();
                } catch (Throwable t)
                {
                    Debug.report(t);
                }

            }
        } else if (_bannerType.equals(BANNER_ADMOB_FACEBOOK))
        {
            // AdMob was already tried first, so both providers are exhausted.
            resumeMsAd();
            startOver();
        } else
        {
            // Facebook-first order with no Facebook id: AdMob is tried instead.
            resumeAdMob();
        }
    }

    /**
     * Only the AdMob flag is cleared, so a later resumeAdMob() may request again once
     * MIN_RELOAD_INTERVAL has passed; the Facebook flag keeps its value.
     */
    private void resumeMsAd()
    {
        // Ensure that only the website ad is visible to the user
        _adLoadedAdMob = false;
        _adViewFacebook.setVisibility(GONE);
        _adViewAdMob.setVisibility(GONE);

        // Pause AdMob ad
        _adViewAdMob.pause();

        // Display website failback ad
        _imageMsAdView.setVisibility(VISIBLE);
    }

    /**
     * True for the first request; afterwards true only while no ad has loaded and more than 1500
     * ms have passed. Example: a request at 10000 checked at 11000 gives 1000 > 1500, false, while
     * at 12000 it gives 2000, true. Once an ad has loaded it stays false until reload() resets the
     * time to -1.
     */
    private boolean shouldReloadAdMob()
    {
        boolean _shouldReload = false;

        if (_lastRequestTimeAdMob == -1)
        {
            _shouldReload = true;
        } else if (!hasAdLoadedAdMob())
        {
            // No ad loaded yet
            _shouldReload = System.currentTimeMillis() - _lastRequestTimeAdMob > MIN_RELOAD_INTERVAL;
        }

        return _shouldReload;
    }

    /**
     * Same rule as shouldReloadAdMob(), applied to the Facebook time and flag.
     */
    private boolean shouldReloadFacebook()
    {
        boolean _shouldReload = false;

        if (_lastRequestTimeFacebook == -1)
        {
            _shouldReload = true;
        } else if (!hasAdLoadedFacebook())
        {
            // No ad loaded yet
            _shouldReload = System.currentTimeMillis() - _lastRequestTimeFacebook > MIN_RELOAD_INTERVAL;
        }

        return _shouldReload;

    }

    /**
     * Whether ad banner should be shown
     *
     * @return True or false
     */
    private boolean shouldShow(Context context)
    {
        // Shown only when ads are enabled and, for the two mediation orders, at least one unit id
        // is present; for example an empty AdMob id with a Facebook id still shows. BANNER_MS
        // shows without ids, and any other value leaves the banner hidden.
        boolean shouldShow = false;

        if (AdUtils.isAdsEnabled())
        {
            switch (_bannerType)
            {
                case BANNER_FACEBOOK_ADMOB:
                case BANNER_ADMOB_FACEBOOK:
                    if (!TextUtils.isEmpty(_adUnitIdAdMob) || !TextUtils.isEmpty(_adUnitIdFacebook))
                    {
                        shouldShow = true;
                    }
                    break;

                case BANNER_MS:
                {
                    shouldShow = true;
                    break;
                }
            }
        }

        return shouldShow;
    }

    /**
     * Set timer to reset banner ad after timer completion
     */
    private void startOver()
    {
        DebugLog.log(Log.DEBUG, TAG, "Setting timer to reload banner after 30 seconds");

        // Cancelling the previous timer keeps at most one retry pending, however many failures
        // arrive.
        if (_timer != null)
        {
            _timer.cancel();
        }

        _timer = new Timer();
        _timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer runs its task on its own background thread, so the resume is posted to
                // BaseApplication.mainHandler instead of touching views there.
                BaseApplication.mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Passing true keeps resume() from cancelling this timer, which has
                        // already fired.
                        resume(_context, true);
                    }
                });
            }
        }, START_OVER_INTERVAL);
    }

    /***********************************************************************************************
     *
     * Public methods
     *
     **********************************************************************************************/

    /**
     * Called whenever the ad banner should be destroyed
     */
    @Override
    public void destroy()
    {
        DebugLog.log(Log.DEBUG, TAG, "Destroying ad banner views");

        // Cleared first so that listener callbacks and resume() calls arriving after teardown do
        // nothing; a later initIfNotInit() builds new provider views.
        _isInitialised = false;

        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }

        // Covers every Facebook view in the static list, including those left behind by reload()
        // and those of other instances.
        for (AdView adViewFacebook : _adViewListFacebook)
        {
            if (adViewFacebook != null)
            {
                adViewFacebook.destroy();
            }
        }

        if (_adViewAdMob != null)
        {
            _adViewAdMob.destroy();
        }

        _adViewListFacebook.clear();
        // Both references become null; pause() checks for null, and reload() returns early because
        // _isInitialised is now false.
        _adViewAdMob = null;
        _adViewFacebook = null;
    }

    /**
     * Initialise banner if not initialised.
     */
    @Override
    public void initIfNotInit()
    {
        if (!_isInitialised)
        {
            _isInitialised = true;

            // Compared ignoring case: Facebook or FACEBOOK selects BANNER_FACEBOOK_ADMOB, while
            // any other value, including the default admob, gives AdMob-first order.
            if (TagManagerProxy.getStringOrDefault(TAG_MANAGER_AD_MEDIATION_2_BANNER, TAG_MANAGER_AD_MEDIATION_2_VAL_ADMOB).equalsIgnoreCase(TAG_MANAGER_AD_MEDIATION_2_VAL_FACEBOOK))
            {
                _bannerType = BANNER_FACEBOOK_ADMOB;
            } else
            {
                _bannerType = BANNER_ADMOB_FACEBOOK;
            }
            // Loading ad unit ids for all possible banner types
            loadAdUnitIds();

            // Initialise facebook and admob views
            _adViewAdMob = createAdMobView(getContext());
            // The ids are loaded before the views are created because both views take their unit
            // id at construction.
            _adViewFacebook = createAdViewFacebook(getContext());

            addView(_adViewAdMob);
            addView(_adViewFacebook);
        }
    }

    /**
     * Check whether smart banner is attached to parent
     *
     * @return True or false
     */
    @Override
    public boolean isBannerAttached()
    {
        return getParent() != null;
    }

    /**
     * Load ad unit ids
     */
    public void loadAdUnitIds()
    {
        // When the result is not valid, the AdMob id keeps its previous value, which is null
        // before the first valid result.
        AdUtils.AdResult adUnitIdObject = (AdUtils.AdResult) AdUtils.getBannerResult(true);

        if (adUnitIdObject.isValid())
        {
            _adUnitIdAdMob = adUnitIdObject.adUnitId;
        }

        _adUnitIdFacebook = TagManagerProxy.getStringOrDefault(TAG_MANAGER_ADD_MEDIATION_2_BANNER_FACEBOOK_ID, "");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A configuration change can switch multipane status while the Facebook size is fixed at
        // creation, so the provider views are rebuilt.
        if (_isInitialised) reload();
    }

    /**
     * Called whenever activity is paused
     */
    @Override
    public void pause()
    {
        // Only the AdMob view is paused; the null check covers the time after destroy() and before
        // initIfNotInit().
        if (_adViewAdMob != null) _adViewAdMob.pause();
    }

    @Override
    public void reload()
    {
        // Both views exist only after initIfNotInit() and before destroy(); a banner that was
        // never started (the browser reloads it on a licence change without mediation) has
        // nothing to reload.
        if (!_isInitialised)
            return;
        _adViewAdMob.pause();

        // Resetting all request times and load booleans, also removing listeners
        _lastRequestTimeAdMob = -1;
        _lastRequestTimeFacebook = -1;
        _adLoadedAdMob = false;
        _adLoadedFacebook = false;
        // Listeners are detached before the views are dropped, so late callbacks from the old
        // views cannot change visibility or the loaded flags.
        _adViewAdMob.setAdListener(null);
        _adViewFacebook.setAdListener(null);

        removeView(_adViewAdMob);
        _adViewAdMob.destroy();
        // The old Facebook view is removed from the layout but not destroyed here; it stays in the
        // static list until destroy().
        removeView(_adViewFacebook);

        // Creating new instances of the views
        loadAdUnitIds();
        _adViewAdMob = createAdMobView(getContext());
        addView(_adViewAdMob);
        _adViewFacebook = createAdViewFacebook(getContext());
        addView(_adViewFacebook);

        // Starts the chain again with timerCall false, which also cancels any pending retry.
        resume(getContext());
    }

    /**
     * Called whenever is resumed
     */
    public void resume(Context context)
    {
        resume(context, false);
    }

    @Override
    public void resume()
    {
        resume(getContext(), false);
    }

    public void resume(boolean timerCall)
    {
        resume(getContext(), timerCall);
    }

    /**
     * The container name this banner's ad requests are tracked under.
     */
    public AdRequestTracking.Container getAdRequestContainer()
    {
        return AdRequestTracking.Container.SMART_AD_BANNER;
    }

    /**
     * Only the cards banner (SmartAdBannerFCCards) shows cards; this banner has none to switch.
     */
    @Override
    public void setBannerCardsEnabled(boolean bannerCardsEnabled)
    {
    }

    /**
     * Called whenever is resumed
     */
    public void resume(Context context, boolean timerCall)
    {
        if (_isInitialised)
        {

            DebugLog.log(Log.DEBUG, TAG, "Banner load resumed from timer " + new Boolean(timerCall).toString());

            // When it isn't run by timer cancel the loading
            if (!timerCall && _timer != null)
            {
                // A resume from the lifecycle or from reload() drops any pending 30 second retry,
                // because it starts the chain itself.
                _timer.cancel();
                _timer = null;

                DebugLog.log(Log.DEBUG, TAG, "Cancelling banner reload from timer");
            }

            if (shouldShow(context))
            {
                setVisibility(VISIBLE);

                // Offline, no provider is requested; the fallback view shows and the timer tries
                // the whole chain again after 30 seconds.
                if (DialogUtils.isNetworkAvailable())
                {
                    // Starts the chain at the provider named first in _bannerType; the listeners
                    // carry it on from there.
                    if (_bannerType.equals(BANNER_FACEBOOK_ADMOB)) resumeFacebook();
                    else if (_bannerType.equals(BANNER_ADMOB_FACEBOOK)) resumeAdMob();
                    else resumeMsAd();
                } else
                {
                    // Not connected so show website ad
                    resumeMsAd();

                    startOver();
                }
            } else
            {
                // In case ad banner should be hidden
                setVisibility(GONE);
                // Hiding the banner also pauses AdMob; no timer is armed, so it stays hidden until
                // the next resume().
                pause();
            }
        }
    }
}
