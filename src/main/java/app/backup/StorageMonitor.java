package app.backup;

/**
 * The storage broadcast receiver under the name the browser uses: StorageMonitor.get() and
 * getInstance() give the one StorageReceiver, and Listener is its StorageListener.
 */
public class StorageMonitor extends StorageReceiver {
    protected StorageMonitor() {
    }

    public interface Listener extends StorageReceiver.StorageListener {
    }
}
