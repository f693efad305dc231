package app.about;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.AppSignatureHelper;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.analytics.AppsFlyerTracker;
import app.core2.BaseApplication;
import app.ads.AdUtils;
import app.share.picker.ViewUtils;
import app.billing.purchase.LicenseManager;
import app.config2.ConfigManager;
import app.config2.TriggerRegistry;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;
import app.messaging.Flags;
import app.messaging.ListenerRegistry;
import app.messaging.Registrable;
import app.core.credentials.CredentialManager;
import app.share.FullscreenDialog;
import app.errors.ErrorUtils;
import app.eula.EulaUtils;
import app.logging.Logger2;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.utils.StringUtils;
import app.files.FileUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.anon.IapsDialog;
import app.anon.PushNotificationManager;
import app.ratedialog.RateDialog;
import app.config.ServerAddress;
import app.tags.TagManager;
import app.tasks.ResultTask;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

/**
 * The dialog serves as its own listener for dialog buttons, view clicks and keys. openUrl and the
 * link rules read the stored activity and the two link flags that the constructor sets.
 */
public class AboutDialog extends FullscreenDialog implements DialogInterface.OnClickListener, View.OnClickListener, View.OnKeyListener {

    /**
     * Assigned in a static initializer instead of at its declaration, so Java treats it as a plain
     * static final field rather than a compile-time constant that other classes would inline.
     */
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    /**
     * Looked up once, right after the layout is set. The carrier licence and privacy pages are
     * launched into it after a cast to ViewGroup, so the layout must make this view a ViewGroup.
     */
    public final View aboutContainer;
    public Activity activity;
    /**
     * Together with isCarrierBuild this gates every URL opened through openUrl. Only canOpenLinks
     * decides whether the privacy link stays visible.
     */
    public boolean canOpenLinks;
    public boolean isCarrierBuild;
    /**
     * Stays null until the debug unlock runs. It then holds the handler registered with
     * ListenerRegistry, so that onStop can unregister that same instance.
     */
    public DefaultConfigValueHandler debugListener;
    /**
     * Set by the first qualifying icon tap, so later taps return before any listener or task is
     * created a second time.
     */
    public boolean testModeEnabled;

    /**
     * The views looked up below are only found once setContentView has put the about layout in
     * place, so that call must stay ahead of every findViewById.
     */
    public AboutDialog(Activity activity) {
        super(activity, 0, R.layout.msoffice_fullscreen_dialog, false);
        this.activity = activity;
        setContentView(R.layout.about);

        aboutContainer = findViewById(R.id.about_container);
        setCanceledOnTouchOutside(true);
        setTitle(R.string.about_menu);
        setNavigationIconRes(androidx.appcompat.R.drawable.abc_ic_ab_back_material);

        // The inherited toolbar's back arrow closes the dialog, just as the positive button and
        // the Enter key do.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both flags must be set before the setupLinkView calls below, because those calls read
        // them to hide or keep the licence and privacy links.
        canOpenLinks = ActivityUtils.isLinkAllowed();
        isCarrierBuild = VersionCompatibilityUtils.isMobirooPro() || VersionCompatibilityUtils.isMobirooPremium();

        TextView versionText = 	findViewById(R.id.about_version);
        // If the package lookup throws NameNotFoundException, version stays empty and the version
        // line shows blank text. Otherwise the version name is formatted into the about_version
        // string resource.
        String version = "";
        try {
            PackageInfo pInfo = BaseApplication.get().getPackageManager().getPackageInfo(BaseApplication.get().getPackageName(), 0);
            version = String.format(BaseApplication.get().getString(R.string.about_version), pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        versionText.setText(version);
        OverlayConfig.getConfig();
        // If the tag value is false, both info lines are hidden. Otherwise the second line gets a
        // replacement text when links are blocked, or becomes clickable and routes through
        // onClick(View) to openUrl.
        boolean showAdditionalProducts = TagManager.getBooleanOrDefault("showMoreProducts", true);

        if (!showAdditionalProducts) {
            findViewById(R.id.about_info1).setVisibility(View.GONE);
            findViewById(R.id.about_info2).setVisibility(View.GONE);
        } else if (!canOpenLinks) {
            ((TextView)findViewById(R.id.about_info2)).setText(R.string.about_info2_about);
        } else {
            ((TextView)findViewById(R.id.about_info2)).setOnClickListener(this);
        }

        TextView registration = 	(TextView)findViewById(R.id.about_registration);

        // The registration string appears for premium users, or when
        // OverlayConfig.refreshSettings() returns true. In every other case the line is removed
        // from the layout with GONE.
        final LicenseManager inst = LicenseManager.getInstance();
        if(inst.isPremium() || OverlayConfig.refreshSettings())
            registration.setText(inst.getLicenseChecker().getRegistrationString());
        else
            registration.setVisibility(View.GONE);

        // about_info2 goes through setupLinkView after the branch above. It therefore formats
        // whatever text that branch left and, for plain text, sets this dialog as its click
        // listener again.
        setupLinkView(R.id.rate_app);
        setupLinkView(R.id.libraries_used);
        setupLinkView(R.id.eula);
        setupLinkView(R.id.privacy_policy);
        setupLinkView(R.id.about_info2);

        // The icon view may be missing from the layout, and then no debug unlock exists on this
        // screen.
        ImageView imageView = (ImageView) findViewById(R.id.about_icon);
        if(imageView != null) {
            // Ten taps on the icon (or active config overrides) unlock the debug tools
            imageView.setOnClickListener(new View.OnClickListener() {
                                             // The counter lives in this anonymous listener, so it
                                             // counts taps for this dialog instance only and
                                             // starts again from zero each time the dialog is
                                             // built.
                                             int clickCount = 0;
                                             @Override
                                             public void onClick(View v) {
                                                 clickCount++;
                                                 // For example, the tenth tap makes clickCount 10 and
                                                 // unlocks the tools. When ConnectConfig.hasOverrides
                                                 // is true, the first tap already does.
                                                 if (clickCount >= 10 || ConnectConfig.hasOverrides) {
                                                     // After the first unlock every further tap returns
                                                     // here, so the listeners are attached and the dump
                                                     // task is started only once per dialog.
                                                     if(testModeEnabled)
                                                         return;
                                                     testModeEnabled = true;
                                                     // show2 reveals each debug button. This one
                                                     // schedules a config refresh with true, pushes login
                                                     // info through the debug logger and shows a toast.
                                                     final View tagsVers = findViewById(R.id.refresh_gtm);
                                                     ViewUtils.show2(tagsVers);
                                                     tagsVers.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             ConfigManager.scheduleRefresh(true);
                                                             TagManager.pushLoginInfo(ConfigManager.debugLogger);
                                                             Toast.makeText(BaseApplication.get(), "Refreshing GTM ...", Toast.LENGTH_LONG).show();
                                                         }
                                                     });

                                                     View refreshCustomMsgs = findViewById(R.id.refresh_custom_msgs);
                                                     ViewUtils.show2(refreshCustomMsgs);
                                                     refreshCustomMsgs.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             try {
                                                                 // The class and its two methods are found by
                                                                 // reflection. If any lookup or call throws, the
                                                                 // catch block swallows it; a failed lookup also
                                                                 // shows no toast, since the toast only runs after
                                                                 // all lookups succeed.
                                                                 Class<?> customNotification = Class.forName("com.fenlerel.office.monetization.CustomNotification");
                                                                 Object inst = customNotification.getMethod("createInstance").invoke(null);
                                                                 Method start = customNotification.getMethod("start", Runnable.class, Runnable.class);
                                                                 // One callback serves as both Runnables passed to
                                                                 // start. It posts the CustomMessageRefresher
                                                                 // singleton to the main handler rather than running
                                                                 // it on the calling thread.
                                                                 Runnable callback = new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         BaseApplication.mainHandler.post(CustomMessageRefresher.INSTANCE);
                                                                     }
                                                                 };
                                                                 Toast.makeText(BaseApplication.get(), "Refreshing Custom messages ...", Toast.LENGTH_LONG).show();
                                                                 start.invoke(inst, callback, callback);
                                                             } catch (Exception ex) {
                                                             }
                                                         }
                                                     });

                                                     // The label is built from the current push test-mode
                                                     // state, so the button offers the opposite action.
                                                     TextView subToTestTopics = (TextView) findViewById(R.id.test_push_topics);
                                                     subToTestTopics.setText((PushNotificationManager.isTestMode() ? "Unsubscribe" : "Subscribe") + " to test topics");
                                                     ViewUtils.show2(subToTestTopics);
                                                     subToTestTopics.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             try {
                                                                 // The target state is the negation of the stored
                                                                 // test flag. It is written under the "test_" key
                                                                 // with apply(), which saves to disk asynchronously,
                                                                 // and only then is resubscription scheduled.
                                                                 boolean toTestMode = !PushNotificationManager.isTestMode();
                                                                 if (toTestMode != PushNotificationManager.isTestMode()) {
                                                                     SharedPreferences.Editor editor = PushNotificationManager.monetizationPrefs.edit();
                                                                     editor.putBoolean("test_", toTestMode);
                                                                     editor.apply();
                                                                     PushNotificationManager.scheduleResubscribe();
                                                                 }
                                                                 // The label is rebuilt from isTestMode() after the
                                                                 // write, so it offers the action opposite to
                                                                 // whatever that call now reports.
                                                                 subToTestTopics.setText((PushNotificationManager.isTestMode() ? "Unsubscribe" : "Subscribe") + " to test topics");
                                                             } catch (Exception ex) {
                                                             }
                                                         }
                                                     });

                                                     if(MonetizationUtils.isBannerAdMostEnabled()) {
                                                         TextView testAds = (TextView) findViewById(R.id.test_ads);
                                                         ViewUtils.show2(testAds);
                                                         // Inside this anonymous class, this refers to the
                                                         // icon's click listener, not to the dialog, and that
                                                         // listener is what BannerClickListener receives.
                                                         testAds.setOnClickListener(new BannerClickListener(this));
                                                     }

                                                     // hwIdInfo becomes visible before the dump exists.
                                                     // Until onPostExecute sets the text, it shows
                                                     // whatever the layout holds, and that is what a tap
                                                     // on it would copy.
                                                     final TextView hwIdInfo = (TextView) findViewById(R.id.hw_id1);
                                                     hwIdInfo.setVisibility(View.VISIBLE);
                                                     // compute builds the dump and its result is handed
                                                     // to onPostExecute, which writes it into hwIdInfo.
                                                     // Starting on AsyncTask.THREAD_POOL_EXECUTOR lets
                                                     // the task run in parallel with other tasks instead
                                                     // of waiting in the serial queue.
                                                     new ResultTask<String>() {
                                                         @Override
                                                         public String compute() {
                                                             LicenseManager inst = LicenseManager.getInstance();

                                                             // The messaging token (null when never stored) and
                                                             // the registration preferences are read once here;
                                                             // prefs supplies the purchase lines further down.
                                                             String token = PrefsUtil.getPrefs("FirebasePreferences").getString("FirebaseMessagesToken", null);
                                                             SharedPreferences prefs = PrefsUtil.getPrefs("DeviceIdRegistration");
                                                             final Context context = getContext();
                                                             // containerVersion stays 0 when the container
                                                             // version string is null or not an integer. For
                                                             // example, "12" gives 12 but "v12" gives 0. The raw
                                                             // string is printed beside it.
                                                             int containerVersion = 0;
                                                             try {
                                                                 containerVersion = Integer.parseInt(ConfigManager.container.containerVersion);
                                                             } catch (Exception e) {
                                                             }
                                                             // Each array element becomes one line of the dump,
                                                             // and the empty string element yields a blank
                                                             // separator line. Null values print as the text null
                                                             // because of string concatenation.
                                                             String[] first = {"HashDeviceID: " + inst.getActiveDeviceId(),
                                                                 "UniqueDeviceID: " + inst.getForcedDeviceId(),
                                                                 "AID: " + Settings.Secure.getString(BaseApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID),
                                                                 "Package Name: " + BaseApplication.get().getPackageName(),
                                                                 "Branch: " + ActivityUtils.getSystemProperty("branch_name"),
                                                                 "Target: " + BaseApplication.get().getDefaultTitle(),
                                                                 "Channel: " + OverlayConfig.getAppName(),
                                                                 "Overlay: " + OverlayConfig.getOverlayName(),
                                                                 "Installer (saved): " + inst.savedInstallerPackage,
                                                                 "Installer (current): " + ActivityUtils.getInstallerPackage(),
                                                                 "TMContainerID: " + RemoteConfig.getGtmId(),
                                                                 "TMNewVersion: " + containerVersion,
                                                                 "TMContainerVersionConfig: " + ConfigManager.container.containerVersion,
                                                                 "ms-api: " + "ms-connect-common-prod 210",
                                                                 "ms-applications: " + ServerAddress.getMsApplicationsContextPath(""),
                                                                 "ms-connect: " + ConnectConfig.getConnectAddress(),
                                                                 "ms-connect web server: " + RemoteConfig.getWebServerUrl(),
                                                                 "docsapp server: " + ConnectConfig.getProperty("officesuiteserver","https://www.docsapp.example"),
                                                                 "=====ADS====",
                                                                 "adMediation2Enabled: " + AdUtils.isMediationEnabled(),
                                                                 "adBannerModule: " + AdUtils.getBannerResult(false),
                                                                 "adBannerFileBrowser: " + AdUtils.getBannerResult(true),
                                                                 "adNativeRecentFiles: " + getNativeAdDescription(),
                                                                 "adFullScreenResult: " + AdUtils.getInterstitialResult(),
                                                                 "adProviderBanner: " + OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER),
                                                                 "adProviderNative: " + OverlayConfig.getAdProvider(AdvertisingApi.AdType.NATIVE),
                                                                 "adProviderInterstitial: " + OverlayConfig.getAdProvider(AdvertisingApi.AdType.INTERSTITIAL),
                                                                 "oaid: " + AppsFlyerTracker.getOaid(),
                                                                 "",
                                                                 appendValue("permille", new StringBuilder("permille: ")),
                                                                 "Test Mode: " + Debug.isTestMode,
                                                                 "InApp Test Mode: " + ErrorUtils.isIapTestMode(),
                                                                 "WebInApp nonce-token: " + PrefsUtil.getPrefs("webInApp").getString("nonce",null),
                                                                 "Firebase Token: " + token,
                                                                 "firebase.applicationid: " + ConnectConfig.getProperty("firebase.applicationid", null),
                                                                 "firebase.apikey: " + ConnectConfig.getProperty("firebase.apikey", null),
                                                                 "firebase.projectId: " + ConnectConfig.getProperty("firebase.projectid", null),
                                                                 "firebase.notification.applicationid: " + ConnectConfig.getFirebaseApplicationId(context),
                                                                 "firebase.notification.apikey: " + ConnectConfig.getFirebaseApiKey(context),
                                                                 "firebase.notification.senderid: " + ConnectConfig.getFirebaseSenderId(),
                                                                 "firebase.notification.projectId: " + ConnectConfig.getFirebaseProjectId(),
                                                                 "Build Flags: " + "tv"
                                                                 , "App Hash Strings: " + OverlayConfig.getAppSignatures()
                                                                 , "App signature: " + AppSignatureHelper.getAppSHA1()
                                                                 , "Google Web Client Id: " + CredentialManager.webClientId
                                                                 , "WRITE_MEDIA_STORAGE: " + BaseApplication.hasMediaStoragePermission()
                                                             };

                                                             // The dump is built in sections, each the result of
                                                             // joinLines appended in the order shown. Reordering
                                                             // these appends reorders the text the user sees and
                                                             // copies.
                                                             StringBuilder dumpBuilder = new StringBuilder(StringUtils.joinLines(first));

                                                             // Day counts use integer division by 86400000, the
                                                             // milliseconds in a day: 2592000000 prints 30 days
                                                             // and 129600000 prints 1 day. The preload line
                                                             // multiplies the float seconds by 1000 and
                                                             // truncates, so the default 5.0 prints 5000.
                                                             dumpBuilder.append(StringUtils.joinLines(
                                                                     dumpAdminRestrictions(),
                                                                     dumpLicensingPricingPlan(LicenseManager.getInstance()),
                                                                     "inAppItem: " + prefs.getString("InAppItem", ""),
                                                                     "orderId: " + prefs.getString("orderId", ""),
                                                                     "purchaseTime: " + prefs.getString("purchaseTime", ""),
                                                                     "purchaseToken: " + prefs.getString("purchaseToken", ""),
                                                                     "premiumActivationType: " + LicenseManager.activationTypeName(inst.premiumActivationType),
                                                                     "offerPremium: " + OverlayConfig.refreshSettings(),
                                                                     "isPremium: " + inst.isPremium(),
                                                                     "isTrial: " + inst.isTrial(),
                                                                     "isExpired: " + inst.isExpired(),
                                                                     "daysLeft: " + inst.getRemainingDaysChecked(),
                                                                     "trialPeriod: " + OverlayConfig.getPurchaseCount(),
                                                                     "ab test group: " + TagManager.getStringOrDefault("ab_test_group", null),
                                                                     "LicenseLevel: " + inst.pricingPlan.licenseLevel,
                                                                     "LicenseName: " + inst.getPlanName(),
                                                                     "LicenseOrigin: " + inst.pricingPlan.licenseOrigin.name(),
                                                                     "IAPS: " + dumpIaps(),
                                                                     "Push Notifications:\n" +
                                                                             dumpPushCounters(),
                                                                     appendValue("daysSinceFirstInstall", new StringBuilder("daysSinceFirstInstall: ")),
                                                                     appendValue("daysSinceFirstStart", new StringBuilder("daysSinceFirstStart: ")),
                                                                     appendValue("daysSinceLastUpdate", new StringBuilder("daysSinceLastUpdate: ")),
                                                                     "MSConfig overrides: ",
                                                                     dumpConfigOverrides(),
                                                                     "referrerSavedInPrefs: " + ReferrerReceiver.getReferrer(),
                                                                     "referrerSavedPermanently: " + inst.savedReferrer,
                                                                     "driveStorageSize(in PricingPlan): " + inst.pricingPlan.driveStorageSize + "(" + FileUtils.formatSize(inst.pricingPlan.driveStorageSize) + ")",
                                                                     "retentionPeriodMs(in PricingPlan): " + inst.pricingPlan.retentionPeriodMs + "(" + (inst.pricingPlan.retentionPeriodMs / 86400000L) + " days)",
                                                                     "dailyDownloadQuota(in PricingPlan): " + inst.pricingPlan.dailyDownloadQuota + "(" + FileUtils.formatSize(inst.pricingPlan.dailyDownloadQuota) + ")",
                                                                     "binPurgePeriod(in PricingPlan): " + inst.pricingPlan.binPurgePeriod + "(" + (inst.pricingPlan.binPurgePeriod / 86400000L) + " days)",
                                                                     "storageTier(in PricingPlan): " + inst.pricingPlan.storageTier + " of " + inst.getLicenseChecker().getMaxTier(),
                                                                     appendFlag("showInternalAdsOnDocumentExitToInternal", false, new StringBuilder("showInternalAdsOnDocumentExitToInternal:")),
                                                                     appendFlag("showInternalAdsOnDocumentExitToExternal", false, new StringBuilder("showInternalAdsOnDocumentExitToExternal:")),
                                                                     appendFlag("showExternalAdsOnDocumentExitToInternal", false, new StringBuilder("showExternalAdsOnDocumentExitToInternal:")),
                                                                     appendFlag("showExternalAdsOnDocumentExitToExternal", false, new StringBuilder("showExternalAdsOnDocumentExitToExternal:")),
                                                                     appendFlag("showExternalAdsOnDocumentOpenFromExternal", false, new StringBuilder("showExternalAdsOnDocumentOpenFromExternal:")),
                                                                     appendFlag("showExternalAdsOnDocumentOpenFromInternal", false, new StringBuilder("showExternalAdsOnDocumentOpenFromInternal:")),
                                                                     "showExternalAdsOnDocumentOpenMaxPreloadSeconds:" + (long) (TagManager.getFloat("showExternalAdsOnDocumentOpenMaxPreloadSeconds", 5.0F) * 1000.0F),
                                                                     appendValue("smallestScreenWidthDp", new StringBuilder("smallestScreenWidthDp:")),
                                                                     appendValue("screenDensityDpi", new StringBuilder("screenDensityDpi:"))

                                                             ));

                                                             // Each attribution value is read through
                                                             // appendValue, so a missing key prints whatever
                                                             // TagManager.getString returns for it.
                                                             dumpBuilder.append(StringUtils.joinLines(
                                                                     "=====AppsFlyer====",
                                                                     appendValue("af_status", new StringBuilder("af_status: "))
                                                                     , appendValue("af_media_source", new StringBuilder("af_media_source: "))
                                                                     , appendValue("af_campaign", new StringBuilder("af_campaign: "))
                                                                     , appendValue("af_keywords", new StringBuilder("af_keywords: "))

                                                             ));

                                                             // dumpRoaming supplies its own header and lines, or
                                                             // a single note when ConnectivityManager is
                                                             // unavailable.
                                                             dumpBuilder.append(dumpRoaming());

                                                             // The network and root blocks report the boolean
                                                             // results of these calls only at the moment the dump
                                                             // is built; they are not refreshed later.
                                                             dumpBuilder.append(StringUtils.joinLines(
                                                                     "=====network====",
                                                                     "hasInternetConnection: " + NetworkUtils.isStrictNetworkAvailable(),
                                                                     "hasMobileConnection: " + NetworkUtils.isLooseNetworkAvailable(),
                                                                     "hasWifiConnection: " + NetworkUtils.isAnyNetworkAvailable()
                                                             ));
                                                             dumpBuilder.append(StringUtils.joinLines(
                                                                     "=====root====",
                                                                     "isRooted: " + BaseApplication.get().getOptionalFlagTwo(),
                                                                     "isBadSha1: " + BaseApplication.get().getOptionalFlagOne()
                                                             ));
                                                             // The finished text is passed on to onPostExecute.
                                                             return dumpBuilder.toString();
                                                         }

                                                         // Describes the native ad slot. Provider 1 uses the
                                                         // admobFBNative tag value, unless the configured ad
                                                         // type list is non-empty and lacks NATIVE. Provider
                                                         // 5 uses two fixed identifier strings. Any other
                                                         // provider leaves both ids null.
                                                         private String getNativeAdDescription() {
                                                             AdvertisingApi.AdType adType = AdvertisingApi.AdType.NATIVE;
                                                             String unitId = null;
                                                             String fbUnitId = null;
                                                             // With ads disabled the provider is forced to 0,
                                                             // which matches neither branch, so the result
                                                             // carries provider 0 and two null ids.
                                                             int adProvider = AdUtils.isAdsEnabled() ? OverlayConfig.getAdProvider(adType) : 0;
                                                             if (adProvider == 1) {
                                                                 if (AdUtils.isAdsEnabled()) {
                                                                     fbUnitId = TagManager.getStringOrDefault("admobFBNative", null);

                                                                     String modules = AdUtils.getFbAdType();
                                                                     // For example, a type list of "BANNER,INTERSTITIAL"
                                                                     // clears the id and logs the reason at debug level,
                                                                     // while an empty list keeps the id.
                                                                     if(!TextUtils.isEmpty(modules) && !modules.contains("NATIVE")) {
                                                                         Logger2.log(Log.DEBUG, AdUtils.TAG,"admobFBType: " + modules + " => DISABLE admobFBNativeAdvancedId");
                                                                         fbUnitId = null;
                                                                     }
                                                                 }
                                                             } else if (adProvider == 5) {
                                                                 fbUnitId = "YOUR_FB_NATIVE_PLACEMENT_ID";
                                                                 unitId = "RECENT_FILES_OS";
                                                             }

                                                             // The description is whatever
                                                             // AdUtils.AdResult.toString produces from these
                                                             // three values.
                                                             return new AdUtils.AdResult(adProvider, fbUnitId, unitId).toString();
                                                         }

                                                         // Runs after compute and replaces the visible text
                                                         // with the full dump.
                                                         @Override
                                                         public void onPostExecute(String hwIds) {
                                                             hwIdInfo.setText(hwIds);
                                                         }

                                                     }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                     // Tapping the info copies it to the clipboard
                                                     hwIdInfo.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             // Copies the text shown at the moment of the tap as
                                                             // plain-text clip data, then confirms with a short
                                                             // toast.
                                                             ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                                             clipboard.setPrimaryClip(ClipData.newPlainText("DocsApp HW IDs", hwIdInfo.getText()));
                                                             Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                                                         }
                                                     });

                                                     // The IAP prefixes button appears only when the
                                                     // iap.testMode property parses as true.
                                                     // Boolean.valueOf ignores case, so "TRUE" also
                                                     // works, while any other text, including the default
                                                     // "false", leaves the button hidden.
                                                     Boolean iapTestMode = Boolean.valueOf(ConnectConfig.getProperty("iap.testMode", "false"));
                                                     if(iapTestMode) {
                                                         View iapPrefixes = findViewById(R.id.test_iap_prefixes);
                                                         ViewUtils.show2(iapPrefixes);
                                                         iapPrefixes.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 new IapsDialog(activity).show();
                                                             }
                                                         });
                                                     }
                                                     // The handler is registered and also kept in
                                                     // debugListener, so onStop can unregister this exact
                                                     // instance. Registration happens at most once per
                                                     // dialog, because testModeEnabled blocks a second
                                                     // unlock.
                                                     ListenerRegistry.register(debugListener = new DefaultConfigValueHandler());
                                                     // In debuggable builds, this switch is process-wide
                                                     // for WebView and stays on after the dialog closes.
                                                     if ((BaseApplication.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                                                         WebView.setWebContentsDebuggingEnabled(true);
                                                     // With overrides active, the data layer constants
                                                     // and every named variable are logged at level -1.
                                                     // Each pass holds the container's read lock and
                                                     // releases it in a finally block, so an exception
                                                     // while logging cannot leave the lock held.
                                                     if (ConnectConfig.hasOverrides) {
                                                         TriggerRegistry container = ConfigManager.container;
                                                         container.lock.readLock().lock();
                                                         try {
                                                             StringBuilder dumpBuilder = new StringBuilder();
                                                             dumpBuilder.append("Data Layer dump:\n");
                                                             for(Map.Entry<String, String> item : container.constants.entrySet())
                                                                 dumpBuilder.append(item.getKey()).append(" = ").append(item.getValue()).append("\n");
                                                             Logger2.log(-1, "ConfigManager", dumpBuilder.toString());
                                                         } finally {
                                                             container.lock.readLock().unlock();
                                                         }

                                                         // The container is read from ConfigManager again and
                                                         // its lock is taken afresh, so the two dumps are
                                                         // separate snapshots.
                                                         container = ConfigManager.container;
                                                         container.lock.readLock().lock();
                                                         try {
                                                             Logger2.log(-1, "ConfigManager", "Start config dump");
                                                             for(String s : container.variablesByName.keySet()) {
                                                                 Logger2.log(-1, "ConfigManager", s + " = " + container.resolveVariable(s, null, null));
                                                             }
                                                             Logger2.log(-1, "ConfigManager", "End config dump");
                                                         } finally {
                                                             container.lock.readLock().unlock();
                                                         }
                                                     }
                                                 }
                                             }
                                         }
            );
        }

        TextView copy = 	(TextView)findViewById(R.id.about_copy);
        int year = 0;
        String suffix = getContext().getResources().getString(R.string.about_copy);
        int defaultYear = getContext().getResources().getInteger(R.integer.about_copy_default_year);
        // The year is the later of the resource default and the device's current year, so a device
        // clock set to an earlier year still shows the default. The year is appended directly
        // after the about_copy string, with no separator added.
        year = Math.max(defaultYear, Calendar.getInstance().get(Calendar.YEAR));
        copy.setText(suffix+year);
    }

    // The restrictions are queried, then reported with their fixed values
    private static String dumpAdminRestrictions() {
        OverlayConfig.getRestriction("SupportClouds");
        OverlayConfig.getRestriction("SupportPrint");
        OverlayConfig.getRestriction("SupportSendFile");
        OverlayConfig.getRestriction("SupportConvertToPdf");
        OverlayConfig.getRestriction("SupportConvertFromPdf");
        OverlayConfig.getRestriction("SupportFTP");
        OverlayConfig.getRestriction("SupportLocalNetwork");
        OverlayConfig.getRestriction("SupportRemoteShares");
        OverlayConfig.getRestriction("SupportCastPresentation");
        OverlayConfig.getRestriction("SupportOfficeSuiteNow");
        // This last restriction line is built with a StringBuilder, and appending the boolean
        // false gives the same text as the literal lines.
        StringBuilder builder = new StringBuilder().append("\nRESTRICTION_SUPPORT_CONVERT_FROM_IWORK: ");
        OverlayConfig.getRestriction("SupportConvertFromIWork");
        String iworkRestriction = builder.append(false).toString();
        // Every line begins with a newline, so the block starts on a fresh line when joined into
        // the dump. The block ends with a product key line reading null.
        return "\nRESTRICTION_SUPPORT_CLOUD: false\nRESTRICTION_SUPPORT_PRINT: false\nRESTRICTION_SUPPORT_SEND_FILE: false\nRESTRICTION_SUPPORT_CONVERT_TO_PDF: false\nRESTRICTION_SUPPORT_CONVERT_FROM_PDF: false\nRESTRICTION_SUPPORT_FTP: false\nRESTRICTION_SUPPORT_LOCAL_NETWORK: false\nRESTRICTION_SUPPORT_REMOTE_SHARES: false\nRESTRICTION_SUPPORT_CAST_PRESENTATION: false\nRESTRICTION_SUPPORT_OFFICESUITE_NOW: false"
                + iworkRestriction + "\nRESTRICTION_PRODUCT_KEY: null";
    }

    /**
     * Writes an FCM header followed by promo info from the monetization preferences, then an HMS
     * header with the same info from the second preferences. appendPromoInfo writes into the
     * shared builder, so the order of these calls fixes the layout.
     */
    public static String dumpPushCounters() {

        SharedPreferences monetizationPrefs = PushNotificationManager.monetizationPrefs;
        SharedPreferences huawei = PushNotificationManager.huaweiPrefs;

        StringBuilder builder = new StringBuilder();
        builder.append("FCM:\n");
        PushNotificationManager.appendPromoInfo(builder, monetizationPrefs);
        builder.append("HMS:\n");
        PushNotificationManager.appendPromoInfo(builder, huawei);

        return builder.toString();
    }

    /**
     * Produces one "key: value" line per override, each ending in a newline. With no overrides it
     * returns an empty string, so the MSConfig overrides header has nothing under it.
     */
    public static String dumpConfigOverrides() {
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<String,String> e : ConnectConfig.overrides.entrySet()) {
            builder.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Lists each pricing plan feature, then always probes three fixed feature keys. Every entry
     * starts with a newline, so even an empty feature map yields three lines that begin on a fresh
     * line. For example, feature X with value 1 adds "\nFEATURE: X=1".
     */
    public static String dumpLicensingPricingPlan(LicenseManager inst) {
        StringBuilder sb = new StringBuilder();

        for(Map.Entry<String, String> entry : inst.pricingPlan.features.entrySet()) {
            sb.append("\nFEATURE: " + entry.getKey() + "=" + entry.getValue());
        }

        sb.append("\ngetPremiumFeature(OSP-A)=" + inst.isFeatureEnabled("OSP-A"));
        sb.append("\ngetPremiumFeature(FCP-A)=" + inst.isFeatureEnabled("FCP-A"));
        sb.append("\ngetPremiumFeature(MDP-A)=" + inst.isFeatureEnabled("MDP-A"));

        return sb.toString();
    }

    /**
     * Prints only the stored values of the saved IAP preferences, without keys, one per line after
     * "# ". They appear in whatever order the map from getAll iterates. With no entries the IAPS
     * line stays empty.
     */
    private static String dumpIaps() {
        StringBuilder builder = new StringBuilder();
        SharedPreferences prefs = PrefsUtil.getPrefs(LicenseManager.savedIapsPrefs);
        Map<String,?> map = prefs.getAll();
        for (Map.Entry<String,?> entry : map.entrySet()) {
            builder.append("# ").append(entry.getValue()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Reports roaming from two sources: the older NetworkInfo flag and, on API 23 and later, the
     * NET_CAPABILITY_NOT_ROAMING capability of the active network. Each source falls back to a
     * note naming the null object or the low API level, so the block always has three lines once
     * ConnectivityManager exists.
     */
    public static String dumpRoaming() {
        String activeNetworkRoaming = "";
        String networkCapabilitiesRoaming = "";
        boolean roaming;
        boolean notRoaming;
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return StringUtils.joinLines(
                    "=====roaming====",
                    "ConnectivityManager is null"
            );
        }

        // Appending the boolean to the empty string yields "true" or "false".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            roaming = networkInfo.isRoaming();
            activeNetworkRoaming += roaming;
        } else {
            activeNetworkRoaming = "NetworkInfo is null";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network current = connectivityManager.getActiveNetwork();
            if (current == null) {
                networkCapabilitiesRoaming = "Network is null";
            } else {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(current);
                if (networkCapabilities == null) {
                    networkCapabilitiesRoaming = "NetworkCapabilities is null";
                } else {
                    // This capability has the opposite sense of the line above: true means the
                    // network is not roaming, so a roaming network shows false here.
                    notRoaming = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                    networkCapabilitiesRoaming += notRoaming;
                }
            }
        } else {
            networkCapabilitiesRoaming = "Android api level is under M";
        }

        return StringUtils.joinLines(
                "=====roaming====",
                "activeNetwork.isRoaming(): " + activeNetworkRoaming,
                "networkCapabilities NET_CAPABILITY_NOT_ROAMING: " + networkCapabilitiesRoaming
        );
    }

    /**
     * Only the positive button closes the dialog; other buttons are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
        }
    }

    /**
     * Enter closes the dialog and consumes the key. Every other key returns false so normal
     * handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: {
                dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        // Pairs with the registration made by the debug unlock and runs before the base class
        // stops the dialog. debugListener is null here if the unlock never ran.
        ListenerRegistry.unregister(debugListener);
        super.onStop();
    }

    /**
     * Opens the URL with an ACTION_VIEW intent when links are allowed or the build is a carrier
     * build; otherwise it shows the unable_to_open_url message and starts nothing.
     * startActivitySafely receives the stored activity, not the dialog context.
     */
    public final void openUrl(String url) {

        if (canOpenLinks || isCarrierBuild) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            CommonUtils.startActivitySafely(activity, browserIntent);
        }
        else
            CommonUtils.showMessage(R.string.unable_to_open_url);
    }

    /** A line of the debug dump: the label followed by the remote config value of key. */
    public static String appendValue(String key, StringBuilder label) {
        // For example, key permille with label "permille: " returns that label followed by the tag
        // value. The label builder is changed in place, so each call needs a fresh builder, as
        // every caller here passes.
        return label.append(TagManager.getString(key)).toString();
    }

    /** A line of the debug dump: the label followed by the remote config flag key (def when unset). */
    public static String appendFlag(String key, boolean def, StringBuilder label) {
        // The boolean is appended as "true" or "false". Callers here pass false as def, so an
        // unset flag prints false.
        return label.append(TagManager.getBooleanOrDefault(key, def)).toString();
    }

    /**
     * Text holding an anchor tag after its first character is rendered as HTML, with
     * LinkMovementMethod handling taps. Any other text is underlined and routed to onClick(View).
     * Rules per id then hide the rating, licence and privacy views or swap in carrier texts.
     */
    public void setupLinkView(int id) {
        TextView textView = (TextView) findViewById(id);
        String text = textView.getText().toString();
        Spanned spanned;

        boolean hasLink = text.indexOf("<a href=") > 0;
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            spanned = Html.fromHtml(text);
        } else {
            spanned = Html.fromHtml("<u>" + text + "</u>");
            textView.setOnClickListener(this);
        }
        textView.setText(spanned);

        // The rate link is hidden when rating is disabled, though its click listener stays
        // attached.
        if (id == R.id.rate_app && !RateDialog.isRateEnabled()) {
            textView.setVisibility(View.GONE);
        }

        // The licence link stays visible when links are allowed or when the build is a carrier
        // build.
        if (id == R.id.eula) {
            if (!canOpenLinks && !isCarrierBuild) {
                textView.setVisibility(View.GONE);
            }
            else {
                OverlayConfig.isTrialEnabled();
            }

            // For the two carrier variants, the formatted text is replaced with a plain resource
            // string. A click listener set above still applies.
            if (VersionCompatibilityUtils.isKddiPro() || VersionCompatibilityUtils.isKddiPremium()) {
                textView.setText(R.string.kddi_terms_of_use);
            }
        }

        // Unlike the licence link, the privacy link needs canOpenLinks itself; a carrier build
        // alone does not keep it visible.
        if (id == R.id.privacy_policy) {
            if (canOpenLinks) {
                OverlayConfig.isRemoveAdsEnabled();
            }
            else {
                textView.setVisibility(View.GONE);
            }

            if (VersionCompatibilityUtils.isKddiPro() || VersionCompatibilityUtils.isKddiPremium()) {
                textView.setText(R.string.kddi_privacy_policy);
            }
        }
    }

    /**
     * Picks the action by the clicked view's id. Views with other ids do nothing.
     */
    @Override
    public void onClick(View aboutDialog) {
        if (aboutDialog.getId() == R.id.about_info2) {
            openUrl(activity.getString(R.string.about_info2_url));
        } else if (aboutDialog.getId() == R.id.rate_app) {
                // An IllegalStateException from opening the market is swallowed, so the tap simply
                // has no effect.
                try {
                    RateDialog.openMarket(activity);
                } catch (IllegalStateException e) {
                }

        } else if (aboutDialog.getId() == R.id.libraries_used) {
            // The bg login language selects its own page. For every other language the path ends
            // up as html/LibrariesUsed.html.
            String   file="html/LibrariesUsed.html";

            if ("bg".equals(BaseApplication.getLoginService().getLanguage()))
                file = "html/LibrariesUsed_bg.html";
            else
                file = String.format("html/LibrariesUsed.html", BaseApplication.get().getResources().getConfiguration().locale.getLanguage());
            DialogUtils.showDialog(new LibrariesDialog(activity, file));
        } else if (aboutDialog.getId() == R.id.eula) {
            // Non-carrier builds open the licence URL through openUrl, which still applies the
            // link checks. The two carrier variants show the licence page inside aboutContainer
            // instead.
            if (!VersionCompatibilityUtils.isKddiPro() && !VersionCompatibilityUtils.isKddiPremium()) {
                openUrl(EulaUtils.getEulaUri().toString());
            } else {
                ErrorUtils.launchUpswellEula(activity, (ViewGroup) aboutContainer);
            }
        } else if (aboutDialog.getId() == R.id.privacy_policy) {
            // Works like the licence branch: openUrl with the privacy URL for non-carrier builds,
            // and an in-app page inside aboutContainer for the two carrier variants.
            if (!VersionCompatibilityUtils.isKddiPro() && !VersionCompatibilityUtils.isKddiPremium()) {
                openUrl(EulaUtils.privacyUrl);
            } else {
                ErrorUtils.launchUpswellPrivacyPolicy(activity, (ViewGroup) aboutContainer);
            }
        }
    }

    /**
     * A ListenerRegistry entry that declines every key by returning false from handle. It reports
     * String as the value type for any key and returns 1000000000 as its priority.
     */
    public static class DefaultConfigValueHandler implements Registrable {
        @Override
        public boolean handle(Context context, String key, Object value, Flags flags) {
            String s = (String) value;
            return false;
        }

        @Override
        public Class<String> loadClass(String key) {
            return String.class;
        }

        @Override
        public int getPriority() {
            return 1000000000;
        }
    }
}
