/*
 * Runs the premium upgrade screen: it builds a purchase handler for the configured payment
 * providers, requests prices, and then shows either the one-time price or a try-again state on a
 * single price button. onCreate builds the handler and layout and starts the price request.
 * requestPricesImpl goes through a promotion lookup (requestPriceStepPromo) or straight to
 * requestPriceStep2, which replaces the handler and issues the request. PriceListener stores the
 * prices and posts resetPricesAndShowButtonsPrv to the main handler, and requestFinished decides
 * whether a finished purchase closes the screen. The mutable fields _extra, _promo,
 * _purchaseHandler, the three prices and _inErrorState are shared across these steps, and
 * analytics events are sent on resume, pause, price display, retry and buy taps.
 */
package com.fenlerel.files.GoPremium;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.CustomScrollView;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.GoPremiumPromotionFileCommander;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;
import com.fenlerel.office.monetization.GoPremiumPromotion;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.LicenseLevel;

import app.core.LoginUtilsActivity;
import app.actions.premium.CacheTrialPricesRunnable;
import app.actions.premium.GoPremiumPurchaseRunnable;
import app.prinevan.FileHelpers;
import app.core2.BaseApplication;
import app.ads.AdUtils;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.SubscriptionProduct;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.eula.EulaUtils;
import app.iap.web.DelegatingPurchaseHandler;
import app.iap.web.GoPremiumActivity;
import app.iap.web.MultiPurchaseHandler;
import app.iap.web.PurchaseHandler;
import app.iap.web.PurchaseHelper;
import app.logging.Logger2;
import net.ixrino.NetworkUtils;
import e.k.x0.notification.ConditionsProvider;
import e.k.x0.notification.ScreenGoPremiumPromotion;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import connect.login.RemoteConfig;
import app.backup.FileManagerUtils;
import app.backup.ThemeHelper;
import app.overlay.api.OverlayConfig;
import app.anon.CustomMessagePromotion;
import app.tags.TagManager;
import app.tasks.BgThread;

import java.util.ArrayList;
import java.util.Objects;

public class GoPremiumFC extends GoPremiumActivity
        implements InAppPurchaseApi.PromotionRequestListener
{
    /**
     * Intent extra key for a message-center id. requestPriceStepPromo looks up a non-empty id, and
     * a message found there becomes the promotion unless a forced feature takes precedence.
     */
    private static final String CUSTOM_MESSAGE_ID = "custom_message_id";
    public static final int RESULT_SUCCESS = Activity.RESULT_OK + 1;
    private static final String _cafeBazaarAppPkg = "com.farsitel.bazaar";
    private static final String _cafeBazaarKeyUrl = "bazaar://details?id=com.example.files.bazaar_key";
    private static String PREMIUM_BY_REDEEM_URL =RemoteConfig.getWebServerUrl() + "/mobile/android/category/product-family/premium-offer-1241.html";

    /**
     * Set on each pass of requestPriceStepPromo. It is read for the button ribbon, the discount,
     * the header message and getPromotionName. It stays null for providers that skip the promotion
     * step.
     */
    public GoPremiumPromotion _promo;
    public TextView textMessage;
    @Nullable private View messageWarning;

    /**
     * Replaced on every requestPriceStep2 call, after the previous one is disconnected, and set to
     * null in onDestroy. It is also null when createPurchaseHandler finds no handler, so most uses
     * check for null first.
     */
    public DelegatingPurchaseHandler _purchaseHandler;
    /**
     * Created in onCreate for providers 7 and 9, and possibly replaced when a running promotion is
     * found. It is passed to every buy click and price request, and it is null for other providers
     * until a promotion creates it.
     */
    public InAppPurchaseApi.SubscriptionPriceRequestExtra _extra;

    /**
     * Stamped in onResume; onPause subtracts it from the current time to choose the "closed_after"
     * bucket.
     */
    private long _screenShownStartTime;
    /**
     * Makes showTryAgainButton send its two analytics events at most once per activity instance,
     * however many retries fail.
     */
    private boolean _tryAgainTracked;
    /**
     * Stamped at the start of each requestPricesImpl; resetPricesAndShowButtonsPrv reports the
     * elapsed time only when prices are actually shown.
     */
    private long _requestPriceStartTime;

    //Prices
    private InAppPurchaseApi.Price _pricePerYear = null;
    /**
     * The three prices are written together by PriceListener.onPricesLoaded. The monthly and
     * yearly ones can also be filled with zero-priced placeholders by the start-buy methods.
     */
    private InAppPurchaseApi.Price _pricePerMonth = null;
    private InAppPurchaseApi.Price _priceOneTime = null;
    /**
     * Baseline captured at the end of onCreate. requestFinished compares the license level after a
     * purchase against it to decide whether the screen closes.
     */
    private LicenseLevel _initialLicenseLevel = null;
    /**
     * Also captured in onCreate. If the bulk-features timestamp differs later, requestFinished
     * takes its exit branch even when the license level did not rise.
     */
    private long _initialGetBulkFeaturesSyncCacheLastUpdated;

    /**
     * Retry handler used while the button shows try again. It is installed by showTryAgainButton
     * and also invoked directly by dispatchKeyEvent and by the resume action that
     * _billingUnavailable schedules.
     */
    private View.OnClickListener _errorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Cleared before the new request, so a later D-pad press goes through BuyClickListener
            // rather than retrying again.
            _inErrorState = false;
            requestPrices();
            if (priceButton != null)
            {
                // Restores the buy listener and shows the spinner. BuyClickListener ignores taps
                // while the spinner is visible, until resetPricesAndShowButtonsPrv hides it on
                // success.
                priceButton.setOnClickListener(getBuyClickListener());
                priceButton.markerProgress.setVisibility(View.VISIBLE);
                priceButton.setPrice("");
            }
        }
    };

    /**
     * Warms a price cache off the UI thread by running the shared CacheTrialPricesRunnable
     * instance on a new BgThread; it does not touch this activity's fields.
     */
    public static void cachePrices()
    {
        new BgThread(CacheTrialPricesRunnable.INSTANCE).start();
    }

    /** Runs when billing is unavailable; can be replaced through setBillingUnavailableResolution(). */
    public Runnable billingUnavailableResolution = new GoPremiumPurchaseRunnable(this);
    /**
     * Installed instead of _errorClickListener when the error code is 3, and called by
     * requestFinished for status 3 once a purchase has started (with a null view).
     */
    private View.OnClickListener _billingUnavailable = view -> {

        // Runs whatever resolution is current, which setBillingUnavailableResolution can replace.
        // The pending resume action set next replaces any earlier one, so only one retry is
        // queued.
        billingUnavailableResolution.run();

        // recheck the prices on resuming
        _onResumeAction = () -> _errorClickListener.onClick(view);
    };

    /**
     * True while the price button shows try again; dispatchKeyEvent reads it to choose between
     * retrying and buying.
     */
    private boolean _inErrorState = false;

    /**
     * Only the one-time price counts. For example, if yearly and monthly prices arrive but oneTime
     * is null, the prices are still empty and resetPricesAndShowButtonsPrv takes the error path.
     */
    public boolean emptyPrices()
    {
        return _priceOneTime == null;
    }

    /**
     * Returns null only if neither the tag-driven multi-handler nor the single handler for
     * OverlayConfig's provider could be created. The caller treats null as "no purchase possible".
     */
    private DelegatingPurchaseHandler createPurchaseHandler()
    {
        PurchaseHandler purchaseHandler = null;
        ComponentName componentName = PurchaseHelper.goPremiumFeatureComponent;
        // With no "FCPaymentMethods" tag value, the whole block is skipped and a single handler
        // for the overlay provider is used.
        String tagValue = TagManager.getStringWithFallback("FCPaymentMethods", null);
        if (tagValue != null)
        {
            // Entries are compared exactly and case-sensitively with no trimming, so an entry
            // carrying spaces stays unmatched.
            String[] paymentMethods = tagValue.split(",");
            PurchaseHandler preferOverDefaultPurchaseHandler = null;
            ArrayList<PurchaseHandler> handlers = new ArrayList<>();
            ArrayList<Integer> handlersIds = new ArrayList<>();

            if (paymentMethods != null)
            {
                for (String paymentMethod : paymentMethods)
                {
                    // An unmatched name keeps -1, and that value is still passed to
                    // createPurchaseHandler; it is kept only if a non-null handler comes back.
                    int iapProvider = -1;
                    if ("GOOGLE".equals(paymentMethod))
                        iapProvider = 0;
                    else if ("SAMSUNG".equals(paymentMethod))
                        iapProvider = 1;
                    else if ("AMAZON".equals(paymentMethod))
                        iapProvider = 3;
                    else if ("NOKIA".equals(paymentMethod))
                        iapProvider = 4;
                    else if ("ALIPAY".equals(paymentMethod))
                        iapProvider = 5;
                    else if ("FORTUMO_NOOK".equals(paymentMethod))
                        iapProvider = 6;
                    else if ("PAYPAL".equals(paymentMethod))
                        iapProvider = 7;
                    else if ("KDDI".equals(paymentMethod))
                        iapProvider = 8;
                    else if ("WEB".equals(paymentMethod))
                        iapProvider = 9;

                    PurchaseHandler purchaseHandler1 = PurchaseHelper.createPurchaseHandler(this, iapProvider);
                    if (purchaseHandler1 != null)
                    {
                        handlers.add(purchaseHandler1);
                        handlersIds.add(iapProvider);
                        // Example: with a tag whose two recognised names map to 0 and 9, and an
                        // overlay provider of 9, the second handler becomes the preferred one; ids
                        // are stored in the same order as the handlers.
                        if (iapProvider == OverlayConfig.getIapProvider())
                        {
                            preferOverDefaultPurchaseHandler = purchaseHandler1;
                        }
                    }
                }
            }

            // If no entry produced a handler, purchaseHandler stays null and the single default
            // handler below is used instead.
            if (handlers.size() != 0)
            {
                if (preferOverDefaultPurchaseHandler == null)
                {
                    // When the overlay provider is not in the tag list, a separate preferred
                    // handler is created for it; it is not added to the handlers list.
                    preferOverDefaultPurchaseHandler = PurchaseHelper.createPurchaseHandler(this, OverlayConfig.getIapProvider());
                }

                purchaseHandler = new MultiPurchaseHandler(this, preferOverDefaultPurchaseHandler, handlers, handlersIds);
            }
        }
        if (purchaseHandler == null)
        {
            purchaseHandler = PurchaseHelper.createPurchaseHandler(this, OverlayConfig.getIapProvider());
        }

        if (purchaseHandler == null) return null;

        // Every non-null handler is wrapped, and the rest of the class reaches the real handler
        // through its delegate field.
        return new DelegatingPurchaseHandler(this, purchaseHandler);
    }

    /**
     * Converts the screen width to dp and caps the main layout on wide screens. Example: 1080 px
     * at density 2.625 is about 411 dp, so the width matches the parent; 1600 px at density 2 is
     * 800 dp, which is over 500, so the width becomes 468 dp in pixels. It needs the content view
     * set, so that getManLayout finds the view and its layout params.
     */
    public void determineWidth()
    {
        DisplayMetrics d = getResources().getDisplayMetrics();
        float widthDP = d.widthPixels / d.density;
        View mainLayout = getManLayout();
        if (widthDP > 500)
            mainLayout.getLayoutParams().width = DensityUtils.dpToPx(468);
        else
            mainLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Lets a remote or keyboard activate the focused price button. Only ACTION_DOWN of DPAD_CENTER
     * or ENTER is consumed, and everything else goes to the superclass.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
            {
                if (priceButton() != null && priceButton().isFocused())
                {
                    if (_inErrorState)
                    {
                        // In the error state, the press retries the price request exactly as a
                        // click on the try-again button would.
                        _errorClickListener.onClick(priceButton());
                    }
                    else
                    {
                        getBuyClickListener().onClick(priceButton());
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same prepare-then-finish sequence that onActivityResult performs inline for its request
     * codes.
     */
    public void finishGoPremium()
    {
        ActivityUtils.prepareToFinish(this);
        finish();
    }

    /**
     * Returns a new listener each call; the listeners hold no state, so instances are
     * interchangeable.
     */
    public View.OnClickListener getBuyClickListener()
    {
        return new BuyClickListener();
    }

    public View getManLayout()
    {
        return this.findViewById(R.id.go_premium_fc);
    }

    /**
     * Returns a fresh PriceListener on each call, so each one starts with priceLoadStart at -1.
     */
    @Override
    public InAppPurchaseApi.PurchaseCallback getPriceListener()
    {
        return new PriceListener();
    }

    @Override
    public InAppPurchaseApi.Price getPriceMonthly()
    {
        return _pricePerMonth;
    }

    @Override
    public InAppPurchaseApi.Price getPriceOneTime()
    {
        return _priceOneTime;
    }

    @Override
    public InAppPurchaseApi.Price getPriceYearly()
    {
        return _pricePerYear;
    }

    @Override
    public String getPromotionName()
    {
        return _promo == null ? null : _promo.getName();
    }

    /**
     * Fixed to GO_PREMIUM here. The other sources checked in onPause, onResume and the buy
     * tracking only apply if this public method is overridden.
     */
    public GoPremiumTracking.Source getTrackingSource()
    {
        return GoPremiumTracking.Source.GO_PREMIUM;
    }

    /**
     * Hides the price group and shows the try-again state. Provider 0 gets the account-access
     * message; every other provider gets the generic error text.
     */
    public void handlePricesError(int error)
    {
        hidePriceGroup(); // hide prices
        String message;
        if (OverlayConfig.getIapProvider() == 0)
            message = BaseApplication.get().getString(R.string.cannot_access_account);
        else
            message = BaseApplication.get().getString(R.string.go_premium_error);
        showTryAgainButton(message, "error", error);
        updateHeaderText(message, false);
    }

    /**
     * Must run after onGoPremiumCreate has set the content view, since every lookup here expects
     * the views to exist.
     */
    public void initLayout()
    {
        ImageView icon = ((ImageView)findViewById(R.id.NoAds));

        if (isThemeDark())
        {
            icon.setImageResource(R.drawable.ic_no_ads);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_no_ads_text);
        }

        CustomScrollView customScrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        View head = customScrollView.findViewById(R.id.head);
        // The header inside the scroll view is hidden unconditionally; the screen's header content
        // comes from the goprofc_header layout inflated in onGoPremiumCreate.
        head.setVisibility(View.GONE);

        determineWidth();

        boolean isTVMode = DeviceUtils.isTelevisionMode();

        // The no-ads row is hidden when ads are disabled or in TV mode; TV mode also hides the
        // bookmarks and vault rows below.
        if (!AdUtils.isAdsEnabled() || isTVMode)
        {
            ViewUtils.hideGone((LinearLayout) findViewById(R.id.NoAdsRow));
        }

        if (isTVMode)
        {
            LinearLayout bookmarksRow = (LinearLayout) findViewById(R.id.BookmarksRow);
            LinearLayout vaultRow = (LinearLayout) findViewById(R.id.vaultRow);

            bookmarksRow.setVisibility(View.GONE);
            vaultRow.setVisibility(View.GONE);
        }

        // The music player row is only ever made visible here, never hidden, so its hidden state
        // depends on the layout's default.
        if (MonetizationUtils.isMusicPlayerPremiumEligible())
            ((LinearLayout) findViewById(R.id.musicPlayerRow)).setVisibility(View.VISIBLE);
    }

    /**
     * Dark means not the light theme as ThemeHelper reports it; initLayout uses this to pick the
     * plain or text variant of the no-ads icon.
     */
    @Override
    public boolean isThemeDark()
    {
        return !ThemeHelper.isLightTheme(this);
    }

    /**
     * Called by onCreate before super.onCreate, so the theme and its patches are in place before
     * any view is created.
     */
    public void onActivityCreateSetTheme()
    {
        int themeId = R.style.Theme_FileBrowser;

        int defaultNightMode = ThemeHelper.defaultNightMode;
        setTheme(themeId);
        ThemeHelper.applyThemePatches(this);
    }

    /**
     * For any of these four request codes, an OK result closes the screen. Every result, including
     * these, is still passed to the superclass and then to the handler's delegate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                if (resultCode == RESULT_OK)
                {
                    ActivityUtils.prepareToFinish(this);
                    finish();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (_purchaseHandler != null)
            _purchaseHandler.delegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The 500 dp threshold depends on the current width, so it is re-evaluated after rotation or
     * resize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        determineWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // When the hack reports that it handled creation, setup stops here, before super.onCreate.
        if (kitKatTaskHackOnCreate())
        {
            return;
        }

        onActivityCreateSetTheme();

        // The translucent status bar colour is applied only on Lollipop and later, which is where
        // Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
        }
        super.onCreate(savedInstanceState);
        LicenseManager lm = LicenseManager.getInstance();
        // The handler is built before the layout because onGoPremiumCreate requests prices through
        // it at once.
        _purchaseHandler = createPurchaseHandler();
        if (_purchaseHandler == null)
        {
            Toast.makeText(this, "IAP not supported", Toast.LENGTH_LONG).show();
            finish();
        }

        // Providers 7 and 9 get a request extra whose useIAP value names the payment path; other
        // providers keep _extra null at this point.
        if (OverlayConfig.getIapProvider() == 7)
        {
            _extra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
            _extra.useIAP = "PayPal";
        }
        else if (OverlayConfig.getIapProvider() == 9)
        {
            _extra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
            _extra.useIAP = "Web";
        }

        LoginUtilsActivity.setSavePaymentDialogShown(false);

        // onGoPremiumCreate sets the content view and starts the price request; initLayout relies
        // on those views already being present.
        onGoPremiumCreate();
        initLayout();
        _initialLicenseLevel = LicenseManager.getInstance().pricingPlan.level;
        _initialGetBulkFeaturesSyncCacheLastUpdated = MonetizationUtils.getBulkFeaturesLastUpdated();


        // Phones that are not in TV mode are locked to portrait. Any failure to set the
        // orientation is ignored, so the screen still opens.
        if (!DialogUtils.isLargeScreen(this, false) && !DeviceUtils.isTelevisionMode())
        {
            int lockedOrientation = ActivityUtils.lockedOrientation;
            try
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            catch (Throwable t)
            {
            }
        }


        // If the license cannot be upgraded further, the screen reports RESULT_OK and closes right
        // after creation.
        if (!lm.getLicenseChecker().canUpgradeToPremium())
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The kitKat hack can take over destruction completely. Otherwise the handler is disconnected
     * and dropped before super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        if (kitKatTaskHackOnDestroy())
        {
            return;
        }

        if (_purchaseHandler != null)
            _purchaseHandler.delegate.disconnect();
        _purchaseHandler = null;
        super.onDestroy();
    }

    /**
     * Order matters here: the content and header views come first, then prices are shown if
     * already known, the buy listener is attached, and only then is the price request started.
     */
    public void onGoPremiumCreate()
    {
        setContentView(R.layout.goprofc);

        ViewGroup container = findViewById(R.id.header);
        // The header layout is inflated into the header container, and the message and warning
        // views are looked up from it.
        getLayoutInflater().inflate(R.layout.goprofc_header, container);
        textMessage = (TextView) findViewById(R.id.message);
        messageWarning = findViewById(R.id.message_warning);

        // On first creation no price has been loaded yet, so emptyPrices is true and this is a
        // no-op.
        setPrices();

        //simple button
        GoPremiumButtonFC buttonYear = priceButton();

        if (buttonYear != null)
            buttonYear.setOnClickListener(new BuyClickListener());

        requestPrices();
    }

    /**
     * Reports how long the screen stayed visible since the last onResume; it only runs when
     * analytics is enabled.
     */
    @Override
    public void onPause()
    {
        GoPremiumTracking.Source src = getTrackingSource();

        long stay = System.currentTimeMillis() - _screenShownStartTime;
        String screenStayedTimeCaption;
        if (FileManagerUtils.isAnalyticsEnabled())
        {
            // Example: a stay of 2500 ms is not under 1000 but is under 3000, so the caption is
            // "1-3 sec"; 10000 ms or more gives "> 10 sec".
            if (stay < 1000)
            {
                screenStayedTimeCaption = "< 1 sec";
            }
            else if (stay < 3000)
            {
                screenStayedTimeCaption = "1-3 sec";
            }
            else if (stay < 10000)
            {
                screenStayedTimeCaption = "3-10 sec";
            }
            else
            {
                screenStayedTimeCaption = "> 10 sec";
            }

            FirebaseEvent newEvent;
            // The event name follows the tracking source, and any source not listed falls back to
            // go_premium_screen_closed.
            if (src == GoPremiumTracking.Source.GO_PREMIUM_WITH_TRIAL)
                newEvent = Analytics.newEvent("go_premium_with_trial_screen_closed");
            else if (src == GoPremiumTracking.Source.GO_PERSONAL_WITH_TRIAL)
                newEvent = Analytics.newEvent("go_personal_with_trial_screen_closed");
            else if (src == GoPremiumTracking.Source.GO_PERSONAL)
                newEvent = Analytics.newEvent("go_personal_screen_closed");
            else
                newEvent = Analytics.newEvent("go_premium_screen_closed");

            newEvent.putParam("closed_after", screenStayedTimeCaption);
            newEvent.send();
            Logger2.log(Log.INFO, "GoPremiumTracking",
                       newEvent.name + ", " + "closed_after" + " " + screenStayedTimeCaption);
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Fullscreen flags are applied before super.onResume so the window is fullscreen before it
        // is shown again.
        updateSystemUiFlags();
        super.onResume();

        if (Analytics.DEBUG_LOGGING)
            Log.println(Log.DEBUG, Analytics.TAG,
                        "purchased from : " + getIntent().getStringExtra("PurchasedFrom"));

        // This start time feeds the duration computed in onPause.
        _screenShownStartTime = System.currentTimeMillis();
        GoPremiumTracking.Source src = getTrackingSource();

        String purchaseFrom = getIntent().getStringExtra("PurchasedFrom");
        FirebaseEvent newEvent;

        if (FileManagerUtils.isAnalyticsEnabled())
        {
            // The two trial sources send their own "shown" event with a zero load time; all other
            // sources send go_premium with "Screen shown", plus clicked_by when PurchasedFrom is
            // set.
            if (src == GoPremiumTracking.Source.GO_PERSONAL_WITH_TRIAL)
            {
                newEvent = Analytics.newEvent("go_personal_with_trial_shown");
                newEvent.putParam("result", "OK");
                newEvent.putParam("time", FileManagerUtils.formatLoadTime(0));
            }
            else if (src == GoPremiumTracking.Source.GO_PREMIUM_WITH_TRIAL)
            {
                newEvent = Analytics.newEvent("go_premium_with_trial_shown");
                newEvent.putParam("result", "OK");
                newEvent.putParam("time", FileManagerUtils.formatLoadTime(0));
            }
            else
            {
                newEvent = Analytics.newEvent("go_premium");
                newEvent.putParam("purchase", "Screen shown");
            }

            if (!TextUtils.isEmpty(purchaseFrom))
            {
                newEvent.putParam("clicked_by", purchaseFrom);
            }
            newEvent.send();

            Logger2.log(Log.INFO, "GoPremiumTracking", "go_premium, purchase Screen shown");
        }

        // The pending action is cleared before it runs, so an action that queues a new one, such
        // as a retry that fails again, is not wiped out.
        if (_onResumeAction != null)
        {
            Runnable tmp = _onResumeAction;
            _onResumeAction = null;
            tmp.run();
        }
    }

    /**
     * Lazily finds and caches the price button. It returns null if the layout has no premium_year
     * view, and callers check for that.
     */
    public GoPremiumButtonFC priceButton()
    {
        return priceButton != null ? priceButton : (priceButton = (GoPremiumButtonFC) findViewById(R.id.premium_year));
    }

    @Deprecated
    @Nullable
    private GoPremiumButtonFC priceButton;

    //Request listener
    @Override
    public synchronized void requestFinished(int status)
    {
        // Synchronized, so concurrent results are handled one at a time. Any exception inside is
        // caught and dropped.
        try
        {
            // Statuses 0 and 7 both mark the EULA as shown and record the freemium choice before
            // the license is checked.
            if (status == 0 || status == 7)
            {
                EulaUtils.setEulaShown(true);
                FileHelpers.setChosenFreemium(true);

                //track purchase success
                if (status == 0)
                {
                    // Only status 0 is reported as a purchase success. opened_from is sent only
                    // when the intent carries the notification flag; otherwise an empty string is
                    // sent.
                    GoPremiumTracking.Source source = getTrackingSource();
                    Intent intent = getIntent();
                    String openedFrom = "";
                    if (intent != null && intent.hasExtra("notification_from_alarm"))
                        openedFrom = intent.getStringExtra("opened_from");
                    FileManagerUtils.trackPurchaseSuccess(intent.getStringExtra("PurchasedFrom"), source, openedFrom);
                }

                if (LicenseManager.getInstance().isPremium())
                {
                    boolean willExit;
                    LicenseLevel pricingPlanLevel = LicenseManager.getInstance().pricingPlan.level;
                    LicenseLevel initialLevel = _initialLicenseLevel;
                    if (initialLevel != null)
                    {
                        // Example: if the level rises above the baseline, cmp > 0 and the screen
                        // exits. If it stays equal, the screen exits only when no further upgrade
                        // is possible. With no baseline, it never exits here.
                        int cmp = pricingPlanLevel.compareTo(initialLevel);
                        willExit = cmp > 0 || (cmp == 0 && !LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium());
                    }
                    else
                    {
                        willExit = false;
                    }
                    // Java precedence reads this as (willExit && !isFinishing()) || bulk timestamp
                    // changed, so a bulk sync alone enters the block without finishing the screen.
                    if (willExit && !isFinishing()
                        //if bulk features synch occurred - execute the code.
                        || MonetizationUtils.getBulkFeaturesLastUpdated() != _initialGetBulkFeaturesSyncCacheLastUpdated)
                    {
                        //run on UI thread
                        BaseApplication.mainHandler.post(new Runnable()
                        {
                            // Posted to the main handler: the handler is disconnected and, for
                            // status 7, the toast is shown on the UI thread.
                            @Override
                            public void run()
                            {
                                if (_purchaseHandler != null)
                                    _purchaseHandler.delegate.disconnect();

                                if (status == 7)
                                {
                                    // The already-premium toast appears only when the premium
                                    // state comes neither from a payment nor from other means.
                                    if (!LicenseManager.getInstance().isPaymentPremium() && !LicenseManager.getInstance().isPremiumByOtherMeans())
                                    {
                                        Toast.makeText(GoPremiumFC.this, R.string.already_premium_fc, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                        // Finishing is tied to willExit alone, not to the bulk-sync part of the
                        // condition.
                        if (willExit)
                            finishGoPremium();
                    }
                }
            }
            else if (status == 3)
            {
                // For status 3 after a purchase started, the billing-unavailable resolution runs
                // and a price retry is queued for the next resume; the delegate is told about the
                // error either way.
                if (_purchaseHandler.purchaseStarted)
                    _billingUnavailable.onClick(null);
                _purchaseHandler.delegate.onBillingError(status);
            }
            else
            {
                _purchaseHandler.delegate.onBillingError(status);
            }
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Each call tears down the current handler and builds a fresh one, so repeated retries do not
     * leave old connections open.
     */
    private void requestPriceStep2()
    {
        if (_purchaseHandler != null)
            _purchaseHandler.delegate.disconnect();

        _purchaseHandler = createPurchaseHandler();
        if (_purchaseHandler != null)
        {
            // _extra may still be null here for providers other than 7 and 9 when no running
            // promotion created one.
            _purchaseHandler.delegate.requestPurchase(_extra);
        }
    }

    /**
     * Picks a promotion, then waits for its conditions before requesting prices, so the request
     * can carry the promotion name.
     */
    public void requestPriceStepPromo()
    {
        Intent intent = getIntent();
        String customMessageId = intent.getStringExtra(CUSTOM_MESSAGE_ID);
        CustomMessage customMessage = null;
        if (!TextUtils.isEmpty(customMessageId))
            customMessage = (CustomMessage) MessageCenterController.getInstance().getCustomMessageByID(customMessageId);

        String goPremiumFrom = getIntent().getStringExtra(GoPremiumActivity.GO_PREMIUM_FORCE_FEATURE);
        // Two forced-feature values, compared without case, override everything; a custom message
        // comes next, and today's promotion is the fallback.
        if ("facebook_no_trial".equalsIgnoreCase(goPremiumFrom) ||
            "facebook_personal_50_off".equalsIgnoreCase(goPremiumFrom))
        {
            _promo = new ScreenGoPremiumPromotion(goPremiumFrom);
        }
        else if (customMessage != null)
            _promo = new CustomMessagePromotion(customMessage);
        else
            _promo = (GoPremiumPromotionFileCommander) GoPremiumPromotion.createTodaysPromotion();

        // The listener is registered before init(), so a callback raised during init still reaches
        // it.
        _promo.setOnConditionsReadyListener(new ConditionsProvider.ConditionsReadyListener()
        {
            @Override
            public void onConditionsReady(ConditionsProvider c)
            {
                // Only a promotion that is both ready and running changes the request. Its name
                // goes into _extra, which is created fresh unless the provider is 7.
                if (_promo.areConditionsReady() && _promo.isRunningNow())
                {
                    if (OverlayConfig.getIapProvider() != 7) // PayPal keeps the extra created in onCreate
                    {
                        _extra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
                    }
                    _extra.promoName = _promo.getName();

                    // The promotion message is shown only when it is non-empty and the network is
                    // strictly available. It also hides the warning and clears the error state.
                    if (!TextUtils.isEmpty(_promo.getMessage()) && NetworkUtils.isStrictNetworkAvailable())
                    {
                        setPromoOrErrorMessage(_promo.getMessage());
                        if (messageWarning != null)
                            messageWarning.setVisibility(View.GONE);
                        _inErrorState = false;
                    }
                }
                else
                {
                    // With no running promotion, the header background is recoloured; the view may
                    // be missing, hence the null check.
                    View mainContainer = GoPremiumFC.this.findViewById(R.id.header_background);
                    if (mainContainer != null)
                        mainContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2196f3));
                }

                // Prices are requested in both branches, so a failed promotion check never blocks
                // price loading.
                requestPriceStep2();
            }
        });
        _promo.init();

    }

    public void requestPrices()
    {
        requestPricesImpl();
    }

    /**
     * Providers 0, 1, 3, 5, 6, 10, 7 and 9 go through the promotion lookup. Any other provider
     * requests prices directly without a promotion.
     */
    public void requestPricesImpl()
    {
        _requestPriceStartTime = System.currentTimeMillis();
        switch (OverlayConfig.getIapProvider())
        {
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 10:
                requestPriceStepPromo();
                break;
            case 7:
            case 9:
            {
                requestPriceStepPromo();
                break;
            }
            default:
            {
                requestPriceStep2();
                break;
            }
        }
    }

    /**
     * Posts to BaseApplication.mainHandler so the view updates run on that handler's thread,
     * whichever thread the price callback arrives on.
     */
    private void resetPricesAndShowButtonsOnUI(final int error)
    {
        BaseApplication.mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                resetPricesAndShowButtonsPrv(error);
            }
        });

    }

    /**
     * Checks are ordered: no network wins first, then empty prices or error 3, and only then are
     * prices shown. For example, error 3 while online always gives the error state, even if prices
     * exist.
     */
    public void resetPricesAndShowButtonsPrv(final int error)
    {
        GoPremiumButtonFC buttonYear;
        try
        {
            buttonYear = priceButton();
            if (!NetworkUtils.isStrictNetworkAvailable())
            {
                hidePriceGroup();
                String message = BaseApplication.get().getString(R.string.internet_required_to_upgrade);
                showTryAgainButton(message, "offline", error);
                updateHeaderText(message, false);
            }
            else if (emptyPrices() || error == 3)
            {
                handlePricesError(error);
            }
            else
            {
                // The success path shows the price group, sets the button price, logs "Price
                // shown", and reports the load time since the last requestPricesImpl.
                updateHeaderText(null, true);

                showPriceGroup();

                setPrices();

                if (FileManagerUtils.isAnalyticsEnabled())
                {
                    FirebaseEvent newEvent = Analytics.newEvent("go_premium");
                    newEvent.putParam("purchase", "Price shown");
                    newEvent.send();
                    Logger2.log(Log.INFO, "GoPremiumTracking", "go_premium, purchase Price shown");
                }

                FileManagerUtils.trackPriceLoadTime(System.currentTimeMillis() - _requestPriceStartTime);

                // A promotion message takes precedence over the standard premium message.
                if (_promo != null && !TextUtils.isEmpty(_promo.getMessage()))
                {
                    setPromoOrErrorMessage(_promo.getMessage());
                }
                else
                {
                    setPremiumMessage();
                }
                if (buttonYear != null)
                {
                    // Hiding the spinner is what re-enables BuyClickListener, which ignores taps
                    // while it is visible.
                    buttonYear.markerProgress.setVisibility(View.GONE);
                    buttonYear.postInvalidate();
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure while showing prices falls back to the error UI, with the same error
            // code, and is reported.
            handlePricesError(error);
            Debug.reportException(e);
        }
    }

    @Override
    public void setBillingUnavailableResolution(Runnable billingUnavailableResolution)
    {
        this.billingUnavailableResolution = billingUnavailableResolution;
    }

    public void setPremiumMessage()
    {
        if (textMessage != null)
            textMessage.setText(R.string.fc_premium_message);
    }

    /**
     * Shows the one-time price and, for promotions that are not usage-based, a ribbon and discount
     * computed from that same price.
     */
    public void setPriceButtonText()
    {
        GoPremiumButtonFC buttonYear = priceButton();
        if (buttonYear != null)
        {
            buttonYear.setPriceWithAnimation(_priceOneTime, false, false);


            if (_promo != null && !_promo.isUsage())
            {
                buttonYear.setRibbonText(_promo.getDiscount(_priceOneTime));
                buttonYear.setDiscount(_promo.getDiscountFloat(_priceOneTime));
            }

        }
    }

    /**
     * Does nothing until a one-time price exists, so calling it before prices load is harmless.
     */
    public void setPrices()
    {
        if (!emptyPrices())
        {
            showPriceGroup();

            setPriceButtonText();
        }
    }

    /**
     * No-op progress hooks; showTryAgainButton calls both, so overriding them in a subclass
     * changes the retry display.
     */
    public void showRow1Progress()
    {
    }

    public void showRow2Progress()
    {
    }

    /**
     * No-op here; handlePricesError and resetPricesAndShowButtonsPrv call these group hooks around
     * every price state change.
     */
    public void hidePriceGroup()
    {

    }

    public void showPriceGroup()
    {
    }

    /**
     * The same text view carries promotion, premium and error messages, so whichever call comes
     * last decides what is shown.
     */
    public void setPromoOrErrorMessage(CharSequence message)
    {
        if (textMessage != null)
            textMessage.setText(message);
    }

    /**
     * Sends a buy event and then starts the monthly purchase. If no monthly price is loaded, it
     * first builds a zero-priced placeholder named productId + ".monthly" from the forced product
     * definition. That placeholder path expects _extra and its forcedProductDef to be set.
     */
    public void startBuyMonthIAP()
    {
        Intent intent = getIntent();
        FirebaseEvent newEvent;
        // A launch from a notification reports personal_promo_buy with its origin; otherwise the
        // event name comes from the license checker for the source in _extra, or for
        // getTrackingSource when _extra has none.
        if (getIntent().hasExtra("notification_from_alarm"))
        {
            String openedFrom = intent.getStringExtra("opened_from");
            newEvent = Analytics.newEvent("personal_promo_buy");
            newEvent.putParam("opened_from", openedFrom);
        }
        else
        {
            GoPremiumTracking.Source src = GoPremiumTracking.Source.GO_PREMIUM;
            if (_extra != null && _extra.source != null)
                src = _extra.source;
            else
                src = getTrackingSource();

            newEvent = Analytics.newEvent(LicenseManager.getInstance().getLicenseChecker().getEventBuyPremium(src));
            newEvent.putParam("subscription_period", "Month");
            String from = getIntent().getStringExtra("PurchasedFrom");
            if (!TextUtils.isEmpty(from))
            {
                newEvent.putParam("clicked_by", from);
            }
        }
        newEvent.send();
        if (_pricePerMonth == null)
        {
            SubscriptionProduct defProduct = _extra.forcedProductDef.getItem(InAppPurchaseApi.IapType.premium);
            if (defProduct != null)
                _pricePerMonth = InAppPurchaseApi.Price.
                        createMonthly(0L, "", defProduct.productId + ".monthly");
        }

        if (_purchaseHandler != null)
            _purchaseHandler.onMonthlyClick(_extra);
    }

    /**
     * Unlike startBuyMonthIAP, this overwrites the monthly price with the placeholder even when a
     * loaded price exists, and it reads _extra without a null check.
     */
    public void startBuyMonthlyIAP()
    {
        Intent intent = getIntent();
        trackStartBuyEvents(intent, "Month");
        SubscriptionProduct defProduct = _extra.forcedProductDef.getItem(InAppPurchaseApi.IapType.premium);
        if (defProduct != null)
            _pricePerMonth = InAppPurchaseApi.Price.
                    createMonthly(0L, "", defProduct.productId + ".monthly");

        if (_purchaseHandler != null)
            _purchaseHandler.onMonthlyClick(_extra);
    }

    /**
     * Yearly counterpart of startBuyMonthIAP; the ".yearly" placeholder is built only when no
     * yearly price is loaded.
     */
    public void startBuyYearIAP()
    {
        Intent intent = getIntent();
        trackStartBuyEvents(intent, "Year");
        if (_pricePerYear == null)
        {
            SubscriptionProduct defProduct = _extra.forcedProductDef.getItem(InAppPurchaseApi.IapType.premium);
            if (defProduct != null)
                _pricePerYear = InAppPurchaseApi.Price.
                        createYearly(0L, "", defProduct.productId + ".yearly");
        }

        if (_purchaseHandler != null)
            _purchaseHandler.onYearlyClick(_extra);
    }

    /**
     * Shared by the month and year buy paths; period is sent as subscription_period only on the
     * non-notification branch.
     */
    private void trackStartBuyEvents(Intent intent, String period)
    {
        FirebaseEvent newEvent;
        if (getIntent().hasExtra("notification_from_alarm"))
        {
            String openedFrom = intent.getStringExtra("opened_from");
            newEvent = Analytics.newEvent("personal_promo_buy");
            newEvent.putParam("opened_from", openedFrom);
        }
        else
        {
            GoPremiumTracking.Source src = GoPremiumTracking.Source.GO_PREMIUM;
            if (_extra != null && _extra.source != null)
                src = _extra.source;
            else
                src = getTrackingSource();

            newEvent = Analytics.newEvent(LicenseManager.getInstance().getLicenseChecker().getEventBuyPremium(src));
            newEvent.putParam("subscription_period", period);
            String from = getIntent().getStringExtra("PurchasedFrom");
            if (!TextUtils.isEmpty(from))
            {
                newEvent.putParam("clicked_by", from);
            }
        }
        newEvent.send();
    }

    /**
     * No-op here; callers pass the error text with false, or null with true on success.
     */
    public void updateHeaderText(String message, boolean isSparkPlug)
    {

    }

    /**
     * Single pending action run once by onResume; _billingUnavailable sets it to re-request prices
     * after the billing resolution returns.
     */
    private Runnable _onResumeAction = null;

    /**
     * Turns the price button into a try-again button. Error 3 gets the billing-unavailable
     * listener; every other error gets the plain retry.
     */
    private void showTryAgainButton(String errorMessage, String errorType, final int error)
    {
        showRow1Progress();
        showRow2Progress();

        GoPremiumButtonFC button = priceButton();
        // Without a price button the method returns before the message, warning or error flag
        // change, so the screen does not enter the error state.
        if (button == null)
            return;

        setPromoOrErrorMessage(errorMessage);
        if (messageWarning != null)
            messageWarning.setVisibility(View.VISIBLE);

        // Makes dispatchKeyEvent treat the next D-pad press as a retry.
        _inErrorState = true;

        View.OnClickListener listener = _errorClickListener;
        if (error == 3)
            listener = _billingUnavailable;

        button.markerProgress.setVisibility(View.GONE);
        button.setPrice(getString(R.string.try_again_label).toUpperCase());
        button.postInvalidate();
        button.setOnClickListener(listener);
        // Both analytics events are sent only on the first failure of this instance; the errorType
        // values used are "error" and "offline".
        if (!_tryAgainTracked)
        {
            _tryAgainTracked = true;

            if (FileManagerUtils.isAnalyticsEnabled())
            {
                FirebaseEvent newEvent = Analytics.newEvent("go_premium");
                newEvent.putParam("purchase", "Try again");
                newEvent.send();
                Logger2.log(Log.INFO, "GoPremiumTracking", "go_premium, purchase Try again");
            }

            if (FileManagerUtils.isAnalyticsEnabled())
            {
                FirebaseEvent newEvent = Analytics.newEvent("go_premium");
                newEvent.putParam("price_load_time", errorType);
                newEvent.send();
                Logger2.log(Log.INFO, "GoPremiumTracking", "go_premium, price_load_time " + errorType);
            }
        }
    }

    /**
     * The overloads all funnel into the seven-argument start. This one marks the launch as coming
     * from a notification through openedFrom, with request code 0.
     */
    public static void start(Context context, @NonNull String purchasedFrom, String openedFrom)
    {
        start(context, purchasedFrom, null, false, 0, openedFrom, null);
    }

    public static void start(Context context, @NonNull String purchasedFrom)
    {
        // Passes -1 as the request code. For an Activity context this goes through
        // startActivityForResult, and the platform returns no result for a negative code.
        start(context, purchasedFrom, -1);
    }

    public static void start(Context context, @NonNull String purchasedFrom, int requestCode)
    {
        start(context, purchasedFrom, null, false, requestCode, null, null);
    }

    public static void start(Context context, @NonNull String purchasedFrom, Intent prevActivityIntent)
    {
        start(context, purchasedFrom, prevActivityIntent, false);
    }

    public static void start(final Context context, @NonNull String purchasedFrom, Intent prevActivityIntent, boolean removeTaskOnFinish)
    {
        start(context, purchasedFrom, prevActivityIntent, removeTaskOnFinish, 0, null, null);
    }

    public static void start(Activity activity, Intent prevActivityIntent, String feature, String purchasedFrom)
    {
        GoPremiumFC.start(activity, purchasedFrom, prevActivityIntent, false, -1, null, feature);
    }

    /**
     * Requires a non-empty purchasedFrom and initialised overlay settings. Any exception,
     * including requireNonNull on missing settings, is caught and reported rather than thrown.
     */
    public static void start(Context context, @NonNull String purchasedFrom, Intent prevActivityIntent,
                             boolean removeTaskOnFinish, int requestCode,
                             String openedFrom, String forceFeature)
    {
        Debug.checkFatal(purchasedFrom != null && !purchasedFrom.isEmpty(), "empty purchased from");
        try
        {
            // the overlay settings must be initialized
            Objects.requireNonNull(OverlayConfig.settings);
            // When the package in _cafeBazaarAppPkg is installed, no screen is opened; a market
            // link to _cafeBazaarKeyUrl is opened from an Activity instead.
            if (DialogUtils.isPackageInstalled(_cafeBazaarAppPkg))
            {
                Activity currentActivityOrNull = null;
                if (context instanceof Activity)
                    currentActivityOrNull = (Activity) context;
                else
                {
                    // A non-Activity context is flagged through Debug.fail, and the current
                    // activity is used instead; if there is none, nothing is opened.
                    Debug.fail("context must be instance of Activity");
                    currentActivityOrNull = BaseApplication.get().getCurrentActivityOrNull();
                }

                if (currentActivityOrNull != null)
                    ActivityUtils.openMarketLink(currentActivityOrNull, "CafebazaarPremiumKeyApp", _cafeBazaarKeyUrl, "GoPremiumFC");
            }
            else
            {
                Intent i = new Intent();
                // The component comes from PurchaseHelper for this purchasedFrom, so the started
                // activity may be a different class than this one.
                i.setComponent(PurchaseHelper.getGoPremiumComponent(purchasedFrom));
                i.putExtra("prevActivityIntent", prevActivityIntent);
                i.putExtra(GoPremiumActivity.REMOVE_TASK_ON_FINISH, removeTaskOnFinish);
                i.putExtra("PurchasedFrom", purchasedFrom);
                i.putExtra(GoPremiumActivity.GO_PREMIUM_FORCE_FEATURE, forceFeature);

                // A non-empty openedFrom adds the notification flag that startBuyMonthIAP,
                // trackStartBuyEvents and requestFinished check.
                if (openedFrom != null && !TextUtils.isEmpty(openedFrom))
                {
                    i.putExtra("notification_from_alarm", true);
                    i.putExtra("opened_from", openedFrom);
                }

                // A non-Activity context has no task to join, so NEW_TASK is required to start the
                // activity from it.
                if (!(context instanceof Activity))
                {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Example: request code 0 always uses startActivity, while 5 from an Activity uses
                // startActivityForResult; a non-Activity context always uses startActivity.
                if ((context instanceof Activity) && requestCode != 0)
                {
                    ((Activity) context).startActivityForResult(i, requestCode);
                }
                else
                    context.startActivity(i);
            }
        }
        catch (Throwable e)
        {
            Debug.reportException(e, "GoPremiumFC.start");
        }
    }

    /**
     * Buys the one-time product. It reads priceButton() without a null check, so it is only
     * attached where that button exists.
     */
    public class BuyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            GoPremiumButtonFC buttonYear = priceButton();
            // A visible spinner means prices are still loading or being retried, and the tap is
            // ignored.
            boolean isLoading = buttonYear.markerProgress.getVisibility() == View.VISIBLE;
            if (isLoading)
            {
                // prices are still loading
            }
            else
            {
                if (_purchaseHandler != null)
                {
                    // The tap is tracked only when a handler exists to receive the one-time
                    // purchase.
                    _purchaseHandler.onOneTimeClick(_extra);
                    FileManagerUtils.trackBuyTapped(getIntent().getStringExtra("PurchasedFrom"));
                }
            }
        }
    }

    /**
     * Price callback: it stores the loaded prices or the error, resets the handler's delegate, and
     * hands UI work to the main handler.
     */
    public class PriceListener implements InAppPurchaseApi.PurchaseCallback
    {
        /**
         * -1 means no start time was recorded; onSubscriptionExpired sets it, and only a
         * non-negative value is reported on success.
         */
        public long priceLoadStart = -1;

        public PriceListener()
        {
        }

        @Override
        public void onPricesLoaded(InAppPurchaseApi.PricesByType prices)
        {
            if (priceLoadStart >= 0)
                FileManagerUtils.trackGoPremiumPrice(true, null, priceLoadStart);
            // The delegate is reset before the prices are applied, on both the success and error
            // paths.
            if (_purchaseHandler != null)
                _purchaseHandler.delegate.reset();

            try
            {
                // All three prices are replaced together, including with nulls, which makes
                // emptyPrices true when oneTime is missing.
                GoPremiumFC.this._pricePerYear = prices.yearly;
                GoPremiumFC.this._pricePerMonth = prices.monthly;
                GoPremiumFC.this._priceOneTime = prices.oneTime;
                // Error code 0 selects the success path in resetPricesAndShowButtonsPrv, unless
                // the network is unavailable or the one-time price is empty.
                resetPricesAndShowButtonsOnUI(0);
            }
            catch (Throwable e)
            {
            }
        }

        @Override
        public void onPriceUpdated(long expireTime)
        {
        }

        @Override
        public void onSubscriptionExpired(long expireTime)
        {
            // The value passed here is what gets reported as the load start on the next
            // onPricesLoaded.
            priceLoadStart = expireTime;
        }

        @Override
        public void onError(int errorNumber)
        {
            // Failures are tracked with a zero start time, and the error number decides the retry
            // listener (3 or not) in showTryAgainButton.
            FileManagerUtils.trackGoPremiumPrice(false, null, 0);
            if (_purchaseHandler != null)
                _purchaseHandler.delegate.reset();

            try
            {
                resetPricesAndShowButtonsOnUI(errorNumber);
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Hides the status bar both through the window flag and through the decor view's system UI
     * visibility.
     */
    @Override
    public void updateSystemUiFlags()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Always returns false, so this screen never asks for the save-purchase login.
     */
    @Override
    public boolean shouldShowLoginToSavePurchaseInstance()
    {
        return false;
    }
}
