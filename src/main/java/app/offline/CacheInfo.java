/*
 * Carries the per-file cache state that has to survive a re-listing: whether an empty child list
 * is reliable, the child-list timestamp, the recent-file time and type, and the shared-root type.
 * Rows are read by CloudCacheDao.getCacheInfo and keyed by fileId in CloudCache.buildCacheEntries.
 */
package app.offline;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

public class CacheInfo
{
    @NonNull
    @ColumnInfo(name = "fileId")
    @PrimaryKey
    public String fileId;

    @ColumnInfo(name = "isEmptyReliable")
    public boolean isEmptyReliable;

    @ColumnInfo(name = "childListTimestamp")
    public long childListTimestamp;

    @ColumnInfo(name = "recentTimestamp")
    public long recentTimestamp;

    @TypeConverters({CacheTypeConverters.class})
    @ColumnInfo(name = "recentType")
    public RecentFile.Type recentType;

    @ColumnInfo(name = "sharedRootType")
    public SharedType sharedRootType;

    @NonNull
    @Override
    public String toString() {
        return fileId;
    }
}
