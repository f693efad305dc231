/*
 * Banner ad container that chooses between a live ad, a fallback image, and hiding itself
 * entirely. Once TagManager is ready, setup creates the ad logic and, with mediation off and a
 * valid spec, shows the first ad after a delay. Activities drive it through the static pause,
 * resume and destroy helpers, which find it by R.id.ad_layout. showAd inserts the ad beneath the
 * fallback image and a pulsing placeholder. A BannerAdListener then hides both on load, or removes
 * the ad and shows the fallback on failure. License broadcasts rerun refreshAdState; for one
 * provider type, connectivity broadcasts retry showAd.
 */
package app.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;

import app.billing.purchase.LicenseChangeReceiver;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;
import app.share.picker.ViewUtils;
import app.tags.TagManager;
import app.logging.Logger2;
import app.util.DensityUtils;
import net.ixrino.NetworkUtils;

public class SmartAdBannerLayout extends FrameLayout implements View.OnClickListener, LicenseChangeReceiver.LicenseChangeListener {
    public static final int NO_STATE = 0;
    /**
     * Null whenever no ad is live; showAd creates a new ad view only while this is null, and the
     * removal paths destroy the view and reset it.
     */
    public View adView = null;
    /**
     * Fallback image bound lazily by setupMsImage; this layout is its click listener, and a click
     * opens a fallback ad.
     */
    public View msImageView;
    /**
     * Pulsing placeholder created at most once, in setupMsImage; hidden once an ad loads or fails.
     */
    public View placeholderView;
    /**
     * Created and registered in resumeAds and unregistered and nulled in pauseAds, only for banner
     * provider type 3.
     */
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Replaced with a freshly registered receiver on each resumeAds call and unregistered and
     * nulled in pauseAds.
     */
    public LicenseChangeReceiver broadcastReceiver;
    public AdLogic adLogic = null;
    public BannerAdListener adListener = null;
    /**
     * Orientation the current ad was loaded for; handleOrientationChange reloads the ad when a new
     * configuration reports a different orientation.
     */
    public int orientation;
    /**
     * True between pauseAds and resumeAds while an ad view exists, which blocks orientation
     * reloads during that time.
     */
    public boolean paused = false;
    /**
     * Posted to the fallback image view on load failure, so it runs on the UI thread: it removes
     * the ad, shows the fallback image and hides the placeholder.
     */
    public Runnable adFailedRunnable = new Runnable() {
        @Override
        public void run() {
            SmartAdBannerLayout.this.removeAdViews();
            ViewUtils.show(SmartAdBannerLayout.this.msImageView);
            ViewUtils.hideGone(SmartAdBannerLayout.this.placeholderView);
        }
    };
    /**
     * Gate for refreshAdState, where null or true allows showing. Within this class only
     * onLicenseChanged writes it, and always to null.
     */
    public Boolean licenseState;
    /**
     * Posted after a load succeeds, to hide the fallback image and the placeholder so the ad
     * beneath them is visible.
     */
    public Runnable hidePlaceholdersRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.hideGone(SmartAdBannerLayout.this.msImageView);
            ViewUtils.hideGone(SmartAdBannerLayout.this.placeholderView);
        }
    };

    /**
     * Placement name sent when a fallback ad is opened; subclasses can override it.
     */
    public String getBannerPlace() {
        return "ad_banner";
    }

    public SmartAdBannerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Destroys the live ad through the ad logic but leaves the view attached and adView set. Does
     * nothing if the activity has no ad_layout or no ad.
     */
    public static void destroyAds(Activity activity) {
        SmartAdBannerLayout smartAdBannerLayout = (SmartAdBannerLayout) activity.findViewById(R.id.ad_layout);
        if (smartAdBannerLayout != null) {
            View view = smartAdBannerLayout.adView;
            if (view != null && smartAdBannerLayout.adLogic != null) {
                smartAdBannerLayout.adLogic.destroyAdView(view);
            }
        }
    }

    public static void pauseAds(Activity activity) {
        SmartAdBannerLayout smartAdBannerLayout = (SmartAdBannerLayout) activity.findViewById(R.id.ad_layout);
        if (smartAdBannerLayout != null) {
            // The license receiver is unregistered first, so license changes stop triggering
            // refreshes while the activity is paused.
            if (smartAdBannerLayout.broadcastReceiver != null) {
                BroadcastHelper.broadcastManager.unregisterReceiver(smartAdBannerLayout.broadcastReceiver);
                smartAdBannerLayout.broadcastReceiver = null;
            }
            if (OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER) == 3 && smartAdBannerLayout.connectivityReceiver != null) {
                BaseApplication.unregisterReceiverSafely(smartAdBannerLayout.connectivityReceiver);
                smartAdBannerLayout.connectivityReceiver = null;
            }
            View view = smartAdBannerLayout.adView;
            if (view != null && smartAdBannerLayout.adLogic != null) {
                // paused is set only when there is an ad view to pause.
                smartAdBannerLayout.paused = true;
                smartAdBannerLayout.adLogic.pauseAdView(view);
            }
        }
    }

    /**
     * Counterpart to pauseAds. It first clears the ads if they were disabled in the meantime, then
     * registers fresh receivers. If the spec is invalid, it runs the license path. It resumes the
     * ad and reloads it if the orientation changed, and finally refreshAdState shows or hides the
     * banner.
     */
    public static void resumeAds(Activity activity) {
        AdLogic.AdSpec adProviderResult;
        SmartAdBannerLayout smartAdBannerLayout = (SmartAdBannerLayout) activity.findViewById(R.id.ad_layout);
        if (smartAdBannerLayout != null) {
            smartAdBannerLayout.cleanupAdViews();
            smartAdBannerLayout.paused = false;
            smartAdBannerLayout.broadcastReceiver = new LicenseChangeReceiver(smartAdBannerLayout);
            smartAdBannerLayout.broadcastReceiver.register();
            if (OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER) == 3) {
                // An inner-class instance, so the receiver acts on this specific layout.
                smartAdBannerLayout.connectivityReceiver = smartAdBannerLayout.new ConnectivityReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                BaseApplication.registerReceiverSafely(smartAdBannerLayout.connectivityReceiver, intentFilter);
            }
            adProviderResult = smartAdBannerLayout.getAdProviderResult();
            // A null or invalid spec goes through onLicenseChanged, which clears licenseState and
            // lets refreshAdState hide the layout and remove its ad.
            if (adProviderResult == null || !((AdUtils.AdResult) adProviderResult).isValid()) {
                smartAdBannerLayout.onLicenseChanged(false, -1);
            }
            View view = smartAdBannerLayout.adView;
            if (view != null && smartAdBannerLayout.adLogic != null) {
                smartAdBannerLayout.paused = false;
                smartAdBannerLayout.adLogic.resumeAdView(view);
                // Runs after paused is cleared, so an orientation change that happened during the
                // pause now triggers a reload.
                smartAdBannerLayout.handleOrientationChange(smartAdBannerLayout.getResources().getConfiguration());
            }
            smartAdBannerLayout.refreshAdState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus rechecks whether ads are still enabled and clears them if not.
        if (hasWindowFocus) {
            cleanupAdViews();
        }
    }

    /**
     * Synchronized because it runs both from posted runnables and from receivers. The spec must be
     * an AdUtils.AdResult, or the cast throws. It creates an ad only when the ad logic exists, the
     * spec is valid, no ad is live and the network is strictly available.
     */
    public synchronized void showAd(AdLogic.AdSpec adSpec) {
        if (this.adLogic != null) {
            AdUtils.AdResult adResult = (AdUtils.AdResult) adSpec;
            if (adResult.isValid()) {
                boolean noAdView = true;
                if (this.adView != null) {
                    noAdView = false;
                }
                if (noAdView) {
                    // A new listener for each attempt; onMeasure also reports failures through the
                    // most recent one.
                    this.adListener = new BannerAdListener();
                    if (NetworkUtils.isStrictNetworkAvailable()) {
                        View newAdView = this.adLogic.createAdView(getContext(), adResult, this.adListener);
                        this.adView = newAdView;
                        if (newAdView != null) {
                            Logger2.log(3, AdUtils.TAG, "Show banner");
                            // Index 0 puts the ad beneath the fallback image and the placeholder,
                            // which later hide to reveal it.
                            addView(this.adView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                        } else {
                            Logger2.log(3, AdUtils.TAG, "Cannot show banner");
                        }
                    } else {
                        // The no-network case goes through the same failure path, so the fallback
                        // image appears in place of the ad.
                        this.adListener.onAdFailedToLoad(2);
                        Logger2.log(3, AdUtils.TAG, "No internet connection");
                    }
                }
            } else {
                Logger2.log(3, AdUtils.TAG, "Skip banner");
            }
        } else {
            Logger2.log(3, AdUtils.TAG, "Cannot create adLogic");
        }
    }

    /**
     * Reloads only a live, unpaused ad. orientation is updated after reloadAd, so a repeated call
     * with the same configuration does nothing.
     */
    public void handleOrientationChange(Configuration configuration) {
        if (this.adView != null && configuration.orientation != this.orientation && !this.paused) {
            reloadAd();
            this.orientation = configuration.orientation;
        }
    }

    /**
     * Acts only when ads have been disabled. With a live ad, it hides this layout, removes every
     * child and destroys the ad. With no ad, it does this only if the fallback image is visible,
     * and hides that image as well.
     */
    public final void cleanupAdViews() {
        if (this.adView != null) {
            if (!AdUtils.isAdsEnabled()) {
                ViewUtils.hideGone(this);
                removeAllViews();
                View view = this.adView;
                if (view != null) {
                    AdLogic adLogic2 = this.adLogic;
                    if (adLogic2 != null) {
                        adLogic2.destroyAdView(view);
                        this.adView = null;
                    }
                }
            }
        } else {
            View imageView = this.msImageView;
            if (imageView != null && imageView.getVisibility() == View.VISIBLE && !AdUtils.isAdsEnabled()) {
                ViewUtils.hideGone(this);
                removeAllViews();
                ViewUtils.hideGone(this.msImageView);
            }
        }
    }

    public View createPlaceholderView() {
        // A single animation pulses the button, title and subtitle between full and half opacity,
        // 500ms each way, reversing indefinitely.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setInterpolator(new FastOutSlowInInterpolator());
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        // Inflated with attachToRoot set to false, so the caller must add the view; setupMsImage
        // does this.
        View placeholder = LayoutInflater.from(getContext()).inflate(R.layout.ad_banner_placeholder, (ViewGroup) this, false);
        placeholder.findViewById(com.facebook.R.id.button).setAnimation(alphaAnimation);
        placeholder.findViewById(admost.sdk.R.id.title).setAnimation(alphaAnimation);
        placeholder.findViewById(R.id.subtitle).setAnimation(alphaAnimation);
        alphaAnimation.start();
        return placeholder;
    }

    /**
     * R.id.ad_ms_image must be among the inflated children, or the setClickable call fails. The
     * placeholder check stops repeat calls from adding a second placeholder.
     */
    public synchronized void setupMsImage() {
        this.msImageView = findViewById(R.id.ad_ms_image);
        this.msImageView.setClickable(true);
        this.msImageView.setOnClickListener(this);
        if (this.placeholderView == null) {
            this.placeholderView = createPlaceholderView();
            addView(this.placeholderView);
        }
    }

    /**
     * The spec source for every show, refresh and listener decision; subclasses can override it to
     * use another placement.
     */
    public AdLogic.AdSpec getAdProviderResult() {
        return AdUtils.getBannerResult(false);
    }

    /**
     * With a valid spec and no ad, it shows this layout and starts an ad unless licenseState is
     * false. With an invalid spec, it hides the layout and removes any ad, unless licenseState is
     * true and the layout is not visible. A null spec throws here and is silently caught.
     */
    public void refreshAdState() {
        try {
            AdUtils.AdResult adResult = (AdUtils.AdResult) getAdProviderResult();
            if (adResult.isValid()) {
                if (this.adView == null) {
                    if (this.licenseState == null || this.licenseState.booleanValue()) {
                        ViewUtils.show(this);
                        if (this.msImageView == null) {
                            setupMsImage();
                        }
                        showAd(adResult);
                    }
                }
                if (this.licenseState != null && this.licenseState.booleanValue()) {
                    ViewUtils.show(this);
                }
            } else if (this.licenseState == null || !this.licenseState.booleanValue() || getVisibility() == 0) {
                ViewUtils.hideGone(this);
                if (this.adView != null) {
                    removeAdViews();
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Does nothing unless both an ad view and the ad logic exist.
     */
    public final void removeAdViews() {
        if (this.adView != null && this.adLogic != null) {
            // Walks the children from the end so removals do not shift the indices still to visit.
            // The fallback image is hidden, the banner_placeholder is shown, and every other
            // child, including the ad, is removed.
            for (int childCount = getChildCount() - 1; childCount >= 0; childCount--) {
                View childAt = getChildAt(childCount);
                if (childAt.getId() == R.id.ad_ms_image) {
                    ViewUtils.hideGone(childAt);
                } else if (childAt.getId() == R.id.banner_placeholder) {
                    ViewUtils.show(childAt);
                } else {
                    removeView(childAt);
                }
            }
            this.adLogic.destroyAdView(this.adView);
            this.adView = null;
        }
    }

    /**
     * Removing the ad first lets showAd's null-adView check pass, so a new ad view is created.
     */
    public void reloadAd() {
        removeAdViews();
        showAd(getAdProviderResult());
    }

    /**
     * Ignores both arguments; it only clears licenseState and rechecks the banner state.
     */
    @Override
    public void onLicenseChanged(boolean z, int i) {
        this.licenseState = null;
        refreshAdState();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String str = AdUtils.TAG;
        // A fixed background color and a 2dp top padding are applied on every attach.
        setBackgroundColor(-3815995);
        setPadding(0, DensityUtils.dpToPx(2.0f), 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the fallback image uses this listener. A FailbackBannerLayout supplies its own
        // fallback type; any other view uses the default type string.
        if (view == this.msImageView) {
            String failbackType = this.msImageView instanceof FailbackBannerLayout ? ((FailbackBannerLayout) this.msImageView).getFailbackType() : "FenlerelApps";
            AdUtils.openFallbackAd(ViewUtils.getActivity(getContext()), getBannerPlace(), failbackType);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If measuring a child throws, the layout measures 0x0 and the current listener gets a
        // failure, which can bring in the fallback image.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception unused) {
            setMeasuredDimension(0, 0);
            Logger2.log(3, AdUtils.TAG, "Banner measurement failed");
            BannerAdListener bannerAdListener = this.adListener;
            if (bannerAdListener != null) {
                bannerAdListener.onAdFailedToLoad(0);
            }
        }
    }

    /**
     * Besides the orientation reload, it rereads the placeholder's height, padding and button
     * width from resources, which can differ per configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        handleOrientationChange(configuration);
        View view = this.placeholderView;
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.placeholder_ad_space_top_bottom);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.native_ad_height);
            this.placeholderView.setLayoutParams(layoutParams);
            this.placeholderView.setPadding(this.placeholderView.getPaddingLeft(), dimensionPixelSize, this.placeholderView.getPaddingRight(), dimensionPixelSize);
            this.placeholderView.postInvalidate();
            View button = this.placeholderView.findViewById(com.facebook.R.id.button);
            ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
            buttonParams.width = getResources().getDimensionPixelSize(R.dimen.placeholder_ad_button_width);
            button.setLayoutParams(buttonParams);
            button.postInvalidate();
            // Both dimensions must exceed the limits: 360x640dp shows the margin and subtitle,
            // while 320x568dp hides them because the width is not above 320.
            if (configuration.screenWidthDp > 320 && configuration.screenHeightDp > 480) {
                ViewUtils.show(this.placeholderView.findViewById(R.id.margin));
                ViewUtils.show(this.placeholderView.findViewById(R.id.subtitle));
                return;
            }
            ViewUtils.hideGone(this.placeholderView.findViewById(R.id.margin));
            ViewUtils.hideGone(this.placeholderView.findViewById(R.id.subtitle));
        }
    }

    /**
     * Records the starting orientation, then defers setup until TagManager is ready. The ad logic
     * is created once. With mediation off, a valid spec schedules ShowAdRunnable 1000ms later and
     * an invalid or null spec hides the layout. With mediation on, the inflate-time path does
     * nothing further.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.orientation = getResources().getConfiguration().orientation;
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (SmartAdBannerLayout.this.adLogic == null) {
                    SmartAdBannerLayout smartAdBannerLayout = SmartAdBannerLayout.this;
                    smartAdBannerLayout.adLogic = AdUtils.createAdLogicForType(AdvertisingApi.AdType.BANNER, true);
                }
                if (!AdUtils.isMediationEnabled()) {
                    AdUtils.AdResult adResult = (AdUtils.AdResult) SmartAdBannerLayout.this.getAdProviderResult();
                    if (adResult != null && adResult.isValid()) {
                        SmartAdBannerLayout layout = SmartAdBannerLayout.this;
                        Handler handler = layout.getHandler();
                        // getHandler is null while the view is detached, and in that case the ad
                        // is shown right away instead of after the delay.
                        if (handler != null) {
                            try {
                                handler.postDelayed(new ShowAdRunnable(adResult), 1000);
                            } catch (Throwable unused) {
                                try {
                                    layout.setupMsImage();
                                    layout.showAd(adResult);
                                } catch (Throwable ignored) {
                                }
                            }
                        } else {
                            try {
                                layout.setupMsImage();
                                layout.showAd(adResult);
                            } catch (Throwable ignored) {
                            }
                        }
                    } else {
                        ViewUtils.hideGone(SmartAdBannerLayout.this);
                    }
                }
            }
        }, getContext());
    }

    /**
     * On each connectivity broadcast, it retries only when the ad logic exists and no ad is live,
     * the network is strictly available and the spec is valid. It updates orientation first, so
     * the new ad does not cause a reload on the next configuration change. Errors are printed.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AdUtils.AdResult adResult;
            try {
                if (SmartAdBannerLayout.this.adLogic != null && SmartAdBannerLayout.this.adView == null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    if (NetworkUtils.isStrictNetworkAvailable() && (adResult = (AdUtils.AdResult) SmartAdBannerLayout.this.getAdProviderResult()).isValid()) {
                        SmartAdBannerLayout smartAdBannerLayout = SmartAdBannerLayout.this;
                        smartAdBannerLayout.orientation = smartAdBannerLayout.getResources().getConfiguration().orientation;
                        SmartAdBannerLayout.this.showAd(adResult);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Receives load results for the ad created in showAd and updates the fallback image and
     * placeholders on the UI thread.
     */
    public class BannerAdListener implements AdLoadListener {
        @Override
        public void onAdFailedToLoad(int i) {
            AdLogic.AdSpec providerResult = SmartAdBannerLayout.this.getAdProviderResult();
            // Failures for provider type 6 are only skipped; any other provider, or a null spec,
            // gets the fallback image and a log line.
            if (providerResult == null || ((AdUtils.AdResult) providerResult).adProvider != 6) {
                if (SmartAdBannerLayout.this.msImageView != null) {
                    SmartAdBannerLayout.this.msImageView.post(SmartAdBannerLayout.this.adFailedRunnable);
                }
                Logger2.log(3, AdUtils.TAG, "Banner FailedToLoad " + AdUtils.errorCodeName(i) + " " + i);
            }
        }

        @Override
        public void onAdLoaded() {
            AdLogic.AdSpec adProviderResult = SmartAdBannerLayout.this.getAdProviderResult();
            // If the spec became invalid while the ad was loading, the license path hides the
            // layout and removes the ad; the placeholders are still hidden afterwards.
            if (adProviderResult == null || !((AdUtils.AdResult) adProviderResult).isValid()) {
                SmartAdBannerLayout.this.onLicenseChanged(false, -1);
                Logger2.log(3, AdUtils.TAG, "onAdLoaded res.isValid = false !!!");
            }
            if (SmartAdBannerLayout.this.msImageView != null) {
                SmartAdBannerLayout.this.msImageView.post(SmartAdBannerLayout.this.hidePlaceholdersRunnable);
            }
            Logger2.log(3, AdUtils.TAG, "Banner loaded");
        }
    }

    /**
     * Delayed first display scheduled by onFinishInflate: it binds the fallback image before
     * calling showAd and discards any error.
     */
    public class ShowAdRunnable implements Runnable {
        public AdLogic.AdSpec adResult = null;

        public ShowAdRunnable(AdLogic.AdSpec adSpec) {
            this.adResult = adSpec;
        }

        @Override
        public void run() {
            try {
                SmartAdBannerLayout.this.setupMsImage();
                SmartAdBannerLayout.this.showAd(this.adResult);
            } catch (Throwable unused) {
            }
        }
    }
}
