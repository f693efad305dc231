/*
 * Maps Profile2 objects to and from the profiles table. The constructor compiles four statements
 * once against the database: an insert, a delete by id, an update by id and a delete of every row.
 * Insert and update share bindProfile, and deletion binds only the id. Every read builds a
 * RoomSQLiteQuery, either directly or through findByStrings for IN lookups, and hands it to
 * queryProfiles, which runs it in a transaction and turns the rows into objects with readProfiles.
 * ProfileFtsDao_Impl reuses queryProfiles for its searches, and syncProfiles runs the superclass's
 * sync inside one transaction of its own.
 */
package chat.cache.room.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.holder.TripleList;
import app.cache.merge.Merger;
import chats.cache.entity.Profile2;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the `profiles` table, written by hand like the other DAO implementations of
 * ChatsDatabase_Impl. Every statement binds or reads the same 11 columns in the same order.
 */
@SuppressWarnings("all")
public final class ProfileDaoImpl extends ProfileDao {
  /**
   * The database that every adapter, statement and transaction in this class runs on.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Profile2> __insertionAdapterOfProfile2;

  public final EntityDeletionOrUpdateAdapter<Profile2> __deletionAdapterOfProfile2;

  public final EntityDeletionOrUpdateAdapter<Profile2> __updateAdapterOfProfile2;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProfileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfile2 = new EntityInsertionAdapter<Profile2>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new Profile2 whose id was never set gets a
        // fresh rowid from SQLite. With OR IGNORE, a row that breaks a constraint is skipped
        // rather than failing the batch, and Room reports -1 as its id.
        return "INSERT OR IGNORE INTO `profiles` (`id`,`server_id`,`email`,`phone`,`name`,`local_name`,`photo_url`,`native_id`,`is_same_subscription`,`has_os_with_chats`,`has_fc_with_chats`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile2 value) {
        bindProfile(stmt, value);
      }
    };
    this.__deletionAdapterOfProfile2 = new EntityDeletionOrUpdateAdapter<Profile2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `profiles` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile2 value) {
        // Only the primary key is bound, so every other field of the object is ignored when
        // matching the row.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfProfile2 = new EntityDeletionOrUpdateAdapter<Profile2>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row whose change would break a constraint stays as it was and adds
        // nothing to the count that handleMultiple returns.
        return "UPDATE OR IGNORE `profiles` SET `id` = ?,`server_id` = ?,`email` = ?,`phone` = ?,`name` = ?,`local_name` = ?,`photo_url` = ?,`native_id` = ?,`is_same_subscription` = ?,`has_os_with_chats` = ?,`has_fc_with_chats` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Profile2 value) {
        bindProfile(stmt, value);
        // Position 12 is the WHERE id. It gets the same value as position 1, so the row keeps its
        // id while every other column is overwritten.
        stmt.bindLong(12, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no placeholders, so one compiled copy is shared and reused across
        // calls.
        return "DELETE FROM profiles";
      }
    };
  }

  /**
   * Binds positions 1 to 11 in the column order of the INSERT and UPDATE above.
   */
  static void bindProfile(SupportSQLiteStatement stmt, Profile2 value) {
    // The id is bound as stored. In the insert, an id of 0 becomes NULL through nullif, and in the
    // update it is also the key being matched.
    stmt.bindLong(1, value.id);
    bindString(stmt, 2, value.serverId);
    bindString(stmt, 3, value.email);
    bindString(stmt, 4, value.phone);
    bindString(stmt, 5, value.name);
    bindString(stmt, 6, value.localName);
    bindString(stmt, 7, value.photoUrl);
    bindString(stmt, 8, value.nativeId);
    // Booleans are stored as 1 or 0, and readProfiles reads any nonzero value back as true.
    stmt.bindLong(9, value.isSameSubscription ? 1 : 0);
    stmt.bindLong(10, value.hasOsWithChats ? 1 : 0);
    stmt.bindLong(11, value.hasFcWithChats ? 1 : 0);
  }

  /**
   * A null field becomes SQL NULL rather than a string, so a missing email or phone stays NULL in
   * the table.
   */
  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * The column is checked for NULL first, so a NULL column comes back as Java null. This mirrors
   * bindString on the write side.
   */
  static String readString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  /**
   * Reads every row of the cursor as a profile. With a join, the first `id` column (the profile's)
   * is the one read.
   */
  static List<Profile2> readProfiles(Cursor _cursor) {
    // Column positions are looked up by name once, before any row is read. A query that lacks one
    // of the 11 columns throws here, before any rows are read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfLocalName = CursorUtil.getColumnIndexOrThrow(_cursor, "local_name");
    final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_url");
    final int _cursorIndexOfNativeId = CursorUtil.getColumnIndexOrThrow(_cursor, "native_id");
    final int _cursorIndexOfIsSameSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "is_same_subscription");
    final int _cursorIndexOfHasOsWithChats = CursorUtil.getColumnIndexOrThrow(_cursor, "has_os_with_chats");
    final int _cursorIndexOfHasFcWithChats = CursorUtil.getColumnIndexOrThrow(_cursor, "has_fc_with_chats");
    // The list is sized in advance from the row count, so adding rows never has to grow it.
    final List<Profile2> _result = new ArrayList<Profile2>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Profile2 _item = new Profile2();
      _item.id = _cursor.getLong(_cursorIndexOfId);
      _item.serverId = readString(_cursor, _cursorIndexOfServerId);
      _item.email = readString(_cursor, _cursorIndexOfEmail);
      _item.phone = readString(_cursor, _cursorIndexOfPhone);
      _item.name = readString(_cursor, _cursorIndexOfName);
      _item.localName = readString(_cursor, _cursorIndexOfLocalName);
      _item.photoUrl = readString(_cursor, _cursorIndexOfPhotoUrl);
      _item.nativeId = readString(_cursor, _cursorIndexOfNativeId);
      _item.isSameSubscription = _cursor.getInt(_cursorIndexOfIsSameSubscription) != 0;
      _item.hasOsWithChats = _cursor.getInt(_cursorIndexOfHasOsWithChats) != 0;
      _item.hasFcWithChats = _cursor.getInt(_cursorIndexOfHasFcWithChats) != 0;
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Runs a read query inside a transaction, as the other DAOs do for @Transaction queries.
   */
  static List<Profile2> queryProfiles(RoomDatabase db, RoomSQLiteQuery _statement) {
    // Guards against running this blocking read on a thread that holds a suspending Room
    // transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // false keeps the cursor as returned by SQLite rather than copying it into memory first, and
      // null means the query can't be cancelled.
      final Cursor _cursor = DBUtil.query(db, _statement, false, null);
      try {
        final List<Profile2> _result = readProfiles(_cursor);
        // The transaction is marked successful only after every row has been read. An exception
        // thrown while reading skips this line, and endTransaction then rolls back.
        db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the query returned to Room's pool even when reading fails.
        // Because this inner finally runs first, both happen before the transaction ends.
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The SQL is the prefix plus one placeholder per value plus ")". For example, three emails give
   * "SELECT * FROM profiles WHERE email IN (?,?,?)".
   */
  private List<Profile2> findByStrings(String prefix, List<String> values) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(prefix);
    final int _inputSize = values.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : values) {
      // A null value is bound as NULL. Because NULL never equals anything in an IN test, that
      // value matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return queryProfiles(__db, _statement);
  }

  @Override
  public List<Profile2> findByServerIds(final List<String> serverIds) {
    return findByStrings("SELECT * FROM profiles WHERE server_id IN (", serverIds);
  }

  @Override
  public List<Profile2> findAll() {
    // DESC puts profiles with is_same_subscription = 1 ahead of those with 0, and each group is
    // sorted by name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM profiles ORDER BY is_same_subscription DESC, name ASC", 0);
    return queryProfiles(__db, _statement);
  }

  @Override
  public List<Profile2> findByNativeIds(final List<String> nativeIds) {
    return findByStrings("SELECT * FROM profiles WHERE native_id IN (", nativeIds);
  }

  @Override
  public List<Profile2> findByEmails(final List<String> emails) {
    return findByStrings("SELECT * FROM profiles WHERE email IN (", emails);
  }

  @Override
  public List<Profile2> findByPhones(final List<String> phones) {
    return findByStrings("SELECT * FROM profiles WHERE phone IN (", phones);
  }

  @Override
  public List<Profile2> findByChatId(long chatId) {
    // Profiles are linked to chats by server_id against members.account_id. With no DISTINCT, each
    // matching member row gives one result row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT profiles.* FROM profiles INNER JOIN members ON profiles.server_id = members.account_id WHERE members.chat_id = ?", 1);
    _statement.bindLong(1, chatId);
    return queryProfiles(__db, _statement);
  }

  @Override
  public long[] insertProfiles(List<Profile2> profiles) {
    // The whole list is inserted in one transaction, so a failure partway through leaves none of
    // it written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned array follows the order of the input list, with -1 for each row that OR
      // IGNORE skipped.
      long[] _result = __insertionAdapterOfProfile2.insertAndReturnIdsArray(profiles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteProfiles(List<Profile2> profiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the total number of rows removed. A profile whose id is not in the table
      // adds 0.
      int _result = __deletionAdapterOfProfile2.handleMultiple(profiles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, in the finally block, so it goes back to the pool even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int updateProfiles(@NonNull List<Profile2> profiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the number of rows changed, counted over the whole list in one transaction.
      int _result = __updateAdapterOfProfile2.handleMultiple(profiles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TripleList<Profile2> syncProfiles(@NonNull List<Profile2> serverProfiles, Merger<Profile2> merger) {
    // The whole sync is one transaction; a ChatsDataModelException rolls every write back.
    __db.beginTransaction();
    try {
      // Android transactions nest, so writes made through this database during the superclass's
      // sync join this outer transaction. None of them commit unless the sync returns normally.
      TripleList<Profile2> _result = super.syncProfiles(serverProfiles, merger);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
