/*
 * Hosts a banner ad view built through AdLogic, together with a fallback image child
 * (R.id.ad_ms_image) that is hidden when an ad loads and shown when loading fails. Static
 * lifecycle hooks find the container in an activity by R.id.ad_layout. They forward resume, pause
 * and destroy to the ad logic, and they register the license receiver on resume and unregister it
 * on pause. refreshAd combines the ad config result with the tri-state licensed flag to decide
 * whether to load and show the ad or to hide it and remove it. AdLoadListener callbacks post the
 * show or hide runnables to the image view. After inflation, a first delayed show is scheduled
 * once the tag manager has initialised, unless mediation is enabled.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import com.fenlerel.office.resources.R;
import app.billing.purchase.LicenseChangeReceiver;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.tagmanager.TagManagerProxy;
import com.fenlerel.util.net.NetworkUtils;

public class AdContainer extends FrameLayout implements View.OnClickListener, LicenseChangeReceiver.LicenseChangeListener {
    protected final AdLogic adLogic;
    protected AdLoadListener adListener;
    protected View adView;
    private View adImageView;
    protected Runnable hideAdRunnable;
    protected Runnable showAdRunnable;
    /**
     * Orientation last acted on; handleConfigurationChange reloads the ad when the current
     * configuration differs from it.
     */
    int orientation;
    /**
     * Tri-state license flag: null means unknown and true means checked; this class only ever
     * assigns null or true, and refreshAd treats null like true when loading but like false when
     * hiding.
     */
    private Boolean licensed;
    private LicenseChangeReceiver licenseListener;
    /**
     * Set by onPause and cleared by onResume; while set, orientation changes do not reload the ad.
     */
    private boolean paused;

    public AdContainer(Context context) {
        super(context);
        this.adLogic = AdHelper.getAdLogic(true);
        this.paused = false;
        this.adListener = null;
        // Posted on load failure: drops any ad view and reveals the fallback image; it
        // dereferences adImageView, so it is only posted after checking that field.
        this.showAdRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AdContainer.this.removeAdView();
                AdContainer.this.adImageView.setVisibility(0);
            }
        };
        // Posted on load success to hide the fallback image so the ad child underneath shows.
        this.hideAdRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AdContainer.this.adImageView.setVisibility(8);
            }
        };
    }

    public AdContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.adLogic = AdHelper.getAdLogic(true);
        this.paused = false;
        this.adListener = null;
        this.showAdRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AdContainer.this.removeAdView();
                AdContainer.this.adImageView.setVisibility(0);
            }
        };
        this.hideAdRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AdContainer.this.adImageView.setVisibility(8);
            }
        };
    }

    public AdContainer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.adLogic = AdHelper.getAdLogic(true);
        this.paused = false;
        this.adListener = null;
        this.showAdRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AdContainer.this.removeAdView();
                AdContainer.this.adImageView.setVisibility(0);
            }
        };
        this.hideAdRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AdContainer.this.adImageView.setVisibility(8);
            }
        };
    }

    public static void onResume(Activity activity) {
        AdContainer adContainer;
        // The view found under R.id.ad_layout is cast to AdContainer, so that id must belong to
        // this class or a subclass.
        if (activity != null && (adContainer = (AdContainer) activity.findViewById(R.id.ad_layout)) != null) {
            adContainer.hideIfNotAllowed();
            // A fresh receiver is created on each resume; onPause unregisters and clears it, so
            // resume and pause must alternate.
            adContainer.licenseListener = new LicenseChangeReceiver(adContainer);
            adContainer.licenseListener.register();
            FeatureFlags.isDebugEnabled();
            if (adContainer.adView != null && adContainer.adLogic != null) {
                // paused is cleared before handleConfigurationChange, because a rotation that
                // happened while paused would otherwise be skipped again.
                adContainer.paused = false;
                adContainer.adLogic.resumeAdView(adContainer.adView);
                adContainer.handleConfigurationChange(adContainer.getResources().getConfiguration());
            }
            // Runs even when no ad view exists, so a resume can trigger the first load.
            adContainer.refreshAd();
        }
    }

    private void handleConfigurationChange(Configuration configuration) {
        // Example: orientation stored as 1 (portrait) and a configuration arriving with 2
        // (landscape) on a live, unpaused ad causes a reload and stores 2; while paused the stored
        // value stays stale so onResume catches the change.
        if (this.adView != null && configuration.orientation != this.orientation && !this.paused) {
            reloadAd();
            this.orientation = configuration.orientation;
        }
    }

    public static void onStart(Activity activity) {
        AdContainer adContainer;
        if (activity != null && (adContainer = (AdContainer) activity.findViewById(R.id.ad_layout)) != null) {
            // Unconditionally tears down the current ad and loads a new one from the current
            // config.
            adContainer.reloadAd();
        }
    }

    public static void onPause(Activity activity) {
        AdContainer adContainer;
        if (activity != null && (adContainer = (AdContainer) activity.findViewById(R.id.ad_layout)) != null) {
            if (adContainer.licenseListener != null) {
                // Unregistering and nulling the receiver keeps license callbacks from reaching a
                // paused container.
                BaseApplication.unregisterReceiverSafely(adContainer.licenseListener);
                adContainer.licenseListener = null;
            }
            FeatureFlags.isDebugEnabled();
            if (adContainer.adView != null && adContainer.adLogic != null) {
                adContainer.paused = true;
                adContainer.adLogic.pauseAdView(adContainer.adView);
            }
        }
    }

    private void initAdImage() {
        this.adImageView = findViewById(R.id.ad_ms_image);
        this.adImageView.setClickable(true);
        this.adImageView.setOnClickListener(this);
    }

    public static void onDestroy(Activity activity) {
        AdContainer adContainer;
        // The ad is destroyed but adView is not cleared, so a later removeAdView on the same
        // container would destroy it again.
        if (activity != null && (adContainer = (AdContainer) activity.findViewById(R.id.ad_layout)) != null && adContainer.adView != null && adContainer.adLogic != null) {
            adContainer.adLogic.destroyAdView(adContainer.adView);
        }
    }

    private void removeAdView() {
        if (this.adView != null && this.adLogic != null) {
            // Walks the children from the last index down to 0 so that removing a child does not
            // shift the indices still to be visited; the fallback image is kept but hidden, and
            // every other child is removed.
            int childCount = getChildCount();
            while (true) {
                int i = childCount - 1;
                if (i < 0) {
                    break;
                }
                View childAt = getChildAt(i);
                if (childAt.getId() != R.id.ad_ms_image) {
                    removeView(childAt);
                } else {
                    childAt.setVisibility(8);
                }
                childCount = i;
            }
            // The ad is destroyed only after it has been detached from the layout, and adView is
            // then cleared so that loadAdView will create a new one.
            this.adLogic.destroyAdView(this.adView);
            this.adView = null;
        }
    }

    /**
     * With a live ad, hides the container and destroys the ad when ads are disabled; with no ad,
     * the same check applies only while the fallback image is visible.
     */
    private void hideIfNotAllowed() {
        if (this.adView != null) {
            if (!AdHelper.isAdsEnabled()) {
                setVisibility(8);
                removeAllViews();
                if (this.adView != null && this.adLogic != null) {
                    this.adLogic.destroyAdView(this.adView);
                    this.adView = null;
                }
            }
        } else if (this.adImageView != null && this.adImageView.getVisibility() == 0 && !AdHelper.isAdsEnabled()) {
            // Removing all views also detaches the fallback image, although adImageView still
            // refers to it.
            setVisibility(8);
            removeAllViews();
            this.adImageView.setVisibility(8);
        }
    }

    /**
     * Example: successful result, no ad view and licensed null: the container is shown, the image
     * is wired up and an ad is loaded. Unsuccessful result with licensed true: nothing changes, so
     * a licensed ad stays. Any exception is swallowed.
     */
    public final void refreshAd() {
        try {
            AdLogic.AdResult adProviderResult = getAdProviderResult();
            if (adProviderResult.isSuccessful()) {
                if (this.adView == null && (this.licensed == null || this.licensed.booleanValue())) {
                    ViewUtils.showView(this);
                    if (this.adImageView == null) {
                        initAdImage();
                    }
                    loadAdView(adProviderResult);
                }
                // Once the license is checked, the container is forced visible even when an ad
                // already exists.
                if (this.licensed != null && this.licensed.booleanValue()) {
                    ViewUtils.showView(this);
                }
            } else if (this.licensed == null || !this.licensed.booleanValue()) {
                // Reached only for a failed config when the license is unknown or not confirmed.
                ViewUtils.hideView(this);
                if (this.adView != null) {
                    removeAdView();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up and wires the image on every call before loading; anything thrown is swallowed.
     */
    protected final void showAd(AdLogic.AdResult adResult) {
        try {
            initAdImage();
            loadAdView(adResult);
        } catch (Throwable th) {
        }
    }

    public final void onLicenseChecked() {
        this.licensed = true;
        ViewUtils.showView(this);
        refreshAd();
    }

    /**
     * getHandler is null while the view is detached, so the ad is shown at once; otherwise it is
     * shown after a 1000 ms delay, falling back to an immediate show if posting throws.
     */
    protected final void showAdWhenReady(AdLogic.AdResult adResult) {
        Handler handler = getHandler();
        if (handler == null) {
            showAd(adResult);
            return;
        }
        try {
            handler.postDelayed(new DelayedAdShow(adResult), 1000L);
        } catch (Throwable th) {
            showAd(adResult);
        }
    }

    protected final void reloadAd() {
        removeAdView();
        loadAdView(getAdProviderResult());
    }

    /**
     * Synchronized, and it creates a view only while adView is null, so repeated calls do not
     * stack ads. Without a network connection the listener's failure path is taken instead.
     */
    protected synchronized void loadAdView(AdLogic.AdResult adResult) {
        if (this.adLogic != null) {
            if (adResult.isSuccessful()) {
                if (this.adView == null) {
                    this.adListener = new AdLoadListener();
                    if (NetworkUtils.isNetworkAvailable()) {
                        this.adView = this.adLogic.createAdView(getContext(), adResult, this.adListener);
                        if (this.adView != null) {
                            if (AdHelper.isLoggingEnabled) {
                                String unused = AdHelper.adLogTag;
                            }
                            // The ad fills the width at wrap-content height and is centred; at
                            // index 0 it is drawn beneath the later fallback image child.
                            addView(this.adView, 0, new FrameLayout.LayoutParams(-1, -2, 17));
                        } else if (AdHelper.isLoggingEnabled) {
                            String unused2 = AdHelper.adLogTag;
                        }
                    } else {
                        // The failure callback posts showAdRunnable, which reveals the fallback
                        // image; adView is still null at this point, so nothing is removed.
                        this.adListener.onAdEvent(2);
                        if (AdHelper.isLoggingEnabled) {
                            String unused3 = AdHelper.adLogTag;
                        }
                    }
                }
            } else if (AdHelper.isLoggingEnabled) {
                String unused4 = AdHelper.adLogTag;
            }
        } else if (AdHelper.isLoggingEnabled) {
            String unused5 = AdHelper.adLogTag;
        }
    }

    /**
     * Override hook for the config source; refreshAd, reloadAd and the listener all read the
     * config through it.
     */
    protected AdLogic.AdResult getAdProviderResult() {
        return AdHelper.getAdConfig();
    }

    /**
     * Placement name passed to the dialog opened by a click on the fallback image.
     */
    protected String getBannerPlace() {
        return "ad_banner";
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.adImageView) {
            AdHelper.showAdDialog(ViewUtils.getActivity(getContext()), getBannerPlace());
        }
    }

    @Override // android.view.View
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        handleConfigurationChange(configuration);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Baseline orientation for later handleConfigurationChange comparisons.
        this.orientation = getResources().getConfiguration().orientation;
        // The initial show waits for tag manager initialisation; a failed config hides the
        // container instead.
        TagManagerProxy.runAfterInit(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (!AdHelper.isAdMediationEnabled()) {
                    AdLogic.AdResult adProviderResult = AdContainer.this.getAdProviderResult();
                    if (adProviderResult.isSuccessful()) {
                        AdContainer.this.showAdWhenReady(adProviderResult);
                    } else {
                        AdContainer.this.setVisibility(8);
                    }
                }
            }
        });
    }

    @Override // com.fenlerel.registration2.LicenseChangeReceiver.LicenseChangeListener
    public void onLicenseChanged(int i) {
        // Resets the license to unknown before refreshing. The listener also calls this with 0
        // when the config stops succeeding, which hides the ad and removes it.
        this.licensed = null;
        refreshAd();
    }

    @Override // android.view.View
    protected void onMeasure(int i, int i2) {
        try {
            super.onMeasure(i, i2);
        } catch (Exception e) {
            // A failed measure collapses the view to zero size and reports a failure, which brings
            // up the fallback image.
            setMeasuredDimension(0, 0);
            if (AdHelper.isLoggingEnabled) {
                String unused = AdHelper.adLogTag;
            }
            if (this.adListener != null) {
                this.adListener.onAdEvent(0);
            }
        }
    }

    @Override // android.view.View
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Checked on focus gain so that ads disabled while another window was in front are
        // removed.
        if (z) {
            hideIfNotAllowed();
        }
    }

    /**
     * The no-argument callback handles a loaded ad and the int callback a failed load with an
     * error code; both change image visibility by posting to the image view.
     */
    final class AdLoadListener implements com.fenlerel.android.ads.AdCallback {
        AdLoadListener() {
        }

        @Override // com.fenlerel.android.ads.AdCallback
        public final void onAdEvent() {
            AdLogic.AdResult adProviderResult = AdContainer.this.getAdProviderResult();
            // A config that no longer succeeds after a load triggers a license refresh, which
            // hides the container and removes the ad.
            if (adProviderResult == null || !adProviderResult.isSuccessful()) {
                AdContainer.this.onLicenseChanged(0);
                if (AdHelper.isLoggingEnabled) {
                    String unused = AdHelper.adLogTag;
                }
            }
            if (AdContainer.this.adImageView != null) {
                AdContainer.this.adImageView.post(AdContainer.this.hideAdRunnable);
            }
            if (AdHelper.isLoggingEnabled) {
                String unused2 = AdHelper.adLogTag;
            }
        }

        @Override // com.fenlerel.android.ads.AdCallback
        public final void onAdEvent(int i) {
            if (AdContainer.this.adImageView != null) {
                AdContainer.this.adImageView.post(AdContainer.this.showAdRunnable);
            }
            if (AdHelper.isLoggingEnabled) {
                String unused = AdHelper.adLogTag;
                new StringBuilder("Banner FailedToLoad ").append(AdHelper.errorCodeToString(i)).append(" ").append(i);
            }
        }
    }

    /**
     * Carries the config through the handler delay so that showAd uses the result read when the
     * delay was scheduled.
     */
    final class DelayedAdShow implements Runnable {
        private AdLogic.AdResult adResult;

        protected DelayedAdShow(AdLogic.AdResult adResult) {
            this.adResult = null;
            this.adResult = adResult;
        }

        @Override // java.lang.Runnable
        public final void run() {
            try {
                AdContainer.this.showAd(this.adResult);
            } catch (Throwable th) {
            }
        }
    }
}
