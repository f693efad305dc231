/*
 * Deletes the offline cache records whose parent Uri matches the given Uri.
 */
package cloud.zalneren.tasks;

import android.net.Uri;

import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import app.offline.CloudCache;

public final class DorleRiaUriRemover implements Runnable {
    public final DorleRiaAccount account;
    public final Uri uri;

    public DorleRiaUriRemover(DorleRiaAccount account_, Uri uri_) {
        account = account_;
        uri = uri_;
    }

    @Override
    public final void run() {
        // Sharing the client lock with the cache remover keeps this deletion from interleaving
        // with other blocks that synchronize on the same client.
        synchronized (account.client) {
            CloudCache cache = CloudCache.getInstance();
            cache.dao.deleteByParentUri(uri.toString());
        }
    }
}
