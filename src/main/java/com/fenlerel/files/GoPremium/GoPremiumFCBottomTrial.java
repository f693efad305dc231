/*
 * Shows a trial offer as a bottom sheet over a dimmed window. onCreate sets the layout and calls
 * initContent, which slides the sheet in, builds the price-request extra from the trial popup
 * config, fills the text rows and then asks the purchase handler's delegate for a purchase.
 * animateIn stores popupContainer, and animateOut and the swipe callback rely on that field, so
 * animateIn must run before any dismissal. Taps outside the sheet, the back key and swipes all
 * lead to dismissal, and the exiting flag keeps the fly-out animation from running twice.
 */
package com.fenlerel.files.GoPremium;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.LicenseLevel;

import app.actions.premium.BottomTrialBuyYearClickListener;
import app.actions.premium.BottomTrialDismissClickListener;
import app.actions.premium.TrialLayoutRefreshRunnable;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.backup.FileManagerUtils;
import app.backup.ThemeHelper;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.share.picker.PlatformHelper;
import app.share.picker.ViewUtils;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;

public class GoPremiumFCBottomTrial extends GoPremiumFCMonthYear {
    public ViewGroup popupContainer;
    /**
     * Created once per activity, so the outside-tap handler, getBackClickListener and
     * onBackPressed all use the same dismiss listener instance.
     */
    public View.OnClickListener backClickListener = new BottomTrialDismissClickListener(this);
    //field marks when layout is animated out;
    public boolean exiting = false;

    @NonNull
    public View.OnClickListener getBackClickListener() {
        return backClickListener;
    }

    @Override
    public View.OnClickListener getBuyClickListener() {
        // A new listener bound to this activity is built on each call; populateContent attaches it
        // to the trial button.
        return new BottomTrialBuyYearClickListener(this);
    }

    @Override
    public View getManLayout() {
        // The full-screen parent container around the sheet; animateIn gives it the dismiss
        // listener so a tap outside the sheet closes the offer.
        return this.findViewById(R.id.parent_layout_container);
    }

    @Override
    public InAppPurchaseApi.Price getPriceMonthly() {
        return super.getPriceMonthly();
    }

    public int getLayoutId() {
        return R.layout.go_premium_trial;
    }

    @Override
    public GoPremiumTracking.Source getTrackingSource() {
        LicenseLevel pro = LicenseLevel.pro;
        LicenseLevel licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
        // The same source is returned whatever the pricing plan's license level is; initContent
        // copies it into the request extra.
        return GoPremiumTracking.Source.GO_PERSONAL_WITH_TRIAL;
    }

    @Override
    public void onActivityCreateSetTheme() {
        ThemeHelper.applyTheme(this);
    }

    @Override
    public void onGoPremiumCreate() {
        // force portrait on phones
        if (!DialogUtils.isTablet(this, false) && !DeviceUtils.isTelevisionMode()) {
            int requiredDimensionPixelSize = ActivityUtils.requiredDimensionPixelSize;
            // Portrait is requested only when the device is neither a tablet nor in television
            // mode; any Throwable from the request is swallowed so creation goes on in the current
            // orientation.
            try {
                this.setRequestedOrientation(1);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContent, because animateIn and populateContent find
        // their views by id in it.
        setContentView(getLayoutId());
        initContent();
    }

    public void animateOut(final boolean finishAfter) {
        if (exiting) {
            // we don't need animateOut call if we have already animateOut.
            return;
        }
        // choose animation to apply :
        int animationResId = R.anim.fly_out_bottom;
        Animation inAnimation = AnimationUtils.loadAnimation(this, animationResId);
        // With finishAfter false the sheet only slides out and the activity stays open; with true,
        // finish runs once the fly-out ends, so the activity closes after the animation rather
        // than cutting it off.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (finishAfter) {
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The flag is set before the animation starts, so a second call made during the fly-out,
        // such as a back press after an outside tap, returns at once; the flag is never cleared.
        exiting = true;
        popupContainer.startAnimation(inAnimation);
    }

    @Override
    public void updateSystemUiFlags() {
        // Dims the content behind this translucent window to 30 percent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.3f);
    }

    @Override
    public void initLayout() {
        // Overridden from base parent class
    }

    public void populateContent() {
        TextView heading = (TextView) findViewById(R.id.go_premium_upgrade_header);
        TextView point1 = (TextView) findViewById(R.id.go_premium_point1);
        TextView point2 = (TextView) findViewById(R.id.go_premium_point2);
        TextView point3 = (TextView) findViewById(R.id.go_premium_point3);
        TextView point4 = (TextView) findViewById(R.id.go_premium_point4);
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.artwork);
        Button buttonRow = (Button) findViewById(R.id.go_premium_button);

        // The buy listener is attached before the texts are set, so the button is clickable as
        // soon as it is shown.
        buttonRow.setOnClickListener(getBuyClickListener());

        LicenseLevel licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
        LicenseLevel pro = LicenseLevel.pro;
        appCompatImageView.setImageDrawable(DialogUtils.getDrawable(R.drawable.fc_launcher_vector));
        heading.setText(BaseApplication.get().getString(R.string.go_premium_fc_trial_header4));

        int num = 7;
        buttonRow.setText(BaseApplication.get().getString(R.string.banderol_X_day_trial_text, num));

        // Point one is formatted with 1200 but shown only to licensed users; point four is always
        // hidden, so two or three rows are visible.
        int num1 = 1200;
        point1.setText(BaseApplication.get().getString(R.string.go_premium_fc_trial_point5, num1));
        if (!FileManagerUtils.isLicensed()) {
            ViewUtils.hideGone(point1);
        }
        ViewUtils.hideGone(point4);
        point3.setText(BaseApplication.get().getString(R.string.go_premium_fc_trial_point6));
        int num2 = 50;
        // The argument is built as 50, a space and the file_size_gb string, and that whole text
        // fills the placeholder of the row message.
        String str = new StringBuilder().append(num2).append(" ").append(BaseApplication.get().getString(R.string.file_size_gb)).toString();
        point2.setText(BaseApplication.get().getString(R.string.fc_gopremium_dorleria_row_msg, str));

        ViewUtils.show(buttonRow);

        // The check icons are 24 dp square, converted to pixels for the device density.
        int size = DensityUtils.dpToPx(24.0f);

        int[] attrs = new int[1];
        attrs[0] = R.attr.go_premium_payment_method_title;
        TypedValue typedValue = new TypedValue();
        // The payment-method title color is read from the current theme; getColor returns 0 if the
        // attribute is absent, and recycle releases the TypedArray straight after.
        TypedArray style = obtainStyledAttributes(typedValue.data, attrs);
        int color = style.getColor(0, 0);
        style.recycle();

        Drawable drawable = ActivityUtils.getTintedDrawable(R.drawable.ic_check, color);
        // One tinted drawable with these bounds is shared by all four rows, the hidden ones
        // included.
        drawable.setBounds(0, 0, size, size);

        PlatformHelper version = VersionCompatibilityUtils.getInstance();
        version.setCompoundDrawables(point1, drawable, null, null, null);
        version.setCompoundDrawables(point2, drawable, null, null, null);
        version.setCompoundDrawables(point3, drawable, null, null, null);
        version.setCompoundDrawables(point4, drawable, null, null, null);
    }

    public void animateIn() {
        // choose animation to apply :
        int animationResId = R.anim.fly_in_bottom;
        Animation inAnimation = AnimationUtils.loadAnimation(this, animationResId);
        // The container is kept in the field that animateOut uses later.
        popupContainer = (ViewGroup) this.findViewById(R.id.fab_bottom_popup_container);

        popupContainer.startAnimation(inAnimation);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fly-in ends, a TrialLayoutRefreshRunnable for this activity is posted
                // to the main handler instead of running inside the animation callback.
                BaseApplication.mainHandler.post(new TrialLayoutRefreshRunnable(GoPremiumFCBottomTrial.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        View manLayout = getManLayout();

        // Taps on the area around the sheet go to the shared dismiss listener.
        manLayout.setOnClickListener(getBackClickListener());

        // BottomSheetBehavior.from throws IllegalArgumentException unless the container is a
        // CoordinatorLayout child with a bottom-sheet behavior, so the layout must declare one;
        // swipe state changes are then passed to the SwipeCallback bound to this activity.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(popupContainer);

        // handle swipes
        behavior.addBottomSheetCallback(new BottomOfferOtherActivity.SwipeCallback(this));
    }

    @Override
    public void determineWidth() {

    }

    @Override
    public void requestPrices() {

    }

    @Override
    public void handlePricesError(int errorCode) {

    }

    /**
     * Init layout content , animate in layout , prepare listeners , populate text views
     */
    public void initContent() {
        animateIn();
        InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
        this._extra = subscriptionPriceRequestExtra;
        // The request's products are forced from the trial popup config, and the tracking source
        // is copied in before populateContent runs.
        IapConfig manager = new IapConfig(MonetizationUtils.getTrialPopupConfig());
        subscriptionPriceRequestExtra.forcedProductDef = manager;
        this._extra.source = getTrackingSource();
        populateContent();
        // With no purchase handler the screen still shows, but no purchase request is sent.
        if (null != _purchaseHandler) {
            InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra2 = this._extra;
            _purchaseHandler.delegate.requestPurchase(subscriptionPriceRequestExtra2);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as an outside tap; the listener gets a null view, so it
        // must not depend on its argument.
        this.getBackClickListener().onClick(null);
    }

    @Override
    public void onPause() {
        // Leaving this screen uses a fade-out while the other activity holds still, and onResume
        // pairs it with a fade-in on return.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }
}
