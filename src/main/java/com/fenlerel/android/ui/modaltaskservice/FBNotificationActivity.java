/*
 * An activity with no UI of its own that notifications open. onCreate initialises networking and
 * device reporting, then chooses one branch by the intent action, acts on it, and always calls
 * finish(). Most branches build or extract an intent, check it with PermissionUtils.isLaunchable,
 * and start it with CommonUtils.safeStartActivity. Subscription and price-change taps also update
 * stored prefs, send a Firebase event and dismiss the related notification. An unknown or null
 * action only runs the initialisation and finishes.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.billing.purchase.LicenseManager;
import app.tags.TagManager;
import app.about.DownloadFileActivity;
import app.about.utils.ActivityUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.iap.web.GoPremiumActivity;
import app.msgcenter.MessageCenter;
import prefs.sync.PrefsUtil;
import app.anon.AnonUtils;
import app.subscription.notification.CancelSubscriptionNotification;
import app.core.services.notification.subscription.PriceChangeNotifications;
import app.subscription.notification.SubscriptionNotifications;
import app.files.FileUtils2;
import app.files.PermissionUtils;

public class FBNotificationActivity extends Activity
{
    /**
     * A path ending in .apk goes to DownloadFileActivity; any other path gets a plain ACTION_VIEW.
     * For example, "/d/app.apk" opens DownloadFileActivity and "/d/doc.pdf" goes to whatever
     * handles the view intent. NEW_TASK is added so the start also works when context is not an
     * activity.
     */
    public static void openUri(Uri uri, Context context)
    {
        Intent intent;
        {
            if(FileUtils2.getExtensionWithDot(uri.getPath()).equals(".apk")){
                intent= new Intent(context, DownloadFileActivity.class);
            }else{
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtils.startActivityFromContext(context, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These run before any branch, for every action including unknown ones.
        NetworkUtils.initialize();
        AnonUtils.reportDeviceData(false);
        String intentAction = getIntent().getAction();
        // Each comparison calls equals on the constant, so a null action falls through every
        // branch without throwing.
        if ("com.fenlerel.ACTION_MODAL_TASK".equals(intentAction))
        {
            int id = getIntent().getIntExtra("com.fenlerel.taskId", -1);
            // A missing extra gives -1 and is skipped; any id from 0 up is passed on.
            if (id >= 0)
            {
                VersionCompatibilityUtils.getInstance().setSize(id, 0);
            }
        }
        else if("com.fenlerel.ACTION_CHECK_FOR_UPDATE".equals(intentAction))
        {
            Uri uri = getIntent().getData();
            MessageCenter messageCenter = MessageCenter.createInstance();
            // The update message is marked as read before the URI is opened.
            messageCenter.setUpdateMessageAsRead();
            openUri(uri,this);
        }
        else if ("com.fenlerel.ACTION_ACTION_GO_PREMIUM_PROMO".equals(intentAction))
        {
            // Two sources are tried in order. A complete intent extra wins over a component name,
            // and if neither is launchable nothing is started.
            Intent intentToStart = null;

            Intent intent = getIntent();

            ComponentName componentName = intent.getParcelableExtra("component");
            final Intent actionVendorIntent = intent.getParcelableExtra("intent");

            if (actionVendorIntent != null && PermissionUtils.isLaunchable(actionVendorIntent))
            {
                actionVendorIntent.putExtra("notification_from_alarm", true);
                actionVendorIntent.putExtra(GoPremiumActivity.ANALYTICS_EVENT_SOURCE, "Personal promo notification");
                actionVendorIntent.putExtra("clicked_by", "Personal promo notification");
                // This path adds no NEW_TASK flag; only the component path below adds one.
                intentToStart = actionVendorIntent;
            }
            else if (componentName != null && PermissionUtils.isLaunchable(new Intent().setComponent(componentName)))
            {
                ComponentName curPremActComponent = ActivityUtils.getGoPremiumComponent();

                intentToStart = new Intent().setComponent(componentName);
                intentToStart.putExtra("started_from_notification", true);
                intentToStart.putExtra("prevActivityIntent", new Intent().setComponent(curPremActComponent));

                String extra = intent.getStringExtra(GoPremiumActivity.GO_PREMIUM_FORCE_FEATURE);
                intentToStart.putExtra(GoPremiumActivity.GO_PREMIUM_FORCE_FEATURE, extra);

                // A missing usage extra counts as true. The two tag chains check their conditions
                // in different orders. Example: with usage=true and notification_from_alarm
                // present, the analytics source is "Usage notification" but PurchasedFrom is
                // "Personal promo notification".
                boolean usage = intent.getBooleanExtra("com.fenlerel.usage", true);

                if (usage)
                {
                    intentToStart.putExtra(GoPremiumActivity.ANALYTICS_EVENT_SOURCE, "Usage notification");
                    intentToStart.putExtra("clicked_by", "Usage notification");
                }
                else if (intent.hasExtra("notification_from_alarm"))
                {
                    intentToStart.putExtra(GoPremiumActivity.ANALYTICS_EVENT_SOURCE, "Personal promo notification");
                    intentToStart.putExtra("clicked_by", "Personal promo notification");
                }
                else
                {
                    intentToStart.putExtra(GoPremiumActivity.ANALYTICS_EVENT_SOURCE, "Promo notification");
                    intentToStart.putExtra("clicked_by", "Promo notification");
                }

                if (intent.hasExtra("notification_from_alarm"))
                {
                    intentToStart.putExtra("PurchasedFrom", "Personal promo notification");
                }
                else if (usage)
                {
                    intentToStart.putExtra("PurchasedFrom", "PremiumFeatureNotification");
                }
                else
                {
                    intentToStart.putExtra("PurchasedFrom", "Promo notification");
                }

                intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The target is asked to remove its task when it finishes, since it was started in
                // a new task from a notification.
                intentToStart.putExtra(GoPremiumActivity.REMOVE_TASK_ON_FINISH, true);
            }

            if (intentToStart != null)
            {
                CommonUtils.safeStartActivity(this, intentToStart);
            }
        }
        else if ("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION".equals(intentAction))
        {
            Intent intent = getIntent();
            ComponentName componentName = intent.getParcelableExtra("component");
            if (componentName != null)
            {
                Intent intentToStart = new Intent().setComponent(componentName);
                // The dormant action is copied onto the forwarded intent, so the target activity
                // can recognise this launch.
                intentToStart.setAction("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION");
                intentToStart.putExtra("EXTRA_SPLASH_SCREEN_SKIP_N_ACTIVITIES_WHEN__COUNTING", 1);
                if (PermissionUtils.isLaunchable(intentToStart))
                {
                    CommonUtils.safeStartActivity(this, intentToStart);
                }
            }
        }
        else if ("com.fenlerel.ENGAGEMENT_NOTIFICATION".equals(intentAction))
        {
            Intent intent = getIntent();
            intent.getStringExtra("promoName");
            ComponentName componentName = intent.getParcelableExtra("component");
            if (componentName != null)
            {
                Intent intentToStart = new Intent().setComponent(componentName);
                intentToStart.putExtra("EXTRA_SPLASH_SCREEN_SKIP_N_ACTIVITIES_WHEN__COUNTING", 1);
                if (PermissionUtils.isLaunchable(intentToStart))
                {
                    CommonUtils.safeStartActivity(this, intentToStart);
                }
            }
        }
        else if ("com.fenlerel.ACTION_CUSTOM_NOTIFICATION".equals(intentAction))
        {
            Intent intent = getIntent();
            // The custom branch reads the target intent and the message id as extras. The id is a
            // String here.
            Parcelable ap = intent.getParcelableExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.INTENT");
            String id = intent.getStringExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.ID");
            // The message is marked read whenever an id is present, even if the intent is missing
            // or not launchable.
            if (id != null)
            {
                MessageCenter messageCenter = MessageCenter.createInstance();
                messageCenter.setCustomMessageAsRead(id);
            }
            if (ap instanceof Intent)
            {
                Intent intentToStart = (Intent)ap;
                if (PermissionUtils.isLaunchable(intentToStart))
                {
                    // Failures from the start are caught and printed, so finish() below still
                    // runs.
                    try
                    {
                        CommonUtils.safeStartActivity(this, intentToStart);
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
            }
        }
        else if ("com.fenlerel.ACTION_ONGOING_SHORTCUTS_NOTIFICATION".equals(intentAction))
        {
            Intent intent = getIntent();
            // Uses the same extra keys as the custom branch, but reads the id as an int.
            Parcelable ap = intent.getParcelableExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.INTENT");
            if (ap instanceof Intent)
            {
                Intent intentToStart = (Intent) ap;
                if (PermissionUtils.isLaunchable(intentToStart))
                {
                    try
                    {
                        CommonUtils.safeStartActivity(this, intentToStart);
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
            }

            int notificationId = intent.getIntExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.ID", -1);
            // The notification is cancelled only for positive ids, so 0 and the -1 default are
            // skipped. This happens whether or not the start worked.
            if (notificationId > 0)
            {
                NotificationManager notifier = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                notifier.cancel(notificationId);
            }
        }
        else if ("com.fenlerel.SUBSCRIPTION_INFO".equals(intentAction))
        {
            Intent intent = getIntent();
            String in_app_product_id = intent.getStringExtra("iap");
            if (in_app_product_id == null)
            {
                // When the intent carries no product id or cancellation type, the values last
                // saved in SubscriptionNotifications.prefs are used.
                in_app_product_id = SubscriptionNotifications.prefs.getString("last_iap", null);
            }
            String notificationType = intent.getStringExtra("command");

            // WIN BACK CUSTOMER
            String cancelType = intent.getStringExtra("cancellation");

            if (cancelType == null) {
                cancelType = SubscriptionNotifications.prefs.getString("last_cancellation", null);
            }

            SharedPreferences subscriptionPrefs = SubscriptionNotifications.prefs;
            int voluntaryType = -1;
            // When the feature tag is off, voluntaryType stays -1. None of the three win-back
            // flags below can then be true.
            if (TagManager.getBooleanOrDefault("useWinBackCustomerFeature", false)) {
                voluntaryType = PrefsUtil.getPrefs("notification_dismissed_preferences").getInt("voluntary_expiration_period", -1);
            }

            FirebaseEvent event = Analytics.newEvent("subscription_notification_tapped");
            event.putParam("type", notificationType);
            event.send();
            StringBuilder url = new StringBuilder("https://play.google.com/store/account/subscriptions");
            // Without a product id, the plain Play subscriptions page is opened. With product
            // "sub1" the URL becomes ".../subscriptions?package=<this app's package>&sku=sub1".
            if (!TextUtils.isEmpty(in_app_product_id))
            {
                url.append("?package=")
                        .append(BaseApplication.get().getPackageName())
                        .append("&sku=")
                        .append(in_app_product_id);
            }
            Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets the Play Store app package directly.
            playIntent.setPackage("com.android.vending");

            // Each flag pairs a cancellation type with one stored period value: voluntary with 2,
            // involuntary with 0, and involuntary with 1.
            boolean usePromo = SubscriptionNotifications.voluntaryType.equals(cancelType) && voluntaryType == 2; //Voluntary with promo
            boolean voluntaryRegular = SubscriptionNotifications.involuntaryType.equals(cancelType) && voluntaryType == 0;

            boolean useInvoluntaryPromo = SubscriptionNotifications.involuntaryType.equals(cancelType) && voluntaryType == 1;

            boolean debug = LicenseManager.debug;
            Payments.FeaturesResult.ValiditySource subscriptionKeySource = Payments.FeaturesResult.ValiditySource.key;
            String validitySourceName = PrefsUtil.getPrefs(LicenseManager.PREFS_NAME).getString(LicenseManager.VALIDITY_SOURCE_KEY, "");
            Payments.FeaturesResult.ValiditySource validitySource = null;
            try
            {
                // An empty stored name leaves validitySource null. An unknown name is reported and
                // also leaves it null, so isSubscriptionKey is false.
                if (!TextUtils.isEmpty(validitySourceName))
                {
                    validitySource = Payments.FeaturesResult.ValiditySource.valueOf(validitySourceName);
                }
            }
            catch (Throwable t)
            {
                Debug.reportError(t);
            }
            boolean isSubscriptionKey = subscriptionKeySource == validitySource;

            // Any win-back case replaces the Play intent with an in-app FileBrowser intent
            // carrying a win-back URI. The checks run in the order promo, involuntary regular,
            // involuntary promo, then subscription key. setFlags overwrites the NEW_TASK flag set
            // earlier, but NEW_TASK is part of the new flags.
            if (isSubscriptionKey || usePromo || voluntaryRegular || useInvoluntaryPromo)
            {
                playIntent = new Intent();
                playIntent.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.office.files.FileBrowser"));
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                playIntent.setAction("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");

                String cbKey;

                Uri winBackCustomerUri;

                if (usePromo) {
                    winBackCustomerUri = FileEntry.voluntaryWinBackUri;
                    cbKey = "Win back customer voluntary with promo";
                } else if (voluntaryRegular) {
                    winBackCustomerUri = FileEntry.involuntaryRegularWinBackUri;
                    cbKey = "Win back customer involuntary";
                } else if (useInvoluntaryPromo) {
                    winBackCustomerUri = FileEntry.involuntaryPromoWinBackUri;
                    cbKey = "Win back customer involuntary promo";
                } else {
                    winBackCustomerUri = FileEntry.subKeyWinBackUri;
                    cbKey = "Win back customer subscription key";
                }

                playIntent.setData(winBackCustomerUri);
                playIntent.putExtra("clicked_by", cbKey);
            }

            // An empty command falls back to the last notification shown before trying to dismiss
            // a matching one.
            notificationType = TextUtils.isEmpty(notificationType) ? SubscriptionNotifications.getLastNotification() : notificationType;
            SubscriptionNotifications.dismissNotificationIfMatches(notificationType, false);
            // The start uses the application context, which is why both candidate intents carry
            // NEW_TASK.
            CommonUtils.startActivityFromContext(BaseApplication.get(),playIntent);
        }
        else if ("com.fenlerel.PRICE_CHANGED".equals(intentAction))
        {
            Intent intent = getIntent();
            String in_app_product_id = intent.getStringExtra("iap");
            String notificationType = intent.getStringExtra("command");
            // Both extras are required; otherwise this branch does nothing before finish().
            if (!TextUtils.isEmpty(in_app_product_id) && !TextUtils.isEmpty(notificationType))
            {
                SharedPreferences priceChangePrefs;
                // The shared prefs field is created under the class lock, so concurrent callers
                // create it only once.
                synchronized (PriceChangeNotifications.class)
                {
                    if (PriceChangeNotifications.prefs == null)
                    {
                        PriceChangeNotifications.prefs = PrefsUtil.getPrefs("PriceChangeNotificationsReceiver");
                    }
                    priceChangePrefs = PriceChangeNotifications.prefs;
                }
                PrefsUtil.removePrefs(priceChangePrefs, "productId", "subtype");
                // The notification cancel is posted to the main looper rather than run inline.
                new Handler(Looper.getMainLooper()).post(CancelSubscriptionNotification.INSTANCE);

                FirebaseEvent event = Analytics.newEvent("price_change_notification_tapped");
                event.putParam("type", notificationType);
                event.putParam("in_app_product_id", in_app_product_id);
                event.send();

                Intent priceChangesIntent = new Intent().setComponent(ActivityUtils.getGoPremiumComponent());
                priceChangesIntent.setAction(Intent.ACTION_VIEW);
                String priceDataString = "price_change_notification://" + in_app_product_id + "/" + notificationType;
                priceChangesIntent.setData(Uri.parse(priceDataString));
                CommonUtils.safeStartActivity(this, priceChangesIntent);

            }
        }
        else if("com.fenlerel.NOT_ENOUGH_STORAGE".equals(intentAction))
        {
            GoPremiumActivity.startGoPremiumFCActivity(this,"BackupNotification");
        }
        // finish() runs for every action, so this activity never stays on screen; any started
        // activity outlives it.
        finish();
    }
}
