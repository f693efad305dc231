/*
 * Defines the chat cache's SQLite schema for Room: seven content tables plus two FTS4 full-text
 * tables over profiles and chats, with their indexes, foreign keys and the triggers that keep the
 * text indexes in step. createOpenHelper gives Room a delegate whose callbacks create, drop, open,
 * migrate and validate this schema. The open callback switches on foreign-key enforcement for each
 * connection. createInvalidationTracker tells Room which tables to watch for change notifications,
 * and clearAllTables empties every table in one transaction. Each DAO getter builds its DAO on
 * first use, passes it this database object, and returns the same instance afterwards.
 */
package com.fenlerel.office.chat.cache.room;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import chat.cache.room.dao.ChatDao;
import chat.cache.room.dao.ChatDaoImpl;
import chat.cache.room.dao.ChatSearchDao;
import chat.cache.room.dao.ChatSearchDaoImpl;
import chat.cache.room.dao.EventAccountDao;
import chat.cache.room.dao.EventAccountDaoImpl;
import chat.cache.room.dao.EventDao;
import chat.cache.room.dao.EventDaoImpl;
import chat.cache.room.dao.EventFileDao;
import chat.cache.room.dao.EventFileDaoImpl;
import chat.cache.room.dao.FileDao;
import chat.cache.room.dao.FileDao2;
import chat.cache.room.dao.MemberDao;
import chat.cache.room.dao.MemberDaoImpl;
import chat.cache.room.dao.ProfileDao;
import chat.cache.room.dao.ProfileDaoImpl;
import chat.cache.room.dao.ProfileSearchDao;
import chat.cache.room.dao.ProfileFtsDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the schema and the DAO implementations for the abstract ChatsDatabase. Each DAO field
 * below starts null and is set at most once, by its getter.
 */
public final class ChatsDatabase_Impl extends ChatsDatabase {
  /**
   * Cached profile DAO. It is volatile so that the unlocked null check in getProfileDao sees a
   * fully built instance that another thread published.
   */
  public volatile ProfileDao _profileDao;

  /**
   * Cached search DAO for profiles, filled by getProfileFtsDao with the same volatile, lock-once
   * pattern.
   */
  public volatile ProfileSearchDao _profileFtsDao;

  /**
   * Cached chat DAO, filled by getChatDao.
   */
  public volatile ChatDao _chatDao;

  /**
   * Cached chat search DAO, filled by getChatFtsDao.
   */
  public volatile ChatSearchDao _chatFtsDao;

  /**
   * Cached member DAO, filled by getMemberDao.
   */
  public volatile MemberDao _memberDao;

  /**
   * Cached event DAO, filled by getEventDao.
   */
  public volatile EventDao _eventDao;

  /**
   * Cached event-file DAO, filled by getEventFileDao.
   */
  public volatile EventFileDao _eventFileDao;

  /**
   * Cached file DAO, filled by getFileDao with a FileDao2 instance.
   */
  public volatile FileDao _fileDao;

  /**
   * Cached event-account DAO, filled by getEventAccountDao.
   */
  public volatile EventAccountDao _eventAccountDao;

  /**
   * The delegate declares schema version 1. The first hash string passed after the delegate must
   * equal the one that createAllTables writes into room_master_table, because Room compares the
   * stored hash on open to detect a schema that differs from this code.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs once on a new database file. Every statement uses IF NOT EXISTS, so running it again
      // over existing objects does nothing instead of failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id column is the rowid alias, and AUTOINCREMENT stops ids from being reused after
        // deletes. server_id is nullable text, yet other tables reference it. The unique index on
        // the next line is what lets SQLite accept it as a foreign-key parent key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` TEXT, `email` TEXT, `phone` TEXT, `name` TEXT, `local_name` TEXT, `photo_url` TEXT, `native_id` TEXT, `is_same_subscription` INTEGER NOT NULL, `has_os_with_chats` INTEGER NOT NULL, `has_fc_with_chats` INTEGER NOT NULL)");
        // The index is unique but nullable. SQLite treats NULLs as distinct, so many profiles may
        // lack a server_id, but two rows with the same non-null value make the insert fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profiles_server_id` ON `profiles` (`server_id`)");
        // Plain, non-unique index. Several profiles may share a native_id.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profiles_native_id` ON `profiles` (`native_id`)");
        // External-content FTS4 table: it keeps only the search index and reads the text from
        // profiles by rowid. Nothing writes to it directly; the four triggers below keep it in
        // step with profiles.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `profiles_FTS` USING FTS4(`email` TEXT, `phone` TEXT, `name` TEXT, `local_name` TEXT, content=`profiles`)");
        // An update is split into two steps. This trigger removes the old index entry while the
        // old text is still present, and the AFTER UPDATE trigger indexes the new values. For
        // example, renaming the profile with rowid 7 first deletes docid 7, then inserts docid 7
        // with the new name.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_BEFORE_UPDATE BEFORE UPDATE ON `profiles` BEGIN DELETE FROM `profiles_FTS` WHERE `docid`=OLD.`rowid`; END");
        // Drops the index entry before the content row disappears, while its old values can still
        // be read.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_BEFORE_DELETE BEFORE DELETE ON `profiles` BEGIN DELETE FROM `profiles_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_AFTER_UPDATE AFTER UPDATE ON `profiles` BEGIN INSERT INTO `profiles_FTS`(`docid`, `email`, `phone`, `name`, `local_name`) VALUES (NEW.`rowid`, NEW.`email`, NEW.`phone`, NEW.`name`, NEW.`local_name`); END");
        // New profile rows are indexed under their own rowid. This is how profiles_FTS docids line
        // up with profiles ids.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_AFTER_INSERT AFTER INSERT ON `profiles` BEGIN INSERT INTO `profiles_FTS`(`docid`, `email`, `phone`, `name`, `local_name`) VALUES (NEW.`rowid`, NEW.`email`, NEW.`phone`, NEW.`name`, NEW.`local_name`); END");
        // last_event_id_string points at events.server_id_string, while events.chat_id points back
        // at chats.server_id, so chats and events reference each other. Both keys here use ON
        // DELETE RESTRICT: a referenced event or profile can't be deleted while a chat names it.
        // They also use ON UPDATE CASCADE, so changing the parent key rewrites this column. A NULL
        // in either column references nothing and passes the check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `chat_id` INTEGER NOT NULL, `last_event_id` INTEGER NOT NULL, `num_new_events` INTEGER NOT NULL, `num_total_members` INTEGER NOT NULL, `is_dirty` INTEGER NOT NULL, `is_personal` INTEGER NOT NULL, `is_first_time_open` INTEGER NOT NULL, `last_event_id_string` TEXT, `creator_id` TEXT, `name` TEXT, `photo_url` TEXT, `added_by_unknown_id` TEXT, `date_created` INTEGER, `last_active_date` INTEGER, `date_muted` INTEGER, `date_cleared_content` INTEGER, `date_hidden` INTEGER, `date_deleted` INTEGER, `newest_event_date` INTEGER, FOREIGN KEY(`last_event_id_string`) REFERENCES `events`(`server_id_string`) ON UPDATE CASCADE ON DELETE RESTRICT , FOREIGN KEY(`added_by_unknown_id`) REFERENCES `profiles`(`server_id`) ON UPDATE CASCADE ON DELETE RESTRICT )");
        // Unique parent key that members.chat_id and events.chat_id reference.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chats_server_id` ON `chats` (`server_id`)");
        // Indexes on child foreign-key columns let SQLite find referencing rows quickly when a
        // parent key is updated or deleted.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_last_event_id_string` ON `chats` (`last_event_id_string`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_added_by_unknown_id` ON `chats` (`added_by_unknown_id`)");
        // Full-text index over chat names only. The four chats triggers below feed it the same way
        // the profiles triggers feed profiles_FTS.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `chats_FTS` USING FTS4(`name` TEXT, content=`chats`)");
        // Removes the old index entry before a chat row changes. The AFTER UPDATE trigger re-adds
        // it with the new name.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_BEFORE_UPDATE BEFORE UPDATE ON `chats` BEGIN DELETE FROM `chats_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_BEFORE_DELETE BEFORE DELETE ON `chats` BEGIN DELETE FROM `chats_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_AFTER_UPDATE AFTER UPDATE ON `chats` BEGIN INSERT INTO `chats_FTS`(`docid`, `name`) VALUES (NEW.`rowid`, NEW.`name`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_AFTER_INSERT AFTER INSERT ON `chats` BEGIN INSERT INTO `chats_FTS`(`docid`, `name`) VALUES (NEW.`rowid`, NEW.`name`); END");
        // Deleting a chat cascades to its member rows. DEFERRABLE INITIALLY DEFERRED postpones the
        // chat_id existence check to commit, so within one transaction a member may be inserted
        // before its chat. The account_id key is not deferred and blocks deleting a profile that
        // is still a member.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chat_id` INTEGER NOT NULL, `account_id` TEXT, FOREIGN KEY(`chat_id`) REFERENCES `chats`(`server_id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`account_id`) REFERENCES `profiles`(`server_id`) ON UPDATE CASCADE ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_members_chat_id` ON `members` (`chat_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_members_account_id` ON `members` (`account_id`)");
        // Allows one row per chat and account pair. Because account_id is nullable and NULLs are
        // distinct, several rows with a NULL account_id in the same chat still pass.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_members_chat_id_account_id` ON `members` (`chat_id`, `account_id`)");
        // Other tables reference events through two keys. event_files and event_accounts use the
        // integer server_id, and chats uses the text server_id_string, which is NOT NULL. Deleting
        // a chat cascades to its events, and those deletes cascade on to their event_files and
        // event_accounts rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `chat_id` INTEGER NOT NULL, `server_id_string` TEXT NOT NULL, `message` TEXT, `account_id_string` TEXT, `account_id` TEXT, `event_type` INTEGER, `payload` BLOB, `metadata` BLOB, `date_removed` INTEGER, `date` INTEGER, FOREIGN KEY(`chat_id`) REFERENCES `chats`(`server_id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`account_id`) REFERENCES `profiles`(`server_id`) ON UPDATE CASCADE ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_events_chat_id` ON `events` (`chat_id`)");
        // Unique index that makes server_id a valid parent key for event_files and event_accounts.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_events_server_id` ON `events` (`server_id`)");
        // Unique index that makes server_id_string a valid parent key for
        // chats.last_event_id_string.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_events_server_id_string` ON `events` (`server_id_string`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_events_account_id` ON `events` (`account_id`)");
        // Links events to files. Rows vanish with their event, but a file can't be deleted while
        // an event_files row names it. Changing files.file_id rewrites the matching rows here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `file_id` TEXT, `is_removed` INTEGER NOT NULL, `stream_status` INTEGER, `access` TEXT, FOREIGN KEY(`event_id`) REFERENCES `events`(`server_id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`file_id`) REFERENCES `files`(`file_id`) ON UPDATE CASCADE ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_event_files_event_id` ON `event_files` (`event_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_event_files_file_id` ON `event_files` (`file_id`)");
        // files has no foreign keys of its own. Its unique file_id serves as the parent key for
        // event_files.file_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `size` INTEGER NOT NULL, `num_revisions` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `account_id` TEXT, `key` TEXT, `name` TEXT, `content_type` TEXT, `access_own` TEXT, `access_parent` TEXT, `head_revision` TEXT, `description` TEXT, `is_shared` INTEGER NOT NULL, `is_share_inherited` INTEGER NOT NULL, `is_dir` INTEGER NOT NULL, `is_publicly_shared` INTEGER NOT NULL, `has_thumbnail` INTEGER NOT NULL, `date_created` INTEGER, `date_modified` INTEGER)");
        // Non-unique index, so different files may share a name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_files_name` ON `files` (`name`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_files_file_id` ON `files` (`file_id`)");
        // Same layout as members, with events in place of chats: a deferred cascade on event_id,
        // RESTRICT on account_id, and a unique event and account pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_accounts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `account_id` TEXT, FOREIGN KEY(`event_id`) REFERENCES `events`(`server_id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`account_id`) REFERENCES `profiles`(`server_id`) ON UPDATE CASCADE ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_event_accounts_event_id` ON `event_accounts` (`event_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_event_accounts_account_id` ON `event_accounts` (`account_id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_event_accounts_event_id_account_id` ON `event_accounts` (`event_id`, `account_id`)");
        // Room's bookkeeping table. INSERT OR REPLACE with the fixed id 42 keeps a single row
        // holding the schema hash that is checked on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd5388418c0a499362548048b710769aa')");
      }

      // Used when Room falls back to a destructive migration. It removes every table created
      // above, then notifies registered callbacks. The FTS sync triggers need no separate drop,
      // because SQLite drops a table's triggers together with the table.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `profiles`");
        _db.execSQL("DROP TABLE IF EXISTS `profiles_FTS`");
        _db.execSQL("DROP TABLE IF EXISTS `chats`");
        _db.execSQL("DROP TABLE IF EXISTS `chats_FTS`");
        _db.execSQL("DROP TABLE IF EXISTS `members`");
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        _db.execSQL("DROP TABLE IF EXISTS `event_files`");
        _db.execSQL("DROP TABLE IF EXISTS `files`");
        _db.execSQL("DROP TABLE IF EXISTS `event_accounts`");
        // mCallbacks may be null when no callbacks were registered, so every forwarding loop in
        // the delegate checks it first.
        if (mCallbacks != null) {
          // Callbacks are notified in the order they were registered.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a brand-new database. It only forwards to the registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, new database or existing. mDatabase is assigned first because the
      // invalidation tracker setup works on the open database. Callbacks then run on a connection
      // that already enforces foreign keys.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the change-tracking state for the InvalidationTracker built in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migration statements run, removes Room's FTS sync triggers so that altering or
      // rebuilding profiles or chats does not fire them halfway through. onPostMigrate puts them
      // back afterwards.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Recreates the eight triggers from createAllTables. The statements need to stay identical
      // to those, so a migrated database ends up with the same triggers as a freshly created one.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Same profiles trigger as in createAllTables. IF NOT EXISTS makes this harmless if a
        // migration already recreated it.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_BEFORE_UPDATE BEFORE UPDATE ON `profiles` BEGIN DELETE FROM `profiles_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_BEFORE_DELETE BEFORE DELETE ON `profiles` BEGIN DELETE FROM `profiles_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_AFTER_UPDATE AFTER UPDATE ON `profiles` BEGIN INSERT INTO `profiles_FTS`(`docid`, `email`, `phone`, `name`, `local_name`) VALUES (NEW.`rowid`, NEW.`email`, NEW.`phone`, NEW.`name`, NEW.`local_name`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_profiles_FTS_AFTER_INSERT AFTER INSERT ON `profiles` BEGIN INSERT INTO `profiles_FTS`(`docid`, `email`, `phone`, `name`, `local_name`) VALUES (NEW.`rowid`, NEW.`email`, NEW.`phone`, NEW.`name`, NEW.`local_name`); END");
        // The chats triggers come back last, in the same set of four as on creation.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_BEFORE_UPDATE BEFORE UPDATE ON `chats` BEGIN DELETE FROM `chats_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_BEFORE_DELETE BEFORE DELETE ON `chats` BEGIN DELETE FROM `chats_FTS` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_AFTER_UPDATE AFTER UPDATE ON `chats` BEGIN INSERT INTO `chats_FTS`(`docid`, `name`) VALUES (NEW.`rowid`, NEW.`name`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chats_FTS_AFTER_INSERT AFTER INSERT ON `chats` BEGIN INSERT INTO `chats_FTS`(`docid`, `name`) VALUES (NEW.`rowid`, NEW.`name`); END");
      }

      // Checks after creation or migration that the live schema matches what this code expects.
      // Tables are checked one by one in a fixed order, and the method returns a failure for the
      // first mismatch, with its expected and found descriptions. Room reports that failure as an
      // error instead of using the database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, NOT NULL flag and primary-key position. For
        // example, id is INTEGER, not null and at position 1, while every other column is at
        // position 0, matching the CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsProfiles = new HashMap<String, TableInfo.Column>(11);
        _columnsProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("local_name", new TableInfo.Column("local_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("photo_url", new TableInfo.Column("photo_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("native_id", new TableInfo.Column("native_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("is_same_subscription", new TableInfo.Column("is_same_subscription", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("has_os_with_chats", new TableInfo.Column("has_os_with_chats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfiles.put("has_fc_with_chats", new TableInfo.Column("has_fc_with_chats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // profiles declares no foreign keys of its own, so the expected set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfiles = new HashSet<TableInfo.Index>(2);
        // true marks the unique server_id index. The native_id index on the next line is expected
        // to be non-unique.
        _indicesProfiles.add(new TableInfo.Index("index_profiles_server_id", true, Arrays.asList("server_id")));
        _indicesProfiles.add(new TableInfo.Index("index_profiles_native_id", false, Arrays.asList("native_id")));
        final TableInfo _infoProfiles = new TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles);
        // Reads the actual columns, foreign keys and indexes of the table from the open database
        // for comparison.
        final TableInfo _existingProfiles = TableInfo.read(_db, "profiles");
        if (! _infoProfiles.equals(_existingProfiles)) {
          return new RoomOpenHelper.ValidationResult(false, "profiles(com.fenlerel.office.chat.cache.room.model.ProfileEntity).\n"
                  + " Expected:\n" + _infoProfiles + "\n"
                  + " Found:\n" + _existingProfiles);
        }
        // FTS tables are compared by name, by column set and by the options in the given creation
        // statement, such as content=`profiles`. That statement has to match the one used in
        // createAllTables.
        final HashSet<String> _columnsProfilesFts = new HashSet<String>(5);
        _columnsProfilesFts.add("email");
        _columnsProfilesFts.add("phone");
        _columnsProfilesFts.add("name");
        _columnsProfilesFts.add("local_name");
        final FtsTableInfo _infoProfilesFts = new FtsTableInfo("profiles_FTS", _columnsProfilesFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `profiles_FTS` USING FTS4(`email` TEXT, `phone` TEXT, `name` TEXT, `local_name` TEXT, content=`profiles`)");
        final FtsTableInfo _existingProfilesFts = FtsTableInfo.read(_db, "profiles_FTS");
        if (! _infoProfilesFts.equals(_existingProfilesFts)) {
          return new RoomOpenHelper.ValidationResult(false, "profiles_FTS(com.fenlerel.office.chat.cache.room.model.ProfileFTSEntity).\n"
                  + " Expected:\n" + _infoProfilesFts + "\n"
                  + " Found:\n" + _existingProfilesFts);
        }
        // chats expects 21 columns. Only id and the eight integer counters and flags (server_id
        // through is_first_time_open) are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsChats = new HashMap<String, TableInfo.Column>(21);
        _columnsChats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("last_event_id", new TableInfo.Column("last_event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("num_new_events", new TableInfo.Column("num_new_events", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("num_total_members", new TableInfo.Column("num_total_members", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("is_personal", new TableInfo.Column("is_personal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("is_first_time_open", new TableInfo.Column("is_first_time_open", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("last_event_id_string", new TableInfo.Column("last_event_id_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("creator_id", new TableInfo.Column("creator_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("photo_url", new TableInfo.Column("photo_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("added_by_unknown_id", new TableInfo.Column("added_by_unknown_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("last_active_date", new TableInfo.Column("last_active_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("date_muted", new TableInfo.Column("date_muted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("date_cleared_content", new TableInfo.Column("date_cleared_content", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("date_hidden", new TableInfo.Column("date_hidden", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("date_deleted", new TableInfo.Column("date_deleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("newest_event_date", new TableInfo.Column("newest_event_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChats = new HashSet<TableInfo.ForeignKey>(2);
        // The ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the child columns and the parent columns. Here that is RESTRICT on delete and
        // CASCADE on update, as declared in CREATE TABLE.
        _foreignKeysChats.add(new TableInfo.ForeignKey("events", "RESTRICT", "CASCADE", Arrays.asList("last_event_id_string"), Arrays.asList("server_id_string")));
        _foreignKeysChats.add(new TableInfo.ForeignKey("profiles", "RESTRICT", "CASCADE", Arrays.asList("added_by_unknown_id"), Arrays.asList("server_id")));
        final HashSet<TableInfo.Index> _indicesChats = new HashSet<TableInfo.Index>(3);
        _indicesChats.add(new TableInfo.Index("index_chats_server_id", true, Arrays.asList("server_id")));
        _indicesChats.add(new TableInfo.Index("index_chats_last_event_id_string", false, Arrays.asList("last_event_id_string")));
        _indicesChats.add(new TableInfo.Index("index_chats_added_by_unknown_id", false, Arrays.asList("added_by_unknown_id")));
        final TableInfo _infoChats = new TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats);
        final TableInfo _existingChats = TableInfo.read(_db, "chats");
        if (! _infoChats.equals(_existingChats)) {
          return new RoomOpenHelper.ValidationResult(false, "chats(com.fenlerel.office.chat.cache.room.model.ChatEntity).\n"
                  + " Expected:\n" + _infoChats + "\n"
                  + " Found:\n" + _existingChats);
        }
        // chats_FTS has one column, name, so its expected set holds a single entry.
        final HashSet<String> _columnsChatsFts = new HashSet<String>(2);
        _columnsChatsFts.add("name");
        final FtsTableInfo _infoChatsFts = new FtsTableInfo("chats_FTS", _columnsChatsFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `chats_FTS` USING FTS4(`name` TEXT, content=`chats`)");
        final FtsTableInfo _existingChatsFts = FtsTableInfo.read(_db, "chats_FTS");
        if (! _infoChatsFts.equals(_existingChatsFts)) {
          return new RoomOpenHelper.ValidationResult(false, "chats_FTS(com.fenlerel.office.chat.cache.room.model.ChatFTSEntity).\n"
                  + " Expected:\n" + _infoChatsFts + "\n"
                  + " Found:\n" + _existingChatsFts);
        }
        final HashMap<String, TableInfo.Column> _columnsMembers = new HashMap<String, TableInfo.Column>(3);
        _columnsMembers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMembers.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMembers.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMembers = new HashSet<TableInfo.ForeignKey>(2);
        // The description has no field for the DEFERRABLE clause. Only the table, the two actions
        // and the column lists take part in the comparison.
        _foreignKeysMembers.add(new TableInfo.ForeignKey("chats", "CASCADE", "CASCADE", Arrays.asList("chat_id"), Arrays.asList("server_id")));
        _foreignKeysMembers.add(new TableInfo.ForeignKey("profiles", "RESTRICT", "CASCADE", Arrays.asList("account_id"), Arrays.asList("server_id")));
        final HashSet<TableInfo.Index> _indicesMembers = new HashSet<TableInfo.Index>(3);
        _indicesMembers.add(new TableInfo.Index("index_members_chat_id", false, Arrays.asList("chat_id")));
        _indicesMembers.add(new TableInfo.Index("index_members_account_id", false, Arrays.asList("account_id")));
        // Composite unique index. The column list is given in the order chat_id, then account_id.
        _indicesMembers.add(new TableInfo.Index("index_members_chat_id_account_id", true, Arrays.asList("chat_id", "account_id")));
        final TableInfo _infoMembers = new TableInfo("members", _columnsMembers, _foreignKeysMembers, _indicesMembers);
        final TableInfo _existingMembers = TableInfo.read(_db, "members");
        if (! _infoMembers.equals(_existingMembers)) {
          return new RoomOpenHelper.ValidationResult(false, "members(com.fenlerel.office.chat.cache.room.model.MemberEntity).\n"
                  + " Expected:\n" + _infoMembers + "\n"
                  + " Found:\n" + _existingMembers);
        }
        // events expects 13 columns, with id as the only primary-key column.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(13);
        _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // server_id_string is the one NOT NULL text column in events, in line with its role as a
        // parent key for chats.
        _columnsEvents.put("server_id_string", new TableInfo.Column("server_id_string", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("account_id_string", new TableInfo.Column("account_id_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_type", new TableInfo.Column("event_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // payload and metadata are BLOB columns holding raw bytes, and both may be NULL.
        _columnsEvents.put("payload", new TableInfo.Column("payload", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("metadata", new TableInfo.Column("metadata", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("date_removed", new TableInfo.Column("date_removed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysEvents.add(new TableInfo.ForeignKey("chats", "CASCADE", "CASCADE", Arrays.asList("chat_id"), Arrays.asList("server_id")));
        _foreignKeysEvents.add(new TableInfo.ForeignKey("profiles", "RESTRICT", "CASCADE", Arrays.asList("account_id"), Arrays.asList("server_id")));
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(4);
        _indicesEvents.add(new TableInfo.Index("index_events_chat_id", false, Arrays.asList("chat_id")));
        // Two unique indexes are expected on events, one for each form of the server id.
        _indicesEvents.add(new TableInfo.Index("index_events_server_id", true, Arrays.asList("server_id")));
        _indicesEvents.add(new TableInfo.Index("index_events_server_id_string", true, Arrays.asList("server_id_string")));
        _indicesEvents.add(new TableInfo.Index("index_events_account_id", false, Arrays.asList("account_id")));
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "events(com.fenlerel.office.chat.cache.room.model.EventEntity).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsEventFiles = new HashMap<String, TableInfo.Column>(6);
        _columnsEventFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventFiles.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventFiles.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventFiles.put("is_removed", new TableInfo.Column("is_removed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventFiles.put("stream_status", new TableInfo.Column("stream_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventFiles.put("access", new TableInfo.Column("access", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventFiles = new HashSet<TableInfo.ForeignKey>(2);
        // Cascades on both delete and update from events.server_id. The link to files, on the next
        // line, restricts deletes instead.
        _foreignKeysEventFiles.add(new TableInfo.ForeignKey("events", "CASCADE", "CASCADE", Arrays.asList("event_id"), Arrays.asList("server_id")));
        _foreignKeysEventFiles.add(new TableInfo.ForeignKey("files", "RESTRICT", "CASCADE", Arrays.asList("file_id"), Arrays.asList("file_id")));
        final HashSet<TableInfo.Index> _indicesEventFiles = new HashSet<TableInfo.Index>(2);
        _indicesEventFiles.add(new TableInfo.Index("index_event_files_event_id", false, Arrays.asList("event_id")));
        _indicesEventFiles.add(new TableInfo.Index("index_event_files_file_id", false, Arrays.asList("file_id")));
        final TableInfo _infoEventFiles = new TableInfo("event_files", _columnsEventFiles, _foreignKeysEventFiles, _indicesEventFiles);
        final TableInfo _existingEventFiles = TableInfo.read(_db, "event_files");
        if (! _infoEventFiles.equals(_existingEventFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "event_files(com.fenlerel.office.chat.cache.room.model.EventFileEntity).\n"
                  + " Expected:\n" + _infoEventFiles + "\n"
                  + " Found:\n" + _existingEventFiles);
        }
        // files expects 19 columns. The five boolean-style flags are NOT NULL INTEGER columns,
        // since SQLite has no boolean type.
        final HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<String, TableInfo.Column>(19);
        _columnsFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("num_revisions", new TableInfo.Column("num_revisions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("file_id", new TableInfo.Column("file_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("access_own", new TableInfo.Column("access_own", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("access_parent", new TableInfo.Column("access_parent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("head_revision", new TableInfo.Column("head_revision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("is_shared", new TableInfo.Column("is_shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("is_share_inherited", new TableInfo.Column("is_share_inherited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("is_dir", new TableInfo.Column("is_dir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("is_publicly_shared", new TableInfo.Column("is_publicly_shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("has_thumbnail", new TableInfo.Column("has_thumbnail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Like profiles, files has no foreign keys to check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiles = new HashSet<TableInfo.Index>(2);
        _indicesFiles.add(new TableInfo.Index("index_files_name", false, Arrays.asList("name")));
        _indicesFiles.add(new TableInfo.Index("index_files_file_id", true, Arrays.asList("file_id")));
        final TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        final TableInfo _existingFiles = TableInfo.read(_db, "files");
        if (! _infoFiles.equals(_existingFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "files(com.fenlerel.office.chat.cache.room.model.FileEntity).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        final HashMap<String, TableInfo.Column> _columnsEventAccounts = new HashMap<String, TableInfo.Column>(3);
        _columnsEventAccounts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventAccounts.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventAccounts.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventAccounts = new HashSet<TableInfo.ForeignKey>(2);
        // Same key pattern as members: a cascade from the parent event, and RESTRICT on delete
        // from profiles.
        _foreignKeysEventAccounts.add(new TableInfo.ForeignKey("events", "CASCADE", "CASCADE", Arrays.asList("event_id"), Arrays.asList("server_id")));
        _foreignKeysEventAccounts.add(new TableInfo.ForeignKey("profiles", "RESTRICT", "CASCADE", Arrays.asList("account_id"), Arrays.asList("server_id")));
        final HashSet<TableInfo.Index> _indicesEventAccounts = new HashSet<TableInfo.Index>(3);
        _indicesEventAccounts.add(new TableInfo.Index("index_event_accounts_event_id", false, Arrays.asList("event_id")));
        _indicesEventAccounts.add(new TableInfo.Index("index_event_accounts_account_id", false, Arrays.asList("account_id")));
        _indicesEventAccounts.add(new TableInfo.Index("index_event_accounts_event_id_account_id", true, Arrays.asList("event_id", "account_id")));
        final TableInfo _infoEventAccounts = new TableInfo("event_accounts", _columnsEventAccounts, _foreignKeysEventAccounts, _indicesEventAccounts);
        final TableInfo _existingEventAccounts = TableInfo.read(_db, "event_accounts");
        if (! _infoEventAccounts.equals(_existingEventAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "event_accounts(com.fenlerel.office.chat.cache.room.model.EventAccountEntity).\n"
                  + " Expected:\n" + _infoEventAccounts + "\n"
                  + " Found:\n" + _existingEventAccounts);
        }
        // Reached only when all nine tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d5388418c0a499362548048b710769aa", "03d67e1124a4a87bf0c8006c290088fc");
    // The database file name comes from the Room configuration. The RoomOpenHelper callback is
    // what the SQLite helper invokes on create, upgrade and open, so the delegate methods run
    // through it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual helper that opens the database with
    // this configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds Room's change tracker, which lets observable queries refresh when the tables they read
   * are written.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // An observer of profiles_FTS is tracked through profiles, and one of chats_FTS through chats.
    // The FTS tables change only through triggers on those content tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(2);
    _shadowTablesMap.put("profiles_FTS", "profiles");
    _shadowTablesMap.put("chats_FTS", "chats");
    // The schema has no views, so there are no view-to-table mappings.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All nine tables, FTS tables included, are registered for change tracking.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "profiles","profiles_FTS","chats","chats_FTS","members","events","event_files","files","event_accounts");
  }

  /**
   * Empties all nine tables in one transaction, then checkpoints and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the database was built to allow main-thread queries, because
    // the deletes and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // This flag picks one of two ways through foreign-key checks: deferring them on API 21 and
    // later, or switching enforcement off entirely on older versions.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Set after the transaction begins, because SQLite resets defer_foreign_keys when each
        // transaction ends. While it is on, foreign-key constraint checks wait until commit.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting from profiles and chats also fires their FTS delete triggers. The FTS tables are
      // then emptied explicitly as well.
      _db.execSQL("DELETE FROM `profiles`");
      _db.execSQL("DELETE FROM `profiles_FTS`");
      _db.execSQL("DELETE FROM `chats`");
      _db.execSQL("DELETE FROM `chats_FTS`");
      _db.execSQL("DELETE FROM `members`");
      _db.execSQL("DELETE FROM `events`");
      _db.execSQL("DELETE FROM `event_files`");
      _db.execSQL("DELETE FROM `files`");
      _db.execSQL("DELETE FROM `event_accounts`");
      // Marks the deletes for commit. If any statement above throws, this is skipped and
      // endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // The finally block always ends the transaction and restores state, whether the deletes
      // succeeded or failed.
      super.endTransaction();
      // Turns enforcement back on for older versions, so later work on this connection keeps the
      // schema's rules.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint writes the write-ahead log back into the main file. The returned cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM can't run inside a transaction. This check skips it when an enclosing transaction
      // is still open, for example when this method is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tells Room which type-converter classes each DAO needs. Each of the nine DAOs maps to an empty
   * list, so none are required.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProfileDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ProfileSearchDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChatDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChatSearchDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EventDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EventFileDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FileDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MemberDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EventAccountDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  /**
   * Double-checked lazy creation. Once the DAO exists, the read needs no lock. The second null
   * check inside synchronized(this) stops racing threads from each building one: if two threads
   * both see null, the first to take the lock creates the DAO, and the second finds it set and
   * returns the same instance.
   */
  @Override
  public ProfileDao getProfileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDaoImpl(this);
        }
        return _profileDao;
      }
    }
  }

  /**
   * Same lazy pattern. The ProfileSearchDao is a ProfileFtsDao_Impl instance bound to this
   * database.
   */
  @Override
  public ProfileSearchDao getProfileFtsDao() {
    if (_profileFtsDao != null) {
      return _profileFtsDao;
    } else {
      synchronized(this) {
        if(_profileFtsDao == null) {
          _profileFtsDao = new ProfileFtsDao_Impl(this);
        }
        return _profileFtsDao;
      }
    }
  }

  /**
   * Same lazy pattern, creating a ChatDaoImpl on first call.
   */
  @Override
  public ChatDao getChatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }

  /**
   * Same lazy pattern. The ChatSearchDao is a ChatSearchDaoImpl bound to this database.
   */
  @Override
  public ChatSearchDao getChatFtsDao() {
    if (_chatFtsDao != null) {
      return _chatFtsDao;
    } else {
      synchronized(this) {
        if(_chatFtsDao == null) {
          _chatFtsDao = new ChatSearchDaoImpl(this);
        }
        return _chatFtsDao;
      }
    }
  }

  /**
   * Same lazy pattern, creating a MemberDaoImpl on first call.
   */
  @Override
  public MemberDao getMemberDao() {
    if (_memberDao != null) {
      return _memberDao;
    } else {
      synchronized(this) {
        if(_memberDao == null) {
          _memberDao = new MemberDaoImpl(this);
        }
        return _memberDao;
      }
    }
  }

  /**
   * Same lazy pattern, creating an EventDaoImpl on first call.
   */
  @Override
  public EventDao getEventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  /**
   * Same lazy pattern, creating an EventFileDaoImpl on first call.
   */
  @Override
  public EventFileDao getEventFileDao() {
    if (_eventFileDao != null) {
      return _eventFileDao;
    } else {
      synchronized(this) {
        if(_eventFileDao == null) {
          _eventFileDao = new EventFileDaoImpl(this);
        }
        return _eventFileDao;
      }
    }
  }

  /**
   * Same lazy pattern. The FileDao returned is a FileDao2 instance.
   */
  @Override
  public FileDao getFileDao() {
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao2(this);
        }
        return _fileDao;
      }
    }
  }

  /**
   * Same lazy pattern, creating an EventAccountDaoImpl on first call. Like every getter here, it
   * locks on this database object.
   */
  @Override
  public EventAccountDao getEventAccountDao() {
    if (_eventAccountDao != null) {
      return _eventAccountDao;
    } else {
      synchronized(this) {
        if(_eventAccountDao == null) {
          _eventAccountDao = new EventAccountDaoImpl(this);
        }
        return _eventAccountDao;
      }
    }
  }
}
