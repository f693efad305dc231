/*
 * Reads and writes rows of the event_accounts table, each pairing an event_id with an account_id,
 * on top of a RoomDatabase. Each public method opens its own transaction, marks it successful only
 * after its work returns, and ends it in a finally block, so an exception rolls the work back. The
 * insert, delete and clear statements are built once in the constructor and reused on every call.
 * Pooled query objects and shared statements are released after each use so they can be handed out
 * again.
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

import chats.cache.entity.EventAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unchecked")
public final class EventAccountDaoImpl extends EventAccountDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<EventAccount> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<EventAccount> deletionAdapter;

    public final SharedSQLiteStatement clearStatement;

    public EventAccountDaoImpl(@NonNull RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<EventAccount>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never stored gets
                // a row id picked by SQLite when id is the integer primary key; any other id is
                // inserted as given, and if it conflicts, OR IGNORE skips the row instead of
                // failing.
                return "INSERT OR IGNORE INTO `event_accounts` (`id`,`event_id`,`account_id`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(@NonNull SupportSQLiteStatement statement,
                                EventAccount entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.eventId);
                if (entity.accountId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.accountId);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventAccount>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Deletion matches on id alone, so an entity whose id has no row deletes nothing
                // and adds 0 to the count.
                return "DELETE FROM `event_accounts` WHERE `id` = ?";
            }

            @Override
            public void bind(@NonNull SupportSQLiteStatement statement,
                                EventAccount entity) {
                statement.bindLong(1, entity.id);
            }
        };
        this.clearStatement = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String query = "DELETE FROM event_accounts";
                return query;
            }
        };
    }

    @Override
    public List<EventAccount> getEventAccounts(long eventId) {
        final String _sql = "SELECT * FROM event_accounts WHERE event_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, eventId);
        // Room rejects this blocking call inside a suspending transaction. The read itself runs in
        // a transaction, so all of its rows come from one state of the table.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
                final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
                // Sizing the list by the cursor's row count avoids regrowth; when no row matches,
                // the method returns an empty list, never null.
                final List<EventAccount> _result = new ArrayList<EventAccount>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final EventAccount _item;
                    _item = new EventAccount();
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                    _item.eventId = _cursor.getLong(_cursorIndexOfEventId);
                    final String _tmpAccountId;
                    if (_cursor.isNull(_cursorIndexOfAccountId)) {
                        _tmpAccountId = null;
                    } else {
                        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                    }
                    // account_id is a nullable column; a NULL reads back as null.
                    _item.accountId = _tmpAccountId;
                    _result.add(_item);
                }
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long[] insertEventAccounts(List<EventAccount> eventAccounts) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Ids come back in list order; a row skipped by OR IGNORE yields -1 in its slot
            // instead of a row id.
            final long[] _result = this.insertionAdapter.insertAndReturnIdsArray(eventAccounts);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteEventAccounts(List<EventAccount> eventAccounts) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per entity and sums the affected row counts, so
            // duplicates in the list count only once.
            _total +=this.deletionAdapter.handleMultiple(eventAccounts);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released last, after
        // endTransaction, so the next deleteAll can reuse it.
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
    public boolean replaceEventAccounts(long eventId, List<String> accountIds) {
        // The inherited replace logic runs inside one transaction. If it throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every change it made.
        this.database.beginTransaction();
        try {
            boolean _result = super.replaceEventAccounts(eventId, accountIds);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }
}
