/*
 * Shows the EULA acceptance screen with a remove-ads offer, using one of two text variants picked
 * from the device ID. Both buttons record EULA acceptance and the freemium choice. The main button
 * first checks for an existing purchase, then either ends onboarding or opens the premium purchase
 * screen; the secondary button ends onboarding with ads. The variant name goes into the shown and
 * clicked analytics events and into the premium screen launch. buildTermsLinks fills the inherited
 * eulaLink and privacyLink fields with HTML anchors.
 */
package com.fenlerel.files.onboarding;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.billing.purchase.GooglePlayInAppBilling;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import app.overlay.api.OverlayConfig;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.eula.EulaUtils;
import app.logging.Logger2;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHelper;

public class RemoveAdsEulaFragment extends EulaAndPrivacyFragment {

    /**
     * Set in onViewCreated before any click can read it; the click handlers pass it to analytics
     * and to the premium screen.
     */
    public String screenVariant;

    @Override
    public void buildTermsLinks() {
        String eulaTxt = "<a href=\"" + EulaUtils.termsUrl +
                "\">" + getString(R.string.terms_conds_eula) + "</a>";

        eulaLink = eulaTxt;

        if (VersionCompatibilityUtils.isKddiPremium()) {
            eulaTxt = "<a href=\"" + BaseApplication.get().getPackageName() + "." + "eulascreen"
                    + "://" + "terms-of-use" + "\">" + getString(R.string.terms_conds_eula) + "</a>";
            eulaLink = eulaTxt;
        }
        OverlayConfig.isTrialEnabled();
        privacyLink = "<a href=\"" + EulaUtils.privacyUrl +
                "\">" + getString(R.string.terms_conds_privacy_policy) + "</a>";
        if (VersionCompatibilityUtils.isKddiPremium()) {
            privacyLink = "<a href=\"" + BaseApplication.get().getPackageName() + "." + "eulascreen"
                    + "://" + "privacy-policy" + "\">" + getString(R.string.terms_conds_privacy_policy) + "</a>";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remove_ads_eula, container, false);
    }

    @Override
    public void onViewCreated(final View root, @Nullable Bundle savedInstanceState) {
        // OnboardingEulaFragment overrides this method without calling super, so none of the
        // variant setup below runs for it.
        applyTermsText(false);
        Button mainButton = (Button) root.findViewById(R.id.button_start);
        Button secondaryButton = (Button) root.findViewById(R.id.btn_continue_with_ads);
        TextView adSupportedSnippet = (TextView) root.findViewById(R.id.eula_info_message);

        // AB test
        int maxValue = 1000;
        // Buckets from 500 to 999 switch every text to variant 2; buckets from 0 to 499 keep
        // variant 1.
        int median = maxValue / 2;

        String fcDeviceId = LicenseManager.getInstance().getForcedDeviceId();
        // Taking the remainder before Math.abs keeps the bucket within 0..999, even for
        // Integer.MIN_VALUE, where abs alone would stay negative. For example, hashCode -1234
        // gives -234, then 234, which is variant 1. A given device ID always lands in the same
        // variant, and it must be non-null.
        int nr = fcDeviceId.hashCode() % maxValue;
        nr = Math.abs(nr);

        // case: screen variant 1
        screenVariant = "screen variant 1";
        String btnText = getString(R.string.remove_ads);
        String secondButtonText = getString(R.string.continue_with_ads);
        String tvText = getString(R.string.ad_supported_version_text);

        // case: screen variant 2
        if (nr >= (median)) {
            btnText = getString(R.string.fc_remove_ads_eula_button_variant_2, 7);

            secondButtonText = getString(R.string.fc_remove_ads_eula_continue_btn_variant_2);
            tvText = getString(R.string.fc_remove_ads_eula_description_variant_2);
            screenVariant = "screen variant 2";
        }
        FirebaseEvent event = Analytics.newEvent("eula_with_premium_shown");
        event.putParam("screen_variant", screenVariant);
        event.send();
        mainButton.setText(btnText);
        secondaryButton.setText(secondButtonText);
        adSupportedSnippet.setText(tvText);
        // ORs in the underline flag, so the existing paint flags are kept.
        secondaryButton.setPaintFlags(secondaryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EulaUtils.accept();
                EulaUtils.setEulaShown(true);
                FileHelpers.setChosenFreemium(true);

                // Checks for an existing purchase before sending the user to buy. A payment counts
                // only if it is non-null and has a non-empty in-app item ID.
                PurchaseHelper.checkIsPurchased(new InAppPurchaseApi.PaymentRequestListener() {
                    @Override
                    public boolean isPaymentAccepted(Payments.PaymentIn payment) {
                        if (payment == null)
                            return false;

                        return !TextUtils.isEmpty(payment.getInAppItemId());
                    }

                    @Override
                    public void requestFinished(int code) {
                        Logger2.log(Log.DEBUG, "WebInApp", "Billing result:" + GooglePlayInAppBilling.responseCodeName(code));

                        // Codes 0 and 7 end onboarding at once; any other result logs the click
                        // and opens the premium screen with the current variant.
                        if (code == 7 || code == 0) {
                            finishOnboarding(Activity.RESULT_OK, null);
                        } else {
                            // Track premium button click
                            FirebaseEvent event = Analytics.newEvent("eula_with_premium_clicked");
                            event.putParam("screen_variant", screenVariant);
                            event.send();

                            GoPremiumActivity.startGoPremiumFCActivity(getLifecycleActivity(), "REMOVE_ADS_EULA", screenVariant);
                        }
                    }
                });
            }
        });

        // Records the same acceptance as the main button, then finishes without any purchase
        // check.
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EulaUtils.accept();
                EulaUtils.setEulaShown(true);
                FileHelpers.setChosenFreemium(true);

                finishOnboarding(Activity.RESULT_OK, null);
            }
        });

        // Moves focus to the main button 200 ms later, looking it up again from root at that time.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.findViewById(R.id.button_start).requestFocus();
            }
        }, 200);

    }
}
