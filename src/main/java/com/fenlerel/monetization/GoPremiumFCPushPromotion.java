/*
 * Premium promotion built from a push notification payload, which is wrapped in a
 * PushNotificationMessage that supplies the title and message. getGtmString answers the
 * promotion's configuration tags from the payload map instead of the tag manager, so the banderol
 * fields the parent reads in initWithTagManager come from the push data. start and onNotification
 * log analytics events with the payload's tracking ID, message ID and topic. The card layout
 * switches to a personal image when the go-premium intent targets a personal popup host.
 */
package com.fenlerel.monetization;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.monetization.GoPremiumPromotion;

import app.anon.PushNotificationManager;
import app.tags.TagManager;
import app.about.IntentFactory;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import agitation.AgitationBar;
import e.k.x0.notification.PushNotificationMessage;

import java.util.Map;

public class GoPremiumFCPushPromotion extends GoPremiumPromotionFileCommander {

    /**
     * Holds the payload; every accessor in this class reads notificationData through it.
     */
    private final PushNotificationMessage _delegate;

    public GoPremiumFCPushPromotion(@Nullable SharedPreferences prefs,
                                    PushNotificationData data) {
        super(prefs);

        _delegate = new PushNotificationMessage(data);
    }

    /**
     * Known promotion tags are mapped to payload keys one by one. Any other tag is looked up as a
     * raw key, so parent tags such as "banderolCardMessage" are read directly from the payload,
     * and an absent key keeps defaultValue.
     */
    @Override
    public String getGtmString(String tag, String defaultValue) {
        String retValue = defaultValue;

        Map<String, String> data = _delegate.notificationData.getData();
        if (data != null) {
            if ("go_premium_promotion_enabled".equals(tag)) {
                // Any payload that has a data map counts as an enabled promotion.
                retValue = Boolean.TRUE.toString();
            } else if ("go_premium_promotion_title".equals(tag)) {
                retValue = _delegate.getTitle();
            } else if ("go_premium_promotion_message".equals(tag)) {
                retValue = _delegate.getMessage();
            } else if ("go_premium_promotion_disable_notification".equals(tag)) {
                // The payload says whether to show a notification, but the tag asks whether to
                // disable it, so the answer is inverted: a value that parses as false yields
                // "true", and the true fallback yields "false".
                boolean displayAsNotification = TagManager.parseBoolean(data.get(CustomMessage.DISPLAY_AS_NOTIFICATION_TAG), true);
                retValue = Boolean.valueOf(!displayAsNotification).toString();
            } else if ("go_premium_promotion_notification_picture".equals(tag)) {
                retValue = data.get(CustomMessage.NOTIFICATION_PICTURE_URL_TAG);
            } else if ("go_premium_promotion_show_banderol".equals(tag)) {
                retValue = data.get(CustomMessage.DISPLAY_AS_BANDEROL_TAG);
            } else if ("go_premium_promotion_disable_foreground_notification".equals(tag)) {
                retValue = data.get("disableForegroundNotification");
            } else if ("go_premium_promotion_auto_promo_popup_frequency".equals(tag)) {
                retValue = data.get("autoPromoPopupFrequency");
            } else if ("go_premium_promotion_auto_promo_popup_wear_timeout".equals(tag)) {
                retValue = data.get("autoPromoPopupWearTimeout");
            } else if ("go_premium_promotion_hide_card_when_popup_available".equals(tag)) {
                retValue = data.get("hideCardWhenPopupAvailable");
            } else if ("go_premium_promotion_show_popup_delay".equals(tag)) {
                retValue = data.get("showPopupDelay");
            } else if ("go_premium_promotion_banderol_cta".equals(tag)) {
                retValue = data.get(CustomMessage.BANDEROL_CTA_TAG);
            } else if (data.containsKey(tag)) {
                retValue = data.get(tag);
            }
        } else {
            // Without a data map the result is null, even when a default was given.
            retValue = null;
        }
        return retValue;
    }

    @Override
    public boolean useMessageForTitle() {
        return true;
    }

    @Override
    public boolean fromPushNotification() {
        return true;
    }

    @Override
    public CharSequence getTitle() {
        // Goes through this class's getTitleString, so the title comes from the payload and not
        // from the parent's title lookup.
        return GoPremiumFCPushPromotion.this.getTitleString();
    }


    @Override
    public void onNotification(Notification notification) {
        super.onNotification(notification);

        FirebaseEvent event = Analytics.newEvent("android_notification_displayed");
        // Reads the data map directly, so a payload reaching this point needs one.
        event.add("trackingID", _delegate.notificationData.getData().get(CustomMessage.TRACKING_ID_TAG));
        event.add("message", _delegate.notificationData.getID());
        event.add("topic", _delegate.notificationData.getTopic());
        event.send();
    }

    @Override
    public void refreshFromUI() {
        refresh();
    }

    @Override
    public void setLayoutAndCardResource(@NonNull ViewGroup parent) {
        // A personal popup host ("promo_popup_personal" or "promo_popup_personal_notification", in
        // any case) gets only the personal image. Every other case, including a null intent or an
        // intent without a data URI, falls back to the parent's default or discount image and
        // custom icon.
        Intent goPremiumIntent = IntentFactory.createIntent(new GoPremiumPromotion.IntentParams(this));
        boolean processed = false;
        if (goPremiumIntent != null) {
            Uri data = goPremiumIntent.getData();
            if (data != null) {
                String host = data.getHost();
                if ("promo_popup_personal".equalsIgnoreCase(host) ||
                        "promo_popup_personal_notification".equalsIgnoreCase(host)) {
                    processed = true;

                    ViewGroup image = parent.findViewById(R.id.go_premium_image_container);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    inflater.inflate(R.layout.fb_go_premium_card_image_personal, image);
                }
            }
        }

        if (!processed) {
            super.setLayoutAndCardResource(parent);
        }
    }

    @Override
    public void start(Runnable onSuccess, Runnable onFailed) {
        super.start(onSuccess, onFailed);

        FirebaseEvent event = Analytics.newEvent("monetization_push_message_received");
        event.add("trackingID", _delegate.notificationData.getData().get(CustomMessage.TRACKING_ID_TAG));
        // delay in minutes
        event.add("timeDelay", String.valueOf(_delegate.notificationData.getTimeDelay() / 60000L));
        event.add("message", _delegate.notificationData.getID());
        event.add("topic", _delegate.notificationData.getTopic());
        // Usage is tested first, so a topic counted as both usage and promo is logged as "usage";
        // a topic in neither gets no group.
        if (PushNotificationManager.isUsageShown(_delegate.notificationData.getTopic())) {
            event.add("group", "usage");
        } else if (PushNotificationManager.isPromoShown(_delegate.notificationData.getTopic())) {
            event.add("group", "promo");
        }
        event.send();
    }

    @Override
    public String getMessage() {
        // A banderol card message from the payload overrides the delegate's message.
        if (!TextUtils.isEmpty(banderolCardMessage)) {
            return banderolCardMessage;
        }

        return _delegate.getMessage();
    }

    @Override
    public String getTitleString() {
        return _delegate.getTitle();
    }

    /**
     * Empty, so showing the bar triggers no extra work for this promotion.
     */
    @Override
    public void featureShown(@Nullable AgitationBar bar) {
    }
}
