/*
 * Implements the event-file DAO over a RoomDatabase. Fixed SQL statements with bind callbacks turn
 * ChatMember fields into parameters, and a cursor loop turns rows back into ChatMember objects.
 * Each read and write opens its own transaction. When called from syncEventFiles, these run nested
 * in the transaction that method opens, so its success flag decides whether the whole batch
 * commits. One StreamStatusConverter maps streamStatus to and from its stored integer code for
 * inserts, updates and reads alike.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import chat.cache.room.converter.StreamStatusConverter;
import app.cache.merge.Merger;
import chats.cache.entity.ChatMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EventFileDaoImpl extends EventFileDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ChatMember> insertAdapter;

  public final EntityDeletionOrUpdateAdapter<ChatMember> deleteAdapter;

  public final EntityDeletionOrUpdateAdapter<ChatMember> updateAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  public final StreamStatusConverter streamStatusConverter = new StreamStatusConverter();

  public EventFileDaoImpl(RoomDatabase database) {
    super();
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ChatMember>(database) {
      @NonNull
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL rather than as the value 0. OR IGNORE skips a row
        // that breaks a constraint instead of failing the whole batch.
        return "INSERT OR IGNORE INTO `event_files` (`id`,`event_id`,`file_id`,`is_removed`,`stream_status`,`access`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, ChatMember value) {
        // Parameter indexes follow the column order in the INSERT text. Changing one without the
        // other writes fields into the wrong columns.
        statement.bindLong(1, value.id);
        statement.bindLong(2, value.eventId);
        if (value.fileId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.fileId);
        }
        // The boolean is stored as 1 or 0 and read back with any nonzero value meaning true.
        final int tmp = value.isRemoved ? 1 : 0;
        statement.bindLong(4, tmp);
        // A null code from the converter is stored as SQL NULL.
        final Integer _streamStatusCode = streamStatusConverter.toCode(value.streamStatus);
        if (_streamStatusCode == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _streamStatusCode);
        }
        if (value.access == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.access);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ChatMember>(database) {
      @NonNull
      @Override
      public String createQuery() {
        // Only the id is bound, so a row is matched by id alone and the object's other fields are
        // ignored.
        return "DELETE FROM `event_files` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, ChatMember value) {
        statement.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatMember>(database) {
      @NonNull
      @Override
      public String createQuery() {
        // OR IGNORE makes a row that would break a constraint count as zero updated, and
        // syncEventFiles detects this through the returned total.
        return "UPDATE OR IGNORE `event_files` SET `id` = ?,`event_id` = ?,`file_id` = ?,`is_removed` = ?,`stream_status` = ?,`access` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, ChatMember value) {
        statement.bindLong(1, value.id);
        statement.bindLong(2, value.eventId);
        if (value.fileId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.fileId);
        }
        final int tmp = value.isRemoved ? 1 : 0;
        statement.bindLong(4, tmp);
        final Integer _streamStatusCode = streamStatusConverter.toCode(value.streamStatus);
        if (_streamStatusCode == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _streamStatusCode);
        }
        if (value.access == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.access);
        }
        // The same id fills both SET id and WHERE id, so the row keeps its id. An object whose id
        // matches no row updates nothing.
        statement.bindLong(7, value.id);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event_files";
        return _query;
      }
    };
  }

  @Override
  public long[] insertEventFiles(List<ChatMember> files) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns one row id per input in list order. A row skipped by OR IGNORE gives -1.
      final long[] _result = insertAdapter.insertAndReturnIdsArray(files);
      // Reached only if the insert returned normally. An exception skips it, and endTransaction
      // then rolls back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateEventFiles(List<ChatMember> files) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // handleMultiple runs the statement once per element and sums the changed-row counts.
      _total +=updateAdapter.handleMultiple(files);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteEventFiles(List<ChatMember> files) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // Sum of rows deleted across all elements. An object whose id is not stored adds zero.
      _total +=deleteAdapter.handleMultiple(files);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so later
    // calls can reuse it.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public boolean syncEventFiles(long eventId, final List<ChatMember> cachedFiles,
      final Merger<ChatMember> merger) {
    // Opens the transaction that the inner reads and writes join. An exception from the sync skips
    // setTransactionSuccessful, so endTransaction undoes every delete, insert and update made so
    // far.
    database.beginTransaction();
    try {
      boolean _result = super.syncEventFiles(eventId, cachedFiles, merger);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ChatMember> getEventFiles(long eventId) {
    final String _sql = "SELECT * FROM event_files WHERE event_id = ?";
    // Acquires a pooled query with one argument slot. It is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, false, null);
      try {
        // Column positions are looked up once by name before the loop. A missing column throws.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
        final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
        final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed");
        final int _cursorIndexOfStreamStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_status");
        final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
        final List<ChatMember> _result = new ArrayList<ChatMember>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ChatMember _item;
          _item = new ChatMember();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          _item.eventId = _cursor.getLong(_cursorIndexOfEventId);
          final String _tmp_c;
          if (_cursor.isNull(_cursorIndexOfFileId)) {
            _tmp_c = null;
          } else {
            _tmp_c = _cursor.getString(_cursorIndexOfFileId);
          }
          // file_id must not be null
          Objects.requireNonNull(_tmp_c);
          _item.fileId = _tmp_c;
          final int _tmp_1_d;
          _tmp_1_d = _cursor.getInt(_cursorIndexOfIsRemoved);
          _item.isRemoved = _tmp_1_d != 0;
          final Integer _tmp_2_streamStatusRaw;
          if (_cursor.isNull(_cursorIndexOfStreamStatus)) {
            _tmp_2_streamStatusRaw = null;
          } else {
            _tmp_2_streamStatusRaw = _cursor.getInt(_cursorIndexOfStreamStatus);
          }
          // A NULL stream_status reaches the converter as null, and the converter decides what
          // streamStatus becomes.
          _item.streamStatus = streamStatusConverter.toStreamStatus(_tmp_2_streamStatusRaw);
          final String _tmp_3_f;
          if (_cursor.isNull(_cursorIndexOfAccess)) {
            _tmp_3_f = null;
          } else {
            _tmp_3_f = _cursor.getString(_cursorIndexOfAccess);
          }
          _item.access = _tmp_3_f;
          _result.add(_item);
        }
        // The read is wrapped in a transaction, which is marked successful only after every row
        // has been mapped.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the query released even when mapping throws.
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }
}
