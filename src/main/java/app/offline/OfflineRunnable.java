/*
 * Runnable that calls reload on the fileStore of the CloudCache given to its constructor.
 */
package app.offline;

public final class OfflineRunnable implements Runnable {
    public final CloudCache owner;

    @Override
    public final void run() {
        owner.fileStore.reload();
    }

    public OfflineRunnable(CloudCache cloudCache) {
        owner = cloudCache;
    }
}
