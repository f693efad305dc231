/*
 * Shows the onboarding terms screen. buildTermsLinks builds HTML anchors for the EULA and privacy
 * policy, applyTermsText formats them into a string resource, and the result is shown as clickable
 * HTML. The continue button records acceptance and that freemium was not chosen. It then opens the
 * freemium screen, or else the remote resources screen, or else finishes onboarding.
 * applyTermsText reads getView(), so it runs from onViewCreated, after the view exists.
 */
package com.fenlerel.files.onboarding;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.eula.EulaUtils;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;
import app.files.PermissionUtils;

public class EulaAndPrivacyFragment extends OnBoardingFragment {
   /**
    * Both hold anchor markup written by buildTermsLinks and stay empty until it runs.
    */
   public String eulaLink = "";
   public String privacyLink = "";

   public void applyTermsText(boolean italic) {
      TextView textView = (TextView)this.getView().findViewById(R.id.eula_privacy_policies);
      if (italic) {
         textView.setTypeface(null, Typeface.ITALIC);
      }

      // The links must be built first, because getString below substitutes the current field
      // values into the text.
      this.buildTermsLinks();
      OverlayConfig.isRemoveAdsEnabled();
      // The first string takes only the EULA link and the second takes both. Newlines become <br
      // /> because Html.fromHtml treats plain line breaks as whitespace.
      String text = (VersionCompatibilityUtils.isMobirooPremium()
            ? this.getString(R.string.terms_conds_text_mobiroo, this.eulaLink)
            : this.getString(R.string.terms_conds_text, this.eulaLink, this.privacyLink)).replace("\n", "<br />");
      // The two-argument fromHtml exists from API 24, and flag 0 is the legacy mode. Older
      // releases use the one-argument form.
      if (Build.VERSION.SDK_INT >= 24) {
         textView.setText(Html.fromHtml(text, 0));
      } else {
         textView.setText(Html.fromHtml(text));
      }

      textView.setLinksClickable(true);
      // Without LinkMovementMethod the anchors are drawn but taps on them do nothing.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      OverlayConfig.isTrialEnabled();
   }

   public void buildTermsLinks() {
      this.eulaLink = "<font color=\"#ffffff\"><a href=\"" + EulaUtils.getEulaUri() + "\">"
            + this.getString(R.string.terms_conds_eula) + "</a></font>";
      OverlayConfig.isTrialEnabled();

      this.privacyLink = "<font color=\"#ffffff\"><a href=\"" + EulaUtils.privacyUrl + "\">"
            + this.getString(R.string.terms_conds_privacy_policy) + "</a></font>";
      if (VersionCompatibilityUtils.isKddiPremium()) {
         // The link is caught by OnBoardingActivity.startActivity and shown in place
         this.privacyLink = "<font color=\"#ffffff\"><a href=\"" + BaseApplication.get().getPackageName() + "."
               + "eulascreen" + "://" + "privacy-policy" + "\">"
               + this.getString(R.string.terms_conds_privacy_policy) + "</a></font>";
      }
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_eula_and_privacy, container, false);
      // The spacer takes the status bar's height only on non-compact screens. The null check lets
      // a layout without a spacer pass.
      if (!DialogUtils.isCompact(this.getContext(), false)) {
         Space spacer = (Space)view.findViewById(R.id.spacer);
         if (spacer != null) {
            spacer.getLayoutParams().height = PermissionUtils.getStatusBarHeight();
         }
      }

      return view;
   }

   @Override
   public void onViewCreated(final View root, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(root, savedInstanceState);
      this.applyTermsText(true);
      root.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // These steps must come before the checks below, because shouldShowFreemium reads the
            // recorded freemium choice, which is now false.
            EulaUtils.accept();
            EulaUtils.setEulaShown(true);
            FileHelpers.setChosenFreemium(false);
            if (EulaAndPrivacyFragment.this.getLifecycleActivity() != null) {
               OverlayConfig.isSubscriptionActive();
            }

            if (FreemiumFragment.shouldShowFreemium()) {
               // The click can arrive after the activity saved its state, where a plain commit
               // would throw IllegalStateException.
               EulaAndPrivacyFragment.this.getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new FreemiumFragment()).commitAllowingStateLoss();
            } else if (RemoteResourcesFragment.shouldShowRemoteResources()) {
               EulaAndPrivacyFragment.this.getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new RemoteResourcesFragment()).commitAllowingStateLoss();
            } else {
               // -1 is the value of Activity.RESULT_OK.
               EulaAndPrivacyFragment.this.finishOnboarding(-1, null);
            }
         }
      });
      // Focus is requested 200 ms later on the main handler, once the view has been laid out. The
      // root captured here must still hold continue_btn at that point.
      BaseApplication.mainHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            root.findViewById(R.id.continue_btn).requestFocus();
         }
      }, 200L);
   }
}
