/*
 * A cache row joined with its optional offline-file columns, as returned by the left-join queries
 * in CloudCacheDao.
 */
package app.offline;

import androidx.room.Embedded;

public class CachedEntryWithOffline extends CloudCacheEntry {
    @Embedded
    public OfflineFile details;
}
