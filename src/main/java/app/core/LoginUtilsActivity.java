/*
 * Base activity that keeps login, licence and notification state current across the activity
 * lifecycle. Static helpers read and write flags in one named preferences file, and the
 * login-to-save-purchase check combines those flags with login and licence state. onStart starts a
 * network monitor that reschedules push resubscription on reconnect and may create a login; onStop
 * stops it. onResume reloads licences once the permission is granted, syncs a purchase counter,
 * and may then show the login prompt or the payment-recovered notice.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

import app.about.ActivityPopup;
import e.k.x0.network.NetworkMonitor;
import app.anon.AnalyticsTask;
import app.anon.AnonUtils;
import app.anon.FacebookPseudoIdProvider;
import app.anon.PushNotificationManager;
import app.billing.purchase.LicenseManager;
import app.chat.contactsearch.ContactPhotoLoader;
import app.core.credentials.CredentialActivity;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.logging.Logger2;
import app.msgcenter.MessageCenter;
import app.overlay.api.OverlayConfig;
import app.share.TaskDescriptionHost;
import app.subscription.notification.ShowPaymentRecoveredRunnable;
import app.subscription.notification.SubscriptionNotifications;
import app.login.PrefUtils;
import prefs.sync.PrefsUtil;
import app.about.utils.ActivityUtils;
import app.tags.TagManager;

import java.lang.reflect.Method;
import java.util.Objects;

/**
 * base activity for login related utilities and network monitoring
 */
public class LoginUtilsActivity extends CredentialActivity implements TaskDescriptionHost, ActivityPopup.ActivityPauseCheck {

    /**
     * These are keys inside the LOGIN_UTILS_PREFS file; renaming any of them loses the values
     * already stored under the old key.
     */
    private static final String DOWNLOAD_PROTECTION_MAIL = "DOWNLOAD_PROTECTION_MAIL";
    private static final String DOWNLOAD_PROTECTION_REGISTERED = "DOWNLOAD_PROTECTION_REGISTERED";
    private static final String LOGIN_UTILS_PREFS = "LOGIN_UTILS_PREFS";
    private static final String SAVE_PAYMENT_DIALOG_SHOWN = "SAVE_PAYMENT_DIALOG_SHOWN";

    private static final String TAG = "LoginUtilsActivity";
    /**
     * Only the connected transition does anything; losing the connection is ignored. The monitor
     * receives updates only between startMonitoring in onStart and stopMonitoring in onStop.
     */
    private final NetworkMonitor _networkReceiver = new NetworkMonitor() {
        @Override
        public void setConnected(boolean isConnected) {
            if (isConnected) {
                PushNotificationManager.scheduleResubscribe();
                if (OverlayConfig.checkAccess(false)) {
                    BaseApplication.getLoginService().createLogin();
                }
            }
        }
    };
    /**
     * Starts false, so isActivityPaused reports true until the first onResume completes; onPause
     * sets it back to false.
     */
    private boolean activityOnForeground = false;
    /**
     * Created with the activity, registered in onCreate, and unregistered and nulled in onDestroy.
     */
    private BroadcastHelper _broadcastHelper = new BroadcastHelper();

    @Nullable
    public static String getDownloadProtectionMail() {
        // Returns null when no mail was ever stored, including when registration was recorded with
        // a null mail.
        return PrefsUtil.getPrefs(LOGIN_UTILS_PREFS).getString(DOWNLOAD_PROTECTION_MAIL, null);
    }

    public static boolean isDownloadProtectionRegistered() {
        return PrefsUtil.getPrefs(LOGIN_UTILS_PREFS).getBoolean(DOWNLOAD_PROTECTION_REGISTERED, false);
    }

    public static boolean isSavePaymentDialogShown() {
        return PrefsUtil.getPrefs(LOGIN_UTILS_PREFS).getBoolean(SAVE_PAYMENT_DIALOG_SHOWN, false);
    }

    public static void setDownloadProtectionRegistered(@Nullable String mail) {
        SharedPreferences.Editor sp = PrefsUtil.getPrefs(LOGIN_UTILS_PREFS).edit();

        // The flag is always set, while a null mail leaves any previously stored mail in place
        // rather than clearing it.
        sp.putBoolean(DOWNLOAD_PROTECTION_REGISTERED, true);

        if (mail != null) {
            sp.putString(DOWNLOAD_PROTECTION_MAIL, mail);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters above see the new value immediately.
        sp.apply();
    }

    public static void setSavePaymentDialogShown(boolean newValue) {
        SharedPreferences.Editor sp = PrefsUtil.getPrefs(LOGIN_UTILS_PREFS).edit();

        sp.putBoolean(SAVE_PAYMENT_DIALOG_SHOWN, newValue);

        sp.apply();
    }

    public static boolean shouldShowLoginToSavePurchaseStatic() {
        // A logged-in user is never prompted.
        if (BaseApplication.getLoginService().isLoggedIn()) {
            return false;
        }

        boolean show;

        LicenseManager lm = LicenseManager.getInstance();

        // Any paid premium or active purchase triggers the prompt. Otherwise the prompt appears
        // only when the licence extra data carries download protection that has not yet been
        // registered.
        if (lm.isPaymentPremium() || lm.hasActivePurchase()) {
            show = true;
        } else {
            show = LicenseManager.LicenseExtra.hasDownloadProtection(lm.extraData) && !isDownloadProtectionRegistered();
        }

        return show;
    }

    @Override
    public boolean isActivityPaused() {
        return !activityOnForeground;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
            String s = "onCreate a:" + this;
            Logger2.log(Log.DEBUG, "receivers", s);
        }

        _broadcastHelper.register();

        // The bundle is null only on a fresh creation, not on recreation, so cached profile photos
        // are cleared once per fresh launch. Each URL is scheduled for deletion before the map is
        // cleared, because clearing first would leave nothing to iterate.
        if (savedInstanceState == null) {
            // clean old profile picture from ImageLoader
            for (String url : ImageLoader.cache.keySet()) {
                ContactPhotoLoader.getInstance().scheduleDelete(url);
            }
            ImageLoader.cache.clear();
        }
        // clear any non push message from the app center
        MessageCenter messageCenter = MessageCenter.createInstance();
        // Runs on every creation, whether restored or not.
        messageCenter.removeAllNonPushCustomMessages();

        boolean isKddiUnused = VersionCompatibilityUtils.isKddiPro() || VersionCompatibilityUtils.isKddiPremium();
    }

    @Override
    public void onDestroy() {
        if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
            String s = "onDestroy a:" + this;
            Logger2.log(Log.DEBUG, "receivers", s);
        }
        _broadcastHelper.unregister();
        _broadcastHelper = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        activityOnForeground = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        LicenseManager li = LicenseManager.getInstance();
        synchronized (li) {
            // serialSeed mirrors the purchase count, and tags are pushed only when it changes. For
            // example, seed 2 with count 3 sets the seed to 3 and pushes once; a later resume with
            // count 3 pushes nothing.
            final int newPurchaseCount = OverlayConfig.getPurchaseCount();
            synchronized (li) {
                if (li.serialSeed != newPurchaseCount) {
                    li.serialSeed = newPurchaseCount;
                    TagManager.pushTags(true);
                }
            }
            // The licence reload needs API 23 or higher, a trial that is not yet confirmed, and
            // the permission granted.
            if (Build.VERSION.SDK_INT >= 23 && !li.trialConfirmed && LicenseManager.isPermissionGranted()) {
                li.isMsConfigOverriding();
                if (false && li.applyTestPremium()) {
                    li.trialConfirmed = true;
                    LicenseManager.logLicense(3, "Licenses", "reloadAfterPermissionGranted stopped by MsConfig");
                } else {
                    // Any Exception in the reload is swallowed, so the method still reaches
                    // super.onResume and the prompts below.
                    try {
                        LicenseManager.logLicense(3, "Licenses", "reloadAfterPermissionGranted");
                        boolean changed = li.loadFromFiles();
                        // The device id from files is captured only when the file load changed
                        // something. It is restored after the database load, so that load cannot
                        // replace it.
                        final String hashedId = changed ? li.hashedDeviceId : null;
                        if (changed && li.premium) {
                            int activationType = li.premiumActivationType;
                            // Premium loaded from files with activation type 2, 16 or 17 skips the
                            // database and keeps changed true. Any other type, or a file load that
                            // is unchanged or not premium, lets the database result decide
                            // changed.
                            if (activationType != 2 && activationType != 16 && activationType != 17) {
                                changed = li.loadFromDatabase();
                            }
                        } else {
                            changed = li.loadFromDatabase();
                        }
                        if (!TextUtils.isEmpty(hashedId)) {
                            li.hashedDeviceId = hashedId;
                        }
                        if (changed && li.premium) {
                            li.saveLicenseAsync();
                        }
                        li.recheckPremium(false, null, null);
                        Debug.check(changed);
                        if (changed) {
                            li.saveLicenseAsync();
                        }

                        OverlayConfig.activateFirstOverlay(false);
                    } catch (Exception e) {// ignored
                    }
                }
            }
        }
        super.onResume();

        // The activity is marked as foreground only after super.onResume, so isActivityPaused
        // still reports true during the licence work above.
        activityOnForeground = true;
        if (shouldShowLoginToSavePurchaseInstance()) {
            if (!BaseApplication.getLoginService().isLoggedIn()) {
                boolean goToLogin = PrefUtils.isLoginMandatory();
                showLoginToSavePurchase(goToLogin);
            } else {
                LicenseManager.getInstance().refreshPremium(true);
            }
        }

        // When it matches, cached bulk features are dropped and premium is refreshed. The
        // recovered-payment runnable is queued to run once the licence manager is ready, with a
        // zero delay.
        if ("SUBSCRIPTION_RECOVERED".equals(SubscriptionNotifications.getLastNotification())) {
            MonetizationUtils.clearBulkFeaturesCache();
            LicenseManager.getInstance().refreshPremium(true);
            LicenseManager.getInstance().runWhenReady(new ShowPaymentRecoveredRunnable(this), 0L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AnonUtils.reportDeviceData(false);

        // If the settings object has another type the cast throws ClassCastException, and if it is
        // null requireNonNull throws, so onStart stops at this line in either case.
        Objects.requireNonNull((FacebookPseudoIdProvider) BaseApplication.get().getSettings());

        if (EulaUtils.isAccepted()) {
            // Analytics run only after the EULA has been accepted.
            new AnalyticsTask().execute(new Void[0]);
        }

        PushNotificationManager.scheduleResubscribe();

        boolean isKddi = VersionCompatibilityUtils.isKddiPro() || VersionCompatibilityUtils.isKddiPremium();
        if (isKddi) {
            try {
                // The class is looked up by name, so builds without it still load. A missing class
                // or method, or an exception from the call, is only reported. Invoking with a null
                // receiver calls onActivityStart as a static method that takes this activity.
                @SuppressLint("PrivateApi") Class<?> UPSWMethods = Class.forName("jp.upswell.upswausp.UPSWMethods");
                Method onActivityStart = UPSWMethods.getMethod("onActivityStart", Activity.class);
                onActivityStart.invoke(null, this);
            } catch (Throwable t) {
                Debug.reportException(t, "UPSWMethods.onActivityStart not found");
            }
        }

        _networkReceiver.startMonitoring();
    }

    @Override
    public void onStop() {
        super.onStop();

        _networkReceiver.stopMonitoring();
    }

    @Override
    public void setModuleTaskDescription(@ColorInt int color) {
        try {
            // TaskDescription needs API 21 or higher; below that nothing happens, and any failure
            // is swallowed.
            if (Build.VERSION.SDK_INT >= 21) {
                String title = getString(R.string.app_name);
                Bitmap icon = ActivityUtils.getBitmap(R.drawable.ic_logo);
                ActivityManager.TaskDescription tdNew;
                if (icon != null) {
                    // ORing with 0xFF000000 forces full alpha, so 0x3F51B5 becomes 0xFF3F51B5 and
                    // a colour of 0 becomes opaque black.
                    tdNew = new ActivityManager.TaskDescription(title, icon, color | 0xFF000000);
                } else {
                    // Without an icon, only the title is set.
                    tdNew = new ActivityManager.TaskDescription(title);
                }

                setTaskDescription(tdNew);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setModuleTaskDescriptionFromTheme() {
        //using color from the task description attribute
        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[]{getModuleTaskDescriptionAttr()};
        TypedArray array = obtainStyledAttributes(typedValue.data, attribute);
        // Falls back to 0 when the attribute yields no colour, and setModuleTaskDescription turns
        // that into opaque black.
        int color = array.getColor(0, 0x000000);
        // The colour has already been copied out, so the array can be recycled before use; it must
        // not be touched after this.
        array.recycle();
        setModuleTaskDescription(color);
    }

    public boolean shouldShowLoginToSavePurchaseInstance() {
        // Adds a once-only guard: after the save-payment dialog is recorded as shown, the prompt
        // stays off until setSavePaymentDialogShown(false) resets the flag.
        return shouldShowLoginToSavePurchaseStatic() &&
                !isSavePaymentDialogShown();
    }

    public int getModuleTaskDescriptionAttr() {
        // A subclass can override this to take the task colour from a different theme attribute.
        return androidx.appcompat.R.attr.colorPrimary;
    }
}
