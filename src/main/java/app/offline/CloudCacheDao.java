/*
 * Room data access for the cloud listing cache in cloud_cache_table, mostly joined with
 * available_offline_table so that each row comes with its offline-file details. Left joins return
 * every cached file, offline or not; inner joins return only files that have an offline record.
 * Inserts replace whole rows on a key conflict, so callers merge preserved fields such as recent
 * and shared info before inserting. Several updates and deletes return affected-row counts, which
 * callers use to tell whether a row existed.
 */
package app.offline;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

import java.util.List;
import java.util.Set;

@Dao
public interface CloudCacheDao
{
    CompanionObject Companion = CompanionObject.$$INSTANCE;

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(CloudCacheEntry... cloudEntries);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<? extends CloudCacheEntry> cloudEntries);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CloudCacheEntry cloudEntry);

    /**
     * Copies each folder's modified value into childListTimestamp in one statement; rows for files
     * are untouched.
     */
    @Query("UPDATE cloud_cache_table SET childListTimestamp = modified WHERE isDir")
    void updateChildListTimestamps();

    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where fileId = :fileId")
    CachedEntryWithOffline getByFileId(String fileId);

    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where parentUri = :parentUri")
    List<CachedEntryWithOffline> getByParentUri(String parentUri);

    /**
     * Prefix match with LIKE, so every row whose parentUri starts with the argument is returned,
     * descendants at any depth included; SQLite LIKE ignores case for ASCII letters.
     */
    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where parentUri like :parentUri || '%'")
    List<CachedEntryWithOffline> getByParentUriPrefix(String parentUri);

    /**
     * Same prefix rule plus a substring match on name, e.g. "rep" matches "Report.pdf".
     */
    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where parentUri like :parentUri || '%' and name like '%' || :name || '%'")
    List<CachedEntryWithOffline> getByParentAndName(String parentUri, String name);

    /**
     * Exact parent and exact names; listChildren calls this only when it has at least one name.
     */
    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where parentUri = :parentUri and name in (:names)")
    List<CachedEntryWithOffline> getByParentAndNames(String parentUri, String... names);

    /**
     * Newest first and capped at 1000 rows; a row counts as recent only when it has both a
     * non-zero timestamp and a type.
     */
    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where recentTimestamp != 0 and recentType is not null " +
           "order by recentTimestamp desc " +
           "limit 1000")
    List<CachedEntryWithOffline> getRecentEntries();

    @Query("select * " +
           "from cloud_cache_table left join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where sharedRootType = :type")
    List<CachedEntryWithOffline> getBySharedType(SharedType type);

    @Query("update cloud_cache_table set isShared = :value where fileId = :fileId")
    void setShared(String fileId, boolean value);

    @Query("update cloud_cache_table set sharedRootType = null where fileId in (:ids)")
    void clearSharedRootType(List<String> ids);

    /**
     * Returns 0 when no row has this fileId; no row is created for uncached files.
     */
    @Query("update cloud_cache_table set recentTimestamp = :recentTimestamp, recentType = :recentType " +
           "where fileId = :fileId")
    int setRecentInfo(long recentTimestamp, RecentFile.Type recentType, String fileId);

    @Query("update cloud_cache_table set recentType = null, recentTimestamp = 0 where fileId in (:ids)")
    void clearRecentInfo(List<String> ids);

    @Query("delete from cloud_cache_table")
    int deleteAll();

    /**
     * Matches the row's own uri, not parentUri, because CloudCache passes a folder's normalized
     * uri to flag that folder.
     */
    @Query("update cloud_cache_table set isEmptyReliable = :value where uri = :uri")
    int setEmptyReliable(String uri, boolean value);

    /**
     * With no matching row, Room returns false for the primitive result.
     */
    @Query("select isEmptyReliable from cloud_cache_table where uri = :uri")
    boolean isEmptyReliable(String uri);

    /**
     * Removes the direct children of one folder; deeper descendants stay.
     */
    @Query("delete from cloud_cache_table where parentUri = :parentUri")
    int deleteByParentUri(String parentUri);

    /**
     * The supplied query must select columns that map onto CachedEntryWithOffline.
     */
    @RawQuery
    List<CachedEntryWithOffline> rawQuery(SupportSQLiteQuery query);

    /**
     * Rows whose preserved fields are all default are left out, so a missing id means either no
     * row or nothing worth carrying over.
     */
    @Query("select fileId, isEmptyReliable, childListTimestamp, recentTimestamp, " +
           "               recentType, sharedRootType " +
           "       from cloud_cache_table " +
           "       where fileId in (:ids) and (" +
           "           isEmptyReliable <> 0 " +
           "               or childListTimestamp <> 0 " +
           "               or recentTimestamp <> 0 " +
           "               or recentType is not null " +
           "               or sharedRootType is not null)")
    List<CacheInfo> getCacheInfo(List<String> ids);

    /**
     * Only files with an offline record flagged needsUpdateFromServer, oldest recent time first.
     */
    @Query("select * " +
           "from cloud_cache_table inner join available_offline_table " +
           "on cloud_cache_table.fileId = available_offline_table.af_fileId " +
           "where available_offline_table.needsUpdateFromServer = 1 " +
           "order by cloud_cache_table.recentTimestamp asc")
    List<CachedEntryWithOffline> getNeedingUpdate();

    @Query("update cloud_cache_table set headRevision = :revision where fileId = :fileId")
    int updateHeadRevision(String fileId, String revision);

    SupportSQLiteQuery buildQuery(Set<String> fileIds,
                                  Set<String> parentUris,
                                  Set<String> names,
                                  boolean needsDownload);

    /**
     * Every cached file that also has an offline record.
     */
    @Query("select * from cloud_cache_table inner join available_offline_table "
            + "on cloud_cache_table.fileId = available_offline_table.af_fileId")
    List<CachedEntryWithOffline> getAllWithOffline();

    @Query("delete from cloud_cache_table where fileId in (:ids)")
    void deleteByIds(List<String> ids);

    @Query("delete from cloud_cache_table where fileId = :fileId")
    int deleteById(String fileId);

    final class CompanionObject
    {
        public static final CompanionObject $$INSTANCE = new CompanionObject();
    }
}
