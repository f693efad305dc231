/*
 * Room opens the database through createOpenHelper, whose delegate creates both tables on first
 * use and checks their layout on each open. DAOs are made lazily, once per database, and share it.
 * The invalidation tracker watches both tables, so Room can tell observers of a query when one of
 * them changes. The table and index statements come from CachedCloudEntryDatabase, so creation
 * here and VersionMigration build the same schema.
 */
package com.fenlerel.dorleria.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.offline.CloudCacheDao;
import app.offline.CloudCacheDaoImpl;
import app.offline.OfflineDao;
import app.offline.OfflineFileRoomDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of schema version 7 (what the annotation processor would write for
 * CachedCloudEntryDatabase): the two tables, their validation and the two DAOs.
 */
public final class CachedCloudEntryDatabase_Impl extends CachedCloudEntryDatabase {
  /**
   * Written into room_master_table on creation and given to RoomOpenHelper as both the identity
   * and the legacy hash; Room compares it with the stored value on open and refuses a database
   * whose hash differs, so the schema and this value change together.
   */
  public static final String IDENTITY_HASH = "eec55986d70b6cbb6685d3a437e3a62a";

  /**
   * Volatile so that the unlocked null check in cloudCacheDao sees a fully built DAO made by
   * another thread.
   */
  public volatile CloudCacheDao _cloudCacheDao;
  public volatile OfflineDao _offlineDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries VERSION (7); for an older file, Room runs the migrations from the
    // configuration before validation; for a new file, it calls createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_CLOUD_CACHE);
        // Each index is created after its table, because it refers to the table.
        _db.execSQL(CREATE_PARENT_URI_INDEX);
        _db.execSQL(CREATE_NAME_INDEX);
        _db.execSQL(CREATE_AVAILABLE_OFFLINE);
        // Room's bookkeeping table: the single row with id 42 holds the identity hash, and INSERT
        // OR REPLACE keeps it at one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by Room for a destructive migration; only the two data tables go, and
        // room_master_table is rewritten by the createAllTables call that follows.
        _db.execSQL("DROP TABLE IF EXISTS `cloud_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `available_offline_table`");
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so the callbacks see the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is set up, because the tracker works on this open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's standard step before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do: VersionMigration itself recreates the two indexes at the end of each step.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The 38 columns of cloud_cache_table as the CREATE statement gives them: the third
        // argument mirrors NOT NULL, the fourth is the primary key position (1 only for fileId, 0
        // for the rest).
        final HashMap<String, TableInfo.Column> cache = new HashMap<String, TableInfo.Column>(38);
        cache.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("isEmptyReliable", new TableInfo.Column("isEmptyReliable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("childListTimestamp", new TableInfo.Column("childListTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("recentTimestamp", new TableInfo.Column("recentTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("recentType", new TableInfo.Column("recentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("sharedRootType", new TableInfo.Column("sharedRootType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("parent", new TableInfo.Column("parent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("parentUri", new TableInfo.Column("parentUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("isDir", new TableInfo.Column("isDir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("hasThumbnail", new TableInfo.Column("hasThumbnail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("accessOwn", new TableInfo.Column("accessOwn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("accessParent", new TableInfo.Column("accessParent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("publiclyShared", new TableInfo.Column("publiclyShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("headRevision", new TableInfo.Column("headRevision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("numRevisions", new TableInfo.Column("numRevisions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("isShared", new TableInfo.Column("isShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("isShareInherited", new TableInfo.Column("isShareInherited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("canWriteParent", new TableInfo.Column("canWriteParent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("deviceForm", new TableInfo.Column("deviceForm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("ownerName", new TableInfo.Column("ownerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("shared", new TableInfo.Column("shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        cache.put("originalParent", new TableInfo.Column("originalParent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both indexes are non-unique, on one column each, in ascending order, matching
        // CREATE_PARENT_URI_INDEX and CREATE_NAME_INDEX.
        final HashSet<TableInfo.Index> cacheIndices = new HashSet<TableInfo.Index>(2);
        cacheIndices.add(new TableInfo.Index("index_cloud_cache_table_parentUri", false, java.util.Arrays.asList("parentUri"), java.util.Arrays.asList("ASC")));
        cacheIndices.add(new TableInfo.Index("index_cloud_cache_table_name", false, java.util.Arrays.asList("name"), java.util.Arrays.asList("ASC")));
        final TableInfo cacheInfo = new TableInfo("cloud_cache_table", cache, new HashSet<TableInfo.ForeignKey>(0), cacheIndices);
        // TableInfo.read reads the layout SQLite really has; equals compares columns, foreign keys
        // and indexes, so a missing or retyped column or index fails validation.
        final TableInfo cacheFound = TableInfo.read(_db, "cloud_cache_table");
        if (!cacheInfo.equals(cacheFound)) {
          // A failed result makes Room stop opening the database; the message shows the expected
          // and found layouts side by side.
          return new RoomOpenHelper.ValidationResult(false, "cloud_cache_table(app.offline.CloudCacheEntry).\n"
                  + " Expected:\n" + cacheInfo + "\n Found:\n" + cacheFound);
        }
        // The six columns of available_offline_table, with af_fileId as its only primary key
        // column; this table has no indexes or foreign keys.
        final HashMap<String, TableInfo.Column> offline = new HashMap<String, TableInfo.Column>(6);
        offline.put("af_fileId", new TableInfo.Column("af_fileId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        offline.put("offlineFilePath", new TableInfo.Column("offlineFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        offline.put("isWaitingForDownload", new TableInfo.Column("isWaitingForDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        offline.put("offlineRevision", new TableInfo.Column("offlineRevision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        offline.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        offline.put("needsUpdateFromServer", new TableInfo.Column("needsUpdateFromServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo offlineInfo = new TableInfo("available_offline_table", offline, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo offlineFound = TableInfo.read(_db, "available_offline_table");
        if (!offlineInfo.equals(offlineFound)) {
          return new RoomOpenHelper.ValidationResult(false, "available_offline_table(app.offline.OfflineFile).\n"
                  + " Expected:\n" + offlineInfo + "\n Found:\n" + offlineFound);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration; with a null name SQLite keeps the database in
    // memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Neither table has FTS shadow tables or views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to either named table mark queries that read it as stale.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cloud_cache_table", "available_offline_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so the listing cache and the offline marks are
      // emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cloud_cache_table`");
      _db.execSQL("DELETE FROM `available_offline_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction: the full WAL checkpoint moves the deleted pages into the main
      // file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; if a caller's outer transaction is still open, the
      // file is left at its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CloudCacheDao cloudCacheDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // locked check stops two threads from each building a DAO.
    if (_cloudCacheDao != null)
      return _cloudCacheDao;
    synchronized (this) {
      if (_cloudCacheDao == null)
        _cloudCacheDao = new CloudCacheDaoImpl(this);
      return _cloudCacheDao;
    }
  }

  @Override
  public OfflineDao availableOfflineDao() {
    if (_offlineDao != null)
      return _offlineDao;
    // Same pattern as cloudCacheDao: at most one OfflineFileRoomDao per database instance.
    synchronized (this) {
      if (_offlineDao == null)
        _offlineDao = new OfflineFileRoomDao(this);
      return _offlineDao;
    }
  }

  /**
   * Neither DAO needs type converters, so Room is given an empty list for each.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> map = new HashMap<Class<?>, List<Class<?>>>();
    map.put(CloudCacheDao.class, Collections.<Class<?>>emptyList());
    map.put(OfflineDao.class, Collections.<Class<?>>emptyList());
    return map;
  }
}
