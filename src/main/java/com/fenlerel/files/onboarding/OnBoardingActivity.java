/*
 * Hosts the onboarding screens in fragment_placeholder and returns a result to its caller.
 * shouldShowOnboarding lets callers skip it. onCreate picks the first screen or finishes at once,
 * and screens end the flow through finishWithResult. Back steps through EULA pages, or from the
 * remove-ads EULA screen to the paged EULA. Otherwise it needs a second press within two seconds
 * to exit with RESULT_CANCELED. startActivity intercepts custom-scheme links from
 * EulaAndPrivacyFragment and shows them in place.
 */
package com.fenlerel.files.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.billing.purchase.LicenseManager;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.eula.EulaUtils;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;
import app.backup.FileManagerUtils;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;

import java.util.List;
import java.util.Objects;

public class OnBoardingActivity extends SecureActivity {
   /**
    * Holds System.currentTimeMillis() of the last counted press. It starts at 0, so the first
    * press always shows the toast.
    */
   public long lastBackPressTime;
   public Toast exitToast;
   /**
    * Comes from EXTRA_RESULT_ACTION and is used as the action of a default result intent.
    */
   public String resultAction = null;

   /**
    * Has side effects. When autoeula is "true" and the EULA is not yet accepted, it accepts,
    * records freemium and returns false. Otherwise it returns false only when no EULA or remote
    * resources are due and freemium was chosen or the user is premium.
    */
   public static boolean shouldShowOnboarding() {
      int defaultMode = RemoteConfig.DEFAULT_MODE;
      boolean show = true;
      // Boolean.valueOf accepts "true" in any letter case. Every other value, including the
      // "false" default, gives false.
      boolean autoEula = Boolean.valueOf(ConnectConfig.getProperty("autoeula", "false"));
      if (autoEula && !EulaUtils.isAccepted()) {
         EulaUtils.accept();
         EulaUtils.setEulaShown(true);
         FileHelpers.setChosenFreemium(true);
         show = false;
      } else if (!EulaUtils.shouldShowEula() && !RemoteResourcesFragment.shouldShowRemoteResources() && (FileHelpers.hasChosenFreemium() || LicenseManager.getInstance().isPremium())) {
         show = false;
      }

      return show;
   }

   public void finishWithResult(int resultCode, Intent data) {
      // With resultAction "X" and null data, the result is new Intent("X"). Non-null data is
      // passed as is. A null resultAction passes data through, even when it is null.
      this.setResult(resultCode, this.resultAction != null && data == null ? new Intent(this.resultAction) : data);
      this.finish();
   }

   /**
    * Looks only at the first fragment the manager lists and returns true when it consumed the
    * navigation. On the paged EULA, when not restoring, it moves back one page and returns false
    * on page 0 or with no pager. On RemoveAdsEulaFragment it always swaps in a paged EULA
    * fragment.
    */
   public final boolean handleBackNavigation(boolean restoring, boolean startOnLastPage) {
      List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
      Fragment fragment;
      if (!fragments.isEmpty()) {
         fragment = fragments.get(0);
      } else {
         fragment = null;
      }

      if (fragment != null) {
         if (fragment instanceof OnboardingEulaFragment && !restoring) {
            ViewPager pager = ((OnboardingEulaFragment)fragment).viewPager;
            if (pager != null) {
               int currentItem = pager.getCurrentItem();
               if (currentItem > 0) {
                  pager.setCurrentItem(currentItem - 1);
                  return true;
               }

               return false;
            }
         } else if (fragment instanceof RemoveAdsEulaFragment) {
            // The new fragment receives these through static fields rather than arguments, so they
            // must be set before the transaction.
            OnboardingEulaFragment.restoreEulaPages = true;
            OnboardingEulaFragment.startOnLastPage = startOnLastPage;
            OnboardingEulaFragment eulaFragment = new OnboardingEulaFragment();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, eulaFragment).commit();
            return true;
         }
      }

      return false;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      // A non-cancelled result for request 33 finishes onboarding with that code and null data, so
      // resultAction can supply the intent.
      if (requestCode == 33 && resultCode != Activity.RESULT_CANCELED) {
         this.finishWithResult(resultCode, null);
      }

      // super is always called so fragments also receive the result.
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      boolean waitForSecondPress = true;
      // A back press consumed by page navigation leaves the exit timer untouched.
      if (!this.handleBackNavigation(false, true)) {
         // Throws NullPointerException if featureConfig is null.
         Objects.requireNonNull(FileManagerUtils.featureConfig);
         long now = System.currentTimeMillis();
         // With last = 10000, a press at 11500 gives 1500, which is not over 2000, so the activity
         // exits. A press at 12500 gives 2500, which shows the toast again and resets the timer.
         if (now - this.lastBackPressTime > 2000L) {
            this.lastBackPressTime = now;
            this.exitToast = Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT);
            this.exitToast.show();
         } else {
            Toast toast = this.exitToast;
            if (toast != null) {
               toast.cancel();
               this.exitToast = null;
            }

            waitForSecondPress = false;
         }

         if (!waitForSecondPress) {
            super.onBackPressed();
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
         }
      }
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_on_boarding_trial);
      this.resultAction = this.getIntent().getStringExtra("EXTRA_RESULT_ACTION");
      Window window = this.getWindow();
      // Portrait is locked only when no dialog size was applied. Any failure of the orientation
      // request is ignored, and the current orientation stays.
      if (!VersionCompatibilityUtils.applyDialogSize(window)) {
         int unusedState = ActivityUtils.unusedState;
         try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         } catch (Throwable ignored) {
         }
      }

      if (Build.VERSION.SDK_INT >= 21 && !DialogUtils.isCompact(this, false)) {
         // Draw the system bar backgrounds so the status bar color applies
         window.addFlags(Integer.MIN_VALUE);
         window.setStatusBarColor(this.getResources().getColor(R.color.fc_status_bar_translucent));
      }

      Logger2.log(Log.DEBUG, "OnBoardingActivity", "onCreate");
      // On recreation the fragment manager restores the earlier screen, so adding one here would
      // stack a duplicate.
      if (savedInstanceState == null) {
         OnBoardingFragment fragment;
         // If the EULA is due, EulaAndPrivacyFragment is used when help is enabled and sync is
         // not. Otherwise the paged EULA opens with its static flags reset, so it starts fresh on
         // the first page.
         if (EulaUtils.shouldShowEula()) {
            if (OverlayConfig.isHelpEnabled() && !OverlayConfig.isSyncEnabled()) {
               fragment = new EulaAndPrivacyFragment();
               Logger2.log(Log.DEBUG, "OnBoardingActivity", "fragment = EulaAndPrivacyFragment");
            } else {
               OnboardingEulaFragment.restoreEulaPages = false;
               OnboardingEulaFragment.startOnLastPage = false;
               fragment = new OnboardingEulaFragment();
               Logger2.log(Log.DEBUG, "OnBoardingActivity", "fragment = OnboardingEulaFragment");
            }
         } else if (!FreemiumFragment.shouldShowFreemium() && !MonetizationUtils.checkInitialSplashPopup(false)) {
            FileHelpers.setChosenFreemium(true);
            if (!RemoteResourcesFragment.shouldShowRemoteResources()) {
               Logger2.log(Log.DEBUG, "OnBoardingActivity", "fragment = RemoteResourcesFragment.setShouldShow(false)");
               RemoteResourcesFragment.setShouldShow(false);
               // The return skips the transaction below because the activity is already finishing.
               this.finishWithResult(-1, null);
               return;
            }

            fragment = new RemoteResourcesFragment();
            Logger2.log(Log.DEBUG, "OnBoardingActivity", "fragment = RemoteResourcesFragment");
         } else {
            fragment = new FreemiumFragment();
            Logger2.log(Log.DEBUG, "OnBoardingActivity", "fragment = FreemiumFragment");
         }

         Logger2.log(Log.DEBUG, "OnBoardingActivity", "fragment = " + String.valueOf(fragment));
         this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).commit();
      } else if (EulaUtils.isAccepted() && this.handleBackNavigation(true, false)) {
         Logger2.log(Log.DEBUG, "OnBoardingActivity", "savedInstanceState != null, restarting Onboarding fragment screens");
      } else {
         Logger2.log(Log.DEBUG, "OnBoardingActivity", "savedInstanceState != null");
      }
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Logger2.log(Log.DEBUG, "OnBoardingActivity", "onNewIntent intent = " + String.valueOf(intent));
   }

   @Override
   public void startActivity(Intent intent) {
      Fragment current = this.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
      if (current instanceof EulaAndPrivacyFragment) {
         EulaAndPrivacyFragment eulaFragment = (EulaAndPrivacyFragment)current;
         boolean handled = false;
         // Links built by EulaAndPrivacyFragment are shown in place instead of opening another activity
         if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            String scheme = BaseApplication.get().getPackageName() + ".eulascreen";
            if (data != null && scheme.equals(data.getScheme())) {
               String host = data.getHost();
               if (VersionCompatibilityUtils.isKddiPremium()) {
                  View view = eulaFragment.getView();
                  if (view instanceof RelativeLayout) {
                     handled = true;
                     if ("terms-of-use".equals(host)) {
                        ErrorUtils.launchUpswellEula(eulaFragment.getLifecycleActivity(), (ViewGroup)view.findViewById(R.id.layout_root));
                     } else if ("privacy-policy".equals(host)) {
                        ErrorUtils.launchUpswellPrivacyPolicy(eulaFragment.getLifecycleActivity(), (ViewGroup)view.findViewById(R.id.layout_root));
                     } else {
                        handled = false;
                     }
                  }
               }
            }
         }

         if (handled) {
            return;
         }
      }

      super.startActivity(intent);
   }
}
