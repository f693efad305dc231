/*
 * Shows a subscription screen in one of three states inside the container returned by
 * getManLayout: loading, price list, or error. onResume always enters the loading state and
 * requests prices. The price result arrives through resetPricesAndShowButtonsPrv, which shows the
 * price list for code 0 with a network connection and the error panel in every other case. Each
 * state switch re-runs updateWindowLayout and rebinds the close button for the panel now shown. On
 * tablets, very tall screens and TVs, the window becomes a dimmed, centered floating box; on other
 * devices it is locked to portrait.
 */
package com.fenlerel.files.GoPremium;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.LicenseLevel;

import app.ads.AdUtils;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.overlay.api.OverlayConfig;
import app.billing.purchase.LicenseManager;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import net.ixrino.NetworkUtils;

import java.util.concurrent.Executor;

public class GoPremiumFCSubscriptions extends GoPremiumFCMonthYearBottomSheet {

    /**
     * Kept as a public constant; it is not read in this class.
     */
    public static final int INITIAL_VALUE = 0;

    @Override
    public View getManLayout() {
        return findViewById(R.id.parent_layout_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes the landscape and aspect-ratio checks, so the window size is
        // recomputed.
        super.onConfigurationChanged(newConfig);
        updateWindowLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading state comes first so stale prices or errors are not shown while the new
        // request is in flight.
        showLoadingState();
        requestPrices();
    }

    @Override
    public void requestPrices() {
        requestPricesImpl();
    }

    public final void updateWindowLayout() {
        // Posted to the container so that it runs on the UI thread after pending layout, using the
        // configuration current at that time.
        getManLayout().post(new Runnable() {
            @Override
            public void run() {
                Configuration config = getResources().getConfiguration();
                if (getWindow() != null && (DialogUtils.isTablet(GoPremiumFCSubscriptions.this, false) || ViewUtils.isAspectRatioAbove(GoPremiumFCSubscriptions.this.getResources().getConfiguration(), 2.20) || DeviceUtils.isTelevisionMode())) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setDimAmount((0.6f));
                    final float scale = getResources().getDisplayMetrics().density;
                    getWindow().setGravity(Gravity.CENTER);
                    // Landscape uses 548dp. Portrait on screens with an aspect ratio above 2.20
                    // uses the full screenWidthDp, and other portrait screens use 548dp. For
                    // example, a portrait tablet at density 2.0 gets 1096 by 1160 pixels from
                    // 548dp by 580dp.
                    final int width = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.round(scale * 548) : ViewUtils.isAspectRatioAbove(GoPremiumFCSubscriptions.this.getResources().getConfiguration(), 2.20) ? Math.round(scale * getResources().getConfiguration().screenWidthDp) : Math.round(scale * 548);
                    final int height = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(scale * 580);

                    getWindow().setLayout(width, height);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                        getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    }
                    DialogUtils.applyWindowStyle(getWindow());
                } else {
                    int orientationState = ActivityUtils.orientationState;
                    try {
                        // This is the phone path; any failure to lock the orientation is
                        // swallowed.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } catch (Throwable ignored) {
                        // failures to lock the orientation are ignored
                    }
                }
                getManLayout().invalidate();
            }
        });
    }

    @Override
    public void animateIn() {

    }

    @Override
    public void initContent() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.gopremiumfc_subscriptions_main;
    }

    /**
     * Finishes at once whatever the argument, so there is no exit animation.
     */
    @Override
    public void animateOut(boolean finishActivity) {
        finish();
    }

    @Override
    public void populateContent() {

    }

    /**
     * Each state panel has its own close button. A missing view is skipped.
     */
    public final void setCloseButtonListener(int id){
        View close = findViewById(id);
        if(close != null){
            close.setOnClickListener(backClickListener);
        }
    }

    public final void showLoadingState() {
        updateWindowLayout();
        // Only the loading panel stays visible. The shared blink animation is attached to the
        // placeholders while they exist.
        ViewUtils.hideGone(getManLayout().findViewById(R.id.fc_subscriptions));
        ViewUtils.hideGone(getManLayout().findViewById(R.id.fc_error));
        ViewUtils.show(getManLayout().findViewById(R.id.fc_loading));
        if (getPlaceholdersView() != null) {
            getPlaceholdersView().setAnimation(MonetizationUtils.blinkAnimation);
            MonetizationUtils.blinkAnimation.start();
        }
        setCloseButtonListener(R.id.load_close);
    }

    public void showPricesOrError(int errCode) {
        // A final copy so that the try-again listener can capture the code.
        final int errorCode = errCode;
        Executor executor = DialogUtils.EXECUTOR;
        // The price list needs both a connection and code 0. Any other code, or no network, leads
        // to the error branch.
        if (NetworkUtils.isStrictNetworkAvailable() && errorCode == 0) {
            updateWindowLayout();
            ViewUtils.hideGone(getManLayout().findViewById(R.id.fc_error));
            ViewUtils.hideGone(getManLayout().findViewById(R.id.fc_loading));
            if (getPlaceholdersView() != null) {
                getPlaceholdersView().setAnimation(null);
            }
            ViewUtils.show(getManLayout().findViewById(R.id.fc_subscriptions));

            setCloseButtonListener(R.id.subs_close);

            final InAppPurchaseApi.Price priceYearly = getPriceYearly();
            final InAppPurchaseApi.Price priceMonthly = getPriceMonthly();
            // The populate helpers receive both prices, plus null as the third argument for the
            // hint, buttons and ribbon.
            populateRow1Title(priceMonthly, priceYearly);
            populateRow2Title(priceMonthly, priceYearly);
            populateSubtitle(priceMonthly, priceYearly);
            populateHint(priceMonthly, priceYearly, null);
            populateButtons(priceMonthly, priceYearly, null);
            populateSaveRibbon(priceMonthly, priceYearly, null);

            TextView tvDorleRia = (TextView) findViewById(R.id.DorleRiaMsg);
            String sCloudSize = String.valueOf(50) + " " + getString(R.string.file_size_gb);
            String s = getString(R.string.fc_gopremium_dorleria_row_msg, sCloudSize);
            tvDorleRia.setText(s);

            TextView tvConvFiles = (TextView) findViewById(R.id.ConvFilesMsg);
            s = getString(R.string.go_premium_fc_trial_point3, 1200);
            tvConvFiles.setText(s);

            // With no ads in use, the no-ads feature row and its companion layout are hidden.
            if (!AdUtils.hasAnyAd()) {
                ViewUtils.hideGone(findViewById(R.id.linearLayout3));
                ViewUtils.hideGone(findViewById(R.id.NoAds));
            }

            // Features upsell.
            if (!com.fenlerel.registration2.types.PremiumFeatures.CONVERT_FILES.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.convertOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout5));
            }

            if (!com.fenlerel.registration2.types.PremiumFeatures.TRASH.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.trashOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout6));
            }

            if (!com.fenlerel.registration2.types.PremiumFeatures.STORAGE_INFO.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.storageAnalyzerOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout7));
            }

            if (!com.fenlerel.registration2.types.PremiumFeatures.VAULT.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.vaultOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout8));
            }

            if (!com.fenlerel.registration2.types.PremiumFeatures.MUSIC_PLAYER.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.musicOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout9));
            }

            if (!com.fenlerel.registration2.types.PremiumFeatures.HIDDEN_FILES_FOLDERS.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.hiddenFilesOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout10));
            }

            if (!com.fenlerel.registration2.types.PremiumFeatures.FAVORITES.isVisible()) {
                ViewUtils.hideGone(findViewById(R.id.favoritesOption));
                ViewUtils.hideGone(findViewById(R.id.linearLayout11));
            }
        } else {
            updateWindowLayout();

            ViewUtils.hideGone(getManLayout().findViewById(R.id.fc_subscriptions));
            ViewUtils.hideGone(getManLayout().findViewById(R.id.fc_loading));
            if (getPlaceholdersView() != null) {
                getPlaceholdersView().setAnimation(null);
            }
            ViewUtils.show(getManLayout().findViewById(R.id.fc_error));
            setCloseButtonListener(R.id.err_close);
            // Fills the error text; the panel must already be visible.
            handlePricesError(errCode);

            final Button tryAgain = findViewById(R.id.error_btn_try_again);
            if (tryAgain != null) {
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Executor executor = DialogUtils.EXECUTOR;
                        // Code 3 with a connection runs billingUnavailableResolution. Every other
                        // case goes back to loading and requests prices again.
                        if (NetworkUtils.isStrictNetworkAvailable() && errorCode == 3) {
                            billingUnavailableResolution.run();
                        } else {
                            showLoadingState();
                            requestPrices();
                        }
                    }
                });
            }
        }
    }

    public void onPricesReady() {

    }

    @Override
    public void resetPricesAndShowButtonsPrv(int errCode) {
        showPricesOrError(errCode);
    }

    @Override
    public void handlePricesError(int errCode) {
        Executor executor = DialogUtils.EXECUTOR;
        // The text depends only on network and provider. Without a connection it asks the user to
        // check connectivity. With provider 0 it reports an account access problem, and otherwise
        // it shows a generic error.
        String text = !NetworkUtils.isStrictNetworkAvailable() ?
                        getString(R.string.check_internet_connectivity) :
                        OverlayConfig.getIapProvider() == 0 ?
                                getString(R.string.cannot_access_account) :
                                getString(R.string.go_premium_error);
        final TextView message = findViewById(R.id.error_msg);
        if (message != null) {
            message.setText(text);
        }
    }

    public boolean isPromoActive() {
        // Uses the same test that GoPremiumFCMonthYear.setPrices applies before showing discounted
        // prices.
        return _promo != null && !_promo.isUsage();
    }

    @Override
    public GoPremiumTracking.Source getTrackingSource() {
        final LicenseManager lm = LicenseManager.getInstance();
        final LicenseLevel level = lm.licenseInfo.level;
        // Always reports GO_PERSONAL, whatever the license level.
        return GoPremiumTracking.Source.GO_PERSONAL;
    }

    @Override
    public void finishGoPremium() {
        finish();
    }



    /**
     * Always false here.
     */
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the inherited back handling.
        finish();
    }
}
