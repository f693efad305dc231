/*
 * Implements the events table queries on a RoomDatabase and wraps the inherited mergeEvents in a
 * transaction. An insert adapter and an update adapter bind every ChatEvent field to one SQL
 * parameter each. They convert the event type to its code, the payload and metadata maps to blobs,
 * and the dates to timestamps. getByServerIds reverses those conversions column by column when it
 * reads rows back. Every method runs in its own transaction; when mergeEvents calls the others,
 * their nested transactions join its outer one.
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

import app.cache.converter.DateConverter;
import app.cache.converter.MapConverter;
import app.cache.converter.PlaceholderEntry;
import app.cache.holder.TripleList;
import app.cache.merge.Merger;
import chats.cache.entity.ChatEvent;
import com.fenlerel.office.chat.cache.room.model.EventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unchecked")
public final class EventDaoImpl extends EventDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ChatEvent> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<ChatEvent> updateAdapter;

    public final SharedSQLiteStatement clearStatement;

    public final PlaceholderEntry eventTypeConverter = new PlaceholderEntry();

    /**
     * Turns payload and metadata maps into blobs and back; both adapters and the query share this
     * one instance.
     */
    public final MapConverter mapConverter = new MapConverter();

    /**
     * Converts the two date fields to Long timestamps and back; a null timestamp is stored as SQL
     * NULL.
     */
    public final DateConverter dateConverter = new DateConverter();

    public EventDaoImpl(@NonNull RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ChatEvent>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, so a new event gets a row id picked by
                // SQLite when id is the integer primary key. OR IGNORE skips a conflicting row,
                // which shows up as -1 in the returned id array.
                return "INSERT OR IGNORE INTO `events` (`id`,`event_id`,`server_id`,`chat_id`,`server_id_string`,`message`,`account_id_string`,`account_id`,`event_type`,`payload`,`metadata`,`date_removed`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull SupportSQLiteStatement statement, ChatEvent entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.eventId);
                statement.bindLong(3, entity.serverId);
                statement.bindLong(4, entity.chatId);
                // Each nullable text field binds NULL when it is null, so the column holds SQL
                // NULL and reads back as null.
                if (entity.serverIdString == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.serverIdString);
                }
                if (entity.message == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.message);
                }
                if (entity.accountIdString == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.accountIdString);
                }
                if (entity.accountId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.accountId);
                }

                int _tmp;
                // A null eventType is stored as the code of EventType.unknown, so column 9 is
                // never NULL; on read, fromCode maps the stored code back to an EventType.
                _tmp = (entity.eventType == null ? EventType.unknown : entity.eventType).getCode();
                statement.bindLong(9, _tmp);
                final byte[] _tmp_1;
                // The converter chooses the blob form; whenever it returns null, the column is
                // written as NULL.
                _tmp_1 = mapConverter.toBytes(entity.payload);
                if (_tmp_1 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindBlob(10, _tmp_1);
                }
                final byte[] _tmp_2;
                _tmp_2 = mapConverter.toBytes(entity.metadata);
                if (_tmp_2 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindBlob(11, _tmp_2);
                }
                final Long _tmp_3;
                // Dates go through toTimestamp, and a null result leaves the column NULL.
                _tmp_3 = dateConverter.toTimestamp(entity.dateRemoved);
                if (_tmp_3 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, _tmp_3);
                }
                final Long _tmp_4;
                _tmp_4 = dateConverter.toTimestamp(entity.date);
                if (_tmp_4 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_4);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatEvent>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // UPDATE OR IGNORE rewrites every column of the row whose id matches. A row that
                // would break a constraint is skipped and adds 0 to the count that mergeEvents
                // checks.
                return "UPDATE OR IGNORE `events` SET `id` = ?,`event_id` = ?,`server_id` = ?,`chat_id` = ?,`server_id_string` = ?,`message` = ?,`account_id_string` = ?,`account_id` = ?,`event_type` = ?,`payload` = ?,`metadata` = ?,`date_removed` = ?,`date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(@NonNull SupportSQLiteStatement stmt, ChatEvent entity) {
                // The id is bound here as a SET value and again at 14 for the WHERE clause, so the
                // matched row keeps its id.
                stmt.bindLong(1, entity.id);
                stmt.bindLong(2, entity.eventId);
                stmt.bindLong(3, entity.serverId);
                stmt.bindLong(4, entity.chatId);
                if (entity.serverIdString == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.serverIdString);
                }
                if (entity.message == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.message);
                }
                if (entity.accountIdString == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.accountIdString);
                }
                if (entity.accountId == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.accountId);
                }

                int _tmp;
                _tmp = (entity.eventType == null ? EventType.unknown : entity.eventType).getCode();
                stmt.bindLong(9, _tmp);
                final byte[] _tmp_1;
                _tmp_1 = mapConverter.toBytes(entity.payload);
                if (_tmp_1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindBlob(10, _tmp_1);
                }
                final byte[] _tmp_2;
                _tmp_2 = mapConverter.toBytes(entity.metadata);
                if (_tmp_2 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindBlob(11, _tmp_2);
                }
                final Long _tmp_3;
                _tmp_3 = dateConverter.toTimestamp(entity.dateRemoved);
                if (_tmp_3 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp_3);
                }
                final Long _tmp_4;
                _tmp_4 = dateConverter.toTimestamp(entity.date);
                if (_tmp_4 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp_4);
                }
                stmt.bindLong(14, entity.id);
            }
        };
        this.clearStatement = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String query = "DELETE FROM events";
                return query;
            }
        };
    }

    @Override
    public List<ChatEvent> getByServerIds(List<Long> serverIds) {
        // The IN list gets one placeholder per id at call time, so the argument count always
        // equals the list size. Callers must keep the list within SQLite's parameter limit, which
        // mergeEvents does by chunking.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM events WHERE server_id IN (");
        final int _inputSize = serverIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : serverIds) {
            // A null id binds NULL, which never equals a server_id, so it matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Room rejects this blocking call inside a suspending transaction; the read then runs
        // inside its own transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
            try {
                // Each lookup throws if the result lacks that column, so a schema that does not
                // match this mapping fails before any row is read.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
                final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
                final int _cursorIndexOfServerIdString = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id_string");
                final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                final int _cursorIndexOfAccountIdString = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id_string");
                final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
                final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
                final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
                final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
                final int _cursorIndexOfDateRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_removed");
                final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                final List<ChatEvent> _result = new ArrayList<ChatEvent>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ChatEvent _item_1;
                    _item_1 = new ChatEvent();
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                    _item_1.eventId = _cursor.getLong(_cursorIndexOfEventId);
                    _item_1.serverId = _cursor.getLong(_cursorIndexOfServerId);
                    _item_1.serverIdString = String.valueOf(_item_1.serverId);
                    _item_1.chatId = _cursor.getLong(_cursorIndexOfChatId);
                    final String _tmpServerIdString;
                    if (_cursor.isNull(_cursorIndexOfServerIdString)) {
                        _tmpServerIdString = null;
                    } else {
                        _tmpServerIdString = _cursor.getString(_cursorIndexOfServerIdString);
                    }
                    // requireNonNull throws NullPointerException when server_id_string is NULL, so
                    // one such row fails the whole read and the transaction is not marked
                    // successful.
                    _item_1.serverIdString = Objects.requireNonNull(_tmpServerIdString);
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _item_1.message = null;
                    } else {
                        _item_1.message = _cursor.getString(_cursorIndexOfMessage);
                    }
                    if (_cursor.isNull(_cursorIndexOfAccountIdString)) {
                        _item_1.accountIdString = null;
                    } else {
                        _item_1.accountIdString = _cursor.getString(_cursorIndexOfAccountIdString);
                    }
                    if (_cursor.isNull(_cursorIndexOfAccountId)) {
                        _item_1.accountId = null;
                    } else {
                        _item_1.accountId = _cursor.getString(_cursorIndexOfAccountId);
                    }

                    final int _tmp;
                    // getInt reads the stored type code, and fromCode turns it back into an
                    // EventType.
                    _tmp = _cursor.getInt(_cursorIndexOfEventType);
                    _item_1.eventType = EventType.fromCode(_tmp);
                    final byte[] _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfPayload)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getBlob(_cursorIndexOfPayload);
                    }
                    final HashMap _tmp_2;
                    // The cast throws ClassCastException if fromBytes returns a map that is not a
                    // HashMap; a NULL blob reaches the converter as null.
                    _tmp_2 = (HashMap) mapConverter.fromBytes(_tmp_1);
                    _item_1.payload = _tmp_2;
                    final byte[] _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfMetadata)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getBlob(_cursorIndexOfMetadata);
                    }
                    final HashMap _tmp_4;
                    _tmp_4 = (HashMap) mapConverter.fromBytes(_tmp_3);
                    _item_1.metadata = _tmp_4;
                    final Long _tmp_5;
                    // Checking isNull first matters because getLong returns 0 for NULL, which
                    // would otherwise become a real timestamp.
                    if (_cursor.isNull(_cursorIndexOfDateRemoved)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfDateRemoved);
                    }
                    final Date _tmp_6;
                    _tmp_6 = dateConverter.toDate(_tmp_5);
                    _item_1.dateRemoved = _tmp_6;
                    final Long _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfDate)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getLong(_cursorIndexOfDate);
                    }
                    final Date _tmp_8;
                    _tmp_8 = dateConverter.toDate(_tmp_7);
                    _item_1.date = _tmp_8;
                    _result.add(_item_1);
                }
                // The transaction is marked successful only after every row is mapped.
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                // Releasing returns the query object to Room's pool; it must not be used after
                // this.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long[] insert(List<ChatEvent> events) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Ids come back in list order, with -1 for each row that OR IGNORE skipped.
            final long[] _result = this.insertionAdapter.insertAndReturnIdsArray(events);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(List<ChatEvent> eventsList) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // handleMultiple runs the UPDATE once per event and sums the changed row counts, so a
            // missing id or a skipped row lowers the total.
            _total +=this.updateAdapter.handleMultiple(eventsList);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after it ends, so
        // the next deleteAll can reuse it.
        final SupportSQLiteStatement _stmt = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearStatement.release(_stmt);
        }
    }

    @Override
    public TripleList<ChatEvent> mergeEvents(List<ChatEvent> events, Merger<ChatEvent> merger) {
        // The whole inherited merge runs in one transaction, and the lookup, insert and update
        // calls join it. Any ChatsDataModelException skips setTransactionSuccessful, so
        // endTransaction rolls back every insert and update made during the merge.
        this.database.beginTransaction();
        try {
            TripleList<ChatEvent> _result = super.mergeEvents(events, merger);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }
}
