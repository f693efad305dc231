/*
 * Declares how broadcast receivers are added with an intent filter and later removed.
 */
package app.files;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public interface BroadcastRegistry {
    void register(BroadcastReceiver receiver, IntentFilter filter);

    void unregister(BroadcastReceiver receiver);
}
