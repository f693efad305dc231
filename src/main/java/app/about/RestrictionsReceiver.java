package app.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.backup.ListingFragment;

/**
 * On each broadcast, re-applies device restrictions first, then notifies the listener.
 */
public class RestrictionsReceiver extends BroadcastReceiver {

    public Listener listener;

    public RestrictionsReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Restrictions.applyDeviceRestrictions();
        if (listener != null) {
            ((ListingFragment) listener).onRestrictionsChanged();
        }
    }

    public interface Listener {
    }
}
