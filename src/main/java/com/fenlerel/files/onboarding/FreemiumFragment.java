/*
 * Offers a choice during onboarding between going premium and continuing with ads.
 * shouldShowFreemium decides whether callers show the screen. onViewCreated logs a shown event
 * whose source comes from the launching intent, then wires both buttons. Continuing with ads
 * records the choice and moves on to remote resources or finishes. onResume applies the same
 * move-on step whenever a choice is already recorded and the splash popup check returns false.
 */
package com.fenlerel.files.onboarding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFC;
import com.fenlerel.monetization.MonetizationUtils;

import app.ads.AdUtils;
import app.share.picker.DeviceUtils;
import app.billing.purchase.LicenseManager;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.eula.EulaUtils;
import app.actions.OverlayManager;
import app.backup.FileManagerUtils;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;

public class FreemiumFragment extends OnBoardingFragment {
   /**
    * Set to true when the launching intent has a non-empty EXTRA_STARTED_FROM string. It picks
    * "auto_prompt" over "fresh_install" as the analytics source.
    */
   public boolean startedFromAutoPrompt = false;

   /**
    * Returns true only when every test passes: not premium, freemium allowed, remove ads enabled
    * on the overlay, no recorded choice, not in television mode, and at least one ad available.
    * Casting featureConfig throws ClassCastException if it is not an OverlayManager.
    */
   public static boolean shouldShowFreemium() {
      if (!LicenseManager.getInstance().isPremium() && OverlayConfig.isFreemiumAllowed()
            && ((OverlayManager)FileManagerUtils.featureConfig).getOverlay().isRemoveAdsEnabled()
            && !FileHelpers.hasChosenFreemium() && !DeviceUtils.isTelevisionMode()) {
         OverlayConfig.isSubscriptionActive();
         if (AdUtils.hasAnyAd()) {
            return true;
         }
      }

      return false;
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_freemium, container, false);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Tapping remove ads records no choice, so on return this screen stays unless a choice was
      // recorded elsewhere.
      if (!MonetizationUtils.checkInitialSplashPopup(true) && FileHelpers.hasChosenFreemium()) {
         if (RemoteResourcesFragment.shouldShowRemoteResources()) {
            // onResume runs after state is restored, so a plain commit is allowed here.
            this.getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new RemoteResourcesFragment()).commit();
         } else {
            this.finishOnboarding(-1, null);
         }
      }
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (this.getLifecycleActivity() != null) {
         Bundle extras = this.getLifecycleActivity().getIntent().getExtras();
         if (extras != null) {
            // If there are no extras, the default false stays, which gives the "fresh_install"
            // source.
            this.startedFromAutoPrompt = !TextUtils.isEmpty(extras.getString("EXTRA_STARTED_FROM"));
         }
      }

      FirebaseEvent event = Analytics.newEvent("splash_screen_shown");
      event.putParam("source", this.startedFromAutoPrompt ? "auto_prompt" : "fresh_install");
      event.send();
      view.findViewById(R.id.remove_ads_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            FirebaseEvent event = Analytics.newEvent("splash_screen_go_premium_option_tapped");
            event.putParam("source", "remove_ads");
            event.send();
            // This only starts the premium flow. Leaving the screen afterwards depends on
            // onResume.
            GoPremiumFC.start(FreemiumFragment.this.getContext(),
                  FreemiumFragment.this.startedFromAutoPrompt ? "auto_prompt" : "fresh_install");
         }
      });
      view.findViewById(R.id.continue_with_ads_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Recording true here also makes shouldShowFreemium return false from now on.
            EulaUtils.setEulaShown(true);
            FileHelpers.setChosenFreemium(true);
            if (RemoteResourcesFragment.shouldShowRemoteResources()) {
               FreemiumFragment.this.getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new RemoteResourcesFragment()).commit();
            } else {
               FreemiumFragment.this.finishOnboarding(-1, null);
            }
         }
      });
   }
}
