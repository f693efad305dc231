/*
 * Runs the chat search query by hand with Room's runtime helpers, because the member list needs
 * one placeholder per account and the SQL can only be built once its size is known. searchChats
 * writes the SQL, binds the account strings and then the match text, reads each cursor row into a
 * Chat column by column, converting stored integers to booleans and nullable longs to dates
 * through DateConverter, and returns the list. The read runs in a transaction that is marked
 * successful only after every row has been read.
 */
package chat.cache.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import app.cache.converter.DateConverter;
import chats.cache.entity.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the abstract search for a given RoomDatabase; the query text must stay the same as
 * the one declared on ChatSearchDao.
 */
@SuppressWarnings("CheckReturnValue")
public final class ChatSearchDaoImpl extends ChatSearchDao {
    /**
     * Database that supplies the transaction and runs the statement.
     */
    public final RoomDatabase __db;

    /**
     * Turns the stored epoch values of the date columns back into dates.
     */
    public final DateConverter __dateConverter = new DateConverter();


    public ChatSearchDaoImpl(RoomDatabase database) {
        this.__db = database;
    }

    /**
     * Each null account id or null match text is bound as SQL NULL instead of failing.
     */
    @Override
    public List<Chat> searchChats(List<String> users, String match) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT chats.* FROM chats JOIN members ON chats.server_id = members.chat_id WHERE members.account_id IN (");
        final int _inputSize = users.size();
        // Writes one comma-separated placeholder per account id. Two ids give "?,?", so the
        // statement has three arguments.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND chats.num_total_members > 1 AND date_deleted IS NULL UNION SELECT chats.* FROM chats JOIN chats_FTS ON chats.id = chats_FTS.`rowid` WHERE chats_FTS.name MATCH ");
        // The match text takes the single placeholder after the account list.
        _stringBuilder.append("?");
        _stringBuilder.append(" AND chats.num_total_members > 1 AND date_deleted IS NULL ORDER BY chats.last_active_date");
        final String _sql = _stringBuilder.toString();
        // The statement comes from Room's pool and is sized for every account id plus the match
        // text; it is released in the inner finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
        // SQLite arguments are numbered from 1, so for ["a","b"] the ids bind at 1 and 2.
        int _argIndex = 1;
        for (String _item : users) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The match text always binds last, at 3 in the two-id example.
        _argIndex = 1 + _inputSize;
        if(match == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, match);
        }
        // Fails fast if called from a coroutine-held transaction, where this blocking read is not
        // allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the bound statement and returns a cursor over the union result.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Each column index is resolved once by name before the loop and throws if the
                // result lacks that column, so a renamed column fails here rather than reading the
                // wrong value.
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
                // Sized from the row count so the list does not grow while rows are added.
                final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Chat _item_1;
                    _item_1 = new Chat();
                    // id, server id, chat id and last event id are read as plain longs, so a NULL
                    // in these columns yields 0.
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                    _item_1.serverId = _cursor.getLong(_cursorIndexOfServerId);
                    _item_1.chatId = _cursor.getLong(_cursorIndexOfChatId);
                    _item_1.lastEventId = _cursor.getLong(_cursorIndexOfLastEventId);
                    _item_1.numNewEvents = _cursor.getInt(_cursorIndexOfNumNewEvents);
                    _item_1.numTotalMembers = _cursor.getInt(_cursorIndexOfNumTotalMembers);
                    // Booleans are stored as integers; any value other than 0 reads as true.
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
                    _item_1.isDirty = _tmp != 0;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
                    _item_1.isPersonal = _tmp_1 != 0;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsFirstTimeOpen);
                    _item_1.isFirstTimeOpen = _tmp_2 != 0;
                    // Text columns are checked for NULL so the field ends up null rather than
                    // holding an empty string.
                    if (_cursor.isNull(_cursorIndexOfLastEventIdString)) {
                        _item_1.lastEventIdString = null;
                    } else {
                        _item_1.lastEventIdString = _cursor.getString(_cursorIndexOfLastEventIdString);
                    }
                    if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                        _item_1.creatorId = null;
                    } else {
                        _item_1.creatorId = _cursor.getString(_cursorIndexOfCreatorId);
                    }
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item_1.name = null;
                    } else {
                        _item_1.name = _cursor.getString(_cursorIndexOfName);
                    }
                    if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
                        _item_1.photoUrl = null;
                    } else {
                        _item_1.photoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfAddedByUnknownId)) {
                        _item_1.addedByUnknownId = null;
                    } else {
                        _item_1.addedByUnknownId = _cursor.getString(_cursorIndexOfAddedByUnknownId);
                    }
                    // Each date column is read as a nullable Long first, so NULL reaches the
                    // converter as null instead of 0.
                    final Long _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfDateCreated)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getLong(_cursorIndexOfDateCreated);
                    }
                    _item_1.dateCreated = __dateConverter.toDate(_tmp_3);
                    final Long _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfLastActiveDate)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getLong(_cursorIndexOfLastActiveDate);
                    }
                    _item_1.lastActiveDate = __dateConverter.toDate(_tmp_4);
                    final Long _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfDateMuted)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfDateMuted);
                    }
                    _item_1.dateMuted = __dateConverter.toDate(_tmp_5);
                    final Long _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDateClearedContent)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getLong(_cursorIndexOfDateClearedContent);
                    }
                    _item_1.dateClearedContent = __dateConverter.toDate(_tmp_6);
                    final Long _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfDateHidden)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getLong(_cursorIndexOfDateHidden);
                    }
                    _item_1.dateHidden = __dateConverter.toDate(_tmp_7);
                    final Long _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfDateDeleted)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getLong(_cursorIndexOfDateDeleted);
                    }
                    _item_1.dateDeleted = __dateConverter.toDate(_tmp_8);
                    final Long _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfNewestEventDate)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getLong(_cursorIndexOfNewestEventDate);
                    }
                    _item_1.newestEventDate = __dateConverter.toDate(_tmp_9);
                    _result.add(_item_1);
                }
                // Marks the transaction successful only after every row has been read, so
                // endTransaction commits rather than rolls back.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // Closes the cursor and releases the pooled statement even when mapping a row
                // throws.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // Ends the transaction on every path; on an exception it was never marked successful
            // and is rolled back.
            __db.endTransaction();
        }
    }
}
