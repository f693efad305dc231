/*
 * Shows a two-row subscription screen with a yearly plan in row 1 and a monthly plan in row 2. The
 * user picks a row through its radio button, and the buy button then sends a yearly or monthly
 * purchase. onGoPremiumCreate inflates the layout, wires both rows and shows their progress
 * spinners. setPrices then fills the row prices, the main price button and the optional saving
 * label, but only once both prices exist. The two radio buttons are shared by the row click
 * listeners, the price logic, the footer and the purchase listener. Row views are looked up lazily
 * and cached in fields. Progress show and hide calls run on the UI thread, and each one
 * re-evaluates the footer.
 */
package com.fenlerel.files.GoPremium;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.backup.FileManagerUtils;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import net.ixrino.NetworkUtils;

public class GoPremiumFCMonthYear extends GoPremiumFC
{
    /**
     * Remote tag key read through TagManager. When it is true, the "popular" label is turned into
     * a saving-percent badge in setPrices.
     */
    private final static String GTM_ENABLE_SAVING_PERCENT = "fc_gopremium_show_saving_percent";

    private LinearLayout _row1LL;
    private LinearLayout _row1PB;
    private TextView _row1PriceTextView;
    private AppCompatRadioButton _row1RadioBtn;

    private LinearLayout _row2LL;
    private LinearLayout _row2PB;
    private TextView _row2PriceTextView;
    private AppCompatRadioButton _row2RadioBtn;

    /**
     * Assigned in onCreate after super.onCreate. Before that it is still null despite the
     * annotation.
     */
    @NonNull
    private TextView popular;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        popular = findViewById(R.id.popular);
        // When the flag is off, the label is shown as is. When the flag is on and there is no
        // network, the label is hidden. Otherwise it is left untouched until setPrices shows it.
        if(!TagManager.getBoolean(GTM_ENABLE_SAVING_PERCENT)){
            ViewUtils.show(popular);
        }else if(!NetworkUtils.isStrictNetworkAvailable()){
            ViewUtils.hideGone(popular);
        }
    }

    private InAppPurchaseApi.Price getPriceRow1()
    {
        return getPriceYearly();
    }

    private InAppPurchaseApi.Price getPriceRow2()
    {
        return getPriceMonthly();
    }

    /**
     * The row view getters all work the same way: they cache the first findViewById result. A null
     * result is not cached, so the lookup is retried on the next call.
     */
    public LinearLayout row1LL()
    {
        if (_row1LL != null)
            return _row1LL;
        _row1LL = (LinearLayout) findViewById(R.id.row_1_ll);
        return _row1LL;
    }

    public LinearLayout row1PB()
    {
        if (_row1PB != null)
            return _row1PB;
        _row1PB = (LinearLayout) findViewById(R.id.row_1_progress);
        return _row1PB;
    }

    public TextView row1PriceTV()
    {
        if (_row1PriceTextView != null)
            return _row1PriceTextView;
        _row1PriceTextView = (TextView) findViewById(R.id.row_1_price);
        return _row1PriceTextView;
    }

    public LinearLayout row2LL()
    {
        if (_row2LL != null)
            return _row2LL;
        _row2LL = (LinearLayout) findViewById(R.id.row_2_ll);
        return _row2LL;
    }

    public LinearLayout row2PB()
    {
        if (_row2PB != null)
            return _row2PB;
        _row2PB = (LinearLayout) findViewById(R.id.row_2_progress);
        return _row2PB;
    }

    public TextView row2PriceTV()
    {
        if (_row2PriceTextView != null)
            return _row2PriceTextView;
        _row2PriceTextView = (TextView) findViewById(R.id.row_2_price);
        return _row2PriceTextView;
    }


    /**
     * This is false until prepareRow1 has assigned the button. Code that checks row 1 therefore
     * treats a missing button as not selected.
     */
    private boolean isRow1Selected()
    {
        return _row1RadioBtn != null && _row1RadioBtn.isChecked();
    }

    private boolean isRow2Selected()
    {
        return _row2RadioBtn != null && _row2RadioBtn.isChecked();
    }

    /**
     * Row 2 is used only when its radio button is checked. In every other case, including when
     * neither button is checked or the buttons are not yet set up, the yearly row 1 price is used.
     */
    private InAppPurchaseApi.Price getPrice()
    {
        return isRow2Selected() ? getPriceRow2() : getPriceRow1();
    }



    private void prepareRow1()
    {
        LinearLayout row1Layout = (LinearLayout)findViewById(R.id.row_1);
        _row1RadioBtn = (AppCompatRadioButton) findViewById(R.id.row_1_rb);
        // The listener reads _row2RadioBtn, which prepareRow2 assigns. Both prepare methods must
        // run before the user can tap a row. The listener re-runs setPrices so that the button
        // price, discount and footer follow the new selection.
        row1Layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _row1RadioBtn.setChecked(true);
                _row2RadioBtn.setChecked(false);
                setPrices();
            }
        });

        ProgressBar progressBar = null;
        // The progress container or bar may be missing from the layout, so each step is
        // null-checked before the spinner is tinted.
        if (row1PB() != null)
            progressBar = (ProgressBar) row1PB().findViewById(R.id.progress1);
        if (progressBar != null)
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_progressbar), PorterDuff.Mode.SRC_IN);

        // The row starts in its loading state; hideRow1Progress swaps the spinner for the price
        // text once setPrices has data.
        showRow1Progress();
    }

    private void prepareRow2()
    {
        LinearLayout row2Layout = (LinearLayout)findViewById(R.id.row_2);
        _row2RadioBtn = (AppCompatRadioButton) findViewById(R.id.row_2_rb);
        row2Layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _row2RadioBtn.setChecked(true);
                _row1RadioBtn.setChecked(false);
                setPrices();
            }
        });

        ProgressBar progressBar = null;
        if (row2PB() != null)
            progressBar = (ProgressBar) row2PB().findViewById(R.id.progress2);
        if (progressBar != null)
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_progressbar), PorterDuff.Mode.SRC_IN);

        showRow2Progress();
    }

    @Override
    public View.OnClickListener getBuyClickListener()
    {
        return new PurchaseClickListener();
    }

    @Override
    public void onGoPremiumCreate()
    {
        // The header layout must be inflated into R.id.header before the rows are prepared,
        // because the rows look their views up in the finished hierarchy.
        setContentView(R.layout.goprofc_month_year);

        ViewGroup vg = (ViewGroup) findViewById(R.id.header);
        getLayoutInflater().inflate(R.layout.goprofc_header_month_year, vg);

        prepareRow1();
        prepareRow2();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Portrait is locked only on devices that are neither tablets nor TVs. Any failure of
        // setRequestedOrientation is swallowed.
        if(!DialogUtils.isTablet(this, false) && !DeviceUtils.isTelevisionMode()) {
            int orientationState = ActivityUtils.orientationState;
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
                // failures to lock the orientation are ignored
            }
        }

        textMessage = (TextView)findViewById(R.id.message);

        TextView tvDorleRia = (TextView)findViewById(R.id.DorleRiaMsg);
        // Builds the size text from the literal 50 and the localized GB unit, then formats it into
        // the row message.
        String sCloudSize = String.valueOf(50) + " " + BaseApplication.get().getString(R.string.file_size_gb);
        String s = BaseApplication.get().getString(R.string.fc_gopremium_dorleria_row_msg, sCloudSize);
        tvDorleRia.setText(s);

        TextView tvConvFiles = (TextView)findViewById(R.id.ConvFilesMsg);
        s = BaseApplication.get().getString(R.string.fc_gopremium_convert_row_msg, 1200);
        tvConvFiles.setText(s);

        // Runs before requestPrices. setPrices returns at once while either price is missing, so
        // this call only fills the rows if both prices are already known.
        setPrices();
        priceButton().getTxtPrice().setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        priceButton().setOnClickListener(new PurchaseClickListener());

        ViewGroup convertFilesRow = findViewById(R.id.ConvertFilesRow);
        // The convert-files row is hidden for unlicensed installs.
        if (! FileManagerUtils.isLicensed()) {
            ViewUtils.hideGone(convertFilesRow);
        }

        requestPrices();
    }

    /**
     * The footer is shown only while the yearly row is checked, the footer view exists and a
     * yearly price is known. Otherwise it is hidden. When the IAP provider is 3, a different
     * footer string is used. Either string is formatted with the yearly price text and the number
     * 7.
     */
    private void prepareFooter()
    {
        TextView footer = findViewById(R.id.footer_msg);
        if (isRow1Selected() && footer != null && getPriceYearly() != null)
        {
            int stringId = R.string.fc_gopremium_footer_msg;
            if (OverlayConfig.getIapProvider() == 3)
                stringId = R.string.fc_gopremium_footer_msg_amazon;

            String formatrdString = BaseApplication.get().getString(stringId);
            footer.setText(String.format(formatrdString, getPriceYearly().getPriceFormatted(), 7));
            ViewUtils.show(footer);
        }
        else
        {
            ViewUtils.hideGone(footer);
        }
    }

    @Override
    public boolean emptyPrices()
    {
        // Returns true if either price is missing, so setPrices waits until both exist.
        return getPriceMonthly() == null || getPriceYearly() == null;
    }

    @Override
    public void updateSystemUiFlags()
    {
    }

    @Override
    public void hidePriceGroup()
    {
        ViewUtils.hideGone(row1LL());
        ViewUtils.hideGone(row2LL());
    }

    @Override
    public void showRow1Progress()
    {
        // Posted to the UI thread so price callbacks can call this from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ViewUtils.hideGone(row1PriceTV());
                ViewUtils.show(row1PB());
                prepareFooter();
            }
        });
    }

    @Override
    public void showRow2Progress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ViewUtils.hideGone(row2PriceTV());
                ViewUtils.show(row2PB());
                prepareFooter();
            }
        });
    }

    private void hideRow1Progress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ViewUtils.hideGone(row1PB());
                ViewUtils.show(row1PriceTV());
                prepareFooter();
            }
        });
    }

    private void hideRow2Progress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ViewUtils.hideGone(row2PB());
                ViewUtils.show(row2PriceTV());
                prepareFooter();
            }
        });
    }

    @Override
    public void showPriceGroup()
    {
        // The rows are shown only with a network connection. Without one, their visibility is left
        // as it was.
        if (NetworkUtils.isStrictNetworkAvailable())
        {
            ViewUtils.show(row1LL());
            ViewUtils.show(row2LL());
        }
    }

    @Override
    public void setPremiumMessage()
    {
        ViewUtils.hideGone(textMessage);
    }

    @Override
    public void setPromoOrErrorMessage(CharSequence text)
    {
        // textMessage is only set in onGoPremiumCreate, so this guard covers calls made before
        // that.
        if (textMessage != null)
        {
            textMessage.setText(text);
            ViewUtils.show(textMessage);
        }
    }

    public class PurchaseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The selection logic mirrors getPrice: row 2 means monthly, and anything else,
            // including no selection, means yearly. The buy tap is tracked even when no purchase
            // handler is set, using the "PurchasedFrom" intent extra.
            if (isRow2Selected())
            {
                if (_purchaseHandler != null) _purchaseHandler.onMonthlyClick(_extra);
            }
            else
            {
                if (_purchaseHandler != null) _purchaseHandler.onYearlyClick(_extra);
            }
            FileManagerUtils.trackBuyTapped(getIntent().getStringExtra("PurchasedFrom"));
        }
    }

    /**
     * Annualizes the monthly price before comparing. For example, yearly 30 and monthly 5 are
     * passed on as (30, 60).
     */
    @VisibleForTesting
    public static long roundIapSaving(double yearly, double monthly) {
        return InAppPurchaseApi.Price.roundIapSaving(yearly, monthly * 12);
    }

    @Override
    public void setPrices()
    {
        if (emptyPrices())
            return;

        showPriceGroup();

        // Purchasing is treated as allowed only when a promo exists and is not a usage promo. That
        // case shows discounted prices; the other case shows plain prices and a "continue" button.
        final boolean purchasingAllowed = _promo != null && !_promo.isUsage();

        if (purchasingAllowed)
        {
            InAppPurchaseApi.Price price = getPrice();

            InAppPurchaseApi.Price updPrice;
            // With yearly selected, the button shows a per-month amount. The yearly display price
            // is rounded to a monthly figure and multiplied by MICROS. The cast to long then drops
            // any fraction of a micro.
            if (isRow1Selected())
            {
                //display the yearly price as a per-month amount
                double priceForMonth = InAppPurchaseApi.Price.complexRoundYearlyPriceForMonth(price.getDisplayPrice().doubleValue());
                long priceInMicrosForMonth = (long)(priceForMonth * InAppPurchaseApi.Price.MICROS);
                updPrice = InAppPurchaseApi.Price.createMonthly(priceInMicrosForMonth, price.getCurrency(), price.getID());
            }
            else
            {
                // Display the selected price as is
                updPrice = price;
            }
            priceButton().setPriceWithAnimation(updPrice, false, false);

            // The ribbon and discount are computed from the selected price as returned by
            // getPrice, not from the per-month updPrice.
            priceButton().setRibbonText(_promo.getDiscount(price));

            float discount = _promo.getDiscountFloat(price);
            priceButton().setDiscount(discount);

            //Row1: yearly price per month
            row1PriceTV().setText(getPriceRow1().getYearlyPriceForMonthDiscountedAndFormatted(discount));
            hideRow1Progress();
            //Row2: monthly price
            row2PriceTV().setText(getPriceRow2().getPriceDiscountedAndFormatted(discount));
            hideRow2Progress();
        }
        else
        {
            //Row1: yearly price per month
            row1PriceTV().setText(getPriceRow1().getYearlyPriceForMonthFormatted());
            hideRow1Progress();
            //Row2: monthly price
            row2PriceTV().setText(getPriceRow2().getPriceFormatted());
            hideRow2Progress();

            priceButton().setPrice(BaseApplication.get().getString(R.string.continue_btn).toUpperCase());
        }

        // When the tag is off, the label keeps whatever onCreate set.
        if(!TagManager.getBoolean(GTM_ENABLE_SAVING_PERCENT)){
            return;
        }
        ViewUtils.show(popular);

        long savings = roundIapSaving(
                getPriceRow1().getDisplayPrice(),
                getPriceRow2().getDisplayPrice()
        );
        // The label is filled only for a positive saving. Otherwise it is shown with its existing
        // layout text.
        if(savings > 0) {
            popular.setText(BaseApplication.get().getString(R.string.save_percent, savings));
        }
    }
}
