package com.fenlerel.office.monetization;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.GoPremiumPromotionFileCommander;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.HashMap;

import agitation.AgitationBar;
import agitation.AgitationBarController;
import app.about.IntentFactory;
import app.about.NotificationPrefs;
import app.about.utils.ActivityUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.anon.NotificationHelper;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHelper;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import e.k.x0.notification.ConditionsProvider;
import e.k.x0.notification.GoPremiumPromotionProvider;

/**
 * A go-premium promotion configured by the "go_premium_promotion_*" tags of the remote config
 * (subclasses read other sources through getGtmString): whether it runs, its title and message,
 * its discount, and whether it may show a notification. It runs only for users without premium,
 * where promotions are allowed; the premium screen it opens does the purchase as usual.
 */
public class GoPremiumPromotion extends GoPremiumPromotionProvider implements ConditionsProvider {

    public static final int NOTIFICATION_ID = 0x60a7;

    @Nullable
    public final SharedPreferences prefs;

    public String _name;
    public boolean _enabled;
    public String _title;
    public String _message;
    public boolean _disableNotification;

    /** The activity that shows the promotion (the agitation bar's); null for a notification. */
    @Nullable
    public Activity activity;

    public Runnable _ifNoNotificationShown;
    public Runnable _ifNotificationShown;

    public boolean conditionsReady;
    public boolean postInitDone;
    @Nullable
    public ConditionsProvider.ConditionsReadyListener conditionsListener;
    @Nullable
    public Runnable onPostInit;
    @Nullable
    public AgitationBar.Controller controller;

    public GoPremiumPromotion(@Nullable SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The promotion of the remote config, shown as a home card (the bar adds it when it is an
     * AgitationBarView) and as a notification; GoPremiumPromotionProvider finds this by name.
     */
    public static GoPremiumPromotion createInstance(@Nullable SharedPreferences prefs, boolean isScreenPromotion) {
        return new GoPremiumPromotionFileCommander(prefs);
    }

    /** Today's promotion of the remote config, for the premium screens. */
    public static GoPremiumPromotion createTodaysPromotion() {
        return GoPremiumPromotionFileCommander.createInstance();
    }

    public String getName() {
        return _name;
    }

    /** Reads the promotion's values; subclasses read theirs first and call this. */
    public void initWithTagManager() {
        _enabled = getGtmBoolean("go_premium_promotion_enabled", false);
        _title = getGtmString("go_premium_promotion_title", null);
        _message = getGtmString("go_premium_promotion_message", null);
        _disableNotification = getGtmBoolean("go_premium_promotion_disable_notification", false);
    }

    /**
     * Reads the values once the remote config is ready, then marks the conditions ready: the
     * listener is told and the post-init task runs.
     */
    public void init() {
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                initWithTagManager();
                ConditionsProvider.ConditionsReadyListener listener;
                Runnable post;
                synchronized (GoPremiumPromotion.this) {
                    conditionsReady = true;
                    postInitDone = true;
                    listener = conditionsListener;
                    post = onPostInit;
                    onPostInit = null;
                }
                if (listener != null)
                    listener.onConditionsReady(GoPremiumPromotion.this);
                if (post != null)
                    post.run();
            }
        }, activity);
    }

    /** Runs task after init has read the values: at once when that has already happened. */
    public void setOnPostInit(Runnable task) {
        synchronized (this) {
            if (!postInitDone) {
                onPostInit = task;
                return;
            }
        }
        task.run();
    }

    /**
     * Shows the promotion's notification when it runs now and may notify, then posts
     * ifNotificationShown or ifNoNotificationShown.
     */
    @Override
    public void start(Runnable ifNoNotificationShown, Runnable ifNotificationShown) {
        this._ifNoNotificationShown = ifNoNotificationShown;
        this._ifNotificationShown = ifNotificationShown;
        if (!NotificationPrefs.isPushEnabled()) {
            ActivityUtils.runOnUiThread(_ifNoNotificationShown);
            return;
        }
        TagManager.initialize();
        init();
        setOnPostInit(new Runnable() {
            @Override
            public void run() {
                boolean shown = false;
                if (isRunningNow() && !_disableNotification)
                    shown = showNotification();
                ActivityUtils.runOnUiThread(shown ? _ifNotificationShown : _ifNoNotificationShown);
            }
        });
    }

    /** Posts the promotion's notification; false when it has nothing to show or to open. */
    public boolean showNotification() {
        CharSequence title = getTitleString();
        CharSequence message = getMessage();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message))
            return false;
        Intent intent = createNotificationIntent();
        if (intent == null || (intent.getComponent() == null && intent.getData() == null && intent.getAction() == null))
            return false;
        Context context = BaseApplication.get();
        PendingIntent contentIntent = ErrorUtils.createActivityPendingIntent(NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationHelper.newPushNotificationBuilder();
        NotificationHelper.applyDefaultStyle(builder);
        builder.setContentIntent(contentIntent).setAutoCancel(true);
        Notification notification = NotificationHelper.buildCustomNotification(builder,
                title != null ? title.toString() : "", message != null ? message.toString() : "", R.drawable.ic_logo);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return false;
        manager.notify(NOTIFICATION_ID, notification);
        onNotification(notification);
        return true;
    }

    /** Called after the notification is posted. */
    public void onNotification(Notification notification) {
        FirebaseEvent e = Analytics.newEvent("go_premium_promotion_notification_shown");
        e.putParam("promotion", getEventLabel());
        e.send();
    }

    /**
     * What the notification opens: the intent the promotion's "intent*" values describe, or else
     * the premium screen.
     */
    @Nullable
    public Intent createNotificationIntent() {
        Intent intent = IntentFactory.createIntent(new IntentParams(this));
        if (intent == null) {
            ComponentName component = getGoPremiumComponent();
            if (component == null)
                return null;
            intent = new Intent().setComponent(component);
        }
        intent.putExtra("from_promotion", getPurchasedFrom());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Nullable
    public ComponentName getGoPremiumComponent() {
        return PurchaseHelper.getGoPremiumComponent(getEventLabel());
    }

    public void startGoPremiumActivity(@NonNull String source) {
        GoPremiumActivity.startGoPremiumFCActivity(activity != null ? activity : BaseApplication.get(), source);
    }

    /** Opens the premium screen for source; trackClick also reports the tap. */
    public void handleStartGoPremiumActivity(@NonNull String source, boolean fromNotification, boolean trackClick) {
        if (trackClick) {
            FirebaseEvent e = Analytics.newEvent("go_premium_promotion_clicked");
            e.putParam("promotion", getEventLabel());
            e.putParam("source", source);
            e.putParam("from_notification", String.valueOf(fromNotification));
            e.send();
        }
        startGoPremiumActivity(source);
    }

    public String getEventLabel() {
        return _name != null ? _name : "go_premium_promotion";
    }

    @NonNull
    public String getPurchasedFrom() {
        return "Go premium promotion";
    }

    public boolean fromPushNotification() {
        return false;
    }

    public String getTitleString() {
        return _title;
    }

    public String getTitle_2() {
        return _title;
    }

    public CharSequence getMessage() {
        return _message;
    }

    /** The discount of the promotion as a fraction (0.3 for 30 %); 0 when it offers none. */
    public float getDiscountFloat(@Nullable InAppPurchaseApi.Price price) {
        float discount = getGtmFloat("go_premium_promotion_discount", 0f);
        return discount > 0f && discount < 1f ? discount : 0f;
    }

    /** The ribbon text of the discount ("Save 30%"), or null when the promotion has none. */
    @Nullable
    public String getDiscount(@Nullable InAppPurchaseApi.Price price) {
        float discount = getDiscountFloat(price);
        if (discount <= 0f)
            return null;
        return BaseApplication.get().getString(R.string.save_percent, String.valueOf(Math.round(discount * 100)));
    }

    public String getDiscountBadge() {
        String discount = getDiscount(null);
        return discount != null ? discount : "";
    }

    /** A promotion without a discount (one that promotes premium by its use). */
    public boolean isUsage() {
        return getDiscountFloat(null) <= 0f;
    }

    public boolean shouldShowCloseButtonOnNextWindowFocusGain() {
        return false;
    }

    public void featureShown(@Nullable AgitationBar bar) {
    }

    public void refresh() {
    }

    public void refreshFromUI() {
        refresh();
    }

    // agitation bar entry

    public void setAgitationBarController(AgitationBar.Controller controller) {
        this.controller = controller;
        if (controller instanceof AgitationBarController)
            this.activity = ((AgitationBarController) controller).activity;
    }

    public void onShow() {
    }

    public void onClick() {
        handleStartGoPremiumActivity("home_card_tapped", false, true);
    }

    public void onDismiss() {
        if (prefs != null)
            prefs.edit().putLong("lastCloseGoPremiumPromotionTime", System.currentTimeMillis()).apply();
    }

    @Override
    public synchronized void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener) {
        conditionsListener = listener;
        if (conditionsReady && listener != null)
            listener.onConditionsReady(this);
    }

    @Override
    public synchronized boolean areConditionsReady() {
        return conditionsReady;
    }

    /** Licence check: never for premium users, and only where promotions are allowed. */
    @Override
    public boolean isRunningNow() {
        return _enabled && OverlayConfig.isPromoAllowed() && !LicenseManager.getInstance().isPremium();
    }

    @Override
    public boolean isValidForAgitationBar() {
        return isRunningNow() && !TextUtils.isEmpty(getMessage());
    }

    /**
     * The intent values of a promotion, under the keys IntentFactory.createIntent reads, each
     * read through the promotion's getGtmString; keys without a value are left out.
     */
    public static class IntentParams extends HashMap<String, String> {
        public static final String[] KEYS = {"intentAction", "intentDataURI", "appendKeysToDataUri",
                "intentPackage", "intentType", "intentFlagsInt", "intentComponentNamePackageUseOwn",
                "intentComponentNamePackage", "intentComponentNameClass"};

        public IntentParams(GoPremiumPromotion promotion) {
            for (String key : KEYS) {
                String value = promotion.getGtmString(key, null);
                if (value != null)
                    put(key, value);
            }
        }
    }
}
