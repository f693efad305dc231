/*
 * Implements CloudCacheDao on a Room database for cloud_cache_table. Writes go through an
 * EntityInsertionAdapter or pooled SharedSQLiteStatements, and each write runs inside its own
 * transaction. Nine of the twelve read methods left- or inner-join available_offline_table on
 * fileId = af_fileId, then copy each cursor row field by field into a CachedEntryWithOffline,
 * attaching an OfflineFile only when some offline column is non-NULL. Enums are stored as ordinals
 * and booleans as 1 or 0, so the insert binding and every reader must stay in step with the
 * 38-column order and the enum declarations. Every pooled statement, query object and cursor is
 * released or closed in a finally block.
 */
package app.offline;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.helpers.AppHelpers;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes with a fixed number of arguments each own one statement field below. Writes whose IN list
 * varies in length build and compile their SQL on every call instead. Reads take a pooled
 * RoomSQLiteQuery per call, which is released when the read finishes.
 */
public final class CloudCacheDaoImpl implements CloudCacheDao {
    public static final int NO_ARGS = 0;
    /**
     * The database that every statement, query and transaction in this class runs on. Each
     * SharedSQLiteStatement field is tied to it in the constructor, so they all share its
     * connection and transaction state.
     */
    public final RoomDatabase db;
    /**
     * Writes whole CloudCacheEntry rows with INSERT OR REPLACE. The three insert methods all go
     * through this one adapter, which binds each entry with the bind method defined in the
     * constructor.
     */
    public final EntityInsertionAdapter<CloudCacheEntry> insertionAdapter;
    /**
     * A SharedSQLiteStatement hands out its compiled statement on acquire and takes it back on
     * release, so every method that acquires one must release it. The methods here do that in
     * finally blocks. This one serves updateChildListTimestamps.
     */
    public final SharedSQLiteStatement resetChildListStatement;
    /**
     * Serves deleteByParentUri. Its single placeholder is the parent URI, matched exactly rather
     * than as a prefix.
     */
    public final SharedSQLiteStatement deleteByParentUriStatement;

    /**
     * Serves deleteAll. It has no placeholders, so nothing is bound before it runs.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Serves deleteById. Its one placeholder is the fileId of the row to remove.
     */
    public final SharedSQLiteStatement deleteByFileIdStatement;

    /**
     * Serves setEmptyReliable. It matches rows by uri rather than by fileId, so several rows that
     * share a uri all change together.
     */
    public final SharedSQLiteStatement updateReliableStatement;

    /**
     * Serves updateHeadRevision. Placeholder 1 is the new revision and placeholder 2 is the
     * fileId, which is the reverse of that method's parameter order.
     */
    public final SharedSQLiteStatement updateHeadRevisionStatement;

    /**
     * Serves setShared. It writes the boolean isShared column, not the numeric shared column that
     * sits next to it in the schema.
     */
    public final SharedSQLiteStatement updateSharedStatement;

    /**
     * Serves setRecentInfo. It writes recentTimestamp and recentType, the two columns that
     * getRecentEntries filters and sorts on.
     */
    public final SharedSQLiteStatement updateRecentStatement;

    /**
     * Builds the statement objects only. Each returns its SQL from createQuery, and Room compiles
     * that text when the statement is first acquired, so a mistake in one of these query strings
     * shows up on first use rather than here.
     */
    public CloudCacheDaoImpl(final RoomDatabase database) {
        this.db = database;
        // Pairs the INSERT text with bind, which maps one CloudCacheEntry onto the 38 placeholders
        // in the column order listed in the query.
        this.insertionAdapter = new EntityInsertionAdapter<CloudCacheEntry>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means an entry that conflicts with a stored row on a uniqueness
                // constraint overwrites that row completely. isEmptyReliable, childListTimestamp,
                // recentTimestamp, recentType and sharedRootType then take whatever the passed
                // entry holds, not what was stored. The 38 column names and the 38 placeholders
                // must stay aligned with the indexes used in bind.
                return "INSERT OR REPLACE INTO `cloud_cache_table` (`fileId`,`isEmptyReliable`,`childListTimestamp`,`recentTimestamp`,`recentType`,`sharedRootType`,`uri`,`name`,`ext`,`parent`,`parentUri`,`size`,`modified`,`created`,`contentType`,`isDir`,`hasThumbnail`,`accessOwn`,`accessParent`,`publiclyShared`,`headRevision`,`numRevisions`,`description`,`isShared`,`isShareInherited`,`account`,`canWriteParent`,`canEdit`,`deviceForm`,`deviceType`,`duration`,`artist`,`title`,`ownerName`,`deleted`,`shared`,`album`,`originalParent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder indexes are 1-based and follow the column list in the INSERT. For
            // example, index 5 is recentType, index 11 is parentUri and index 38 is
            // originalParent. Adding or reordering a column means changing both the list and every
            // index after it.
            @Override
            public void bind(SupportSQLiteStatement statement, CloudCacheEntry value) {
                // Each nullable string field has its own null branch. A null field is bound with
                // bindNull and stored as SQL NULL, so the readers get null back through their
                // isNull checks.
                if (value.fileId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.fileId);
                }
                final int _tmp;
                // Booleans are stored as 1 for true and 0 for false. The readers turn any non-zero
                // value back into true, and the directory reset relies on isDir being non-zero.
                _tmp = value.isEmptyReliable ? 1 : 0;
                statement.bindLong(2, _tmp);
                // Primitive long fields can't be null, so they are bound directly with no null
                // branch. childListTimestamp and recentTimestamp default to 0 in SQL terms unless
                // the entry says otherwise.
                statement.bindLong(3, value.childListTimestamp);
                statement.bindLong(4, value.recentTimestamp);
                final Integer _tmp_1;
                // The enum is stored as its ordinal, and a null enum as NULL. The stored number
                // depends on declaration order, so inserting or reordering constants in the enum
                // changes what existing rows decode to.
                _tmp_1 = value.recentType == null ? null : value.recentType.ordinal();
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_1);
                }
                final Integer _tmp_2;
                // sharedRootType uses the same ordinal scheme. getBySharedType compares this
                // column against SharedType.ordinal(), so both sides must use the same enum and
                // order.
                _tmp_2 = value.sharedRootType == null ? null : value.sharedRootType.ordinal();
                if (_tmp_2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp_2);
                }
                if (value.uri == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.uri);
                }
                if (value.name == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.name);
                }
                if (value.ext == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.ext);
                }
                // the parent column is always written as null
                statement.bindNull(10);
                // parentUri is the column matched by deleteByParentUri, getByParentUri and
                // getByParentAndNames with equality, and by getByParentAndName and
                // getByParentUriPrefix as a LIKE prefix.
                if (value.parentUri == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.parentUri);
                }
                // size, modified and created are plain longs. modified is later copied into
                // childListTimestamp for directories by the reset statement.
                statement.bindLong(12, value.size);
                statement.bindLong(13, value.modified);
                statement.bindLong(14, value.created);
                if (value.contentType == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.contentType);
                }
                final int _tmp_3;
                _tmp_3 = value.isDir ? 1 : 0;
                statement.bindLong(16, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.hasThumbnail ? 1 : 0;
                statement.bindLong(17, _tmp_4);
                if (value.accessOwn == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.accessOwn);
                }
                if (value.accessParent == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.accessParent);
                }
                final int _tmp_5;
                _tmp_5 = value.publiclyShared ? 1 : 0;
                statement.bindLong(20, _tmp_5);
                if (value.headRevision == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.headRevision);
                }
                // numRevisions is an int, widened to long for bindLong.
                statement.bindLong(22, value.numRevisions);
                if (value.description == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, value.description);
                }
                final int _tmp_6;
                _tmp_6 = value.isShared ? 1 : 0;
                statement.bindLong(24, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.isShareInherited ? 1 : 0;
                statement.bindLong(25, _tmp_7);
                if (value.account == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.account);
                }
                final int _tmp_8;
                _tmp_8 = value.canWriteParent ? 1 : 0;
                statement.bindLong(27, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.canEdit ? 1 : 0;
                statement.bindLong(28, _tmp_9);
                if (value.deviceForm == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, value.deviceForm);
                }
                if (value.deviceType == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, value.deviceType);
                }
                statement.bindLong(31, value.duration);
                if (value.artist == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, value.artist);
                }
                if (value.title == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, value.title);
                }
                if (value.ownerName == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, value.ownerName);
                }
                // deleted and shared are numeric long columns. They are separate from the boolean
                // isShared bound at index 24, which setShared updates.
                statement.bindLong(35, value.deleted);
                statement.bindLong(36, value.shared);
                if (value.album == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, value.album);
                }
                // originalParent fills the last placeholder, index 38. It must match the last
                // column named in the INSERT list.
                if (value.originalParent == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, value.originalParent);
                }
            }
        };
        // Copies each directory row's modified value into its childListTimestamp and leaves file
        // rows untouched. Example: a directory row with modified 500 and childListTimestamp 900
        // ends with childListTimestamp 500.
        this.resetChildListStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // WHERE isDir keeps rows whose isDir value is non-zero. That matches the 1 written
                // for true by bind.
                final String _query = "UPDATE cloud_cache_table SET childListTimestamp = modified WHERE isDir";
                return _query;
            }
        };
        this.deleteByParentUriStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Binding NULL makes parentUri = NULL unknown for every row, so a null argument
                // deletes nothing.
                final String _query = "delete from cloud_cache_table where parentUri = ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row in cloud_cache_table goes. Rows in
                // available_offline_table are not touched by this statement.
                final String _query = "delete from cloud_cache_table";
                return _query;
            }
        };
        this.deleteByFileIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // fileId identifies a row for this delete, for the IN-list deletes and updates,
                // and for the join to available_offline_table.
                final String _query = "delete from cloud_cache_table where fileId = ?";
                return _query;
            }
        };
        this.updateReliableStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The line breaks and indentation inside this SQL are only whitespace to SQLite
                // and don't change the statement.
                return "\n        update cloud_cache_table \n        set isEmptyReliable = ? \n        where uri = ?\n        ";
            }
        };
        this.updateHeadRevisionStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // headRevision is a text column. Binding NULL through updateHeadRevision clears
                // it.
                return "\n        update cloud_cache_table \n        set headRevision = ? \n        where fileId = ?\n        ";
            }
        };
        this.updateSharedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The value bound here is the 1 or 0 that setShared derives from its boolean
                // argument.
                return "\n        update cloud_cache_table \n        set isShared = ? \n        where fileId = ?\n        ";
            }
        };
        this.updateRecentStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The placeholders are recentTimestamp, recentType and fileId, in that order.
                // setRecentInfo binds them at indexes 1, 2 and 3.
                return "\n        update cloud_cache_table \n        set recentTimestamp = ?, recentType = ? \n        where fileId = ?\n        ";
            }
        };
    }

    /**
     * Writes one entry inside its own transaction. Room's beginTransaction nests inside a
     * transaction already open on this thread, so when this runs inside one, nothing is committed
     * until the outer transaction ends successfully.
     */
    @Override
    public void insert(final CloudCacheEntry entry) {
        // This is Room's guard that a blocking database call is not made while a suspending
        // transaction is running. Each method here that reads or writes runs it before any query
        // or transaction starts.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The adapter acquires its statement, binds the entry through bind, executes the
            // insert and releases the statement back to its pool.
            this.insertionAdapter.insert(entry);
            // Marking success before endTransaction is what lets endTransaction commit. If the
            // insert throws, this step is skipped and the transaction rolls back.
            this.db.setTransactionSuccessful();
        } finally {
            // This runs on both the normal and the exception path, so the transaction is always
            // closed even when the insert fails.
            this.db.endTransaction();
        }
    }

    /**
     * Every entry is written under one transaction, so either all rows land or, if any insert
     * throws, none do. An empty array runs no inserts and commits an empty transaction.
     */
    @Override
    public void insertAll(final CloudCacheEntry... entries) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // For an array, the adapter acquires one statement and reuses it for every entry,
            // binding each in turn before releasing it once at the end.
            this.insertionAdapter.insert(entries);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Works like insertAll but takes a list. When two entries in the list conflict with each
     * other, the later one wins, because OR REPLACE lets each insert overwrite the row the earlier
     * one wrote.
     */
    @Override
    public void insertList(final List<? extends CloudCacheEntry> entries) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(entries);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes every row whose parentUri equals the argument exactly and returns how many rows were
     * removed. Rows deeper in the tree, whose parentUri only begins with the argument, are kept.
     */
    @Override
    public int deleteByParentUri(final String parentUri) {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction begins. It is released only
        // after endTransaction, in the finally block, so it never returns to the pool while still
        // executing.
        final SupportSQLiteStatement _stmt = this.deleteByParentUriStatement.acquire();
        int _argIndex = 1;
        if (parentUri == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, parentUri);
        }
        this.db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows the DELETE removed, which becomes the
            // method's result. It is 0 when nothing matched.
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            // Releasing the statement after ending the transaction lets the next caller reuse the
            // same compiled statement instead of compiling a new one.
            this.deleteByParentUriStatement.release(_stmt);
        }
    }

    /**
     * Runs the directory reset over the whole table. The count of changed rows is discarded, so
     * callers can't tell whether any directory existed.
     */
    @Override
    public void updateChildListTimestamps() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.resetChildListStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.resetChildListStatement.release(_stmt);
        }
    }

    /**
     * Clears cloud_cache_table and returns the number of rows removed. It is 0 for an already
     * empty table.
     */
    @Override
    public int deleteAll() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Deletes the row with this fileId and returns the number removed, 0 when absent. A null
     * fileId binds NULL, which matches no row.
     */
    @Override
    public int deleteById(final String fileId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByFileIdStatement.acquire();
        int _argIndex = 1;
        if (fileId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fileId);
        }
        this.db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.deleteByFileIdStatement.release(_stmt);
        }
    }

    /**
     * The IN list has one placeholder per id, so the SQL text changes with the list size and a
     * pooled statement can't be used. Example: three ids give fileId in (?,?,?) with the ids bound
     * at 1, 2 and 3. An empty list yields in (), which SQLite accepts and which matches no row.
     */
    @Override
    public void deleteByIds(final List<String> fileIds) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from cloud_cache_table where fileId in (");
        // The size is read once to decide how many placeholders to emit. The binding loop below
        // must produce exactly that many values, which it does by walking the same list.
        final int _inputSize = fileIds.size();
        // SQLite caps how many placeholders one statement may carry, so the number of ids passed
        // in one call is bounded by that cap.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled directly on the database on each call rather than acquired
        // from a shared pool, because its text depends on the list size.
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : fileIds) {
            // A null id is bound as NULL. fileId IN (NULL) never matches, so null entries delete
            // nothing, while the other ids in the list still match.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            // The index advances once per id. With ids [a, b], a lands at 1 and b at 2.
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            // The count of deleted rows is computed but not returned from this method.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Sets isShared to 1 or 0 on the row with this fileId. A missing row or a null fileId changes
     * nothing, and the method gives no signal either way.
     */
    @Override
    public void setShared(final String fileId, final boolean shared) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateSharedStatement.acquire();
        int _argIndex = 1;
        final int _tmp;
        _tmp = shared ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        // Placeholder 2 is the fileId because the SQL lists the SET value before the WHERE value.
        _argIndex = 2;
        if (fileId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fileId);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.updateSharedStatement.release(_stmt);
        }
    }

    /**
     * The method takes fileId first, but the SQL binds headRevision first: placeholder 1 is the
     * new revision and placeholder 2 the fileId. It returns the number of rows updated, so 0 tells
     * the caller that no cached row had that fileId.
     */
    @Override
    public int updateHeadRevision(final String fileId, final String headRevision) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateHeadRevisionStatement.acquire();
        int _argIndex = 1;
        if (headRevision == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, headRevision);
        }
        _argIndex = 2;
        if (fileId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fileId);
        }
        this.db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.updateHeadRevisionStatement.release(_stmt);
        }
    }

    /**
     * Sets isEmptyReliable on every row whose uri matches and returns how many changed. uri has no
     * null branch here, unlike the other string arguments in this class, so a null uri is not
     * routed through bindNull.
     */
    @Override
    public int setEmptyReliable(final String uri, final boolean reliable) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateReliableStatement.acquire();
        int _argIndex = 1;
        final int _tmp;
        // true is stored as 1 and false as 0, which is what isEmptyReliable and getCacheInfo read
        // back.
        _tmp = reliable ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, uri);
        this.db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.updateReliableStatement.release(_stmt);
        }
    }

    /**
     * Writes recentTimestamp and recentType for one fileId and returns the number of rows changed.
     * A null type stores NULL and a 0 timestamp stores 0, and either one keeps the row out of
     * getRecentEntries, which needs both a non-zero timestamp and a non-NULL type.
     */
    @Override
    public int setRecentInfo(final long recentTimestamp, final RecentFile.Type recentType,
            final String fileId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateRecentStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, recentTimestamp);
        _argIndex = 2;
        final Integer _tmp;
        // The type is stored as its ordinal, matching how bind encodes recentType on insert. A
        // null type becomes NULL instead.
        _tmp = recentType == null ? null : recentType.ordinal();
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        if (fileId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fileId);
        }
        this.db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.updateRecentStatement.release(_stmt);
        }
    }

    /**
     * Resets both recent columns for each listed fileId to the values getRecentEntries excludes, a
     * NULL type and a 0 timestamp; the rows themselves stay. Example: ids [a, b] build fileId in
     * (?,?) and clear both rows.
     */
    @Override
    public void clearRecentInfo(final List<String> fileIds) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The newline and indent fragments only reproduce the query's layout; SQLite ignores them.
        _stringBuilder.append("\n");
        _stringBuilder.append("        update cloud_cache_table");
        _stringBuilder.append("\n");
        _stringBuilder.append("        set recentType = null, recentTimestamp = 0");
        _stringBuilder.append("\n");
        _stringBuilder.append("        where fileId in (");
        final int _inputSize = fileIds.size();
        // One placeholder is emitted per id. An empty list gives in (), so no row is updated.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : fileIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            // The number of rows changed is not reported back to the caller.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Sets sharedRootType to NULL for each listed fileId. Those rows then drop out of every
     * getBySharedType result, since a NULL column equals no ordinal.
     */
    @Override
    public void clearSharedRootType(final List<String> fileIds) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        update cloud_cache_table");
        _stringBuilder.append("\n");
        _stringBuilder.append("        set sharedRootType = null");
        _stringBuilder.append("\n");
        _stringBuilder.append("        where fileId in (");
        final int _inputSize = fileIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : fileIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            // Ids that have no row are skipped silently. The update touches only the rows that
            // exist.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Delegates to CloudCacheQueryBuilder, passing this DAO with the id, uri and parent-uri sets
     * and the showDeleted flag. It returns a SupportSQLiteQuery, the type rawQuery accepts. The
     * sets are raw types, so their element type is not checked at this point.
     */
    @Override
    public SupportSQLiteQuery buildQuery(final Set fileIds, final Set uriSelection,
            final Set parentUriSelection, final boolean showDeleted) {
        return CloudCacheQueryBuilder.buildCloudCacheQuery(this, fileIds, uriSelection, parentUriSelection, showDeleted);
    }

    /**
     * Runs a caller-supplied query and maps each row into a CachedEntryWithOffline. Columns are
     * looked up with getColumnIndex, which gives -1 for a column the query didn't select, and
     * every assignment is skipped for -1. A query may therefore select any subset of columns, and
     * unselected fields keep what a new CachedEntryWithOffline holds.
     */
    @Override
    public List<CachedEntryWithOffline> rawQuery(SupportSQLiteQuery sql) {
        this.db.assertNotSuspendingTransaction();
        // With maybeCopy set to false, the database cursor is read directly rather than copied
        // into memory first. The null cancellation signal means the query can't be cancelled
        // partway.
        final Cursor _cursor = DBUtil.query(this.db, sql, false, null);
        try {
            // The column lookups happen once per query, not once per row, and the loop below
            // reuses these indexes.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndex(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndex(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndex(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndex(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndex(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndex(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndex(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndex(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndex(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndex(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndex(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndex(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndex(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndex(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndex(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndex(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndex(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndex(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndex(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndex(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndex(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndex(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndex(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndex(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndex(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndex(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndex(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndex(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndex(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndex(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndex(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndex(_cursor, "originalParent");
            // The offline columns are present only when the caller's query joins
            // available_offline_table. They carry their own names, such as af_fileId and
            // offlineRevision, so a name lookup can't pick up cloud_cache_table's fileId or
            // headRevision by mistake.
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndex(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndex(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndex(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndex(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndex(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndex(_cursor, "needsUpdateFromServer");
            // getCount sizes the list up front to the number of rows in the result.
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // An OfflineFile is built only if at least one of the six offline columns is both
                // selected and non-NULL. A left-join row with no offline match has all six NULL,
                // and a query that selects none of them leaves all six indexes at -1. In both
                // cases the else branch leaves details null.
                if (!((_cursorIndexOfOFileId == -1 || _cursor.isNull(_cursorIndexOfOFileId)) && (_cursorIndexOfFilePath == -1 || _cursor.isNull(_cursorIndexOfFilePath)) && (_cursorIndexOfIsWaitingForDownload == -1 || _cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursorIndexOfTaskId == -1 || _cursor.isNull(_cursorIndexOfTaskId)) && (_cursorIndexOfRevision == -1 || _cursor.isNull(_cursorIndexOfRevision)) && (_cursorIndexOfNeedsUpdate == -1 || _cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursorIndexOfOFileId == -1 || _cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursorIndexOfFilePath == -1 || _cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    // If the query didn't select isWaitingForDownload, the flag is taken as 0 and
                    // so becomes false.
                    if (_cursorIndexOfIsWaitingForDownload == -1) {
                        _tmp = 0;
                    } else {
                        _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    }
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursorIndexOfRevision == -1 || _cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    // The constructor takes the id, path, waiting flag and revision. taskId and
                    // needsUpdate are assigned afterwards, and only when their columns exist in
                    // this query.
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    // Without a taskId column, the OfflineFile keeps whatever taskId its
                    // constructor set.
                    if (_cursorIndexOfTaskId != -1) {
                        _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    }
                    // needsUpdate becomes true for any non-zero stored value and false for 0.
                    if (_cursorIndexOfNeedsUpdate != -1) {
                        _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                    }
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item_1 = new CachedEntryWithOffline();
                // From here, each cloud_cache_table field is set only when its column was
                // selected. A NULL string column becomes null, while numeric and boolean columns
                // are read with getInt or getLong, with no NULL branch.
                if (_cursorIndexOfFileId != -1) {
                    if (_cursor.isNull(_cursorIndexOfFileId)) {
                        _item_1.fileId = null;
                    } else {
                        _item_1.fileId = _cursor.getString(_cursorIndexOfFileId);
                    }
                }
                // Any non-zero stored value reads back as true, mirroring the 1 that bind writes
                // for true.
                if (_cursorIndexOfIsEmptyReliable != -1) {
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                    _item_1.isEmptyReliable = _tmp_1 != 0;
                }
                if (_cursorIndexOfChildListTimestamp != -1) {
                    _item_1.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                }
                if (_cursorIndexOfRecentTimestamp != -1) {
                    _item_1.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                }
                if (_cursorIndexOfRecentType != -1) {
                    final Integer _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfRecentType)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                    }
                    // The stored ordinal, or null for a NULL column, is handed to
                    // CacheTypeConverters.toRecentType and its result stored. That conversion has
                    // to interpret the number the same way bind's ordinal() produced it.
                    _item_1.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                }
                if (_cursorIndexOfSharedRootType != -1) {
                    final Integer _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                    }
                    // sharedRootType is decoded the same way, through toSharedType, from the
                    // ordinal written on insert.
                    _item_1.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                }
                if (_cursorIndexOfUri != -1) {
                    if (_cursor.isNull(_cursorIndexOfUri)) {
                        _item_1.uri = null;
                    } else {
                        _item_1.uri = _cursor.getString(_cursorIndexOfUri);
                    }
                }
                if (_cursorIndexOfName != -1) {
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item_1.name = null;
                    } else {
                        _item_1.name = _cursor.getString(_cursorIndexOfName);
                    }
                }
                if (_cursorIndexOfExt != -1) {
                    if (_cursor.isNull(_cursorIndexOfExt)) {
                        _item_1.ext = null;
                    } else {
                        _item_1.ext = _cursor.getString(_cursorIndexOfExt);
                    }
                }
                if (_cursorIndexOfParentUri != -1) {
                    if (_cursor.isNull(_cursorIndexOfParentUri)) {
                        _item_1.parentUri = null;
                    } else {
                        _item_1.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                    }
                }
                if (_cursorIndexOfSize != -1) {
                    _item_1.size = _cursor.getLong(_cursorIndexOfSize);
                }
                if (_cursorIndexOfModified != -1) {
                    _item_1.modified = _cursor.getLong(_cursorIndexOfModified);
                }
                if (_cursorIndexOfCreated != -1) {
                    _item_1.created = _cursor.getLong(_cursorIndexOfCreated);
                }
                if (_cursorIndexOfContentType != -1) {
                    if (_cursor.isNull(_cursorIndexOfContentType)) {
                        _item_1.contentType = null;
                    } else {
                        _item_1.contentType = _cursor.getString(_cursorIndexOfContentType);
                    }
                }
                if (_cursorIndexOfIsDir != -1) {
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                    _item_1.isDir = _tmp_4 != 0;
                }
                if (_cursorIndexOfHasThumbnail != -1) {
                    final int _tmp_5;
                    _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                    _item_1.hasThumbnail = _tmp_5 != 0;
                }
                if (_cursorIndexOfAccessOwn != -1) {
                    if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                        _item_1.accessOwn = null;
                    } else {
                        _item_1.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                    }
                }
                if (_cursorIndexOfAccessParent != -1) {
                    if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                        _item_1.accessParent = null;
                    } else {
                        _item_1.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                    }
                }
                if (_cursorIndexOfPubliclyShared != -1) {
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                    _item_1.publiclyShared = _tmp_6 != 0;
                }
                if (_cursorIndexOfHeadRevision != -1) {
                    if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                        _item_1.headRevision = null;
                    } else {
                        _item_1.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                    }
                }
                if (_cursorIndexOfNumRevisions != -1) {
                    _item_1.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                }
                if (_cursorIndexOfDescription != -1) {
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _item_1.description = null;
                    } else {
                        _item_1.description = _cursor.getString(_cursorIndexOfDescription);
                    }
                }
                if (_cursorIndexOfIsShared != -1) {
                    final int _tmp_7;
                    _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                    _item_1.isShared = _tmp_7 != 0;
                }
                if (_cursorIndexOfIsShareInherited != -1) {
                    final int _tmp_8;
                    _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                    _item_1.isShareInherited = _tmp_8 != 0;
                }
                if (_cursorIndexOfAccount != -1) {
                    if (_cursor.isNull(_cursorIndexOfAccount)) {
                        _item_1.account = null;
                    } else {
                        _item_1.account = _cursor.getString(_cursorIndexOfAccount);
                    }
                }
                if (_cursorIndexOfCanWriteParent != -1) {
                    final int _tmp_9;
                    _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                    _item_1.canWriteParent = _tmp_9 != 0;
                }
                if (_cursorIndexOfCanEdit != -1) {
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                    _item_1.canEdit = _tmp_10 != 0;
                }
                if (_cursorIndexOfDeviceForm != -1) {
                    if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                        _item_1.deviceForm = null;
                    } else {
                        _item_1.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                    }
                }
                if (_cursorIndexOfDeviceType != -1) {
                    if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                        _item_1.deviceType = null;
                    } else {
                        _item_1.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                    }
                }
                if (_cursorIndexOfDuration != -1) {
                    _item_1.duration = _cursor.getLong(_cursorIndexOfDuration);
                }
                if (_cursorIndexOfArtist != -1) {
                    if (_cursor.isNull(_cursorIndexOfArtist)) {
                        _item_1.artist = null;
                    } else {
                        _item_1.artist = _cursor.getString(_cursorIndexOfArtist);
                    }
                }
                if (_cursorIndexOfTitle != -1) {
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _item_1.title = null;
                    } else {
                        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
                    }
                }
                if (_cursorIndexOfOwnerName != -1) {
                    if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                        _item_1.ownerName = null;
                    } else {
                        _item_1.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                    }
                }
                if (_cursorIndexOfDeleted != -1) {
                    _item_1.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                }
                if (_cursorIndexOfShared != -1) {
                    _item_1.shared = _cursor.getLong(_cursorIndexOfShared);
                }
                if (_cursorIndexOfAlbum != -1) {
                    if (_cursor.isNull(_cursorIndexOfAlbum)) {
                        _item_1.album = null;
                    } else {
                        _item_1.album = _cursor.getString(_cursorIndexOfAlbum);
                    }
                }
                if (_cursorIndexOfOriginalParent != -1) {
                    if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                        _item_1.originalParent = null;
                    } else {
                        _item_1.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                    }
                }
                // the parent column is read but not kept
                if (_cursorIndexOfParent != -1 && !_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                // details is null for rows that have no offline data or where no offline column
                // was selected.
                _item_1.details = _tmpOFileForOffline;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed even if mapping throws. The returned list holds plain objects
            // that stay valid after the cursor is gone.
            _cursor.close();
        }

    }

    /**
     * Returns the isEmptyReliable flag of the first row whose uri matches, or false when no row
     * matches. A null uri binds NULL and so matches nothing. A stored false and a missing row give
     * the same answer.
     */
    @Override
    public boolean isEmptyReliable(final String uri) {
        final String _sql = "\n        select isEmptyReliable \n        from cloud_cache_table \n        where uri = ?\n        ";
        // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument. The finally
        // block's release returns it to the pool, so the object must not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uri == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uri);
        }
        // Here the guard runs after the argument is bound but still before the query reaches the
        // database.
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                final int _tmp;
                // Column 0 is isEmptyReliable, the only column the SELECT lists. A non-zero value
                // means true.
                _tmp = _cursor.getInt(0);
                return _tmp != 0;
            } else {
                return false;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns the six bookkeeping columns for each given id whose row has at least one of them
     * set: isEmptyReliable, childListTimestamp or recentTimestamp non-zero, or recentType or
     * sharedRootType non-NULL. Ids with no row, or with all of those at their defaults, are left
     * out, so the result can be shorter than the input. No ORDER BY is given.
     */
    @Override
    public List<CacheInfo> getCacheInfo(final List<String> fileIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        select fileId, isEmptyReliable, childListTimestamp, recentTimestamp, recentType, sharedRootType");
        _stringBuilder.append("\n");
        _stringBuilder.append("        from cloud_cache_table ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        where fileId in (");
        final int _inputSize = fileIds.size();
        // One placeholder is emitted per id. Example: two ids produce fileId in (?,?) followed by
        // the grouped conditions.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // The and ( opened here is closed by the ) at the end of the last condition string passed
        // below, so the OR conditions stay grouped apart from the IN test.
        _stringBuilder.append(") and (");
        _stringBuilder.append("\n");
        // The strings passed to AppHelpers carry the OR conditions one line at a time. The last
        // call also returns the finished SQL text used below.
        AppHelpers.appendFour(_stringBuilder, "            isEmptyReliable <> 0 ", "\n", "                or childListTimestamp <> 0 ", "\n");
        AppHelpers.appendFour(_stringBuilder, "                or recentTimestamp <> 0 ", "\n", "                or recentType is not null", "\n");
        final String _sql = AppHelpers.appendThreeToString(_stringBuilder, "                or sharedRootType is not null)", "\n", "        ");
        // The ids are the only arguments, so the count equals the list size: two ids give 2. An
        // empty list gives 0 arguments and in (), which returns no rows.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Null ids are bound as NULL and match no row. Each id takes the next index, starting at
        // 1.
        for (String _item : fileIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // These lookups throw if a column is missing. That can't happen while this SELECT
            // names all six explicitly.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            // Each CacheInfo holds only the six selected columns, never the full entry or its
            // offline data.
            final List<CacheInfo> _result = new ArrayList<CacheInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CacheInfo _item_1 = new CacheInfo();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item_1.fileId = null;
                } else {
                    _item_1.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item_1.isEmptyReliable = _tmp != 0;
                _item_1.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item_1.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item_1.recentType = CacheTypeConverters.toRecentType(_tmp_1);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item_1.sharedRootType = CacheTypeConverters.toSharedType(_tmp_2);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Looks up one cached row by fileId together with its offline record and returns null when no
     * row matches. If several rows matched, only the first would be read.
     */
    @Override
    public CachedEntryWithOffline getByFileId(final String fileId) {
        // The left join keeps cached rows that have no offline record, and their offline columns
        // come back NULL. The fileId in the WHERE clause is unambiguous because the offline
        // table's key column is named af_fileId.
        final String _sql = "\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where fileId = ?\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (fileId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // All 44 columns named below come from select * across both tables.
            // getColumnIndexOrThrow fails at once if a schema change drops or renames one of them.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final CachedEntryWithOffline _result;
            // moveToFirst returns false on an empty result, which leads to the null return at the
            // end.
            if(_cursor.moveToFirst()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // details is built when any offline column is non-NULL. With the left join and no
                // matching record, all six are NULL and details stays null.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    // isWaitingForDownload is read with getInt and has no NULL branch, unlike the
                    // string columns around it.
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    // taskId and needsUpdate are set after the constructor runs. needsUpdate is
                    // true for any non-zero stored value.
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                // Because the OrThrow lookups guarantee every index, the assignments below need no
                // -1 checks, unlike in rawQuery.
                _result = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _result.fileId = null;
                } else {
                    _result.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _result.isEmptyReliable = _tmp_1 != 0;
                _result.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _result.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _result.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _result.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _result.uri = null;
                } else {
                    _result.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _result.ext = null;
                } else {
                    _result.ext = _cursor.getString(_cursorIndexOfExt);
                }
                // Rows written through the insertion adapter always hold NULL here, so for them
                // this branch does nothing.
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _result.parentUri = null;
                } else {
                    _result.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                // size, modified and created are primitive fields. They are read with getLong and
                // are never set to null.
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.modified = _cursor.getLong(_cursorIndexOfModified);
                _result.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _result.contentType = null;
                } else {
                    _result.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _result.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _result.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _result.accessOwn = null;
                } else {
                    _result.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _result.accessParent = null;
                } else {
                    _result.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _result.publiclyShared = _tmp_6 != 0;
                // headRevision is the cloud-side revision. The joined offlineRevision was read
                // separately into the OfflineFile above, so a caller can compare the two.
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _result.headRevision = null;
                } else {
                    _result.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _result.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _result.description = null;
                } else {
                    _result.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _result.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _result.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _result.account = null;
                } else {
                    _result.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _result.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _result.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _result.deviceForm = null;
                } else {
                    _result.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _result.deviceType = null;
                } else {
                    _result.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _result.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _result.artist = null;
                } else {
                    _result.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _result.ownerName = null;
                } else {
                    _result.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _result.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _result.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _result.album = null;
                } else {
                    _result.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _result.originalParent = null;
                } else {
                    _result.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // The offline record, or null, is attached last, after every cloud field has been
                // copied.
                _result.details = _tmpOFileForOffline;
            } else {
                // When no row matches, the method returns null rather than an empty object.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Lists rows with a non-zero recentTimestamp and a non-NULL recentType, newest timestamp
     * first, capped at 1000 rows. Each row is joined to its offline record when one exists.
     * setRecentInfo adds rows to this list, and clearRecentInfo removes them.
     */
    @Override
    public List<CachedEntryWithOffline> getRecentEntries() {
        // Because the order is descending and the limit is 1000, the rows with the smallest
        // timestamps are left out once more than 1000 qualify. Rows with equal timestamps come
        // back in no defined order.
        final String _sql = "\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where recentTimestamp != 0 and recentType is not null \n        order by recentTimestamp desc \n        limit 1000\n        ";
        // The query takes zero arguments, so nothing is bound before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            // The list is presized to the row count, which is at most 1000 for this query.
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // The same offline test as in getByFileId, applied to each row. Recent entries
                // without a downloaded copy carry null details.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_1 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                // recentTimestamp is the sort key here, and the WHERE clause guarantees it is
                // non-zero for every returned row.
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                // Every row on this list has a non-NULL recentType, so toRecentType always
                // receives a number here.
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                // As elsewhere, parent is read when non-NULL, but nothing is assigned from it.
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // details is set per row, so a mixed list can hold entries with and without
                // offline records.
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns rows whose parentUri begins with the given prefix and whose name contains the given
     * text. Both matches use LIKE with no ESCAPE clause, so % and _ in either argument act as
     * wildcards. SQLite's default LIKE ignores ASCII case. Either argument null makes its pattern
     * NULL, and then no row matches.
     */
    @Override
    public List<CachedEntryWithOffline> getByParentAndName(final String parentUri,
            final String name) {
        // || binds tighter than LIKE, so the patterns are prefix% and %name%. Example: parentUri
        // /a and name rep match a row with parentUri /ab/c and name Report.txt, since /a% also
        // covers /ab and the case differs only in ASCII letters. An empty name gives %%, which
        // matches every non-NULL name.
        final String _sql = "\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where parentUri like ? || '%' and name like '%' || ? || '%'\n        ";
        // The query takes two arguments: 1 is the parent prefix and 2 is the name fragment.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parentUri == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentUri);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // Rows with no offline record get null details, exactly as in the other left-join
                // readers.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_1 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    // name here contains the searched fragment, though its case may differ from
                    // the argument's.
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    // parentUri here begins with the argument but may point at a nested folder,
                    // not only the given one.
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // details is attached after all the cloud fields have been copied.
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns the rows directly under parentUri whose name exactly equals one of the given names.
     * The IN list is built per call with one placeholder per name.
     */
    @Override
    public List<CachedEntryWithOffline> getByParentAndNames(final String parentUri,
            final String... names) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        select * ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        from cloud_cache_table left join available_offline_table ");
        _stringBuilder.append("\n");
        // The strings passed to AppHelpers supply the join condition and where parentUri = ?, so
        // the parent is placeholder 1. The IN list follows it.
        AppHelpers.appendFour(_stringBuilder, "        on cloud_cache_table.fileId = available_offline_table.af_fileId ", "\n", "        where parentUri = ", "?");
        _stringBuilder.append(" and name in (");
        final int _inputSize = names.length;
        // One placeholder per name. Example: names {a.txt, b.txt} give name in (?,?), and no names
        // gives in (), which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // The count is the parent plus one per name: two names give 3 arguments.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (parentUri == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentUri);
        }
        // Names start at index 2, after the parent. A null name binds NULL and matches nothing.
        _argIndex = 2;
        for (String _item : names) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item_1 = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item_1.fileId = null;
                } else {
                    _item_1.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item_1.isEmptyReliable = _tmp_1 != 0;
                _item_1.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item_1.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item_1.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item_1.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item_1.uri = null;
                } else {
                    _item_1.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item_1.name = null;
                } else {
                    // name here equals one of the requested names exactly, with SQL's default
                    // case-sensitive equality.
                    _item_1.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item_1.ext = null;
                } else {
                    _item_1.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item_1.parentUri = null;
                } else {
                    _item_1.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item_1.size = _cursor.getLong(_cursorIndexOfSize);
                _item_1.modified = _cursor.getLong(_cursorIndexOfModified);
                _item_1.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item_1.contentType = null;
                } else {
                    _item_1.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item_1.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item_1.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item_1.accessOwn = null;
                } else {
                    _item_1.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item_1.accessParent = null;
                } else {
                    _item_1.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item_1.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item_1.headRevision = null;
                } else {
                    _item_1.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item_1.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item_1.description = null;
                } else {
                    _item_1.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item_1.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item_1.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item_1.account = null;
                } else {
                    _item_1.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item_1.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item_1.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item_1.deviceForm = null;
                } else {
                    _item_1.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item_1.deviceType = null;
                } else {
                    _item_1.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item_1.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item_1.artist = null;
                } else {
                    _item_1.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item_1.title = null;
                } else {
                    _item_1.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item_1.ownerName = null;
                } else {
                    _item_1.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item_1.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item_1.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item_1.album = null;
                } else {
                    _item_1.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item_1.originalParent = null;
                } else {
                    _item_1.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // Names that match no row simply produce no entry, so the result may be shorter
                // than the names array.
                _item_1.details = _tmpOFileForOffline;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns the direct children of parentUri, matched with equality, each joined to its offline
     * record. A null parentUri matches no row.
     */
    @Override
    public List<CachedEntryWithOffline> getByParentUri(final String parentUri) {
        // Equality, unlike the LIKE in getByParentUriPrefix, excludes nested folders and sibling
        // paths that merely share a prefix.
        final String _sql = "\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where parentUri = ?\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (parentUri == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentUri);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // Children that were never taken offline have all six offline columns NULL and so
                // get null details.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_1 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    // parentUri here always equals the argument exactly.
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // Directory and file rows come back mixed; isDir tells them apart.
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns every row whose parentUri begins with the argument, each joined to its offline
     * record. This takes in deeper descendants and any sibling path that starts with the same
     * text.
     */
    @Override
    public List<CachedEntryWithOffline> getByParentUriPrefix(final String parentUri) {
        // The pattern is the argument followed by %. Example: /docs matches parentUri /docs,
        // /docs/a and /docs2. % or _ inside the argument also act as wildcards. An empty argument
        // matches every non-NULL parentUri, and a null argument matches none.
        final String _sql = "\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where parentUri like ? || '%'\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (parentUri == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentUri);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // Offline records are attached per row, so a subtree listing shows which files
                // have local copies.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_1 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    // parentUri is kept as stored, so callers can tell which level of the subtree
                    // each row came from.
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns rows whose sharedRootType equals this type's ordinal, each joined to its offline
     * record. type must not be null, because ordinal() is called on it before binding. Rows whose
     * sharedRootType is NULL never match.
     */
    @Override
    public List<CachedEntryWithOffline> getBySharedType(final SharedType type) {
        final String _sql = "\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where sharedRootType = ?\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final Integer _tmp;
        // The ordinal is the same number bind writes for sharedRootType on insert, so this
        // comparison depends on the enum's declaration order.
        _tmp = type.ordinal();
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // Offline records are attached in the same way as in the other left-join readers.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp_1 != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_2 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_3);
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                // sharedRootType decodes to the requested type for every row here.
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_4);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_5 != 0;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_7 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_8 != 0;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_9 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_10 != 0;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_11 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // Rows come back in no defined order, because the query has no ORDER BY.
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns only cached rows that have an offline record, using an inner join. Since the join
     * needs fileId = af_fileId, af_fileId is non-NULL in every row. The offline test below
     * therefore always passes, and details is never null here.
     */
    @Override
    public List<CachedEntryWithOffline> getAllWithOffline() {
        // Cached rows without an offline record, and offline records without a cached row, are
        // both left out by the inner join.
        final String _sql = "\n        select * \n        from cloud_cache_table inner join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // af_fileId is non-NULL in each joined row, so this condition is always true and
                // an OfflineFile is always built.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_1 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // details holds an OfflineFile for every row this method returns.
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }

    /**
     * Returns rows whose offline record has needsUpdateFromServer = 1, inner-joined so every row
     * has non-null details. They are ordered by recentTimestamp ascending, so rows with timestamp
     * 0, those never opened or cleared by clearRecentInfo, come first.
     */
    @Override
    public List<CachedEntryWithOffline> getNeedingUpdate() {
        // The test is = 1 exactly, while the readers treat any non-zero value as true. A row
        // storing another non-zero value would read back with needsUpdate true but would not be
        // returned here.
        final String _sql = "\n        select * \n        from cloud_cache_table inner join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where available_offline_table.needsUpdateFromServer = 1 \n        order by cloud_cache_table.recentTimestamp asc\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfIsEmptyReliable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyReliable");
            final int _cursorIndexOfChildListTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "childListTimestamp");
            final int _cursorIndexOfRecentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recentTimestamp");
            final int _cursorIndexOfRecentType = CursorUtil.getColumnIndexOrThrow(_cursor, "recentType");
            final int _cursorIndexOfSharedRootType = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedRootType");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
            final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfParentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUri");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
            final int _cursorIndexOfHasThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumbnail");
            final int _cursorIndexOfAccessOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "accessOwn");
            final int _cursorIndexOfAccessParent = CursorUtil.getColumnIndexOrThrow(_cursor, "accessParent");
            final int _cursorIndexOfPubliclyShared = CursorUtil.getColumnIndexOrThrow(_cursor, "publiclyShared");
            final int _cursorIndexOfHeadRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "headRevision");
            final int _cursorIndexOfNumRevisions = CursorUtil.getColumnIndexOrThrow(_cursor, "numRevisions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
            final int _cursorIndexOfIsShareInherited = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareInherited");
            final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            final int _cursorIndexOfCanWriteParent = CursorUtil.getColumnIndexOrThrow(_cursor, "canWriteParent");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfDeviceForm = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceForm");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfOriginalParent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalParent");
            final int _cursorIndexOfOFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "af_fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFilePath");
            final int _cursorIndexOfIsWaitingForDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitingForDownload");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineRevision");
            final int _cursorIndexOfNeedsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "needsUpdateFromServer");
            final List<CachedEntryWithOffline> _result = new ArrayList<CachedEntryWithOffline>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final app.offline.OfflineFile _tmpOFileForOffline;
                // The inner join makes af_fileId non-NULL, so every row here gets an OfflineFile.
                if (!((_cursor.isNull(_cursorIndexOfOFileId)) && (_cursor.isNull(_cursorIndexOfFilePath)) && (_cursor.isNull(_cursorIndexOfIsWaitingForDownload)) && (_cursor.isNull(_cursorIndexOfTaskId)) && (_cursor.isNull(_cursorIndexOfRevision)) && (_cursor.isNull(_cursorIndexOfNeedsUpdate)))) {
                    final String _tmpFileId;
                    if (_cursor.isNull(_cursorIndexOfOFileId)) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfOFileId);
                    }
                    final String _tmpFilePath;
                    if (_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                    }
                    final boolean _tmpIsWaitingForDownload;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsWaitingForDownload);
                    _tmpIsWaitingForDownload = _tmp != 0;
                    final String _tmpRevision;
                    if (_cursor.isNull(_cursorIndexOfRevision)) {
                        _tmpRevision = null;
                    } else {
                        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
                    }
                    _tmpOFileForOffline = new app.offline.OfflineFile(_tmpFileId, _tmpFilePath, _tmpIsWaitingForDownload, _tmpRevision);
                    _tmpOFileForOffline.taskId = _cursor.getInt(_cursorIndexOfTaskId);
                    // needsUpdate is true for every row this query returns, because the WHERE
                    // clause requires 1.
                    _tmpOFileForOffline.needsUpdate = _cursor.getInt(_cursorIndexOfNeedsUpdate) != 0;
                } else {
                    _tmpOFileForOffline = null;
                }
                final CachedEntryWithOffline _item = new CachedEntryWithOffline();
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _item.fileId = null;
                } else {
                    _item.fileId = _cursor.getString(_cursorIndexOfFileId);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmptyReliable);
                _item.isEmptyReliable = _tmp_1 != 0;
                _item.childListTimestamp = _cursor.getLong(_cursorIndexOfChildListTimestamp);
                // recentTimestamp is this query's sort key. Equal values, including the many 0s,
                // come back in no defined order.
                _item.recentTimestamp = _cursor.getLong(_cursorIndexOfRecentTimestamp);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfRecentType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRecentType);
                }
                _item.recentType = CacheTypeConverters.toRecentType(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSharedRootType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfSharedRootType);
                }
                _item.sharedRootType = CacheTypeConverters.toSharedType(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfUri)) {
                    _item.uri = null;
                } else {
                    _item.uri = _cursor.getString(_cursorIndexOfUri);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfExt)) {
                    _item.ext = null;
                } else {
                    _item.ext = _cursor.getString(_cursorIndexOfExt);
                }
                if (!_cursor.isNull(_cursorIndexOfParent)) {
                    _cursor.getString(_cursorIndexOfParent);
                }
                if (_cursor.isNull(_cursorIndexOfParentUri)) {
                    _item.parentUri = null;
                } else {
                    _item.parentUri = _cursor.getString(_cursorIndexOfParentUri);
                }
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.modified = _cursor.getLong(_cursorIndexOfModified);
                _item.created = _cursor.getLong(_cursorIndexOfCreated);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDir);
                _item.isDir = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasThumbnail);
                _item.hasThumbnail = _tmp_5 != 0;
                if (_cursor.isNull(_cursorIndexOfAccessOwn)) {
                    _item.accessOwn = null;
                } else {
                    _item.accessOwn = _cursor.getString(_cursorIndexOfAccessOwn);
                }
                if (_cursor.isNull(_cursorIndexOfAccessParent)) {
                    _item.accessParent = null;
                } else {
                    _item.accessParent = _cursor.getString(_cursorIndexOfAccessParent);
                }
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfPubliclyShared);
                _item.publiclyShared = _tmp_6 != 0;
                if (_cursor.isNull(_cursorIndexOfHeadRevision)) {
                    _item.headRevision = null;
                } else {
                    _item.headRevision = _cursor.getString(_cursorIndexOfHeadRevision);
                }
                _item.numRevisions = _cursor.getInt(_cursorIndexOfNumRevisions);
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsShared);
                _item.isShared = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsShareInherited);
                _item.isShareInherited = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                    _item.account = null;
                } else {
                    _item.account = _cursor.getString(_cursorIndexOfAccount);
                }
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfCanWriteParent);
                _item.canWriteParent = _tmp_9 != 0;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCanEdit);
                _item.canEdit = _tmp_10 != 0;
                if (_cursor.isNull(_cursorIndexOfDeviceForm)) {
                    _item.deviceForm = null;
                } else {
                    _item.deviceForm = _cursor.getString(_cursorIndexOfDeviceForm);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _item.deviceType = null;
                } else {
                    _item.deviceType = _cursor.getString(_cursorIndexOfDeviceType);
                }
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfOwnerName)) {
                    _item.ownerName = null;
                } else {
                    _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
                }
                _item.deleted = _cursor.getLong(_cursorIndexOfDeleted);
                _item.shared = _cursor.getLong(_cursorIndexOfShared);
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _item.album = null;
                } else {
                    _item.album = _cursor.getString(_cursorIndexOfAlbum);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalParent)) {
                    _item.originalParent = null;
                } else {
                    _item.originalParent = _cursor.getString(_cursorIndexOfOriginalParent);
                }
                // The offline record with needsUpdate set is attached last, after the cloud
                // fields.
                _item.details = _tmpOFileForOffline;
                _result.add(_item);
            }
            // An empty list means no offline record is currently flagged for update.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }
}
