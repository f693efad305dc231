/*
 * Base screen for premium purchase offers. It caches store prices, tracks whether a premium screen
 * was shown and which product was tapped, and turns license changes into requestFinished
 * callbacks. On creation it registers a license-change receiver, records the current license level
 * and reads the launch extras; onDestroy unregisters the receiver. The shown-screen and tapped
 * events survive recreation through the saved instance state. Static start helpers open other
 * premium screens, either through a settable hook or by reflection, and each one logs any failure
 * instead of throwing.
 */
package app.iap.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;
import app.billing.purchase.IapConfig;
import app.billing.purchase.SubscriptionProduct;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.LicenseManager;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import app.overlay.api.OverlayConfig;

import java.io.Serializable;
import java.util.Iterator;

public abstract class GoPremiumActivity extends PermissionRequestActivity implements InAppPurchaseApi.RequestFinishedListener, LicenseChangeReceiver.LicenseChangeListener {
    public static String ANALYTICS_EVENT_SOURCE = "go_premium_flurry_source";
    @Deprecated
    public static final String PARAM_CLICKED_BY = "clicked_by";
    @NonNull
    public static String PREMIUM_SCREEN = "premium_screen";
    public static MdGoPremiumHook MD_GO_PREMIUM_HOOK;

    /**
     * Checks each SKU from getSkus(TRUE) against the price cache for the current IAP provider and
     * stops at the first missing price. If any price is missing, the whole config is re-cached and
     * the callback is passed along. If none is missing, including when there are no SKUs, the
     * callback gets 0 at once. A null callback is skipped.
     */
    public static void cachePrices(@NonNull IapConfig iapConfig, @Nullable InAppPurchaseApi.RequestFinishedListener purchaseCallback) {
        Iterator<String> it = iapConfig.getSkus(Boolean.TRUE).iterator();
        boolean priceMissing = false;
        while (it.hasNext()) {
            if (PurchaseHelper.getPrice(it.next(), OverlayConfig.getIapProvider()) == null) {
                priceMissing = true;
                break;
            }
        }
        if (priceMissing) {
            PurchaseHelper.cacheIapPrice(iapConfig, OverlayConfig.getIapProvider(), purchaseCallback);
        } else if (purchaseCallback != null) {
            purchaseCallback.requestFinished(0);
        }
    }

    /**
     * Looks up only the plans the trial product offers. A config without a premium item fails the
     * debug check and returns without caching anything. If any price is missing, the whole trial
     * config is re-cached with no callback.
     */
    public static void cacheTrialPopupPrices() {
        String trialConfig = MonetizationUtils.getTrialPopupConfig();
        SubscriptionProduct item = new IapConfig(trialConfig).getItem(InAppPurchaseApi.IapType.premium);
        if (item == null) {
            Debug.fail();
            return;
        }
        // every offered product is checked, so all missing prices are noticed
        boolean priceMissing = false;
        if (item.isYearly()) {
            priceMissing |= PurchaseHelper.getPrice(item.yearlyId(), OverlayConfig.getIapProvider()) == null;
        }
        if (item.isMonthly()) {
            priceMissing |= PurchaseHelper.getPrice(item.monthlyId(), OverlayConfig.getIapProvider()) == null;
        }
        if (item.isOneOff()) {
            priceMissing |= PurchaseHelper.getPrice(item.oneOffId(), OverlayConfig.getIapProvider()) == null;
        }
        if (priceMissing) {
            PurchaseHelper.cacheIapPriceForSku(trialConfig, OverlayConfig.getIapProvider(), null);
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy after unregistering. The null check there prevents
     * a second unregister.
     */
    private LicenseChangeReceiver _licenseChangedReceiver = null;
    private LicenseLevel _licenseLevelOnCreate;
    private boolean _removeTaskOnFinish = false;
    /**
     * Taken from the launch intent or from restored state. Null means new-style tracking is off
     * for this screen.
     */
    @Nullable
    public PremiumScreenShown premiumScreenShown = null;
    @Nullable
    private PremiumTapped premiumTapped = null;

    @Nullable
    public final PremiumTapped getPremiumTapped() {
        return this.premiumTapped;
    }

    public abstract InAppPurchaseApi.PurchaseCallback getPriceListener();

    public boolean shouldCheckIfPurchased() {
        return true;
    }

    public void updateSystemUiFlags() {
    }

    /**
     * True exactly when a PremiumScreenShown event arrived with the screen, either from the intent
     * or from restored state.
     */
    public boolean useNewGoPremiumTracking() {
        return this.premiumScreenShown != null;
    }

    public interface MdGoPremiumHook {
        void start(boolean setAsDefault, @NonNull Context context, @NonNull PremiumScreenShown premiumScreenShown);
    }

    public abstract void setBillingUnavailableResolution(Runnable runnable);

    /**
     * Monthly is checked first, so a price reporting both gets the per-month suffix. A one-time
     * price, which is neither, gets "".
     */
    public static String getPriceSuffix(InAppPurchaseApi.Price price) {
        if (price.isMonthly()) {
            return BaseApplication.get().getString(R.string.pmonth);
        }
        if (price.isYearly()) {
            return BaseApplication.get().getString(R.string.pyear);
        }
        return "";
    }

    /**
     * Runs the hook only when Debug.check(false) returns true. A null hook or any error inside
     * start is caught and logged, not thrown.
     */
    public static void startGoPremiumMDActivity(Context context, @NonNull PremiumScreenShown shown) {
        if (!Debug.check(false)) {
            return;
        }
        try {
            MD_GO_PREMIUM_HOOK.start(false, context, shown);
        } catch (Throwable th) {
            Debug.logException(th);
        }
    }

    /**
     * Same as startGoPremiumMDActivity, except it passes true as setAsDefault.
     */
    public static void startGoPremiumMDAndSetDefaultScreen(Context context, @NonNull PremiumScreenShown shown) {
        if (!Debug.check(false)) {
            return;
        }
        try {
            MD_GO_PREMIUM_HOOK.start(true, context, shown);
        } catch (Throwable th) {
            Debug.logException(th);
        }
    }

    @NonNull
    public static String REMOVE_TASK_ON_FINISH = "remove_task_on_finish";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A failure here is only logged, so the screen still opens, but it may not receive license
        // changes.
        try {
            LicenseChangeReceiver licenseChangeReceiver = new LicenseChangeReceiver(this);
            this._licenseChangedReceiver = licenseChangeReceiver;
            licenseChangeReceiver.register();
        } catch (Throwable th) {
            Log.w("GoPremium", th);
        }
        // Baseline for onLicenseChanged. A later premium change at the same level reports 7; a
        // change to a different level reports 0.
        this._licenseLevelOnCreate = LicenseManager.getInstance().pricingPlan.licenseLevel;
        this._removeTaskOnFinish = getIntent().getBooleanExtra(REMOVE_TASK_ON_FINISH, false);
        Serializable serializableExtra = getIntent().getSerializableExtra(PREMIUM_SCREEN);
        // The instanceof test also rejects a missing (null) extra, which leaves premiumScreenShown
        // null and new tracking off.
        if (serializableExtra instanceof PremiumScreenShown) {
            this.premiumScreenShown = (PremiumScreenShown) serializableExtra;
        }
    }

    public boolean isThemeDark() {
        return false;
    }

    @Override
    public void finish() {
        Logger2.log(3, "GoPremium", "activity.finish");
        // When the remove_task_on_finish extra is set, finishing also removes the whole task from
        // the recent-tasks list.
        if (this._removeTaskOnFinish) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    /**
     * Loads a premium screen class by name and calls its static seven-argument start method,
     * passing this activity's intent last and false for the boolean. Runs only when
     * Debug.check(false) is true; a missing class or method is logged.
     */
    public static void startBuyFromTrial(Activity activity) {
        if (Debug.check(false)) {
            try {
                Class.forName("com.fenlerel.office.GoPremium.GoPremium").getMethod("start", new Class[]{Activity.class, Intent.class, String.class, String.class, String.class, Boolean.TYPE, Intent.class}).invoke((Object) null, new Object[]{activity, null, null, null, null, Boolean.FALSE, activity.getIntent()});
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    /**
     * The four overloads below differ only in the start signature they look up on the reflectively
     * loaded class. Each one runs only when Debug.check(true) is true and logs any failure instead
     * of throwing.
     */
    public static void startGoPremiumFCActivity(Context context, @NonNull String source) {
        if (Debug.check(true)) {
            try {
                Class.forName("com.fenlerel.files.GoPremium.GoPremiumFC").getMethod("start", new Class[]{Context.class, String.class}).invoke((Object) null, new Object[]{context, source});
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    public static void startGoPremiumFCActivity(Context context, @NonNull String source, String extra) {
        if (Debug.check(true)) {
            try {
                Class.forName("com.fenlerel.files.GoPremium.GoPremiumFC").getMethod("start", new Class[]{Context.class, String.class, String.class}).invoke((Object) null, new Object[]{context, source, extra});
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    public static void startGoPremiumFCActivity(Activity activity, Intent intent, String extra, @NonNull String source) {
        if (Debug.check(true)) {
            try {
                Class.forName("com.fenlerel.files.GoPremium.GoPremiumFC").getMethod("start", new Class[]{Activity.class, Intent.class, String.class, String.class}).invoke((Object) null, new Object[]{activity, null, extra, source});
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    public static void startGoPremiumFCActivity(Context context, @NonNull String source, int value) {
        if (Debug.check(true)) {
            try {
                Class.forName("com.fenlerel.files.GoPremium.GoPremiumFC").getMethod("start", new Class[]{Context.class, String.class, Integer.TYPE}).invoke((Object) null, new Object[]{context, source, Integer.valueOf(value)});
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The shared back-press handling runs first, then the default behaviour.
        ActivityUtils.handleBackPressed(this);
        super.onBackPressed();
    }

    public static void startGoPremiumOffice(Activity activity, Intent intent, PremiumFeatures premiumFeatures, String source) {
        if (Debug.check(false)) {
            try {
                Class.forName("com.fenlerel.office.GoPremium.GoPremium").getMethod("start", new Class[]{Activity.class, Intent.class, PremiumFeatures.class, String.class}).invoke((Object) null, new Object[]{activity, intent, premiumFeatures, source});
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this._licenseChangedReceiver != null) {
                BroadcastHelper.broadcastManager.unregisterReceiver(this._licenseChangedReceiver);
                this._licenseChangedReceiver = null;
            }
        } catch (Throwable th) {
            Log.w("GoPremium", th);
        }
    }

    /**
     * Acts only while the license is premium. Example: an upgrade to a new level reports 0 once; a
     * repeat broadcast at that same level then reports 7 because the baseline was updated. Errors
     * are logged rather than thrown out of the receiver callback.
     */
    @Override
    public void onLicenseChanged(boolean isBilling, int paymentType) {
        try {
            if (LicenseManager.getInstance() != null && LicenseManager.getInstance().isPremium()) {
                if (this._licenseLevelOnCreate == LicenseManager.getInstance().pricingPlan.licenseLevel) {
                    requestFinished(7);
                } else {
                    requestFinished(0);
                }
                this._licenseLevelOnCreate = LicenseManager.getInstance().pricingPlan.licenseLevel;
            }
        } catch (Throwable th) {
            Log.w("GoPremium", th);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        try {
            this.premiumScreenShown = (PremiumScreenShown) bundle.getSerializable("premium_screen_shown");
        } catch (Throwable th) {
            Debug.logException(th);
        }
        try {
            this.premiumTapped = (PremiumTapped) bundle.getSerializable("premium_tapped");
        } catch (Throwable th2) {
            Debug.logException(th2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("premium_screen_shown", this.premiumScreenShown);
        bundle.putSerializable("premium_tapped", this.premiumTapped);
    }

    public static String GO_PREMIUM_FORCE_FEATURE = "go_premium_force_feature";

    /**
     * These price getters return null unless a subclass overrides them. The click handlers pass
     * their result straight on.
     */
    public InAppPurchaseApi.Price getPriceMonthly() {
        return null;
    }

    public InAppPurchaseApi.Price getPriceOneTime() {
        return null;
    }

    public InAppPurchaseApi.Price getPriceYearly() {
        return null;
    }

    public InAppPurchaseApi.Price getPriceExtendedFontsOneTime() {
        return null;
    }

    public InAppPurchaseApi.Price getPriceJapaneseFontsOneTime() {
        return null;
    }

    public InAppPurchaseApi.Price getPriceExtendedJapaneseFontsOneTime() {
        return null;
    }

    /**
     * Builds a tap event tied to the shown-screen event and stores it as the latest tap. The
     * listener fills it in (for example with the product id) before it is tracked, so the sent
     * event carries the listener's data.
     */
    public final PremiumTapped createAndSendPremiumTapped(PremiumTapped.Listener listener) {
        PremiumTapped pt = new PremiumTapped(this.premiumScreenShown);
        this.premiumTapped = pt;
        listener.onTapped(pt);
        pt.track();
        return this.premiumTapped;
    }
}
