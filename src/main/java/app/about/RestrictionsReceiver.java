/*
 * Broadcast receiver that reapplies device restrictions on every intent it receives and, when its
 * listener is a FileBrowserActivity, has that activity refresh its content.
 */
package app.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.backup.FileBrowserActivity;

public class RestrictionsReceiver extends BroadcastReceiver {

    public Listener listener;

    public RestrictionsReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Restrictions.applyDeviceRestrictions();
        // The file browser reloads its listing so the new restrictions apply to it.
        if (listener instanceof FileBrowserActivity) {
            ((FileBrowserActivity) listener).refreshContent();
        }
    }

    /**
     * Marker interface with no methods; only a FileBrowserActivity listener gets a callback.
     */
    public interface Listener {
    }
}
