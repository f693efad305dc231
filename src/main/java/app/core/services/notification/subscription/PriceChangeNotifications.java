package app.core.services.notification.subscription;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * State of the subscription price-change notification ("productId" and "subtype" of the changed
 * product). The preferences ("PriceChangeNotificationsReceiver") are opened on first use, under
 * this class's lock, by whoever needs them first.
 */
public final class PriceChangeNotifications {

    @Nullable
    public static SharedPreferences prefs;

    private PriceChangeNotifications() {
    }
}
