/*
 * Deletes a file's offline cache record, together with the records whose parent is that record's
 * Uri. The Runnable holds the account's client lock while it works.
 */
package cloud.zalneren.tasks;

import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import app.offline.CloudCache;
import app.offline.CloudCacheEntry;

public final class DorleRiaCacheRemover implements Runnable {
    public final DorleRiaAccount account;
    public final String cacheKey;

    public DorleRiaCacheRemover(DorleRiaAccount account_, String cacheKey_) {
        account = account_;
        cacheKey = cacheKey_;
    }

    @Override
    public final void run() {
        synchronized (account.client) {
            CloudCache cache = CloudCache.getInstance();
            CloudCacheEntry entry = cache.dao.getByFileId(cacheKey);
            // An unknown key does nothing. Child records are deleted by the entry's Uri before the
            // entry itself is deleted by id.
            if (entry != null) {
                cache.dao.deleteByParentUri(entry.uri);
                cache.dao.deleteById(cacheKey);
            }
        }
    }
}
