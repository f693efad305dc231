/*
 * Builds and styles notifications and sets up the app's notification channels. The push and
 * service builders are bound to the "push_notifications" and "service_notifications" ids, which
 * createNotificationChannels registers on API 26 and above. The two build methods fill a builder
 * either with custom RemoteViews layouts or with the standard big-text or big-picture style,
 * chosen by isCustomLayoutSupported. Every build path ends in applyDefaultStyle, so each result
 * gets the app's small icon and, on API 24 and above, the accent color. NotificationCallback lets
 * callers receive a finished Notification.
 */
package app.anon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivityInRecentWithSplash;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.about.utils.ActivityUtils;
import app.overlay.api.OverlayConfig;

import java.util.ArrayList;

public class NotificationHelper {
    /**
     * The channel id must match one created in createNotificationChannels, or the notification may
     * not be shown on API 26 and above.
     */
    public static NotificationCompat.Builder newPushNotificationBuilder() {
        return new NotificationCompat.Builder(BaseApplication.get(), "push_notifications");
    }

    public static NotificationCompat.Builder newServiceNotificationBuilder() {
        return new NotificationCompat.Builder(BaseApplication.get(), "service_notifications");
    }

    /**
     * Builds a service-channel notification whose title is the app name and whose ticker and body
     * are both tickerText; the content intent wraps an empty Intent.
     */
    @Deprecated
    public static Notification createNotification(CharSequence tickerText,
                                                  boolean makeOngoing, String groupKey) {
        long when = System.currentTimeMillis();
        String title = BaseApplication.get().getString(R.string.app_name);

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = ErrorUtils.createActivityPendingIntent(0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = newServiceNotificationBuilder();
        builder.setSmallIcon(R.drawable.notification_icon)
                .setTicker(tickerText)
                .setWhen(when)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setGroup(groupKey)
                .setContentText(tickerText);
        applyDefaultStyle(builder);
        Notification notification =  builder.build();
        // The ongoing flag is set on the built Notification, not through the builder, so it is
        // applied after build().
        if (makeOngoing) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        return notification;
    }

    /**
     * True selects the activity variant that shows in recents with a splash; false selects the
     * plain one.
     */
    public static Class getNotificationActivity(boolean isTabletIfRequested) {
        return isTabletIfRequested ? FBNotificationActivityInRecentWithSplash.class : FBNotificationActivity.class;
    }

    /**
     * Cancels by id on API 24 and above; on lower versions the call does nothing.
     */
    public static void cancelNotification(int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        NotificationManager notificationManager = (NotificationManager) BaseApplication.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Registers all channels in one batch; returns at once below API 26, where channels do not
     * exist.
     */
    public static void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager notificationManager = (NotificationManager) BaseApplication.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        ArrayList<NotificationChannel> channels = new ArrayList<>();

        // 1 push notifications
        NotificationChannel channel = new NotificationChannel("push_notifications", BaseApplication.get().getString(R.string.notification_category_all_others), NotificationManager.IMPORTANCE_DEFAULT);
        // Push messages use default importance, so they can make sound but do not pop up as
        // heads-up notifications.
        channels.add(channel);

        // 2 service notifications
        notificationManager.deleteNotificationChannel("notification_panel_title");
        // The old panel id is deleted first so users do not keep a stale duplicate next to the
        // service channel.
        channel = new NotificationChannel("service_notifications", BaseApplication.get().getString(R.string.service_notifications_channel_fc), NotificationManager.IMPORTANCE_LOW);
        channels.add(channel);

        // 3 chats
        notificationManager.deleteNotificationChannel("chats_channel");
        // The chat channel is registered only while the chat feature is on; otherwise both the old
        // and the current chat ids are deleted.
        if (OverlayConfig.isChatFeatureOn()) {
            channel = new NotificationChannel("chats_channel2", BaseApplication.get().getString(R.string.chats_fragment_title), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(BaseApplication.get(), R.color.chat_notification_light_color));
            Uri soundUri = Uri.parse("android.resource://" + BaseApplication.get().getPackageName() + "" + "");
            channel.setSound(soundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            channel.enableVibration(true);
            channels.add(channel);
        } else {
            notificationManager.deleteNotificationChannel("chats_channel2");
        }

        // 4 music player
        notificationManager.deleteNotificationChannel("music_player_channel");
        // Created under a new id after deleting the old one, since an existing channel's vibration
        // settings cannot be changed by the app once the channel is registered.
        channel = new NotificationChannel("music_player_channel2", BaseApplication.get().getString(R.string.music_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(false);
        channel.setVibrationPattern(null);
        channels.add(channel);

        // 5 download quota exceeded
        channel = new NotificationChannel("download_quota_exceeded_channel", BaseApplication.get().getString(R.string.download_quota_exceeded_channel_descr_string), NotificationManager.IMPORTANCE_HIGH);
        channels.add(channel);

        // 6 PC File Transfer
        channel = new NotificationChannel("file_transfer_notifications", BaseApplication.get().getString(R.string.pc_file_transfer_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channels.add(channel);

        // Re-creating an existing channel id updates only what the platform allows, such as its
        // name, so repeated calls are harmless.
        notificationManager.createNotificationChannels(channels);
    }

    /**
     * Fills the given builder with title, message and an optional large icon, then builds it;
     * largeIcon 0 or less means no icon.
     */
    public static Notification buildCustomNotification(NotificationCompat.Builder notificationBuilder, String title, String message, int largeIcon) {
        if (NotificationHelper.isCustomLayoutSupported()) {
            RemoteViews customSmallView;

            customSmallView = new RemoteViews(BaseApplication.get().getPackageName(),
                    R.layout.custom_notification);

            if (largeIcon > 0) {
                customSmallView.setImageViewResource(R.id.notification_image, largeIcon);
            }

            customSmallView.setTextViewText(R.id.notification_title, title);
            customSmallView.setTextViewText(R.id.notification_message, message);

            // The same small layout serves both the collapsed and the expanded view.
            notificationBuilder.setContent(customSmallView)
                    .setCustomBigContentView(customSmallView);
        } else {
            notificationBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title).bigText(message));

            if (largeIcon > 0) {
                notificationBuilder.setLargeIcon(
                        ActivityUtils.loadBitmap(largeIcon));
            }
        }

        applyDefaultStyle(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Builds a notification that shows notificationImage when expanded; imageResource is the small
     * icon image inside the layouts.
     */
    public static Notification buildPictureNotification(NotificationCompat.Builder notificationBuilder,
                                                        String title, String message,
                                                        int imageResource,
                                                        Bitmap notificationImage) {
        boolean createCustomLayout = NotificationHelper.isCustomLayoutSupported();

        if (createCustomLayout) {
            RemoteViews customBigView;
            RemoteViews customSmallView;

            // The expanded layout adds the picture to the icon, title and message that the
            // collapsed layout shows.
            customBigView = new RemoteViews(BaseApplication.get().getPackageName(),
                    R.layout.custom_notification_image);

            customBigView.setImageViewResource(R.id.notification_image, imageResource);
            customBigView.setTextViewText(R.id.notification_title, title);
            customBigView.setTextViewText(R.id.notification_message, message);
            customBigView.setImageViewBitmap(R.id.notification_picture, notificationImage);

            customSmallView = new RemoteViews(BaseApplication.get().getPackageName(),
                    R.layout.custom_notification);

            customSmallView.setImageViewResource(R.id.notification_image, imageResource);
            customSmallView.setTextViewText(R.id.notification_title, title);
            customSmallView.setTextViewText(R.id.notification_message, message);

            notificationBuilder.setContent(customSmallView)
                    .setCustomBigContentView(customBigView);
        } else {
            notificationBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .setSummaryText(message)
                            .bigPicture(notificationImage));

            // The large icon is added only below API 24; from API 24 on the picture style is shown
            // without it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notificationBuilder.setLargeIcon(
                        ActivityUtils.loadBitmap(imageResource));
            }
        }
        applyDefaultStyle(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Sets the app's small icon, and on API 24 and above an opaque blue accent color (ARGB
     * 0xff2196f3).
     */
    public static void applyDefaultStyle(NotificationCompat.Builder notificationBuilder) {
        boolean isAndroid7 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        notificationBuilder.setSmallIcon(R.drawable.notification_icon);

        if (isAndroid7) {
            notificationBuilder.setColor(0xff2196f3);
        }
    }

    /**
     * Same as applyDefaultStyle, but with a caller-chosen small icon resource.
     */
    public static void applyIcon(NotificationCompat.Builder notificationBuilder, int iconRes) {
        boolean isAndroid7 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        notificationBuilder.setSmallIcon(iconRes);

        if (isAndroid7) {
            notificationBuilder.setColor(0xff2196f3);
        }
    }

    public static boolean isCustomLayoutSupported() {
       if ("".equalsIgnoreCase(Build.MANUFACTURER)) {
           return false;
       }
       // True only for API 21 to 23 inclusive: SDK 23 gives true, SDK 24 gives false and SDK 20
       // gives false.
       return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
               Build.VERSION.SDK_INT < Build.VERSION_CODES.N);
    }

    /**
     * Callback that receives a finished Notification.
     */
    public interface NotificationCallback {
        void onNotification(Notification notification);
    }
}
