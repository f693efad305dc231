/*
 * Shows a full-screen premium offer with a single price button, which uses the monthly price if
 * there is one and otherwise the yearly price. onGoPremiumCreate inflates the layout and the
 * enhanced header, fills the feature rows and calls setPrices. setPriceButtonText then works out a
 * discount percentage and picks a message template, and updateHeaderText styles the header for
 * success or failure. Both use views found in onGoPremiumCreate and the shared price field. Taps
 * go through PurchaseClickListener to the purchase handler.
 */
package com.fenlerel.files.GoPremium;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.backup.FileManagerUtils;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import com.fenlerel.office.util.DialogUtils;

public class GoPremiumFCEnhanced extends GoPremiumFC {
    public TextView headerText;
    public TextView messageText;
    /**
     * Holds the price shown on the button; it is assigned only when a monthly or yearly price
     * exists, so otherwise it keeps its earlier value.
     */
    public InAppPurchaseApi.Price price = null;

    public LinearLayout bottomTextLayout;

    @Override
    public boolean emptyPrices() {
        if (getPriceMonthly() != null) {
            return false;
        }
        return getPriceYearly() == null;
    }

    @Override
    public View.OnClickListener getBuyClickListener() {
        return new GoPremiumFCEnhanced.PurchaseClickListener();
    }

    @Override
    public GoPremiumTracking.Source getTrackingSource() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("PurchasedFrom");
            // PurchasedFrom is compared ignoring case: auto_prompt maps to the additional-splash
            // source and fresh_install to the fresh-splash one; a missing bundle, a missing key or
            // any other value falls back to the parent's source.
            if ("auto_prompt".equalsIgnoreCase(value)) {
                GoPremiumTracking.Source source = GoPremiumTracking.Source.GO_PREMIUM_SPLASH_ADDITIONAL;
                return source;

            } else if ("fresh_install".equalsIgnoreCase(value)) {
                GoPremiumTracking.Source source2 = GoPremiumTracking.Source.GO_PREMIUM_SPLASH_FRESH;
                return source2;
            }
        }
        return super.getTrackingSource();
    }

    @Override
    public void updateSystemUiFlags() {
        // Overridden from base parent class
    }

    @Override
    public void onGoPremiumCreate() {
        setContentView(R.layout.goprofc);

        ViewGroup headerLayout = (ViewGroup) findViewById(admost.sdk.R.id.header);
        // The enhanced header is inflated into the header container and attached to it, so
        // header_text can be found on the next line.
        getLayoutInflater().inflate(R.layout.goprofc_header_enhanced, headerLayout);

        headerText = (TextView) findViewById(R.id.header_text);
        messageText = (TextView) findViewById(com.facebook.R.id.message);
        bottomTextLayout = (LinearLayout) findViewById(R.id.bottom_text_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent status bar is requested only on Lollipop and newer.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TextView driveMessage = (TextView) findViewById(R.id.ConvFilesMsg);
        int num = 1200;
        // 1200 fills the convert-row placeholder; the drive row's single argument is 50, a space
        // and the file_size_gb string.
        String description = BaseApplication.get().getString(R.string.fc_gopremium_convert_row_msg, num);
        driveMessage.setText(description);

        TextView driveMessage2 = (TextView) findViewById(R.id.driveMessage);
        int num1 = 50;
        String str = new StringBuilder().append(num1).append(" ").append(BaseApplication.get().getString(R.string.file_size_gb)).toString();
        String description2 = BaseApplication.get().getString(R.string.fc_gopremium_dorleria_row_msg, str);
        driveMessage2.setText(description2);

        // After setPrices the button is looked up, and a purchase listener is attached only if it
        // exists.
        setPrices();

        GoPremiumButtonFC button = this.priceButton();
        if (button != null) {
            button.setOnClickListener(new GoPremiumFCEnhanced.PurchaseClickListener());
        }

        ViewGroup convertFilesRow = (ViewGroup) findViewById(R.id.ConvertFilesRow);
        // Unlicensed users do not see the convert-files row at all.
        if (!FileManagerUtils.isLicensed()) {
            ViewUtils.hideGone(convertFilesRow);
        }

    }

    @Override
    public void setPriceButtonText() {
        // Monthly wins: when both prices exist, the yearly one is not used here.
        if (getPriceMonthly() != null) {
            price = getPriceMonthly();
        } else if (getPriceYearly() != null) {
            price = getPriceYearly();
        }

        if (price != null) {
            // promo is true when _promo is not in usage mode; it goes to setPriceWithAnimation and
            // also selects the discount formula below.
            boolean promo = !_promo.isUsage();

            priceButton().setPriceWithAnimation(price, true, promo);
            long discount;
            Double introductoryPrice = price.getIntroductoryPrice();

            // Example: with _promo not in usage mode and a discount fraction of 0.35,
            // Math.round(35.0) gives 35; in usage mode roundIapSaving compares the introductory
            // and full prices, and without an introductory price the saving is fixed at 50.
            if (_promo.isUsage()) {
                if (introductoryPrice != null) {
                    double introductory = introductoryPrice;
                    // getPrice() is expected to be non null here, otherwise unboxing throws a NPE
                    double fullPrice = price.getPrice();
                    discount = InAppPurchaseApi.Price.roundIapSaving(introductory, fullPrice);
                } else {
                    // default saving when there is no introductory price
                    discount = 50;
                }
            } else {
                discount = Math.round(_promo.getDiscountFloat(price) * 100);
            }

            // The percentage goes into the header argument string, which is then embedded in one
            // of four message templates.
            String str = getResources().getString(R.string.go_premium_enh_header_text_argument, discount);

            String str2 = null;
            // A free trial period selects the plain templates and no trial the v3 ones; in each
            // pair promo mode takes the promo text, while usage mode takes the introductory text
            // only if an introductory price exists, otherwise str2 stays null.
            if (price.getFreeTrialPeriod() != null) {
                if (!_promo.isUsage()) {
                    str2 = getResources().getString(R.string.go_premium_enh_message_text_promo, str);
                } else if (price.getIntroductoryPrice() != null) {
                    str2 = getResources().getString(R.string.go_premium_enh_message_text_introductory, str);
                }
            } else {
                if (!_promo.isUsage()) {
                    str2 = getResources().getString(R.string.go_premium_enh_message_text_promo_v3, str);
                } else if (price.getIntroductoryPrice() != null) {
                    str2 = getResources().getString(R.string.go_premium_enh_message_text_introductory_v3, str);

                }
            }

            // A null or empty message hides both the message and the bottom text layout; otherwise
            // both are shown.
            if (TextUtils.isEmpty(str2)) {
                ViewUtils.hideGone(messageText);
                ViewUtils.hideGone(bottomTextLayout);
            } else {
                ViewUtils.show(messageText);
                ViewUtils.show(bottomTextLayout);
            }
            if (!(TextUtils.isEmpty(str2))) {
                // enlarge the discount part of the message, found by its start and end offsets
                int start = str2.indexOf(str);
                int textLength = str.length();
                int textLength2 = start + textLength;
                // initialize a SpannableString with the custom text
                SpannableString text2 = new SpannableString(str2);
                int spanFlag = 0;
                float textSize = 1.5f;
                // create a relative size span and set it to textSize * normal size
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(textSize);
                // add the span
                text2.setSpan((relativeSizeSpan), start, textLength2, spanFlag);
                // Set the text of TextView
                messageText.setText(text2);
            }
        }
    }

    @Override
    public void updateHeaderText(@Nullable String message, boolean success) {
        // On success, the passed message is replaced by the fixed header. On failure, the given
        // message shows with a warning icon above it.
        Drawable headerIcon = null;
        int typefaceStyle;
        int textSize;
        // Success gives a 24 sp bold header with no icon, which also clears a warning icon left by
        // an earlier failure; failure gives 18 sp bold italic.
        if (success) {
            message = BaseApplication.get().getString(R.string.go_premium_enh_header_text);
            typefaceStyle = Typeface.BOLD;
            textSize = 24;
        } else {
            typefaceStyle = Typeface.BOLD_ITALIC;
            textSize = 18;
            headerIcon = DialogUtils.getDrawable(R.drawable.ic_warning_outline);
        }
        // The header is only touched once onGoPremiumCreate has found it; before that the call
        // does nothing.
        if (this.headerText != null) {
            this.headerText.setText(message);
            this.headerText.setTypeface(null, typefaceStyle);
            this.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            this.headerText.setCompoundDrawablesWithIntrinsicBounds(null, headerIcon, null, null);
        }
    }

    public class PurchaseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored while the button's progress marker is visible, so a purchase
            // already under way is not started again.
            boolean inProgress = priceButton().markerProgress.getVisibility() == View.VISIBLE;
            if (inProgress) {
            } else {
                if (_purchaseHandler != null) {
                    // The same monthly-first choice as setPriceButtonText, so the purchase matches
                    // the price shown on the button.
                    if (getPriceMonthly() != null) {
                        _purchaseHandler.onMonthlyClick(_extra);
                    } else {
                        _purchaseHandler.onYearlyClick(_extra);
                    }
                    // The tap is tracked only when a handler exists, using the raw PurchasedFrom
                    // extra, which may be null.
                    FileManagerUtils.trackBuyTapped(getIntent().getStringExtra("PurchasedFrom"));
                }
            }
        }
    }
}
