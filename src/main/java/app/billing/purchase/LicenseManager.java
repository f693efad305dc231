package app.billing.purchase;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PricingPlan;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.core2.BaseApplication;
import app.logging.Logger2;
import app.tasks.VoidTask;
import premium.api.PremiumSupport;
import prefs.sync.PrefsUtil;

/**
 * The licence core: whether the user has premium, through which activation, with which pricing
 * plan and until when. The state lives in the private preferences {@link #PREFS_NAME}.
 *
 * Premium is granted only by the activation paths that call in here: a verified store purchase
 * (setPremiumWithInApp / setPremiumWithInAppSync / setPremiumPurchased, the pro purchase through
 * onLicenseLevelChanged), an activation code the server accepted (setPremiumFromCode /
 * setPremiumMonths / setPremiumYears), the account server's features (PremiumQueryCallback /
 * setPremiumActivationWithPlan) and the debug paths that need {@link #debugPayments}. A new
 * instance starts free until its saved state says otherwise, and a licence with an end date lapses
 * at that date.
 *
 * Activation types: 2 activation code, 6 Google Play, 8 Amazon, 11 account server, 12 debug,
 * 14 in-app without saved payments, 16 web checkout, 17 web checkout with stored key,
 * 18 licence built into the device's build (ForcedPaymentIn).
 */
public class LicenseManager implements ILogin.SessionListener, LicenseChangeReceiver.LicenseChangeListener {

    public static final String PREFS_NAME = "licenseManager";
    public static final String VALIDITY_SOURCE_KEY = "validitySource";
    public static final String paymentPrefsName = "licensePayments";
    public static final String savedPaymentsPrefs = "savedPayments_";
    public static final String savedPersonalPrefs = "savedPersonalPayments_";
    public static final String savedIapsPrefs = "savedIaps";
    public static final String idPrefix = "payment";
    public static final String separator = ":";
    /** How long a font pack check result stands: one day. */
    public static final long fontCheckInterval = 24L * 60 * 60 * 1000;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Serializes download protection registration. */
    public static final Object lock = new Object();

    /** Debug builds only: test payments count and the debug payments editor opens. */
    public static boolean debugPayments = false;
    public static boolean debug = false;
    /** Set while an account sync is signed in and the feature query has not answered yet. */
    public static volatile boolean loggedIn = false;
    public static volatile boolean syncInProgress = false;

    public static volatile LicenseManager instance;

    private static final Executor executor = Executors.newSingleThreadExecutor();

    // --- licence state ---
    public boolean premium;
    public int premiumActivationType;
    /** End of the licence in ms, or 0 when it does not end. */
    public long premiumValidTo;
    public boolean trial;
    public boolean trialUsed;
    public PricingPlan pricingPlan = new PricingPlan();
    /** The same plan as {@link #pricingPlan}, under the names other callers read. */
    public PricingPlan licenseInfo = pricingPlan;
    public PricingPlan licenseScheme = pricingPlan;
    public PricingPlan currentLicense = pricingPlan;
    /** The pro licence level a verified "pro" purchase sets (6), or 0. */
    public int licenseLevel;
    public boolean licenseVerified;
    /** A store's extra string for the pro purchase, kept as given. */
    public String licenseExtra;
    @Nullable
    public LicenseExtra extraData;
    @Nullable
    public String licenseKey;
    public boolean fontPurchased;
    public long fontPurchasedTime;
    @Nullable
    public String activationMailCode;
    @Nullable
    public String premiumActivationMailCode;

    // --- device, install and referrer data ---
    @Nullable
    public String hashedDeviceId;
    @Nullable
    public String installerPackage;
    @Nullable
    public String savedInstallerPackage;
    @Nullable
    public String referrer;
    @Nullable
    public String savedReferrer;
    /** The last purchase count LoginUtilsActivity pushed tags for. */
    public int serialSeed;
    /** Set once the state was reloaded after the storage permission was granted. */
    public boolean trialConfirmed;

    private boolean ignoreNativePayments;
    private boolean syncRequested;
    private final PremiumSupport licenseChecker = new FileCommanderPremiumSupport(this);

    protected LicenseManager() {
        loadState();
        initReferrer(false);
        if (TextUtils.isEmpty(hashedDeviceId)) {
            refreshDeviceId();
        }
    }

    // ------------------------------------------------------------------ instances

    @NonNull
    public static LicenseManager getInstance() {
        LicenseManager lm = instance;
        if (lm == null) {
            synchronized (LicenseManager.class) {
                lm = instance;
                if (lm == null) {
                    lm = new LicenseManager();
                    instance = lm;
                    // Login events (sign-in, sign-out) reach the manager once the app runs.
                    BaseApplication.mainHandler.post(LoginInitTask.INSTANCE);
                }
            }
        }
        return lm;
    }

    @NonNull
    public static LicenseManager getDefaultInstance() {
        return getInstance();
    }

    @NonNull
    public static LicenseManager getOrCreate() {
        return getInstance();
    }

    @NonNull
    public static LicenseManager get() {
        return getInstance();
    }

    @Nullable
    public static LicenseManager getInstanceOrNull() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    // ------------------------------------------------------------------ logging and names

    public static void logLicense(int priority, String tag, String text) {
        Logger2.log(priority, tag, text);
    }

    public static void log(int priority, String tag, String text) {
        Logger2.log(priority, tag, text);
    }

    public static String activationTypeName(int type) {
        switch (type) {
            case 0:
                return "NONE";
            case 2:
                return "ACTIVATION_CODE";
            case 6:
                return "GOOGLE_PLAY";
            case 8:
                return "AMAZON";
            case 11:
                return "ACCOUNT";
            case 12:
                return "DEBUG";
            case 14:
                return "IN_APP_NOT_SAVED";
            case 16:
                return "WEB_CHECKOUT";
            case 17:
                return "WEB_CHECKOUT_KEY";
            case 18:
                return "FORCED";
            default:
                return "TYPE_" + type;
        }
    }

    /** Activation types that come from a store payment. */
    static boolean isPaymentType(int type) {
        return type == 6 || type == 8 || type == 14 || type == 16 || type == 17 || type == 18;
    }

    // ------------------------------------------------------------------ state

    private static SharedPreferences prefs() {
        return PrefsUtil.getPrefs(PREFS_NAME);
    }

    private synchronized void setPlan(PricingPlan plan) {
        pricingPlan = plan;
        licenseInfo = plan;
        licenseScheme = plan;
        currentLicense = plan;
    }

    /**
     * Reads the saved state; true when it differs from what was in memory.
     */
    private synchronized boolean loadState() {
        SharedPreferences p = prefs();
        boolean oldPremium = premium;
        int oldType = premiumActivationType;
        int oldFingerprint = pricingPlan.fingerprint();
        premium = p.getBoolean("premium", false);
        premiumActivationType = p.getInt("premiumActivationType", 0);
        premiumValidTo = p.getLong("premiumValidTo", 0L);
        trial = p.getBoolean("trial", false);
        trialUsed = p.getBoolean("trialUsed", false);
        licenseLevel = p.getInt("licenseLevel", 0);
        licenseVerified = p.getBoolean("licenseVerified", false);
        licenseExtra = p.getString("licenseExtra", null);
        String extra = p.getString("extraData", null);
        extraData = extra == null ? null : new LicenseExtra(extra);
        licenseKey = p.getString("licenseKey", null);
        fontPurchased = p.getBoolean("fontPurchased", false);
        fontPurchasedTime = p.getLong("fontPurchasedTime", 0L);
        activationMailCode = p.getString("activationMailCode", null);
        premiumActivationMailCode = p.getString("premiumActivationMailCode", null);
        hashedDeviceId = p.getString("hashedDeviceId", hashedDeviceId);
        savedInstallerPackage = p.getString("savedInstallerPackage", null);
        savedReferrer = p.getString("savedReferrer", null);
        syncRequested = p.getBoolean("syncRequested", false);
        // the free plan keeps the free storage the server named
        PricingPlan plan = new PricingPlan(LicenseLevel.free, null, PricingPlan.Origin.packageName, null, 0,
                p.getLong("planDriveStorage", 0L), 0L, 0L, 0L);
        if (premium) {
            LicenseLevel level = LicenseLevel.fromString(p.getString("planLevel", null));
            String originName = p.getString("planOrigin", PricingPlan.Origin.packageName.name());
            PricingPlan.Origin origin = PricingPlan.Origin.packageName;
            for (PricingPlan.Origin o : PricingPlan.Origin.values()) {
                if (o.name().equals(originName)) {
                    origin = o;
                }
            }
            Map<String, String> features = new HashMap<>();
            String featuresJson = p.getString("planFeatures", null);
            if (featuresJson != null) {
                try {
                    JSONObject o = new JSONObject(featuresJson);
                    Iterator<String> keys = o.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        features.put(key, o.getString(key));
                    }
                } catch (JSONException e) {
                    logLicense(5, "Licenses", "saved plan features unreadable: " + e);
                }
            }
            plan = new PricingPlan(level == null ? LicenseLevel.premium : level,
                    p.getString("planName", null), origin, features,
                    p.getInt("planStorageTier", 0), p.getLong("planDriveStorage", 0L),
                    p.getLong("planDailyDownloadQuota", 0L), p.getLong("planBinPurgePeriod", 0L),
                    p.getLong("planRetentionPeriod", 0L));
        }
        setPlan(plan);
        return oldPremium != premium || oldType != premiumActivationType || oldFingerprint != plan.fingerprint();
    }

    public synchronized void saveState() {
        SharedPreferences.Editor e = prefs().edit();
        e.putBoolean("premium", premium);
        e.putInt("premiumActivationType", premiumActivationType);
        e.putLong("premiumValidTo", premiumValidTo);
        e.putBoolean("trial", trial);
        e.putBoolean("trialUsed", trialUsed);
        e.putInt("licenseLevel", licenseLevel);
        e.putBoolean("licenseVerified", licenseVerified);
        e.putString("licenseExtra", licenseExtra);
        e.putString("extraData", extraData == null ? null : extraData.json);
        e.putString("licenseKey", licenseKey);
        e.putBoolean("fontPurchased", fontPurchased);
        e.putLong("fontPurchasedTime", fontPurchasedTime);
        e.putString("activationMailCode", activationMailCode);
        e.putString("premiumActivationMailCode", premiumActivationMailCode);
        e.putString("hashedDeviceId", hashedDeviceId);
        e.putString("savedInstallerPackage", savedInstallerPackage);
        e.putString("savedReferrer", savedReferrer);
        e.putBoolean("syncRequested", syncRequested);
        PricingPlan plan = pricingPlan;
        e.putString("planLevel", plan.licenseLevel.name());
        e.putString("planName", plan.name);
        e.putString("planOrigin", plan.origin.name());
        e.putString("planFeatures", new JSONObject(plan.features).toString());
        e.putInt("planStorageTier", plan.storageTier);
        e.putLong("planDriveStorage", plan.driveStorageSize);
        e.putLong("planDailyDownloadQuota", plan.dailyDownloadQuota);
        e.putLong("planBinPurgePeriod", plan.binPurgePeriod);
        e.putLong("planRetentionPeriod", plan.retentionPeriodMs);
        e.apply();
    }

    public void saveLicense(@Nullable ActivationOptions options) {
        saveState();
        if (options == null || options.notifyListeners) {
            notifyLicenseChanged();
        }
    }

    public void saveLicenseAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveLicense(null);
            }
        });
    }

    private void notifyLicenseChanged() {
        boolean isPremium = isPremium();
        int fingerprint = getPricingOrigin();
        logLicense(3, "Licenses", "license changed premium=" + isPremium + " type=" + activationTypeName(premiumActivationType));
        LicenseChangeReceiver.sendLicenseChanged(isPremium, fingerprint);
    }

    /**
     * Ends a licence whose end date has passed; true when it did.
     */
    private synchronized boolean expireIfNeeded() {
        if (premium && premiumValidTo > 0 && System.currentTimeMillis() >= premiumValidTo) {
            logLicense(3, "Licenses", "license of type " + activationTypeName(premiumActivationType) + " expired");
            boolean subscription = isPaymentType(premiumActivationType);
            dropPremium();
            queueExpiryDialog(subscription ? "showPremiumSubscriptionExpiredDialog" : "showPremiumExpiredDialog");
            saveLicense(null);
            return true;
        }
        return false;
    }

    private synchronized void dropPremium() {
        premium = false;
        trial = false;
        premiumActivationType = 0;
        premiumValidTo = 0;
        extraData = null;
        setPlan(new PricingPlan());
    }

    private static void queueExpiryDialog(String flag) {
        PrefsUtil.getPrefs("filebrowser_settings").edit().putBoolean(flag, true).apply();
    }

    // ------------------------------------------------------------------ premium queries

    public boolean isPremium() {
        expireIfNeeded();
        synchronized (this) {
            return premium;
        }
    }

    public boolean hasLicense() {
        return isPremium();
    }

    public boolean isLicensed() {
        return isPremium();
    }

    public synchronized boolean isTrial() {
        return trial;
    }

    /** A running trial: premium that is a trial. */
    public boolean isTrial2() {
        return isPremium() && isTrial();
    }

    /** A licence with an end date that has passed. */
    public synchronized boolean isExpired() {
        return premiumValidTo > 0 && System.currentTimeMillis() >= premiumValidTo;
    }

    /** A trial that has ended: one was used, and no premium is left. */
    public boolean isExpired2() {
        boolean p = isPremium();
        synchronized (this) {
            return trialUsed && !p;
        }
    }

    public boolean isPaymentPremium() {
        boolean p = isPremium();
        synchronized (this) {
            return p && isPaymentType(premiumActivationType);
        }
    }

    public boolean hasActivePurchase() {
        return isPaymentPremium();
    }

    /** Premium the user got from an account or an activation code, not from a payment here. */
    public boolean isPremiumByOtherMeans() {
        boolean p = isPremium();
        synchronized (this) {
            return p && (premiumActivationType == 2 || premiumActivationType == 11);
        }
    }

    public boolean isPremiumWithInApp() {
        boolean p = isPremium();
        synchronized (this) {
            return p && (premiumActivationType == 6 || premiumActivationType == 16);
        }
    }

    public boolean isWebPurchased() {
        boolean p = isPremium();
        synchronized (this) {
            return p && (premiumActivationType == 16 || premiumActivationType == 17);
        }
    }

    public boolean isConnectPremium() {
        boolean p = isPremium();
        synchronized (this) {
            return p && premiumActivationType == 11;
        }
    }

    /** Premium that includes the font pack. */
    public boolean hasPremiumWithAce() {
        boolean p = isPremium();
        synchronized (this) {
            return p && (fontPurchased || (extraData != null && extraData.fontPurchasedFlag));
        }
    }

    /** A licence with an end date: a subscription or a time-limited code. */
    public boolean isSubscriptionFlagSet() {
        boolean p = isPremium();
        synchronized (this) {
            return p && premiumValidTo > 0;
        }
    }

    /** 0 no licence, 1 trial, 2 full licence. */
    public int getLicenseState() {
        if (!isPremium()) {
            return 0;
        }
        return isTrial() ? 1 : 2;
    }

    public synchronized int getLicenseLevel() {
        return licenseLevel;
    }

    /** A store purchase was recorded here (DeviceIdRegistration) but gives no licence yet. */
    public boolean hasPendingPurchase() {
        String items = PrefsUtil.getPrefs("DeviceIdRegistration").getString("InAppItem", "");
        return !TextUtils.isEmpty(items) && !isPremium();
    }

    public boolean isTrialAvailable() {
        boolean p = isPremium();
        synchronized (this) {
            return !trialUsed && !p;
        }
    }

    public boolean shouldOfferTrial() {
        return licenseChecker.canUpgradeToPremium();
    }

    /**
     * Whether a purchase of this activation type may set premium here, without the account
     * server: the payment types, when native payments are not being ignored for Google Play.
     */
    public synchronized boolean shouldSetPremium(int activationType) {
        if (activationType == 6 && ignoreNativePayments) {
            return false;
        }
        return isPaymentType(activationType) || activationType == 12;
    }

    public boolean isFeatureEnabled(String name) {
        if (!isPremium()) {
            return false;
        }
        String v;
        synchronized (this) {
            v = pricingPlan.features.get(name);
        }
        return v != null && !"false".equalsIgnoreCase(v) && !"0".equals(v);
    }

    /** True when the connect config carries a test licence level (a debug override). */
    public boolean isMsConfigOverriding() {
        return connect.login.RemoteConfig.getTestLicenseLevel(null) != null;
    }

    /**
     * Debug builds only ({@link #debugPayments}): applies the connect config's test licence level
     * as debug premium (type 12). True when it did.
     */
    public boolean applyTestPremium() {
        if (!debugPayments) {
            return false;
        }
        LicenseLevel level = connect.login.RemoteConfig.getTestLicenseLevel(null);
        if (level == null || level == LicenseLevel.free) {
            return false;
        }
        setPremiumPurchased(12, null, null, new PricingPlan(level, level.name(), PricingPlan.Origin.packageName, null, 0, 0L, 0L, 0L, 0L));
        return true;
    }

    @NonNull
    public PremiumSupport getLicenseChecker() {
        return licenseChecker;
    }

    @NonNull
    public PremiumSupport getPremiumFeatures() {
        return licenseChecker;
    }

    @NonNull
    public PremiumSupport getPremiumState() {
        return licenseChecker;
    }

    @NonNull
    public PricingPlan getPricingPlan() {
        isPremium();
        synchronized (this) {
            return pricingPlan;
        }
    }

    public String getPlanName() {
        PricingPlan plan = getPricingPlan();
        return plan.name != null ? plan.name : plan.licenseLevel.name();
    }

    /** A number that changes with the plan; the licence-change broadcast carries it. */
    public int getPricingOrigin() {
        return getPricingPlan().fingerprint();
    }

    public synchronized int getPremiumActivationType() {
        return premiumActivationType;
    }

    /** Days until the licence ends, rounded up; -1 for a licence without an end. */
    public int getRemainingDaysChecked() {
        isPremium();
        long validTo;
        synchronized (this) {
            validTo = premiumValidTo;
        }
        if (validTo <= 0) {
            return -1;
        }
        long left = validTo - System.currentTimeMillis();
        if (left <= 0) {
            return 0;
        }
        return (int) ((left + DAY_MS - 1) / DAY_MS);
    }

    // ------------------------------------------------------------------ device ids

    /**
     * This install's own id: a random one made once and kept.
     */
    public String getForcedDeviceId() {
        SharedPreferences p = prefs();
        String id = p.getString("forcedDeviceId", null);
        if (id == null) {
            synchronized (LicenseManager.class) {
                id = p.getString("forcedDeviceId", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    p.edit().putString("forcedDeviceId", id).commit();
                }
            }
        }
        return id;
    }

    public String getUniqueId() {
        return getForcedDeviceId();
    }

    /** The hashed device id, or the install's own id when the device gives none. */
    public String getActiveDeviceId() {
        String id = getActiveDeviceIdOrNull();
        return id != null ? id : getForcedDeviceId();
    }

    @Nullable
    public synchronized String getActiveDeviceIdOrNull() {
        return TextUtils.isEmpty(hashedDeviceId) ? null : hashedDeviceId;
    }

    public synchronized boolean hasInvalidDeviceId() {
        return TextUtils.isEmpty(hashedDeviceId);
    }

    /**
     * Hashes the device's Android id (SHA-1, hex); leaves the id empty when the device has none.
     */
    public void refreshDeviceId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(BaseApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            logLicense(5, "Licenses", "no android id: " + t);
        }
        String hashed = null;
        if (!TextUtils.isEmpty(androidId)) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] digest = md.digest(androidId.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                hashed = sb.toString();
            } catch (Exception e) {
                logLicense(5, "Licenses", "cannot hash device id: " + e);
            }
        }
        synchronized (this) {
            hashedDeviceId = hashed;
        }
    }

    public static boolean isThirteenDigits(@Nullable String code) {
        return code != null && code.matches("\\d{13}");
    }

    public static boolean isPermissionGranted() {
        Context c = BaseApplication.get();
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return c.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // ------------------------------------------------------------------ install data

    /**
     * Reads the current installer and the install referrer; the first ones seen are kept in the
     * saved* fields. Saves when asked.
     */
    public void initReferrer(boolean save) {
        Context c = BaseApplication.get();
        String installer = null;
        try {
            installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());
        } catch (Throwable t) {
            logLicense(5, "Licenses", "no installer: " + t);
        }
        String ref = c.getSharedPreferences("referrerPrefs", Context.MODE_PRIVATE).getString("referrer", null);
        synchronized (this) {
            installerPackage = installer;
            if (savedInstallerPackage == null && installer != null) {
                savedInstallerPackage = installer;
            }
            referrer = ref;
            if (savedReferrer == null && ref != null) {
                savedReferrer = ref;
            }
        }
        if (save) {
            saveState();
        }
    }

    /**
     * An activation key shipped in the build's resources (string "license_key"), or null.
     */
    @Nullable
    public String readKeyResource() {
        Context c = BaseApplication.get();
        int id = c.getResources().getIdentifier("license_key", "string", c.getPackageName());
        if (id == 0) {
            return null;
        }
        String key = c.getString(id);
        return TextUtils.isEmpty(key) ? null : key;
    }

    // ------------------------------------------------------------------ granting and removing

    /**
     * Sets premium of a purchase that was verified (or of the debug licence). The plan's end is the
     * latest end among the payments; a payment without an end makes the licence lasting.
     */
    public void setPremiumPurchased(int activationType, @Nullable LicenseExtra extra, @Nullable List payments, @NonNull PricingPlan plan) {
        long validTo = 0;
        if (payments != null && !payments.isEmpty()) {
            for (Object o : payments) {
                Date to = ((Payments.PaymentIn) o).getValidTo();
                if (to == null) {
                    validTo = 0;
                    break;
                }
                validTo = Math.max(validTo, to.getTime());
            }
        }
        if (validTo > 0 && validTo <= System.currentTimeMillis()) {
            logLicense(3, "Licenses", "setPremiumPurchased: every payment has ended");
            return;
        }
        synchronized (this) {
            premium = true;
            trial = false;
            premiumActivationType = activationType;
            premiumValidTo = validTo;
            if (extra != null) {
                extraData = extra;
            }
            setPlan(plan);
        }
        logLicense(3, "Licenses", "setPremiumPurchased " + activationTypeName(activationType) + " " + plan);
        saveLicense(null);
    }

    /**
     * Sends the purchases to the account (when signed in) and sets premium from them; runs in the
     * background.
     */
    public void setPremiumWithInApp(int activationType, List payments, @Nullable LicenseExtra extra) {
        ILogin login = BaseApplication.getLoginService();
        if (login == null) {
            if (shouldSetPremium(activationType)) {
                setPremiumPurchased(activationType, extra, payments, PricingPlan.forOrigin(PricingPlan.Origin.iap));
            }
            return;
        }
        new SetPremiumPurchasedTask(this, login, activationType, payments, true,
                new LogRunnable("setPremiumWithInApp done " + activationTypeName(activationType)), extra)
                .executeOnExecutor(executor);
    }

    /**
     * Sets premium from verified purchases at once, then saves them to the account in the
     * background.
     */
    public void setPremiumWithInAppSync(int activationType, List payments) {
        if (shouldSetPremium(activationType)) {
            setPremiumPurchased(activationType, null, payments, PricingPlan.forOrigin(PricingPlan.Origin.iap));
        }
        ILogin login = BaseApplication.getLoginService();
        if (login != null && login.getCallbackInfo() != null) {
            new SetPremiumPurchasedTask(this, login, activationType, payments, false,
                    new LogRunnable("setPremiumWithInAppSync saved " + activationTypeName(activationType)), null)
                    .executeOnExecutor(executor);
        }
    }

    /**
     * The store found no purchase: premium that came from a store payment ends.
     */
    public void unsetPremiumWithInApp(int activationType, boolean showDialog) {
        boolean dropped = false;
        synchronized (this) {
            if (premium && (premiumActivationType == activationType || isPaymentType(premiumActivationType))) {
                boolean hadEnd = premiumValidTo > 0;
                dropPremium();
                dropped = true;
                if (showDialog) {
                    queueExpiryDialog(hadEnd ? "showPremiumSubscriptionExpiredDialog" : "showPremiumExpiredDialog");
                }
            }
        }
        if (dropped) {
            logLicense(3, "Licenses", "unsetPremiumWithInApp " + activationTypeName(activationType));
            saveLicense(null);
        }
    }

    /**
     * Ends premium of this activation type, if that is the one in force.
     */
    public void setPremiumActivation(int activationType) {
        boolean dropped = false;
        synchronized (this) {
            if (premium && premiumActivationType == activationType) {
                dropPremium();
                dropped = true;
            }
        }
        if (dropped) {
            logLicense(3, "Licenses", "premium of type " + activationTypeName(activationType) + " removed");
            saveLicense(null);
        }
    }

    /**
     * The account server's answer: a premium plan sets premium of that activation type; a free
     * plan ends premium of that type (other activations stay).
     */
    public void setPremiumActivationWithPlan(int activationType, @NonNull PricingPlan plan, boolean recheck, @Nullable ActivationOptions options) {
        boolean changed = false;
        synchronized (this) {
            if (plan.isPremium()) {
                if (!premium || premiumActivationType == activationType || premiumActivationType == 0
                        || plan.licenseLevel.compareTo(pricingPlan.licenseLevel) > 0) {
                    changed = !premium || premiumActivationType != activationType || plan.fingerprint() != pricingPlan.fingerprint();
                    premium = true;
                    trial = false;
                    premiumActivationType = activationType;
                    premiumValidTo = 0;
                    setPlan(plan);
                }
            } else if (premium && premiumActivationType == activationType) {
                dropPremium();
                changed = true;
                if (recheck && activationType == 11 && (options == null || options.showExpiryDialogs)) {
                    queueExpiryDialog("showMSConnectPremiumNotAvailableDialog");
                }
            }
            if (!premium && !plan.isPremium() && plan.totalStorage != pricingPlan.totalStorage) {
                setPlan(plan); // the free plan's storage (the home tile offers it)
                changed = true;
            }
        }
        logLicense(3, "Licenses", "setPremiumActivationWithPlan " + activationTypeName(activationType) + " " + plan + " changed=" + changed);
        if (changed) {
            saveLicense(options);
        }
    }

    /** An activation code the server accepted without a time limit. */
    public void setPremiumFromCode(String code) {
        activateCode(code, 0L);
    }

    public void setPremiumMonths(String code, int months) {
        activateCode(code, months * 30L * DAY_MS);
    }

    public void setPremiumYears(String code, int years) {
        activateCode(code, years * 365L * DAY_MS);
    }

    private void activateCode(String code, long duration) {
        synchronized (this) {
            premium = true;
            trial = false;
            premiumActivationType = 2;
            premiumValidTo = duration > 0 ? System.currentTimeMillis() + duration : 0;
            licenseKey = code;
            activationMailCode = code;
            premiumActivationMailCode = code;
            setPlan(new PricingPlan(LicenseLevel.premium, LicenseLevel.premium.name(), PricingPlan.Origin.packageName, null, 0, 0L, 0L, 0L, 0L));
        }
        logLicense(3, "Licenses", "activated with code, days=" + (duration / DAY_MS));
        saveLicense(null);
    }

    /** A trial the activation server granted, for that many days. */
    public void setTrialLicense(int days) {
        synchronized (this) {
            premium = true;
            trial = true;
            trialUsed = true;
            premiumActivationType = 2;
            premiumValidTo = System.currentTimeMillis() + days * DAY_MS;
            setPlan(new PricingPlan(LicenseLevel.premium, LicenseLevel.premium.name(), PricingPlan.Origin.packageName, null, 0, 0L, 0L, 0L, 0L));
        }
        saveLicense(null);
    }

    /** A time-limited licence the activation server granted, for that many days. */
    public void setTemporaryLicense(int days) {
        activateCode(licenseKey, days * DAY_MS);
    }

    /**
     * Asks the activation server about the code; the answer (see ActivationController) sets the
     * licence.
     */
    public void activateWithCode(final String code, String deviceId) {
        new RedeemCodeTask(new ActivationListener() {
            @Override
            public void onLicenseResult(int licenseType, int validPeriod) {
                if (licenseType == 0) {
                    setPremiumFromCode(code);
                } else if ((licenseType == 6 || licenseType == 7) && validPeriod >= 1 && validPeriod <= 240) {
                    if (licenseType == 6) {
                        setPremiumMonths(code, validPeriod);
                    } else {
                        setPremiumYears(code, validPeriod);
                    }
                } else {
                    logLicense(3, "Licenses", "activation code refused: " + licenseType);
                }
            }

            @Override
            public void onError(Throwable error) {
                logLicense(5, "Licenses", "activation failed: " + error);
            }

            @Override
            public void onCancel2() {
                logLicense(3, "Licenses", "activation canceled");
            }
        }, code, null, deviceId, false, 2).start();
    }

    /** The pro purchase changed {@link #licenseLevel}: a verified level 6 gives the pro plan. */
    public void onLicenseLevelChanged() {
        boolean changed = false;
        synchronized (this) {
            if (licenseLevel == 6 && licenseVerified
                    && (!premium || pricingPlan.licenseLevel.compareTo(LicenseLevel.pro) < 0)) {
                premium = true;
                trial = false;
                premiumActivationType = 6;
                premiumValidTo = 0;
                setPlan(new PricingPlan(LicenseLevel.pro, LicenseLevel.pro.name(), PricingPlan.Origin.iap, null, 0, 0L, 0L, 0L, 0L));
                changed = true;
            }
        }
        if (changed) {
            saveLicense(null);
        } else {
            notifyLicenseChanged();
        }
    }

    public synchronized void setIgnoreNativePayments(boolean ignore) {
        ignoreNativePayments = ignore;
    }

    public void setSyncRequested(boolean requested) {
        synchronized (this) {
            syncRequested = requested;
        }
        saveState();
        if (requested) {
            sync();
        }
    }

    // ------------------------------------------------------------------ loading and rechecks

    /** Reloads the saved state; true when it changed. */
    public boolean loadFromFiles() {
        boolean changed = loadState();
        synchronized (this) {
            trialConfirmed = true;
        }
        return changed;
    }

    /**
     * Checks the premium of store payments against the payments saved here: when none of them is
     * still running, that premium ends. True when it did.
     */
    public boolean loadFromDatabase() {
        if (!isPaymentPremium()) {
            return false;
        }
        return expireIfNeeded();
    }

    public void loadLicense(@Nullable ActivationOptions options) {
        boolean changed = loadState();
        Runnable after = changed ? new NotifyRunnable(this) : new LogRunnable("license loaded, unchanged");
        new PostCheckRunnable(new PendingAction(this), after, options).run();
    }

    public void reloadLicense(boolean refresh) {
        loadLicense(null);
        if (refresh) {
            refreshLicense(true);
        }
    }

    public void reloadAfterPermission() {
        reloadLicense(true);
    }

    /**
     * Asks the account server for this user's features again (when signed in) and ends a licence
     * that has run out.
     */
    public void refreshLicense(boolean force) {
        expireIfNeeded();
        ILogin login = BaseApplication.getLoginService();
        if (login == null) {
            return;
        }
        ILogin.LoginCallbacks callbacks = login.getCallbackInfo();
        if (callbacks == null) {
            return;
        }
        if (!force && syncInProgress) {
            return;
        }
        new LicenseRefreshTask(this, callbacks, new ActivationOptions(), new LogRunnable("refreshLicense done"))
                .executeOnExecutor(executor);
    }

    public void refreshPremium(boolean force) {
        refreshLicense(force);
    }

    public void recheckPremium(boolean force, @Nullable ActivationOptions options, @Nullable Runnable onDone) {
        expireIfNeeded();
        boolean account;
        synchronized (this) {
            account = premium && premiumActivationType == 11;
        }
        if (account || force) {
            recheckLicense(options, onDone != null ? onDone : new LogRunnable("recheckPremium done"));
        } else if (onDone != null) {
            onDone.run();
        }
    }

    public void recheckLicense(@Nullable ActivationOptions options, @NonNull Runnable onDone) {
        new RecheckLicense(this, options, onDone).run();
    }

    /**
     * Queries the account server for the features of this app's package and the saved purchases.
     */
    public void sync() {
        sync(false);
    }

    /**
     * As {@link #sync()}; with force, a sync already marked running does not stop a new one.
     */
    public void sync(boolean force) {
        ILogin login = BaseApplication.getLoginService();
        if (login == null || login.getCallbackInfo() == null || (syncInProgress && !force)) {
            return;
        }
        syncInProgress = true;
        loggedIn = true;
        new FileCommanderSyncTask(this, login.getCallbackInfo()).executeOnExecutor(executor);
    }

    public void runWhenReady(@NonNull Runnable r, long delayMs) {
        BaseApplication.mainHandler.postDelayed(r, delayMs);
    }

    // ------------------------------------------------------------------ helpers for the tasks

    /**
     * The names the account server's feature query is asked about: this app's package, and, when
     * asked, the in-app items of the payments saved here.
     */
    public static List getPackageList(LicenseManager manager, boolean withSavedPayments) {
        List<String> list = new ArrayList<>();
        list.add(BaseApplication.get().getPackageName());
        if (withSavedPayments) {
            String items = PrefsUtil.getPrefs("DeviceIdRegistration").getString("InAppItem", "");
            if (!TextUtils.isEmpty(items)) {
                for (String item : items.split(",")) {
                    if (!item.isEmpty() && !list.contains(item)) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /** Runs the tasks one after another, on this thread, in the order given. */
    public static void runTasks(LicenseManager manager, List<? extends VoidTask> tasks) {
        for (VoidTask task : tasks) {
            try {
                task.doInBackground();
            } catch (Throwable t) {
                logLicense(6, "Licenses", "task failed: " + t);
            }
        }
    }

    /** Tells the user (once per payment) that a payment was saved to the account. */
    public static void showPaymentSaved(LicenseManager manager, Payments.PaymentIn payment) {
        SharedPreferences p = PrefsUtil.getPrefs(paymentPrefsName);
        String key = "saved_" + payment.getId();
        if (p.getBoolean(key, false)) {
            return;
        }
        p.edit().putBoolean(key, true).apply();
        logLicense(3, "Licenses", "payment saved to account: " + payment.getId());
        manager.refreshLicense(true);
    }

    public static void startDownloadProtection(@Nullable String email) {
        if (email == null) {
            ILogin login = BaseApplication.getLoginService();
            email = login != null ? login.getUserName() : null;
        }
        if (TextUtils.isEmpty(email)) {
            return;
        }
        new DownloadProtectionTask(email).start();
    }

    /**
     * Another component (a service in its own process) changed the licence: the saved state is
     * read again. Nothing is broadcast from here, so listeners do not echo each other.
     */
    @Override
    public void onLicenseChanged(boolean premium, int pricingPlanFingerprint) {
        boolean changed = loadState();
        logLicense(3, "Licenses", "license reloaded after a change elsewhere, changed=" + changed);
    }

    // ------------------------------------------------------------------ login events

    @Override
    public void onSyncChanged(boolean enabled) {
        if (enabled) {
            sync();
        }
    }

    @Override
    public void onRefresh() {
        refreshLicense(false);
    }

    @Override
    public void onCancel() {
        syncInProgress = false;
    }

    @Override
    public void onLogin(@Nullable String newEmail) {
        loggedIn = true;
        sync();
    }

    /** Signing out ends the account's premium. */
    @Override
    public void onLogout() {
        loggedIn = false;
        setPremiumActivation(11);
    }

    @Override
    public void onSessionError(@Nullable String errorMessage) {
        syncInProgress = false;
        logLicense(5, "Licenses", "session error: " + errorMessage);
    }

    @Override
    public void onPermissions(Set<String> supportedPlatforms) {
    }

    // ------------------------------------------------------------------ nested types

    /**
     * The stored payment of a web checkout or activation, as its JSON text.
     */
    public static class LicenseExtra {
        public final String json;
        @Nullable
        public final String activationMailCode;
        public final boolean reachedQuota;
        public final boolean fontPurchasedFlag;
        /** The licence's end, in days since the epoch. */
        public final long activationDay;
        public final boolean downloadProtection;

        public LicenseExtra(String json) {
            this.json = json;
            JSONObject o = null;
            try {
                o = json == null ? null : new JSONObject(json);
            } catch (JSONException e) {
                logLicense(5, "Licenses", "license extra is not JSON");
            }
            activationMailCode = o == null ? null : o.optString("activationMailCode", null);
            reachedQuota = o != null && o.optBoolean("reachedQuota", false);
            fontPurchasedFlag = o != null && o.optBoolean("fontPurchased", false);
            activationDay = o == null ? 0 : o.optLong("activationDay", 0);
            String item = o == null ? null : o.optString("inAppItemId", null);
            downloadProtection = item != null && item.contains(".dprotection");
        }

        @Nullable
        public static String getExtraString(@Nullable LicenseExtra extra) {
            return extra == null ? null : extra.json;
        }

        public static boolean hasDownloadProtection(@Nullable LicenseExtra extra) {
            return extra != null && extra.downloadProtection;
        }

        @Override
        public String toString() {
            return json;
        }
    }

    /**
     * Reads the account server's feature answer for an activation. Features for one of the asked
     * items give that plan (activation type 11 for the app's own package, the purchase's type for
     * a payment); with none, the payments that were verified here still set premium of their own
     * type, and an account licence that has no features any more ends.
     */
    public class PremiumQueryCallback implements ILogin.LoginCallbacks.BulkFeatureCallback {
        final int activationType;
        @Nullable
        final List payments;
        final boolean recheck;
        @Nullable
        final ActivationOptions options;
        @Nullable
        final Runnable onDone;
        @Nullable
        final LicenseExtra extra;
        @Nullable
        final Object tag;

        public PremiumQueryCallback(int activationType, @Nullable List payments, boolean recheck,
                                    @Nullable ActivationOptions options, @Nullable Runnable onDone,
                                    @Nullable LicenseExtra extra, @Nullable Object tag) {
            this.activationType = activationType;
            this.payments = payments;
            this.recheck = recheck;
            this.options = options;
            this.onDone = onDone;
            this.extra = extra;
            this.tag = tag;
        }

        @Override
        public long getBulkFeatureLimit(Payments.BulkFeatureResult result) {
            try {
                PricingPlan best = null;
                Map<String, Payments.FeaturesResult> inapps = result == null ? null : result.getInapps();
                if (inapps != null) {
                    for (Map.Entry<String, Payments.FeaturesResult> e : inapps.entrySet()) {
                        PricingPlan plan = planFrom(e.getKey(), e.getValue());
                        if (plan != null && (best == null || plan.licenseLevel.compareTo(best.licenseLevel) > 0)) {
                            best = plan;
                        }
                        Payments.FeaturesResult.ValiditySource source = e.getValue() == null ? null : e.getValue().getValiditySource();
                        if (source != null) {
                            prefs().edit().putString(VALIDITY_SOURCE_KEY, source.name()).apply();
                        }
                    }
                }
                if (best != null) {
                    setPremiumActivationWithPlan(payments != null && !payments.isEmpty() ? activationType : 11, best, recheck, options);
                } else if (payments != null && !payments.isEmpty() && shouldSetPremium(activationType)) {
                    setPremiumPurchased(activationType, extra, payments, PricingPlan.forOrigin(PricingPlan.Origin.iap));
                } else {
                    // no licence: the free plan, with the free storage the server names for the items
                    long storage = result == null ? 0 : MonetizationUtils.getMaxStorageSize(result);
                    setPremiumActivationWithPlan(11, new PricingPlan(LicenseLevel.free, null, PricingPlan.Origin.packageName,
                            null, 0, storage, 0L, 0L, 0L), recheck, options);
                }
            } finally {
                finish();
            }
            return -1;
        }

        @Override
        public void onError(ApiException error) {
            logLicense(5, "Licenses", "feature query failed: " + error);
            try {
                if (payments != null && !payments.isEmpty() && shouldSetPremium(activationType)) {
                    setPremiumPurchased(activationType, extra, payments, PricingPlan.forOrigin(PricingPlan.Origin.iap));
                }
            } finally {
                finish();
            }
        }

        private void finish() {
            syncInProgress = false;
            if (onDone != null) {
                onDone.run();
            }
        }

        /**
         * The plan a feature answer gives, or null when it opens nothing. The feature map's
         * "licenseLevel" names the level; any other feature gives premium.
         */
        @Nullable
        private PricingPlan planFrom(String item, @Nullable Payments.FeaturesResult r) {
            if (r == null) {
                return null;
            }
            Map<String, String> features = r.getFeatures();
            if (features == null || features.isEmpty()) {
                return null;
            }
            LicenseLevel level = LicenseLevel.fromString(features.get("licenseLevel"));
            if (level == null) {
                level = LicenseLevel.premium;
            }
            if (level == LicenseLevel.free) {
                return null;
            }
            long storage = parseLong(r.getStorageSize());
            PricingPlan.Origin origin = BaseApplication.get().getPackageName().equals(item)
                    ? PricingPlan.Origin.packageName : PricingPlan.Origin.iap;
            return new PricingPlan(level, features.get("name") != null ? features.get("name") : level.name(),
                    origin, features, (int) parseLong(features.get("storageTier")), storage,
                    parseLong(features.get("dailyDownloadQuota")), parseLong(features.get("binPurgePeriod")),
                    parseLong(features.get("retentionPeriodMs")));
        }
    }

    private static long parseLong(@Nullable String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Logs a line when a background licence step has finished. */
    static final class LogRunnable implements Runnable {
        final String text;

        LogRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            logLicense(3, "Licenses", text);
        }
    }

    /** Sends the licence-change broadcast for the manager's current state. */
    static final class NotifyRunnable implements Runnable {
        final LicenseManager manager;

        NotifyRunnable(LicenseManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.notifyLicenseChanged();
        }
    }
}
