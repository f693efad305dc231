/*
 * Personal go-premium promotion built on the file commander promotion base. It decides in the
 * background whether to post a personal promo notification, and supplies the promotion's button
 * text, card image, message and GTM keys. Prices come from loadPrice, which reads the premium
 * product from the personal popup config and prefers its monthly SKU. start runs its checks on
 * ActivityUtils.executor. Once the post-init runnable runs, it shows the notification or not and
 * runs one of the two callbacks on the UI thread.
 */
package app.anon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.util.GoPremiumPopupDialog;
import com.fenlerel.monetization.GoPremiumPromotionFileCommander;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.about.NotificationPrefs;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.SubscriptionProduct;
import app.core2.BaseApplication;
import app.iap.web.PurchaseHelper;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;
import app.tasks.VoidTask;

public class PersonalGoPremiumPromotion extends GoPremiumPromotionFileCommander
{
    /**
     * The number of days the promo may be notified, taken from PersonalPromo.getDaysToShow in
     * initWithTagManager; zero or less blocks the notification.
     */
    public int notificationCount;

    @Override
    public void start(Runnable ifNoNotificationShown, Runnable ifNotificationShown)
    {
        // The callbacks are kept in fields so the background task and the post-init runnable can
        // reach them.
        this._ifNoNotificationShown = ifNoNotificationShown;
        this._ifNotificationShown = ifNotificationShown;

        new VoidTask()
        {
            @Override
            public void doInBackground()
            {
                // With push notifications disabled, nothing is initialized and only the
                // no-notification callback runs, on the UI thread.
                if (!NotificationPrefs.isPushEnabled())
                {
                    ActivityUtils.runOnUiThread(PersonalGoPremiumPromotion.this._ifNoNotificationShown);
                    return;
                }

                TagManager.initialize();
                LicenseManager licenseManager = LicenseManager.getInstance();

                if (licenseManager == null)
                {
                    LicenseManager.getInstance();
                }

                // The post-init runnable is registered right after init, and its decision reads
                // notificationCount, which initWithTagManager sets.
                PersonalGoPremiumPromotion.this.init();
                PersonalGoPremiumPromotion.this.setOnPostInit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean isPremium = LicenseManager.getInstance().isPremium();
                        boolean promoAllowed = OverlayConfig.isPromoAllowed();
                        boolean showFCNotification = false;
                        // Three conditions come first: the overlay config allows promos, the
                        // licence is not premium, and the promotion is enabled. Then the Play
                        // Store package must be installed, notificationCount must be positive, the
                        // personal promo must be due, and no earlier personal notification may be
                        // recorded.
                        if (promoAllowed && !isPremium && _enabled)
                        {
                            int apiLevel = ActivityUtils.apiLevel;
                            showFCNotification = DialogUtils.isPackageInstalled("com.android.vending") && notificationCount > 0 && PersonalPromo.isDue() && !PersonalPromo.prefs.getBoolean("personal_notification_showed_once", false);
                        }
                        boolean notificationWasShowed = false;

                        if (showFCNotification)
                        {
                            notificationWasShowed = showNotification();
                        }

                        // A skipped or failed showNotification runs the no-notification callback.
                        // Only a shown notification sets the once flag, which makes later checks
                        // skip the personal notification.
                        if (!notificationWasShowed)
                        {
                            ActivityUtils.runOnUiThread(_ifNoNotificationShown);
                        }
                        else if (notificationWasShowed)
                        {
                            PrefsUtil.putBoolean3(PersonalPromo.prefs, "personal_notification_showed_once", true);
                            ActivityUtils.runOnUiThread(_ifNotificationShown);
                        }
                    }
                });
            }
        }.executeOnExecutor(ActivityUtils.executor);
    }

    public PersonalGoPremiumPromotion(@Nullable SharedPreferences prefs)
    {
        super(prefs);
    }

    @Override
    public void initWithTagManager()
    {
        super.initWithTagManager();

        // These values are set after super.initWithTagManager, so they replace the base values.
        // The colours are hex strings without a leading #.
        banderolBackgroundColor = "bd3c80";
        banderolTextColor = "ffffff";
        banderolActionButtonText = getActionButtonText();
        notificationCount = PersonalPromo.getDaysToShow();
    }

    @Override
    public boolean isRunningNow()
    {
        // The promotion counts as running only when both the base condition and
        // PersonalPromo.shouldShow hold.
        return super.isRunningNow() && PersonalPromo.shouldShow();
    }

    @Override
    public Intent createNotificationIntent()
    {
        Intent intent = super.createNotificationIntent();
        // The extra marks the notification intent as coming from this personal promotion.
        intent.putExtra("notification_from_alarm", "GoPremiumPromotionPersonal");
        return intent;
    }

    @Override
    public Drawable getCardDrawable()
    {
        return DialogUtils.getDrawable(R.drawable.ic_personal_promo_illustration);
    }

    @Override
    public String getEventLabel()
    {
        return "personal_promo";
    }

    @Override
    public void setLayoutAndCardResource(@NonNull ViewGroup layout)
    {
        ViewGroup goPremiumCardImageContainer = layout.findViewById(R.id.go_premium_image_container);
        LayoutInflater.from(activity).inflate(R.layout.fb_go_premium_card_image_personal, goPremiumCardImageContainer);
    }

    @Override
    public String getActionButtonText()
    {
        // The button text follows the price. It is the try-again label when no price is known, the
        // trial label when the price has a free trial period, and upgrade-now otherwise.
        InAppPurchaseApi.Price price = loadPrice();

        if (price == null)
            return BaseApplication.get().getString(R.string.try_again_label);
        else if (price.getFreeTrialPeriod() != null)
            return BaseApplication.get().getString(R.string.go_premium_fc_trial_button);
        else
            return BaseApplication.get().getString(R.string.go_premium_popup_upgrade_now_smallcaps);
    }

    @Nullable
    public InAppPurchaseApi.Price loadPrice()
    {
        // The popup config string supplies the product through IapConfig, and is also what gets
        // cached when no price is found.
        String imProviderParams = MonetizationUtils.getPromoPopupConfig("promo_popup_personal");
        IapConfig iapConfig = new IapConfig(imProviderParams);
        SubscriptionProduct indProduct = iapConfig.getItem(InAppPurchaseApi.IapType.premium);
        InAppPurchaseApi.Price price = null;
        if (indProduct != null)
        {
            String sku = indProduct.monthlyId();
            // The monthly SKU is preferred; an empty one falls back to the yearly SKU.
            if (TextUtils.isEmpty(sku))
                sku = indProduct.yearlyId();
            price = PurchaseHelper.getPrice(sku, OverlayConfig.getIapProvider());
            // A missing price triggers cacheIapPriceForSku for the config, and this call still
            // returns null.
            if (price == null)
                PurchaseHelper.cacheIapPriceForSku(imProviderParams, OverlayConfig.getIapProvider(), null);
        }
        else
        {
            // A missing premium product is reported through assertFailed and yields a null price.
            Debug.assertFailed();
        }
        return price;
    }

    @Override
    @NonNull
    public String getPurchasedFrom()
    {
        return "Personal promo notification";
    }

    @Override
    public String getGtmString(String key, String defValue)
    {
        // Keys are renamed to their personal variants before lookup, for example
        // "go_premium_promotion_title" becomes "personal_promotion_title". The second replacement
        // runs on the result of the first.
        key = key.replace("go_premium_promotion", "personal_promotion");
        key = key.replace("intent", "personal_promotion_intent");
        return super.getGtmString(key, defValue);
    }

    @Override
    public CharSequence getMessage()
    {
        InAppPurchaseApi.Price price = loadPrice();
        if (price != null)
        {
            String priceDiscountedAndFormatted = null;
            // The first price, which is struck through below, is the discounted price when
            // getDiscount is non-null. With an introductory price it is replaced by the
            // non-discounted price.
            if (getDiscount(price) != null)
            {
                priceDiscountedAndFormatted = price.getPriceDiscountedAndFormatted(getDiscountFloat(price), false);
            }
            if (price.hasIntroductoryPrice())
                priceDiscountedAndFormatted = price.getPriceNonDiscountedFormatted(false);
            String priceStr = price.getPriceFormatted();
            // Both price strings end up non-null, with empty meaning unavailable; the spanned
            // message is built only when both are non-empty.
            if (priceDiscountedAndFormatted == null)
                priceDiscountedAndFormatted = "";
            if (priceStr != null && !TextUtils.isEmpty(priceStr))
                priceStr = MonetizationUtils.formatPrice(priceStr, false);
            else
                priceStr = "";
            if (!TextUtils.isEmpty(priceDiscountedAndFormatted) && !TextUtils.isEmpty(priceStr))
            {
                SpannableStringBuilder localSpannableStringBuilder;
                // The template takes the app name, the struck-through price and the current price,
                // in that order.
                String message = BaseApplication.get().getString(R.string.go_premium_personal_popup_msg,
                        BaseApplication.get().getString(R.string.app_name), priceDiscountedAndFormatted, priceStr);
                String fallbackButtonText = GoPremiumPopupDialog.fallbackButtonText;
                try
                {
                    int oldPriceStart = 0;
                    int oldPriceEnd = 0;
                    if (!TextUtils.isEmpty(priceDiscountedAndFormatted))
                    {
                        // Span bounds come from indexOf on the formatted message. For example,
                        // "$4.99" found at index 30 spans 30 to 35. A price text that is not found
                        // gives -1, setSpan then throws, and the catch below builds the fallback
                        // message.
                        oldPriceStart = message.indexOf(priceDiscountedAndFormatted);
                        oldPriceEnd = oldPriceStart + priceDiscountedAndFormatted.length();
                    }
                    int priceStart = message.indexOf(priceStr);
                    int priceEnd = priceStart + priceStr.length();

                    localSpannableStringBuilder = new SpannableStringBuilder(message);
                    if (!TextUtils.isEmpty(priceDiscountedAndFormatted))
                    {
                        localSpannableStringBuilder.setSpan(new StrikethroughSpan(), oldPriceStart, oldPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The struck-through price is also bolded, but only while the personal
                        // promo is enabled.
                        if (PersonalPromo.isPromoEnabled())
                            localSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), oldPriceStart, oldPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    localSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

                catch (Throwable localThrowable)
                {
                    // On any failure the exception is reported and the message is rebuilt with an
                    // empty old price and "..." as the price, without spans.
                    Debug.reportException(localThrowable);
                    String errorMessage = BaseApplication.get().getString(R.string.go_premium_personal_popup_msg,
                            BaseApplication.get().getString(R.string.app_name), "", "...");
                    localSpannableStringBuilder = new SpannableStringBuilder(errorMessage);
                }
                return localSpannableStringBuilder;
            }
            else
            {
                // When either price text is missing, the same unspanned "..." message is returned.
                return BaseApplication.get().getString(R.string.go_premium_personal_popup_msg,
                        BaseApplication.get().getString(R.string.app_name), "", "...");
            }
        }
        else
            return BaseApplication.get().getString(R.string.go_premium_error);
    }
}
