/*
 * Maps Chat objects to and from rows of the chats table in an SQLite database run by Room. The
 * constructor builds two statement adapters: one turns a Chat into positional parameters for an
 * insert, and the other does the same for an update keyed by id. Two read methods turn each cursor
 * row back into a new Chat. One shared DateConverter turns dates into long timestamps and back,
 * both when writing and when reading. Every public method runs inside a database transaction that
 * is marked successful only after its work completes, so an exception ends it without success.
 * mergeChats wraps the parent's merge in one such transaction.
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

import app.cache.converter.DateConverter;
import chats.cache.entity.Chat;
import app.cache.holder.TripleList;
import app.cache.merge.Merger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ChatDao against the database given to the constructor; the statement helpers are
 * created once there and reused by every call.
 */
@SuppressWarnings("unchecked")
public final class ChatDaoImpl extends ChatDao {
    /**
     * Database that every method opens transactions on and queries; the adapters and the shared
     * statement below are bound to it as well.
     */
    public final RoomDatabase __db;

    /**
     * Writes chats with the INSERT OR IGNORE text below; only insertChats uses it.
     */
    public final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

    /**
     * Rewrites existing rows matched on id; only updateChats uses it.
     */
    public final EntityDeletionOrUpdateAdapter<Chat> __updateAdapterOfChat;

    /**
     * Holds the DELETE statement so deleteAll reuses one statement object; each acquire must be
     * paired with a release.
     */
    public final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * One converter instance serves every date column, both when binding parameters and when
     * reading cursors, so writes and reads use the same timestamp form.
     */
    public final DateConverter __dateConverter = new DateConverter();

    /**
     * No SQL runs here; each helper only receives the SQL text that later method calls will
     * execute.
     */
    public ChatDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
            @Override
            public String createQuery() {
                // The 21 column names and 21 placeholders line up one to one, and bind() fills
                // them by position, so adding or reordering a column means changing both this list
                // and every bind index. nullif(?, 0) turns an id of 0 into NULL, so a Chat whose
                // id was never set is not written with the literal key 0. OR IGNORE makes a row
                // that breaks a constraint be skipped instead of throwing.
                return "INSERT OR IGNORE INTO `chats` (`id`,`server_id`,`chat_id`,`last_event_id`,`num_new_events`,`num_total_members`,`is_dirty`,`is_personal`,`is_first_time_open`,`last_event_id_string`,`creator_id`,`name`,`photo_url`,`added_by_unknown_id`,`date_created`,`last_active_date`,`date_muted`,`date_cleared_content`,`date_hidden`,`date_deleted`,`newest_event_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Chat value) {
                // Primitive fields are bound directly. Index 1 is the id that nullif inspects: id
                // 0 binds 0 and the database receives NULL, while id 42 is stored as 42.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.serverId);
                stmt.bindLong(3, value.chatId);
                stmt.bindLong(4, value.lastEventId);
                stmt.bindLong(5, value.numNewEvents);
                stmt.bindLong(6, value.numTotalMembers);
                final int _tmp;
                // SQLite has no boolean type, so flags are stored as 1 for true and 0 for false;
                // the readers treat any non-zero value as true.
                _tmp = value.isDirty ? 1 : 0;
                stmt.bindLong(7, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isPersonal ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isFirstTimeOpen ? 1 : 0;
                stmt.bindLong(9, _tmp_2);
                // A null string cannot be bound with bindString, so nullable strings go through
                // bindNull; the same check repeats for parameters 11 to 14.
                if (value.lastEventIdString == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.lastEventIdString);
                }
                if (value.creatorId == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.creatorId);
                }
                if (value.name == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.name);
                }
                if (value.photoUrl == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.photoUrl);
                }
                if (value.addedByUnknownId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.addedByUnknownId);
                }
                final Long _tmp_3;
                // The converter turns each date into a Long timestamp; when it yields null the
                // column gets NULL, otherwise it gets the long value. Parameters 16 to 21 follow
                // the same pattern.
                _tmp_3 = __dateConverter.toTimestamp(value.dateCreated);
                if (_tmp_3 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp_3);
                }
                final Long _tmp_4;
                _tmp_4 = __dateConverter.toTimestamp(value.lastActiveDate);
                if (_tmp_4 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_4);
                }
                final Long _tmp_5;
                _tmp_5 = __dateConverter.toTimestamp(value.dateMuted);
                if (_tmp_5 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp_5);
                }
                final Long _tmp_6;
                _tmp_6 = __dateConverter.toTimestamp(value.dateClearedContent);
                if (_tmp_6 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, _tmp_6);
                }
                final Long _tmp_7;
                _tmp_7 = __dateConverter.toTimestamp(value.dateHidden);
                if (_tmp_7 == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, _tmp_7);
                }
                final Long _tmp_8;
                _tmp_8 = __dateConverter.toTimestamp(value.dateDeleted);
                if (_tmp_8 == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, _tmp_8);
                }
                final Long _tmp_9;
                _tmp_9 = __dateConverter.toTimestamp(value.newestEventDate);
                if (_tmp_9 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_9);
                }
            }
        };
        this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
            @Override
            public String createQuery() {
                // Sets every column, id included, from the Chat and finds the row with WHERE id =
                // ?, so there are 22 parameters: 21 for SET, in the same order as the insert, and
                // a final one for the key. A Chat whose id matches no row changes nothing. OR
                // IGNORE skips a row whose new values break a constraint instead of failing the
                // batch.
                return "UPDATE OR IGNORE `chats` SET `id` = ?,`server_id` = ?,`chat_id` = ?,`last_event_id` = ?,`num_new_events` = ?,`num_total_members` = ?,`is_dirty` = ?,`is_personal` = ?,`is_first_time_open` = ?,`last_event_id_string` = ?,`creator_id` = ?,`name` = ?,`photo_url` = ?,`added_by_unknown_id` = ?,`date_created` = ?,`last_active_date` = ?,`date_muted` = ?,`date_cleared_content` = ?,`date_hidden` = ?,`date_deleted` = ?,`newest_event_date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Chat value) {
                // Parameters 1 to 21 are bound exactly as in the insert adapter, so both adapters
                // must be edited together when the column list changes.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.serverId);
                stmt.bindLong(3, value.chatId);
                stmt.bindLong(4, value.lastEventId);
                stmt.bindLong(5, value.numNewEvents);
                stmt.bindLong(6, value.numTotalMembers);
                final int _tmp;
                _tmp = value.isDirty ? 1 : 0;
                stmt.bindLong(7, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isPersonal ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isFirstTimeOpen ? 1 : 0;
                stmt.bindLong(9, _tmp_2);
                if (value.lastEventIdString == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.lastEventIdString);
                }
                if (value.creatorId == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.creatorId);
                }
                if (value.name == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.name);
                }
                if (value.photoUrl == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.photoUrl);
                }
                if (value.addedByUnknownId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.addedByUnknownId);
                }
                final Long _tmp_3;
                _tmp_3 = __dateConverter.toTimestamp(value.dateCreated);
                if (_tmp_3 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp_3);
                }
                final Long _tmp_4;
                _tmp_4 = __dateConverter.toTimestamp(value.lastActiveDate);
                if (_tmp_4 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_4);
                }
                final Long _tmp_5;
                _tmp_5 = __dateConverter.toTimestamp(value.dateMuted);
                if (_tmp_5 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp_5);
                }
                final Long _tmp_6;
                _tmp_6 = __dateConverter.toTimestamp(value.dateClearedContent);
                if (_tmp_6 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, _tmp_6);
                }
                final Long _tmp_7;
                _tmp_7 = __dateConverter.toTimestamp(value.dateHidden);
                if (_tmp_7 == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, _tmp_7);
                }
                final Long _tmp_8;
                _tmp_8 = __dateConverter.toTimestamp(value.dateDeleted);
                if (_tmp_8 == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, _tmp_8);
                }
                final Long _tmp_9;
                _tmp_9 = __dateConverter.toTimestamp(value.newestEventDate);
                if (_tmp_9 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_9);
                }
                // The id is bound a second time for the WHERE clause: with id 7 the statement
                // rewrites the row whose id is 7 and sets its id to the same 7.
                stmt.bindLong(22, value.id);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row in chats is removed, including rows that have a
                // date_deleted value.
                final String _query = "DELETE FROM chats";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // Room's check that this blocking call is not made from a context inherited from a
        // suspending transaction; it throws before anything is acquired.
        __db.assertNotSuspendingTransaction();
        // Borrows the shared statement; the finally block hands it back so the next deleteAll can
        // reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            // The number of deleted rows is discarded, so callers learn nothing about how many
            // rows went.
            _stmt.executeUpdateDelete();
            // Marking success before endTransaction commits the delete; if executeUpdateDelete
            // throws, this line is skipped and endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, on both success and failure, so the shared
            // statement is never left held.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<Chat> getActiveChats() {
        // Chats with a date_deleted value are left out. Rows come newest activity first; SQLite
        // sorts NULL below every value, so chats with no last_active_date come last.
        final String _sql = "SELECT * FROM chats WHERE date_deleted IS NULL ORDER BY last_active_date DESC";
        // The query takes no parameters, hence an argument count of 0; the pooled query object is
        // returned in the inner finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The cursor is opened inside the transaction, so every row is read within it; false
            // asks for no in-memory copy of the cursor, and null passes no cancellation signal.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Column positions are looked up by name once, before the loop.
                // getColumnIndexOrThrow throws if a column is missing, so a dropped or renamed
                // column fails here instead of producing half-filled chats.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
                final int _cursorIndexOfLastEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_event_id");
                final int _cursorIndexOfNumNewEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "num_new_events");
                final int _cursorIndexOfNumTotalMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "num_total_members");
                final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
                final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_personal");
                final int _cursorIndexOfIsFirstTimeOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_first_time_open");
                final int _cursorIndexOfLastEventIdString = CursorUtil.getColumnIndexOrThrow(_cursor, "last_event_id_string");
                final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_url");
                final int _cursorIndexOfAddedByUnknownId = CursorUtil.getColumnIndexOrThrow(_cursor, "added_by_unknown_id");
                final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
                final int _cursorIndexOfLastActiveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_active_date");
                final int _cursorIndexOfDateMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_muted");
                final int _cursorIndexOfDateClearedContent = CursorUtil.getColumnIndexOrThrow(_cursor, "date_cleared_content");
                final int _cursorIndexOfDateHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "date_hidden");
                final int _cursorIndexOfDateDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_deleted");
                final int _cursorIndexOfNewestEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newest_event_date");
                // Capacity is the row count, so adding rows needs no regrowth; no rows gives an
                // empty list, never null.
                final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final Chat _item;
                    // A fresh Chat per row; every field is then overwritten from its column, so no
                    // default set by the Chat constructor survives.
                    _item = new Chat();
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _item.id = _tmpId;
                    final long _tmpServerId;
                    _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                    _item.serverId = _tmpServerId;
                    final long _tmpChatId;
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                    _item.chatId = _tmpChatId;
                    final long _tmpLastEventId;
                    _tmpLastEventId = _cursor.getLong(_cursorIndexOfLastEventId);
                    _item.lastEventId = _tmpLastEventId;
                    final int _tmpNumNewEvents;
                    // The count columns are read with getInt to match the int fields.
                    _tmpNumNewEvents = _cursor.getInt(_cursorIndexOfNumNewEvents);
                    _item.numNewEvents = _tmpNumNewEvents;
                    final int _tmpNumTotalMembers;
                    _tmpNumTotalMembers = _cursor.getInt(_cursorIndexOfNumTotalMembers);
                    _item.numTotalMembers = _tmpNumTotalMembers;
                    final boolean _tmpIsDirty;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
                    // Any non-zero stored value becomes true: 1 or 2 both give true, and only 0
                    // gives false.
                    _tmpIsDirty = _tmp != 0;
                    _item.isDirty = _tmpIsDirty;
                    final boolean _tmpIsPersonal;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
                    _tmpIsPersonal = _tmp_1 != 0;
                    _item.isPersonal = _tmpIsPersonal;
                    final boolean _tmpIsFirstTimeOpen;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsFirstTimeOpen);
                    _tmpIsFirstTimeOpen = _tmp_2 != 0;
                    _item.isFirstTimeOpen = _tmpIsFirstTimeOpen;
                    final String _tmpLastEventIdString;
                    // isNull is checked first so a NULL column becomes a Java null rather than
                    // whatever getString returns for it; the other four string columns do the
                    // same.
                    if (_cursor.isNull(_cursorIndexOfLastEventIdString)) {
                        _tmpLastEventIdString = null;
                    } else {
                        _tmpLastEventIdString = _cursor.getString(_cursorIndexOfLastEventIdString);
                    }
                    _item.lastEventIdString = _tmpLastEventIdString;
                    final String _tmpCreatorId;
                    if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                        _tmpCreatorId = null;
                    } else {
                        _tmpCreatorId = _cursor.getString(_cursorIndexOfCreatorId);
                    }
                    _item.creatorId = _tmpCreatorId;
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    _item.name = _tmpName;
                    final String _tmpPhotoUrl;
                    if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
                        _tmpPhotoUrl = null;
                    } else {
                        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
                    }
                    _item.photoUrl = _tmpPhotoUrl;
                    final String _tmpAddedByUnknownId;
                    if (_cursor.isNull(_cursorIndexOfAddedByUnknownId)) {
                        _tmpAddedByUnknownId = null;
                    } else {
                        _tmpAddedByUnknownId = _cursor.getString(_cursorIndexOfAddedByUnknownId);
                    }
                    _item.addedByUnknownId = _tmpAddedByUnknownId;
                    final java.util.Date _tmpDateCreated;
                    final Long _tmp_3;
                    // A NULL timestamp stays a null Long and is handed to the converter as such,
                    // so toDate decides what a missing date becomes. A stored value is passed as
                    // its long, so 1000 goes in as 1000L.
                    if (_cursor.isNull(_cursorIndexOfDateCreated)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getLong(_cursorIndexOfDateCreated);
                    }
                    _tmpDateCreated = __dateConverter.toDate(_tmp_3);
                    _item.dateCreated = _tmpDateCreated;
                    final java.util.Date _tmpLastActiveDate;
                    final Long _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfLastActiveDate)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getLong(_cursorIndexOfLastActiveDate);
                    }
                    _tmpLastActiveDate = __dateConverter.toDate(_tmp_4);
                    _item.lastActiveDate = _tmpLastActiveDate;
                    final java.util.Date _tmpDateMuted;
                    final Long _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfDateMuted)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfDateMuted);
                    }
                    _tmpDateMuted = __dateConverter.toDate(_tmp_5);
                    _item.dateMuted = _tmpDateMuted;
                    final java.util.Date _tmpDateClearedContent;
                    final Long _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDateClearedContent)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getLong(_cursorIndexOfDateClearedContent);
                    }
                    _tmpDateClearedContent = __dateConverter.toDate(_tmp_6);
                    _item.dateClearedContent = _tmpDateClearedContent;
                    final java.util.Date _tmpDateHidden;
                    final Long _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfDateHidden)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getLong(_cursorIndexOfDateHidden);
                    }
                    _tmpDateHidden = __dateConverter.toDate(_tmp_7);
                    _item.dateHidden = _tmpDateHidden;
                    final java.util.Date _tmpDateDeleted;
                    final Long _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfDateDeleted)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getLong(_cursorIndexOfDateDeleted);
                    }
                    _tmpDateDeleted = __dateConverter.toDate(_tmp_8);
                    _item.dateDeleted = _tmpDateDeleted;
                    final java.util.Date _tmpNewestEventDate;
                    final Long _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfNewestEventDate)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getLong(_cursorIndexOfNewestEventDate);
                    }
                    _tmpNewestEventDate = __dateConverter.toDate(_tmp_9);
                    _item.newestEventDate = _tmpNewestEventDate;
                    // Rows are appended in cursor order, which is the ORDER BY order of the query.
                    _result.add(_item);
                }
                // Success is marked only after every row is copied; an exception in the loop skips
                // this line and the transaction ends unmarked.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor and the pooled statement are freed on every exit path, before the
                // outer finally ends the transaction.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // Runs after the result list is built; ending the transaction does not touch the list
            // that is returned.
            __db.endTransaction();
        }
    }

    @Override
    public List<Chat> getChatsByServerIds(List<Long> serverIds) {
        // The SQL is built at call time because its length depends on the input; for three ids it
        // ends in "server_id IN (?,?,?)".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM chats WHERE server_id IN (");
        final int _inputSize = serverIds.size();
        // Adds one comma-separated ? per element. With an empty list the text becomes "IN ()",
        // which SQLite accepts and matches to no row, giving an empty result.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The IN list holds every parameter, so the argument count equals the list size.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite parameters are numbered from 1, so the first id goes to index 1, the second to 2,
        // and so on.
        int _argIndex = 1;
        for (Long _item : serverIds) {
            // A null element binds NULL, which equals no server_id under IN, so it adds no rows.
            // Duplicate ids in the list still return each matching row only once.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Parameters are bound before this check and before the transaction opens; from here the
        // read follows the same steps as getActiveChats.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The query has no ORDER BY, so rows come back in whatever order SQLite returns them,
            // not in the order of serverIds.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
                final int _cursorIndexOfLastEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_event_id");
                final int _cursorIndexOfNumNewEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "num_new_events");
                final int _cursorIndexOfNumTotalMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "num_total_members");
                final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
                final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_personal");
                final int _cursorIndexOfIsFirstTimeOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_first_time_open");
                final int _cursorIndexOfLastEventIdString = CursorUtil.getColumnIndexOrThrow(_cursor, "last_event_id_string");
                final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_url");
                final int _cursorIndexOfAddedByUnknownId = CursorUtil.getColumnIndexOrThrow(_cursor, "added_by_unknown_id");
                final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
                final int _cursorIndexOfLastActiveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_active_date");
                final int _cursorIndexOfDateMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_muted");
                final int _cursorIndexOfDateClearedContent = CursorUtil.getColumnIndexOrThrow(_cursor, "date_cleared_content");
                final int _cursorIndexOfDateHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "date_hidden");
                final int _cursorIndexOfDateDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_deleted");
                final int _cursorIndexOfNewestEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newest_event_date");
                final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final Chat _item_1;
                    // Named _item_1 because the binding loop above already uses _item. The copying
                    // matches getActiveChats field for field, so a new column must be added to
                    // both readers.
                    _item_1 = new Chat();
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _item_1.id = _tmpId;
                    final long _tmpServerId;
                    _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                    _item_1.serverId = _tmpServerId;
                    final long _tmpChatId;
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                    _item_1.chatId = _tmpChatId;
                    final long _tmpLastEventId;
                    _tmpLastEventId = _cursor.getLong(_cursorIndexOfLastEventId);
                    _item_1.lastEventId = _tmpLastEventId;
                    final int _tmpNumNewEvents;
                    _tmpNumNewEvents = _cursor.getInt(_cursorIndexOfNumNewEvents);
                    _item_1.numNewEvents = _tmpNumNewEvents;
                    final int _tmpNumTotalMembers;
                    _tmpNumTotalMembers = _cursor.getInt(_cursorIndexOfNumTotalMembers);
                    _item_1.numTotalMembers = _tmpNumTotalMembers;
                    final boolean _tmpIsDirty;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
                    _tmpIsDirty = _tmp != 0;
                    _item_1.isDirty = _tmpIsDirty;
                    final boolean _tmpIsPersonal;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
                    _tmpIsPersonal = _tmp_1 != 0;
                    _item_1.isPersonal = _tmpIsPersonal;
                    final boolean _tmpIsFirstTimeOpen;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsFirstTimeOpen);
                    _tmpIsFirstTimeOpen = _tmp_2 != 0;
                    _item_1.isFirstTimeOpen = _tmpIsFirstTimeOpen;
                    final String _tmpLastEventIdString;
                    if (_cursor.isNull(_cursorIndexOfLastEventIdString)) {
                        _tmpLastEventIdString = null;
                    } else {
                        _tmpLastEventIdString = _cursor.getString(_cursorIndexOfLastEventIdString);
                    }
                    _item_1.lastEventIdString = _tmpLastEventIdString;
                    final String _tmpCreatorId;
                    if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                        _tmpCreatorId = null;
                    } else {
                        _tmpCreatorId = _cursor.getString(_cursorIndexOfCreatorId);
                    }
                    _item_1.creatorId = _tmpCreatorId;
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    _item_1.name = _tmpName;
                    final String _tmpPhotoUrl;
                    if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
                        _tmpPhotoUrl = null;
                    } else {
                        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
                    }
                    _item_1.photoUrl = _tmpPhotoUrl;
                    final String _tmpAddedByUnknownId;
                    if (_cursor.isNull(_cursorIndexOfAddedByUnknownId)) {
                        _tmpAddedByUnknownId = null;
                    } else {
                        _tmpAddedByUnknownId = _cursor.getString(_cursorIndexOfAddedByUnknownId);
                    }
                    _item_1.addedByUnknownId = _tmpAddedByUnknownId;
                    final java.util.Date _tmpDateCreated;
                    final Long _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfDateCreated)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getLong(_cursorIndexOfDateCreated);
                    }
                    // Date columns pass through the same converter as in the writers, so a Chat
                    // read here carries the dates that insertChats or updateChats stored.
                    _tmpDateCreated = __dateConverter.toDate(_tmp_3);
                    _item_1.dateCreated = _tmpDateCreated;
                    final java.util.Date _tmpLastActiveDate;
                    final Long _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfLastActiveDate)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getLong(_cursorIndexOfLastActiveDate);
                    }
                    _tmpLastActiveDate = __dateConverter.toDate(_tmp_4);
                    _item_1.lastActiveDate = _tmpLastActiveDate;
                    final java.util.Date _tmpDateMuted;
                    final Long _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfDateMuted)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfDateMuted);
                    }
                    _tmpDateMuted = __dateConverter.toDate(_tmp_5);
                    _item_1.dateMuted = _tmpDateMuted;
                    final java.util.Date _tmpDateClearedContent;
                    final Long _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDateClearedContent)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getLong(_cursorIndexOfDateClearedContent);
                    }
                    _tmpDateClearedContent = __dateConverter.toDate(_tmp_6);
                    _item_1.dateClearedContent = _tmpDateClearedContent;
                    final java.util.Date _tmpDateHidden;
                    final Long _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfDateHidden)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getLong(_cursorIndexOfDateHidden);
                    }
                    _tmpDateHidden = __dateConverter.toDate(_tmp_7);
                    _item_1.dateHidden = _tmpDateHidden;
                    final java.util.Date _tmpDateDeleted;
                    final Long _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfDateDeleted)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getLong(_cursorIndexOfDateDeleted);
                    }
                    _tmpDateDeleted = __dateConverter.toDate(_tmp_8);
                    _item_1.dateDeleted = _tmpDateDeleted;
                    final java.util.Date _tmpNewestEventDate;
                    final Long _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfNewestEventDate)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getLong(_cursorIndexOfNewestEventDate);
                    }
                    _tmpNewestEventDate = __dateConverter.toDate(_tmp_9);
                    _item_1.newestEventDate = _tmpNewestEventDate;
                    _result.add(_item_1);
                }
                // As in getActiveChats, the transaction is marked successful only once the whole
                // result has been built.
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
    public long[] insertChats(List<Chat> chats) {
        // Same suspending-transaction check as the other blocking methods, made before the
        // transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Inserts each chat in list order and returns one row id per chat, in the same order.
            // A chat skipped by OR IGNORE gets -1 instead of an id, so two chats where the second
            // conflicts give an id followed by -1.
            long[] _result = __insertionAdapterOfChat.insertAndReturnIdsArray(chats);
            // All inserts commit together; an exception from any one of them skips this line, and
            // the whole batch rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateChats(List<Chat> chats) {
        __db.assertNotSuspendingTransaction();
        // Running total of rows changed, returned to the caller.
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple runs the update once per chat and returns the sum of rows changed. A
            // chat whose id matches no row, or whose update OR IGNORE skips, adds 0, so three
            // chats with one unknown id give 2.
            _total += __updateAdapterOfChat.handleMultiple(chats);
            // Every update commits together, or none does when an exception skips this line.
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public TripleList<Chat> mergeChats(List<Chat> chats, Merger<Chat> merger) {
        // Opens a transaction around the parent's merge so every database call made inside it
        // joins this one transaction; with Android's SQLite nesting, an inner transaction that
        // ends without success makes the whole one roll back.
        __db.beginTransaction();
        try {
            // ChatDao defines what the merge reads, writes and returns; this override adds only
            // the transaction boundary.
            TripleList<Chat> _result = super.mergeChats(chats, merger);
            // If super.mergeChats throws, this line is skipped and endTransaction rolls back every
            // change the merge made.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
