/*
 * Implements BackupRoom on top of a SupportSQLiteOpenHelper. createOpenHelper builds the helper
 * with a delegate that creates, drops and validates the BackupFile and enabled tables and forwards
 * lifecycle events to registered callbacks. Its version 4 must match BackupRoom's declaration, and
 * its identity hash is checked against the row in room_master_table. The class also supplies an
 * invalidation tracker over both tables, a clearAllTables that empties them in one transaction,
 * and a lazily built DAO.
 */
package com.fenlerel.dorleria.backup;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.backup.worker.BackupFileDao;
import app.backup.worker.BackupFileDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackupRoom_Impl extends BackupRoom {
  /**
   * volatile so the double-checked lock in getBackupDao publishes a fully built DAO.
   */
  public volatile BackupFileDao _backupFileDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 4 must equal the @Database version in BackupRoom.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // path is the primary key, so each file path has at most one row; the three resp columns
        // are nullable because a file without a server answer stores nulls there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BackupFile` (`path` TEXT NOT NULL, `dir` TEXT NOT NULL, `mtime` INTEGER NOT NULL, `size` INTEGER NOT NULL, `hash` TEXT NOT NULL, `respType` TEXT, `respFileId` TEXT, `respParentId` TEXT, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `enabled` (`path` TEXT NOT NULL, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema's identity hash under the fixed id 42; on later opens it is compared
        // with the hash passed to RoomOpenHelper to detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a906686d1fe205e4a71de27c30faa94')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during destructive migration; callbacks are told only after both tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `BackupFile`");
        _db.execSQL("DROP TABLE IF EXISTS `enabled`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set up before user callbacks see the open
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBackupFile = new HashMap<String, TableInfo.Column>(8);
        // Each Column lists name, SQL type, NOT NULL, primary key position and default; only path
        // has position 1, matching the CREATE TABLE above.
        _columnsBackupFile.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("dir", new TableInfo.Column("dir", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("mtime", new TableInfo.Column("mtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("respType", new TableInfo.Column("respType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("respFileId", new TableInfo.Column("respFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupFile.put("respParentId", new TableInfo.Column("respParentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackupFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackupFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackupFile = new TableInfo("BackupFile", _columnsBackupFile, _foreignKeysBackupFile, _indicesBackupFile);
        final TableInfo _existingBackupFile = TableInfo.read(_db, "BackupFile");
        // Any difference from the table on disk fails validation with an expected and found dump,
        // which stops the database from opening.
        if (! _infoBackupFile.equals(_existingBackupFile)) {
          return new RoomOpenHelper.ValidationResult(false, "BackupFile(com.fenlerel.dorleria.backup.BackupFile).\n"
                  + " Expected:\n" + _infoBackupFile + "\n"
                  + " Found:\n" + _existingBackupFile);
        }
        final HashMap<String, TableInfo.Column> _columnsEnabled = new HashMap<String, TableInfo.Column>(1);
        _columnsEnabled.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnabled = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnabled = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnabled = new TableInfo("enabled", _columnsEnabled, _foreignKeysEnabled, _indicesEnabled);
        final TableInfo _existingEnabled = TableInfo.read(_db, "enabled");
        // The enabled table is checked the same way.
        if (! _infoEnabled.equals(_existingEnabled)) {
          return new RoomOpenHelper.ValidationResult(false, "enabled(com.fenlerel.dorleria.backup.BackupDir).\n"
                  + " Expected:\n" + _infoEnabled + "\n"
                  + " Found:\n" + _existingEnabled);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8a906686d1fe205e4a71de27c30faa94", "85c7864800d003ea052c811ca21e5795");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper, opened under configuration.name with
    // the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks both tables so observers of either are notified after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackupFile","enabled");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BackupFile`");
      _db.execSQL("DELETE FROM `enabled`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint and then VACUUM reclaim space; VACUUM is
      // skipped while a transaction is still open because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BackupFileDao getBackupDao() {
    // Fast path without locking; the second null check under the lock stops two threads from each
    // building a DAO.
    if (_backupFileDao != null) {
      return _backupFileDao;
    } else {
      synchronized(this) {
        if(_backupFileDao == null) {
          _backupFileDao = new BackupFileDaoImpl(this);
        }
        return _backupFileDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with no required type converters.
    _typeConvertersMap.put(BackupFileDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }
}
