/*
 * Runs the onboarding EULA screen. The user first sees the terms text and a start button;
 * accepting replaces a placeholder with a ViewPager of feature pages, a row of dot indicators and
 * a next button. onCreateView picks the page list, and onViewCreated wires the buttons and either
 * shows the terms or, when the static restoreEulaPages flag is set, goes straight to the pager
 * through setupPager. The page change listener, updateDots and the adapter all read pageLayouts,
 * so that array must be settled before setupPager runs. On the last page the next button opens the
 * premium month/year sheet instead of advancing.
 */
package com.fenlerel.files.onboarding;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFC;
import com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.prinevan.FileHelpers;
import app.overlay.api.OverlayConfig;
import app.backup.ThemeHelper;
import app.util.DensityUtils;
import app.eula.EulaUtils;

public class OnboardingEulaFragment extends RemoveAdsEulaFragment {

    /**
     * View references filled by onViewCreated; the listeners, updateDots and setupPager assume
     * they are already set.
     */
    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public Button nextButton;
    public LinearLayout dotsLayout;
    public FrameLayout descriptionLayout;
    public LinearLayout placeholderLayout;
    /**
     * Replaced with a new array on each updateDots call, so its length always follows the current
     * pageLayouts.
     */
    public TextView[] dotViews;
    /**
     * Static, so it is shared by every instance and outlives the fragment; when true,
     * onViewCreated skips the terms step and opens the pager at once.
     */
    public static boolean restoreEulaPages;
    /**
     * Read only together with restoreEulaPages; it makes the restored pager open on its last page.
     */
    public static boolean startOnLastPage;
    /**
     * Hold the HTML anchors built by applyTermsText; if the context is null there, the previous
     * values, initially empty, go into the terms text.
     */
    public String termsLink ="";
    public String privacyLink2 = "";
    public OnboardingEulaFragment() {}

    /**
     * Default page order. onCreateView may replace it with a shorter array, and the adapter count,
     * the dot count and the last-page checks all follow whichever array is current.
     */
    public int[] pageLayouts = {
            R.layout.fragment_onboarding_manage_files,
            R.layout.fragment_onboarding_analyzer,
            R.layout.fragment_onboarding_secure_files,
            R.layout.fragment_onboarding_music_video,
            R.layout.fragment_onboarding_convert_files,
            R.layout.fragment_onboarding_cloud
    };

    /**
     * Registered by setupPager. On each page change it redraws the dots, hides the description and
     * swaps the next button's click listener, replacing the one set in onViewCreated.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int page) {
            updateDots(page);
            ViewUtils.hideGone(descriptionLayout);
            ViewUtils.show2(nextButton);
            // On the last page the button opens the premium sheet and is disabled for 300 ms after
            // each tap, so a quick second tap cannot open the sheet again.
            if (page == pageLayouts.length -1) {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoPremiumFCMonthYearBottomSheet.show(getLifecycleActivity(), 33, "ONBOARDING_EULA_FRAGMENT");
                        nextButton.setEnabled(false);
                        BaseApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextButton.setEnabled(true);
                            }
                        }, 300);
                    }
                });
            } else {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // page is the value captured when this listener was set, so the button
                        // advances from that page.
                        if (page < pageLayouts.length -1) {
                            viewPager.setCurrentItem(page + 1);
                        }
                    }
                });
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Fills the eula_privacy_policies view with the terms sentence and its two links; getView()
     * must be non-null, so this can only run once the view exists.
     */
    @Override
    public void applyTermsText(boolean plain) {
        final TextView tvLinks = (TextView) getView().findViewById(R.id.eula_privacy_policies);
        // plain only adds italics; the links are built the same way either way.
        if (plain) {
            tvLinks.setTypeface(null, Typeface.ITALIC);
        }
        if (this.getContext() != null) {
            String eulaTxt = EulaUtils.termsUrl;
            String privacyTxt = EulaUtils.privacyUrl;
            eulaTxt = "<a href=\"" + EulaUtils.termsUrl +
                    "\">" + BaseApplication.get().getString(R.string.terms_conds_eula) + "</a>";

            if (VersionCompatibilityUtils.isKddiPremium()) {
                eulaTxt = "<a href=\"" + BaseApplication.get().getPackageName() + "." + "eulascreen"
                        + "://" + "terms-of-use" + "\">" + BaseApplication.get().getString(R.string.terms_conds_eula) + "</a>";
            }
            OverlayConfig.isTrialEnabled();
            termsLink = eulaTxt;

            privacyTxt = "<a href=\"" + EulaUtils.privacyUrl +
                    "\">" + BaseApplication.get().getString(R.string.terms_conds_privacy_policy) + "</a>";
            if (VersionCompatibilityUtils.isKddiPremium()) {
                privacyTxt = "<a href=\"" + BaseApplication.get().getPackageName() + "." + "eulascreen"
                        + "://" + "privacy-policy" + "\">" + BaseApplication.get().getString(R.string.terms_conds_privacy_policy) + "</a>";
            }
            privacyLink2 = privacyTxt;
        }
        OverlayConfig.isRemoveAdsEnabled();

        // The string resource takes the terms link and the privacy link as its two format
        // arguments; newlines become <br /> because Html.fromHtml would collapse plain line
        // breaks.
        String s = getString(R.string.terms_conds_text, termsLink, privacyLink2);
        s = s.replace("\n", "<br />");
        // The overload that takes flags exists from API 24; older devices use the single-argument
        // form, which renders in the same legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tvLinks.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
        else
            tvLinks.setText(Html.fromHtml(s));

        // LinkMovementMethod is what makes the anchors respond to taps.
        tvLinks.setLinksClickable(true);
        tvLinks.setMovementMethod(LinkMovementMethod.getInstance());
        OverlayConfig.isTrialEnabled();
    }

    /**
     * Rebuilds the whole dot row: it removes the old dots, adds one bullet per page, then enlarges
     * and recolors the dot at currentPage. A negative page is ignored; currentPage must be below
     * pageLayouts.length.
     */
    public final void updateDots(int currentPage) {
        if (currentPage < 0)
            return;

        dotViews = new TextView[pageLayouts.length];

        dotsLayout.removeAllViews();
        Spanned dot = Html.fromHtml("&#8226;");
        // Sizes are converted from dp to pixels and applied with COMPLEX_UNIT_PX, so they are not
        // scaled a second time.
        float textSize = DensityUtils.dpToPx(17);
        Resources res = getResources();
        int dotColor = res.getColor(R.color.black);
        int dotColorActive = res.getColor(R.color.color_ffca28);
        // The light theme uses gray inactive dots and color_2196f3 for the active one; otherwise
        // they are black and color_ffca28.
        if (ThemeHelper.isLightTheme(getContext())) {
            dotColor = res.getColor(R.color.gray);
            dotColorActive = res.getColor(R.color.color_2196f3);
        }

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(getContext());
            dotViews[i].setText(dot);
            dotViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            dotViews[i].setTextColor(dotColor);
            dotsLayout.addView(dotViews[i]);
        }

        // The active dot is 25 dp and the rest are 17 dp; for example, with six pages and
        // currentPage 2, the third dot is the large one.
        if (dotViews.length > 0) {
            dotViews[currentPage].setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(25));
            dotViews[currentPage].setTextColor(dotColorActive);
        }
    }

    /**
     * Inflates each page on demand from pageLayouts and uses the view itself as the page key,
     * which is why isViewFromObject compares by identity and destroyItem casts the key back to a
     * View.
     */
    public class OnboardingEulaPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;

        public OnboardingEulaPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(pageLayouts[position], container, false);
            container.addView(view);
            // Only page layouts that contain a button_start get this advance-on-click handler; the
            // others fall through the null check.
            Button startBtn = (Button) view.findViewById(R.id.button_start);
            if (startBtn != null) {
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (viewPager.getCurrentItem() < pageLayouts.length)
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                });
            }
            return view;
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Without the premium overlay in television mode, the six pages are cut to three; this must
     * happen here, before setupPager builds the adapter from pageLayouts.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (DeviceUtils.isTelevisionMode() && !VersionCompatibilityUtils.isPremiumOverlay()) {
            pageLayouts = new int[]{
                    R.layout.fragment_onboarding_manage_files,
                    R.layout.fragment_onboarding_music_video,
                    R.layout.fragment_onboarding_cloud
            };
        }
        return inflater.inflate(R.layout.fragment_onboarding_eula, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.requestFocusDelayed(nextButton);
    }

    /**
     * Replaces the parent's setup without calling super, so the parent's variant texts, analytics
     * and button handlers are not applied here.
     */
    @Override
    public void onViewCreated(final View root, @Nullable Bundle savedInstanceState) {
        Button button = root.findViewById(R.id.button_start);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) root.findViewById(R.id.layoutDots);
        nextButton = (Button) root.findViewById(R.id.btn_next);
        descriptionLayout = (FrameLayout) root.findViewById(R.id.description_layout);
        placeholderLayout = (LinearLayout) root.findViewById(R.id.eula_layout_placeholder);
        // With restoreEulaPages set the terms step is skipped; otherwise the next button stays
        // hidden until the pager is set up.
        if (restoreEulaPages) {
            setupPager(true, startOnLastPage);
        } else {
            ViewUtils.hideGone(nextButton);
            applyTermsText(false);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EULA acceptance and the freemium choice are recorded first, so they are
                // saved even when onboarding ends right below.
                EulaUtils.accept();
                EulaUtils.setEulaShown(true);
                FileHelpers.setChosenFreemium(true);

                GoPremiumFC.cachePrices();
                // When refreshSettings() returns false and an activity is attached, onboarding
                // ends without the feature pages; otherwise the pager replaces the terms view.
                if (!OverlayConfig.refreshSettings() && getLifecycleActivity() != null) {
                    finishOnboarding(Activity.RESULT_OK, null);
                    return;
                }
                setupPager(false, false);
            }
        });
        // The initial next handler; the first page change makes pageChangeListener replace it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() < pageLayouts.length -1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    if (viewPager.getCurrentItem() == pageLayouts.length -1) {
                        GoPremiumFCMonthYearBottomSheet.show(getLifecycleActivity(), 33, "ONBOARDING_EULA_FRAGMENT");
                    }
                }
            }
        });

        ViewUtils.requestFocusDelayed(root.findViewById(R.id.button_start));
    }

    /**
     * Hides the placeholder, attaches a new adapter and the shared listener, draws the dots and
     * focuses the next button. The jump to the last page happens only when animateUp and
     * startOnLast are both true.
     */
    public final void setupPager(boolean animateUp, boolean startOnLast) {
        ViewUtils.hideGone(placeholderLayout);
        pagerAdapter = new OnboardingEulaPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (animateUp && startOnLast) {
            viewPager.setCurrentItem(pageLayouts.length -1);
        }
        int current = viewPager.getCurrentItem();
        updateDots(current);
        ViewUtils.show2(nextButton);
        ViewUtils.requestFocusDelayed(nextButton);
        if (current < pageLayouts.length)
            viewPager.setCurrentItem(current);
    }

}
