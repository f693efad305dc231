/*
 * Runs the DAO's SQL by hand against a Room database. Three write statements are built once in the
 * constructor and reused. Each query acquires a pooled RoomSQLiteQuery, maps the cursor into
 * BackupFile objects and releases both in a finally block. respType is stored as the enum's name,
 * and both file ids pass through BackupRoom's string converters in each direction. Every write
 * opens its own transaction, and replaceEnabled wraps the clear and the insert in an outer one so
 * the enabled table is swapped as a unit.
 */
package app.backup.worker;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.dorleria.backup.BackupRoom;

import java.util.ArrayList;
import java.util.List;

public final class BackupFileDaoImpl implements BackupFileDao {
    /**
     * Every adapter and statement below is bound to this database.
     */
    public final RoomDatabase database;
    /**
     * Writes BackupFile rows with INSERT OR REPLACE, so inserting a path that already exists
     * replaces the whole row, response fields included.
     */
    public final EntityInsertionAdapter<BackupFile> fileInsertAdapter;
    /**
     * Reused delete that empties the enabled table; clearEnabled acquires and releases it around
     * each use.
     */
    public final SharedSQLiteStatement clearEnabledStatement;
    /**
     * Writes enabled folders with INSERT OR IGNORE, so a path already present, or repeated in the
     * list, is skipped rather than failing the batch.
     */
    public final EntityInsertionAdapter<EnabledFolder> enabledInsertAdapter;

    public BackupFileDaoImpl(RoomDatabase database) {
        this.database = database;
        this.fileInsertAdapter = new EntityInsertionAdapter<BackupFile>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `BackupFile` (`path`,`dir`,`mtime`,`size`,`hash`,`respType`,`respFileId`,`respParentId`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BackupFile entity) {
                if (entity.path == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.path);
                }
                if (entity.dir == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.dir);
                }
                // Primitive longs are always bound, so a default of 0 is stored as 0, not NULL.
                statement.bindLong(3, entity.mtime);
                statement.bindLong(4, entity.size);
                if (entity.hash == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.hash);
                }
                // Stores the enum by its name, the same text the DAO queries compare against (for
                // example SAMEHASH); a null type becomes NULL.
                String _tmp = entity.respType == null ? null : entity.respType.name();
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                // File ids are turned into text by BackupRoom's converter, and a null result is
                // stored as NULL; stringToFileId reverses this when rows are read.
                String _tmp2 = BackupRoom.fileIdToString(entity.respFileId);
                if (_tmp2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp2);
                }
                String _tmp3 = BackupRoom.fileIdToString(entity.respParentId);
                if (_tmp3 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp3);
                }
            }
        };
        this.enabledInsertAdapter = new EntityInsertionAdapter<EnabledFolder>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `enabled` (`path`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EnabledFolder entity) {
                if (entity.path == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.path);
                }
            }
        };
        this.clearEnabledStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from enabled";
            }
        };
    }

    @Override
    public List<BackupFile> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select BackupFile.* from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH'", 0);
        // Room's guard against running this blocking query inside a coroutine-based transaction on
        // this thread.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; if a column is missing
            // the lookup throws instead of reading the wrong field.
            int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
            int _cursorIndexOfMtime = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
            int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            int _cursorIndexOfRespType = CursorUtil.getColumnIndexOrThrow(_cursor, "respType");
            int _cursorIndexOfRespFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "respFileId");
            int _cursorIndexOfRespParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "respParentId");
            // Sized from the row count so the list need not grow; an empty result gives an empty
            // list, never null.
            List<BackupFile> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Rows go through the no-argument constructor, so dir comes from the column and is
                // not derived from path.
                BackupFile _item = new BackupFile();
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfDir)) {
                    _item.dir = null;
                } else {
                    _item.dir = _cursor.getString(_cursorIndexOfDir);
                }
                _item.mtime = _cursor.getLong(_cursorIndexOfMtime);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _item.hash = null;
                } else {
                    _item.hash = _cursor.getString(_cursorIndexOfHash);
                }
                String _tmp = _cursor.isNull(_cursorIndexOfRespType) ? null : _cursor.getString(_cursorIndexOfRespType);
                // valueOf throws IllegalArgumentException if the stored text matches no constant
                // of the enum.
                _item.respType = _tmp == null ? null : OfferBackupResponse.Type.valueOf(_tmp);
                String _tmp2 = _cursor.isNull(_cursorIndexOfRespFileId) ? null : _cursor.getString(_cursorIndexOfRespFileId);
                // A NULL column reaches the converter as null.
                _item.respFileId = BackupRoom.stringToFileId(_tmp2);
                String _tmp3 = _cursor.isNull(_cursorIndexOfRespParentId) ? null : _cursor.getString(_cursorIndexOfRespParentId);
                _item.respParentId = BackupRoom.stringToFileId(_tmp3);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countPending() {
        // Unlike getAll, rows with NULL respType are counted, so files that never got a response
        // also count as pending.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select count(*) from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH' or respType is null", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _result = 0;
            // count(*) yields one row; the zero default only covers a cursor with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void replaceEnabled(List<EnabledFolder> enabledFolders) {
        // clearEnabled and insertEnabled each open their own transaction, and these nest inside
        // this one. The delete and the inserts are committed together only if every level marks
        // success, so a failure keeps the old enabled set.
        this.database.beginTransaction();
        try {
            // Clearing before inserting leaves the table holding exactly the given paths, with
            // repeats in the list ignored.
            clearEnabled();
            insertEnabled(enabledFolders);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertFile(BackupFile item) {
        this.database.assertNotSuspendingTransaction();
        // A single-row insert, wrapped in a transaction like the other writes.
        this.database.beginTransaction();
        try {
            this.fileInsertAdapter.insert(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Inserts the whole list through one adapter call inside a transaction; entries whose path
     * already exists are ignored.
     */
    public void insertEnabled(List<EnabledFolder> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.enabledInsertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void clearEnabled() {
        this.database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement is free for the next call even if the delete throws.
        SupportSQLiteStatement _stmt = this.clearEnabledStatement.acquire();
        this.database.beginTransaction();
        try {
            // Removes every row; the affected-row count is discarded.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearEnabledStatement.release(_stmt);
        }
    }

    @Override
    public BackupFile get(String s) {
        // Binding null produces "path = NULL", which matches no row in SQL, so a null argument
        // always returns null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from BackupFile where path = ?", 1);
        if (s == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, s);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
            int _cursorIndexOfMtime = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
            int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            int _cursorIndexOfRespType = CursorUtil.getColumnIndexOrThrow(_cursor, "respType");
            int _cursorIndexOfRespFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "respFileId");
            int _cursorIndexOfRespParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "respParentId");
            BackupFile _result = null;
            // path is the primary key, so at most one row matches; with none, the method returns
            // null.
            if (_cursor.moveToFirst()) {
                _result = new BackupFile();
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfDir)) {
                    _result.dir = null;
                } else {
                    _result.dir = _cursor.getString(_cursorIndexOfDir);
                }
                _result.mtime = _cursor.getLong(_cursorIndexOfMtime);
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _result.hash = null;
                } else {
                    _result.hash = _cursor.getString(_cursorIndexOfHash);
                }
                String _tmp = _cursor.isNull(_cursorIndexOfRespType) ? null : _cursor.getString(_cursorIndexOfRespType);
                _result.respType = _tmp == null ? null : OfferBackupResponse.Type.valueOf(_tmp);
                String _tmp2 = _cursor.isNull(_cursorIndexOfRespFileId) ? null : _cursor.getString(_cursorIndexOfRespFileId);
                _result.respFileId = BackupRoom.stringToFileId(_tmp2);
                String _tmp3 = _cursor.isNull(_cursorIndexOfRespParentId) ? null : _cursor.getString(_cursorIndexOfRespParentId);
                _result.respParentId = BackupRoom.stringToFileId(_tmp3);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
