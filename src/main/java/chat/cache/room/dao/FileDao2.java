/*
 * Stores and reads CachedFile rows in the files table through Room, implementing the abstract
 * FileDao. The constructor builds three reusable statements: an insert, an update keyed by id, and
 * a delete of every row. insertFiles, updateFiles and deleteAll run these; getFilesByIds builds a
 * fresh IN query on each call and maps cursor rows back into CachedFile objects. Both write
 * statements bind the same 19 columns in the same order, and dates pass through the one
 * DateConverter in both directions. Each public method opens and ends its own transaction, and it
 * marks the transaction successful only when no exception has been thrown.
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
import app.cache.holder.TripleList;
import app.cache.merge.Merger;
import chats.cache.entity.CachedFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FileDao2 extends FileDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<CachedFile> __insertionAdapterOfCachedFile;
    public final EntityDeletionOrUpdateAdapter<CachedFile> __updateAdapterOfCachedFile;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Turns dateCreated and dateModified into nullable Long timestamps for binding, and back into
     * dates when reading. A null from toTimestamp is bound as SQL NULL.
     */
    public final DateConverter converter = new DateConverter();

    public FileDao2(RoomDatabase __db) {
        this.__db = __db;
        // Runs one compiled INSERT per entity. The bind positions below must follow the column
        // order in createQuery, so adding or reordering a column means changing both.
        this.__insertionAdapterOfCachedFile = new EntityInsertionAdapter<CachedFile>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL. When id is the integer primary key,
                // SQLite then picks a new key. OR IGNORE skips a row that breaks a constraint
                // instead of failing the whole batch.
                return "INSERT OR IGNORE INTO `files` (`id`,`size`,`num_revisions`,`file_id`,`account_id`,`key`,`name`,`content_type`,`access_own`,`access_parent`,`head_revision`,`description`,`is_shared`,`is_share_inherited`,`is_dir`,`is_publicly_shared`,`has_thumbnail`,`date_created`,`date_modified`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedFile value) {
                // id, size and numRevisions are primitives, so they are bound directly with no
                // null check.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.size);
                stmt.bindLong(3, value.numRevisions);
                // Each nullable String column binds NULL rather than passing null to bindString.
                if (value.fileId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.fileId);
                }
                if (value.accountId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.accountId);
                }
                if (value.key == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.key);
                }
                if (value.name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.name);
                }
                if (value.contentType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.contentType);
                }
                if (value.accessOwn == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.accessOwn);
                }
                if (value.accessParent == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.accessParent);
                }
                if (value.headRevision == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.headRevision);
                }
                if (value.description == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.description);
                }
                // The five booleans are stored as the integers 1 and 0. The reader in
                // getFilesByIds treats any nonzero value as true.
                final int _tmp = value.isShared ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1 = value.isShareInherited ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2 = value.isDir ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3 = value.isPubliclyShared ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4 = value.hasThumbnail ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                // Both dates go through the converter, and a null result becomes a NULL column
                // rather than a number.
                final Long _tmp_5 = converter.toTimestamp(value.dateCreated);
                if (_tmp_5 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, _tmp_5);
                }
                final Long _tmp_6 = converter.toTimestamp(value.dateModified);
                if (_tmp_6 == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, _tmp_6);
                }
            }
        };
        // Binds all 19 columns again, plus the id for the WHERE clause. A row is matched by id,
        // and the id is written back unchanged.
        this.__updateAdapterOfCachedFile = new EntityDeletionOrUpdateAdapter<CachedFile>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row whose update would break a constraint. Such a row, like an
                // id with no stored row, does not add to the count that updateFiles returns.
                return "UPDATE OR IGNORE `files` SET `id` = ?,`size` = ?,`num_revisions` = ?,`file_id` = ?,`account_id` = ?,`key` = ?,`name` = ?,`content_type` = ?,`access_own` = ?,`access_parent` = ?,`head_revision` = ?,`description` = ?,`is_shared` = ?,`is_share_inherited` = ?,`is_dir` = ?,`is_publicly_shared` = ?,`has_thumbnail` = ?,`date_created` = ?,`date_modified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedFile value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.size);
                stmt.bindLong(3, value.numRevisions);
                if (value.fileId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.fileId);
                }
                if (value.accountId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.accountId);
                }
                if (value.key == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.key);
                }
                if (value.name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.name);
                }
                if (value.contentType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.contentType);
                }
                if (value.accessOwn == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.accessOwn);
                }
                if (value.accessParent == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.accessParent);
                }
                if (value.headRevision == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.headRevision);
                }
                if (value.description == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.description);
                }
                final int _tmp = value.isShared ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1 = value.isShareInherited ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2 = value.isDir ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3 = value.isPubliclyShared ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4 = value.hasThumbnail ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                final Long _tmp_5 = converter.toTimestamp(value.dateCreated);
                if (_tmp_5 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, _tmp_5);
                }
                final Long _tmp_6 = converter.toTimestamp(value.dateModified);
                if (_tmp_6 == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, _tmp_6);
                }
                // Position 20 is the WHERE id. It is the same value as position 1, so an entity
                // can't move itself to a different id through this statement.
                stmt.bindLong(20, value.id);
            }
        };
        // A shared statement is compiled once and then reused between calls, through acquire and
        // release.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM files";
                return _query;
            }
        };
    }

    @Override
    public long[] insertFiles(final List<CachedFile> files) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one row id per input entity, in input order. An entity skipped by OR IGNORE
            // gets -1. An empty list yields an empty array.
            long[] _result = __insertionAdapterOfCachedFile.insertAndReturnIdsArray(files);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateFiles(final List<CachedFile> files) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple runs the update once per entity and adds up the rows changed. For
            // example, three files where one id is absent from the table return 2.
            _total += __updateAdapterOfCachedFile.handleMultiple(files);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts. It is released only after
        // endTransaction, in the finally block, so that it returns for reuse even when the delete
        // throws.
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
    public TripleList<CachedFile> syncFiles(List<CachedFile> filesOnServer, Merger<CachedFile> merger) {
        // Puts the parent's whole sync inside one transaction, so its reads and writes commit
        // together. If it throws, none of them take effect.
        __db.beginTransaction();
        try {
            // Whatever the parent implementation returns is passed through unchanged. Only the
            // transaction boundary is added here.
            TripleList<CachedFile> _result = super.syncFiles(filesOnServer, merger);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CachedFile> getFilesByIds(final List<String> fileIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM files WHERE file_id IN (");
        final int _inputSize = fileIds.size();
        // Adds one "?" per id, comma-separated. For example, three ids give "SELECT * FROM files
        // WHERE file_id IN (?,?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the number of ids, because the IN list holds the query's only
        // placeholders. Binding starts at index 1.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : fileIds) {
            // A null id is bound as NULL. It never matches, because in SQL a comparison with NULL
            // is never true.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        // The read runs inside a transaction so that the cursor sees a single consistent state of
        // the table. The transaction is committed after all rows are mapped.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
            try {
                // Columns are found by name once, before the loop, so the column order that SELECT
                // * returns does not matter. A missing column throws at this point rather than in
                // the middle of a row.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "num_revisions");
                final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
                final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
                final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
                final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "access_own");
                final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "access_parent");
                final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "head_revision");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
                final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_share_inherited");
                final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dir");
                final int _cursorIndexOfIsPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_publicly_shared");
                final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "has_thumbnail");
                final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
                final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
                // The list is sized to the cursor's row count, so no growth is needed while the
                // rows are added.
                final List<CachedFile> _result = new ArrayList<CachedFile>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final CachedFile _item_1;
                    _item_1 = new CachedFile();
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _item_1.id = _tmpId;
                    final long _tmpSize;
                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                    _item_1.size = _tmpSize;
                    final int _tmpNumRevisions;
                    _tmpNumRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                    _item_1.numRevisions = _tmpNumRevisions;
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                    }
                    // requireNonNull cannot fail here. Only rows whose file_id matched a bound
                    // value are selected, and a NULL file_id never matches.
                    _item_1.fileId = Objects.requireNonNull(_tmpFileId);
                    final String _tmpAccountId;
                    if (_cursor.isNull(_cursorIndexOfAccountId)) {
                        _tmpAccountId = null;
                    } else {
                        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                    }
                    _item_1.accountId = _tmpAccountId;
                    final String _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfKey)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                    }
                    _item_1.key = _tmpKey;
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    _item_1.name = _tmpName;
                    final String _tmpContentType;
                    if (_cursor.isNull(_cursorIndexOfContentType)) {
                        _tmpContentType = null;
                    } else {
                        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                    }
                    _item_1.contentType = _tmpContentType;
                    final String _tmpAccessOwn;
                    if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                        _tmpAccessOwn = null;
                    } else {
                        _tmpAccessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                    }
                    _item_1.accessOwn = _tmpAccessOwn;
                    final String _tmpAccessParent;
                    if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                        _tmpAccessParent = null;
                    } else {
                        _tmpAccessParent = _cursor.getString(_cursorIndexOfAccessParent);
                    }
                    _item_1.accessParent = _tmpAccessParent;
                    final String _tmpHeadRevision;
                    if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                        _tmpHeadRevision = null;
                    } else {
                        _tmpHeadRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                    }
                    _item_1.headRevision = _tmpHeadRevision;
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    _item_1.description = _tmpDescription;
                    final boolean _tmpIsShared;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsShared);
                    // Any nonzero stored integer reads as true, which mirrors the 1 and 0 written
                    // by the adapters.
                    _tmpIsShared = _tmp != 0;
                    _item_1.isShared = _tmpIsShared;
                    final boolean _tmpIsShareInherited;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                    _tmpIsShareInherited = _tmp_1 != 0;
                    _item_1.isShareInherited = _tmpIsShareInherited;
                    final boolean _tmpIsDir;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsDir);
                    _tmpIsDir = _tmp_2 != 0;
                    _item_1.isDir = _tmpIsDir;
                    final boolean _tmpIsPubliclyShared;
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsPubliclyShared);
                    _tmpIsPubliclyShared = _tmp_3 != 0;
                    _item_1.isPubliclyShared = _tmpIsPubliclyShared;
                    final boolean _tmpHasThumbnail;
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                    _tmpHasThumbnail = _tmp_4 != 0;
                    _item_1.hasThumbnail = _tmpHasThumbnail;
                    final Long _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfDateCreated)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfDateCreated);
                    }
                    // A NULL column becomes a null Long before conversion, so a missing date goes
                    // through the converter as null rather than as 0.
                    _item_1.dateCreated = converter.toDate(_tmp_5);
                    final Long _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDateModified)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getLong(_cursorIndexOfDateModified);
                    }
                    _item_1.dateModified = converter.toDate(_tmp_6);
                    _result.add(_item_1);
                }
                // This is reached only after every row is mapped. If mapping throws, the
                // transaction ends without being marked successful.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                // The cursor is closed first, then the pooled query is released so that its
                // bindings can be reused. Both steps happen even when mapping fails.
                _stmt.release();
            }
        } finally {
            __db.endTransaction();
        }
    }
}
