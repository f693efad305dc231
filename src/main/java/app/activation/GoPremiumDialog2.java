/*
 * Shows the premium upgrade offer from the registration_v2 layout, keeping RegistrationDialog's
 * constructor and dismiss wiring but overriding its onCreate, onStart, onClick and focus handling.
 * onCreate sets up the window, fills the header and selling points, wires the purchase button to
 * PremiumButtonListener and, unless the license is locked, the close button to
 * CloseButtonListener. The close button's visibility then decides what back does: if it is
 * visible, back closes the dialog; if not, back goes to the owner activity.
 */
package app.activation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.LicenseLevel;

import app.billing.purchase.LicenseManager;
import app.eula.EulaUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.tags.TagManager;

public class GoPremiumDialog2 extends RegistrationDialog {

    public GoPremiumDialog2(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        super(activity, dismissListener);
        // Tapping outside the dialog does not close the offer.
        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);
    }

    /**
     * With an empty body, the base class's handling of the buy, continue and enter-key ids does
     * not run here; this layout's buttons have their own listeners.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * With an empty body, RegistrationDialog.onStart is skipped, so no stored key is read and no
     * activation starts when this dialog shows.
     */
    @Override
    public void onStart() {
    }

    /**
     * This also skips the parent's retry of a pending key check, which would read
     * registrationTask; that field stays null here because this onCreate does not call
     * super.onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate is not called, so the parent's layout, activation controller and purchase
        // check are never set up; this method builds all of the content itself.
        Activity context = getOwnerActivity();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View wRoot = inflater.inflate(R.layout.registration_v2, null);

        Window window = getWindow();
        if (window != null) {
            // When applyDialogSize reports that it did not size the window, the owner activity is
            // locked to portrait; any failure while doing so is ignored.
            if (!VersionCompatibilityUtils.applyDialogSize(window)) {
                int ori = ActivityUtils.screenOrientation;
                try {
                    getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable ignored) {
                }
            }

            // From API 21 on, unless the owner activity is full screen, the dialog draws its own
            // status bar background in the translucent color and drops the full-screen flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !DialogUtils.isFullScreen(getOwnerActivity(), false)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(context.getResources().getColor(R.color.fc_status_bar_translucent));
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Dims what lies behind the dialog to 0.80; the attributes must be written back with
            // setAttributes for the change to apply.
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.dimAmount = 0.80f;
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(params);
            }
        }

        TextView tvHeader = wRoot.findViewById(R.id.go_premium_upgrade_header);
        TextView tvIndication1 = wRoot.findViewById(R.id.go_premium_point1);
        TextView tvIndication2 = wRoot.findViewById(R.id.go_premium_point2);
        TextView tvIndication3 = wRoot.findViewById(R.id.go_premium_point3);
        TextView tvIndication4 = wRoot.findViewById(R.id.go_premium_point4);

        AppCompatImageView appIcon = wRoot.findViewById(R.id.artwork);

        Button tvPurchase = wRoot.findViewById(R.id.go_premium_button);
        // The 7-day trial length feeds both purchase-button texts; the text set just below is
        // later replaced by the HTML trial string.
        int startTrialDays = 7;
        tvPurchase.setText(BaseApplication.get().getString(R.string.onboarding_trial_buy_button_text, startTrialDays));
        tvPurchase.setOnClickListener(new PremiumButtonListener(this));

        View vClose = wRoot.findViewById(R.id.close_btn);
        if (vClose != null) {
            // The close button is hidden only when the lock_after_trial tag (default false) is set
            // and the license has expired; otherwise it is shown, and tapping it accepts the EULA
            // and closes the dialog.
            if (TagManager.getBooleanOrDefault("lock_after_trial", false)
                    && LicenseManager.getInstance().isExpired2()) {
                ViewUtils.hideGone(vClose);
            } else {
                ViewUtils.show2(vClose);
                vClose.setOnClickListener(new CloseButtonListener(this));
            }
        }

        LicenseLevel level = LicenseManager.getInstance().pricingPlan.licenseLevel;
        LicenseLevel preferredLevel = LicenseLevel.pro;

        appIcon.setImageDrawable(DialogUtils.getDrawable(R.drawable.nd_filecommander));

        tvHeader.setText(BaseApplication.get().getString(R.string.go_premium_fc_trial_header4));
        // Html.fromHtml lets the string resource carry markup, and this text replaces the one set
        // earlier.
        tvPurchase.setText(Html.fromHtml(BaseApplication.getFormattedString(R.string.banderol_X_day_trial_text_2, startTrialDays)));
        // The points are filled with fixed arguments: 1200 for the first, and for the second a
        // size string built as "50", a space and the localized GB unit.
        tvIndication1.setText(BaseApplication.get().getString(R.string.go_premium_fc_trial_point5, 1200));

        // The fourth point is hidden, although it still receives the check icon below.
        ViewUtils.hide(tvIndication4);

        tvIndication3.setText(BaseApplication.get().getString(R.string.go_premium_fc_trial_point6));
        String storageSize = String.valueOf(50) + " " + BaseApplication.get().getString(R.string.file_size_gb);
        tvIndication2.setText(BaseApplication.get().getString(R.string.fc_gopremium_dorleria_row_msg, storageSize));

        ViewUtils.show2(tvPurchase);

        // One check icon, sized to onboarding_trial_check_size and tinted with the theme's
        // go_premium_payment_method_title color, is shared by all four points; getColor falls back
        // to 0 if the attribute does not resolve.
        int size = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.onboarding_trial_check_size);
        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.go_premium_payment_method_title});
        int color = a.getColor(0, 0);
        // The TypedArray is recycled right after reading, as the platform requires.
        a.recycle();
        Drawable drawable = ActivityUtils.getTintedDrawable(R.drawable.ic_check, color);
        // The bounds must be set, because setCompoundDrawablesRelative uses them as given, unlike
        // the WithIntrinsicBounds variant.
        drawable.setBounds(0, 0, size, size);

        tvIndication1.setCompoundDrawablesRelative(drawable, null, null, null);
        tvIndication2.setCompoundDrawablesRelative(drawable, null, null, null);
        tvIndication3.setCompoundDrawablesRelative(drawable, null, null, null);
        tvIndication4.setCompoundDrawablesRelative(drawable, null, null, null);

        // The content view is set only after every child of the inflated root has been filled in.
        setContentView(wRoot);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unlike the parent, this has no expired-license branch that finishes the owner; it only
        // notifies the caller's listener, if one was given, and reattaches the compatibility utils
        // to the owner.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
            VersionCompatibilityUtils.getInstance().onAttach(getOwnerActivity());
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the close button: when it is visible, the EULA is accepted and the dialog
        // dismissed, as CloseButtonListener does; when it is missing or hidden, the owner activity
        // handles back instead.
        View vClose = findViewById(R.id.close_btn);
        boolean closeVisible = vClose != null && vClose.getVisibility() == View.VISIBLE;
        if (!closeVisible) {
            getOwnerActivity().onBackPressed();
        } else {
            if (!EulaUtils.isAccepted()) {
                EulaUtils.accept();
            }
            dismiss();
        }
    }
}
