/*
 * Reads and writes rows of the `members` table, which links a chat_id to an account_id, through
 * Room's database handle. Write statements are prepared once in the constructor as adapters or a
 * shared statement and reused on every call. Each method does its work inside a transaction that
 * is marked successful only after its last step, so an exception rolls the work back. The two
 * finders share the same cursor-to-ChatParticipant mapping, and syncMembers runs the inherited
 * MemberDao logic inside one transaction.
 */
package chat.cache.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import chats.cache.entity.ChatParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("all")
public final class MemberDaoImpl extends MemberDao {
  /**
   * Database handle used by every query and transaction below; the adapters and shared statement
   * are bound to it.
   */
  public final RoomDatabase __db;

  /**
   * Inserts ChatParticipant rows by binding id, chatId and accountId to the three placeholders in
   * column order.
   */
  public final EntityInsertionAdapter<ChatParticipant> __insertionAdapterOfChatParticipant;

  public final EntityDeletionOrUpdateAdapter<ChatParticipant> __deletionAdapterOfChatParticipant;

  /**
   * Compiled once and reused, so each acquire must be paired with a release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MemberDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatParticipant = new EntityInsertionAdapter<ChatParticipant>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a participant with id 0 is not stored with a
        // literal 0 key; OR IGNORE skips a row that would violate a constraint instead of failing
        // the batch.
        return "INSERT OR IGNORE INTO `members` (`id`,`chat_id`,`account_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatParticipant value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.chatId);
        // A null accountId is stored as SQL NULL, because bindString cannot take null.
        if (value.accountId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.accountId);
        }
      }
    };
    this.__deletionAdapterOfChatParticipant = new EntityDeletionOrUpdateAdapter<ChatParticipant>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so the other fields of the passed entity do not affect
        // which row is deleted.
        return "DELETE FROM `members` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatParticipant value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM members";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Room throws here if a suspending transaction is open on this thread, because blocking work
    // inside it could deadlock.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, so the next deleteAll can reuse it.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int delete(final List<ChatParticipant> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the total number of rows removed; an entity whose id is not in the table adds 0,
      // so the result can be smaller than entities.size().
      int _result = __deletionAdapterOfChatParticipant.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatParticipant> findByChatIds(final List<Long> chatIds) {
    // Builds one placeholder for each id; for example, three ids give "SELECT * FROM members WHERE
    // chat_id IN (?,?,?)" with three bound arguments. An empty list gives "IN ()", which SQLite
    // accepts and which matches no rows.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM members WHERE chat_id IN (");
    final int _inputSize = chatIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    int _argIndex = 1;
    for (Long _item : chatIds) {
      // A null element is bound as NULL, and NULL never equals a chat_id under IN, so it adds no
      // rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The read runs in a transaction so that all rows come from one consistent snapshot.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
        final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
        final List<ChatParticipant> _result = new ArrayList<ChatParticipant>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ChatParticipant _item_1;
          _item_1 = new ChatParticipant();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_1.id = _tmpId;
          final long _tmpChatId;
          _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
          _item_1.chatId = _tmpChatId;
          final String _tmpAccountId;
          if (_cursor.isNull(_cursorIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
          }
          // A row whose account_id is NULL makes this throw NullPointerException, which ends the
          // whole read without marking the transaction successful.
          Objects.requireNonNull(_tmpAccountId);
          _item_1.accountId = _tmpAccountId;
          _result.add(_item_1);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor and pooled query are freed before the transaction ends, even when mapping
        // throws.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatParticipant> findByChatId(final long chatId) {
    final String _sql = "SELECT * FROM members WHERE chat_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
        final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
        final List<ChatParticipant> _result = new ArrayList<ChatParticipant>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ChatParticipant _item;
          _item = new ChatParticipant();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.id = _tmpId;
          final long _tmpChatId;
          _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
          _item.chatId = _tmpChatId;
          final String _tmpAccountId;
          if (_cursor.isNull(_cursorIndexOfAccountId)) {
            _tmpAccountId = null;
          } else {
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
          }
          Objects.requireNonNull(_tmpAccountId);
          _item.accountId = _tmpAccountId;
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(final List<ChatParticipant> participants) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each array slot holds the new row id for the matching participant, or -1 when OR IGNORE
      // skipped that row.
      long[] _result = __insertionAdapterOfChatParticipant.insertAndReturnIdsArray(participants);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean syncMembers(final long chatId, final List<String> serverAccountIds) {
    // Unlike the other methods, this one does not assert the absence of a suspending transaction;
    // it wraps the inherited sync so that all of its reads and writes commit or roll back
    // together.
    __db.beginTransaction();
    try {
      boolean _result = super.syncMembers(chatId, serverAccountIds);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
