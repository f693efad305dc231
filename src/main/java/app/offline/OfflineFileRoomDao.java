/*
 * Reads and writes available_offline_table, whose rows track files kept for offline use: a local
 * path, a waiting-for-download flag, a task id, a revision and a needs-update flag. Each update
 * and delete acquires a reusable SharedSQLiteStatement, binds its arguments, runs it inside a
 * transaction, releases it in finally and returns how many rows changed. Each read acquires a
 * RoomSQLiteQuery, runs it through DBUtil.query, and in finally closes the cursor and releases the
 * query. Calls check assertNotSuspendingTransaction first, so they are not mixed into a suspending
 * transaction.
 */
package app.offline;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class OfflineFileRoomDao implements OfflineDao {
   /**
    * Every statement and query below runs against this database, and it owns the transactions the
    * writes open.
    */
   public final RoomDatabase database;

   /**
    * INSERT OR REPLACE means a row that clashes on a unique or primary key is removed and the new
    * one is written in its place, so insert also works as an upsert.
    */
   public final EntityInsertionAdapter<OfflineFile> insertionAdapter;

   /**
    * Statements are compiled for reuse; each acquire must be paired with release on the same
    * object, which the write methods do in finally.
    */
   public final SharedSQLiteStatement updateFilePathStatement;

   public final SharedSQLiteStatement updateWaitingStatement;

   public final SharedSQLiteStatement updateTaskIdStatement;

   public final SharedSQLiteStatement updateRevisionStatement;

   public final SharedSQLiteStatement deleteFileStatement;

   public final SharedSQLiteStatement deleteAllStatement;

   public final SharedSQLiteStatement updateNeedsUpdateStatement;

   /**
    * Marks every row as needing an update from the server; its query has no WHERE clause.
    */
   public final SharedSQLiteStatement reloadStatement;

   public OfflineFileRoomDao(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter < OfflineFile > (database) {
         @Override
         public String createQuery() {
            // The column order here fixes the bind indexes 1 to 6 used in bind.
            return "INSERT OR REPLACE INTO `available_offline_table` (`af_fileId`,`offlineFilePath`,`isWaitingForDownload`,`taskId`,`offlineRevision`,`needsUpdateFromServer`) VALUES (?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, OfflineFile offlineFile) {
            // bindString does not accept null, so each nullable string is bound with bindNull
            // instead; the methods below repeat this pattern.
            String key = offlineFile.fileId;
            if (key == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, key);
            }
            key = offlineFile.filePath;
            if (key == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, key);
            }
            // Booleans are stored as 1 or 0.
            statement.bindLong(3, offlineFile.waitingForDownload ? 1L : 0L);
            statement.bindLong(4, offlineFile.taskId);
            key = offlineFile.revision;
            if (key == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, key);
            }
            statement.bindLong(6, offlineFile.needsUpdate ? 1L : 0L);
         }
      };
      this.updateFilePathStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Setting a path also resets isWaitingForDownload to 0 in the same statement.
            return "UPDATE available_offline_table SET offlineFilePath=?, isWaitingForDownload=0 WHERE af_fileId = ?";
         }
      };
      this.updateWaitingStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE available_offline_table SET isWaitingForDownload=? WHERE af_fileId = ?";
         }
      };
      this.updateTaskIdStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE available_offline_table SET taskId=? WHERE af_fileId = ?";
         }
      };
      this.updateRevisionStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE available_offline_table SET offlineRevision=? WHERE af_fileId = ?";
         }
      };
      this.deleteFileStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE from available_offline_table WHERE af_fileId = ?";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE from available_offline_table";
         }
      };
      this.updateNeedsUpdateStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE available_offline_table SET needsUpdateFromServer = ? WHERE af_fileId = ?";
         }
      };
      this.reloadStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE available_offline_table SET needsUpdateFromServer = 1";
         }
      };
   }

   @Override
   public int updateRevision(String fileId, String revision) {
      // Throws if called inside a suspending transaction, so this blocking call is not run within
      // one.
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateRevisionStatement.acquire();
      if (revision == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, revision);
      }
      // A null fileId binds NULL, and af_fileId = NULL is never true in SQL, so the update then
      // changes 0 rows.
      if (fileId == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, fileId);
      }
      // setTransactionSuccessful before endTransaction commits the change; if executeUpdateDelete
      // throws, endTransaction rolls it back. Releasing in finally frees the statement for the
      // next caller.
      this.database.beginTransaction();
      try {
         // Number of rows changed; 0 when no row has this fileId, and no row is created.
         int count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return count;
      } finally {
         this.database.endTransaction();
         this.updateRevisionStatement.release(statement);
      }
   }

   @Override
   public int updateTaskId(String fileId, int taskId) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateTaskIdStatement.acquire();
      statement.bindLong(1, (long)taskId);
      if (fileId == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, fileId);
      }
      this.database.beginTransaction();
      try {
         // The taskId parameter is reused to hold the changed-row count, after its value has
         // already been bound.
         taskId = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return taskId;
      } finally {
         this.database.endTransaction();
         this.updateTaskIdStatement.release(statement);
      }
   }

   @Override
   public int updateFilePath(String fileId, String filePath) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateFilePathStatement.acquire();
      if (filePath == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, filePath);
      }
      if (fileId == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, fileId);
      }
      this.database.beginTransaction();
      try {
         // Returns 0 when the file has no row; the path is not stored anywhere then.
         int count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return count;
      } finally {
         this.database.endTransaction();
         this.updateFilePathStatement.release(statement);
      }
   }

   @Override
   public int updateWaiting(String fileId, boolean waiting) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateWaitingStatement.acquire();
      statement.bindLong(1, waiting ? 1L : 0L);
      if (fileId == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, fileId);
      }
      this.database.beginTransaction();
      try {
         int count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return count;
      } finally {
         this.database.endTransaction();
         this.updateWaitingStatement.release(statement);
      }
   }

   @Override
   public int updateNeedsUpdate(String fileId, int needsUpdate) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateNeedsUpdateStatement.acquire();
      // The int is stored as given; reload sets this same column to 1 for every row.
      statement.bindLong(1, (long)needsUpdate);
      if (fileId == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, fileId);
      }
      this.database.beginTransaction();
      try {
         // needsUpdate is reused for the row count once its value has been bound.
         needsUpdate = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return needsUpdate;
      } finally {
         this.database.endTransaction();
         this.updateNeedsUpdateStatement.release(statement);
      }
   }

   @Override
   public int reload() {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.reloadStatement.acquire();
      this.database.beginTransaction();
      try {
         // Returns how many rows were marked, which is every row in the table.
         int count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return count;
      } finally {
         this.database.endTransaction();
         this.reloadStatement.release(statement);
      }
   }

   @Override
   public int deleteAll() {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
      this.database.beginTransaction();
      try {
         // Returns how many rows were removed; an empty table gives 0.
         int count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return count;
      } finally {
         this.database.endTransaction();
         this.deleteAllStatement.release(statement);
      }
   }

   @Override
   public int deleteFile(String fileId) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.deleteFileStatement.acquire();
      if (fileId == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, fileId);
      }
      this.database.beginTransaction();
      try {
         int count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
         return count;
      } finally {
         this.database.endTransaction();
         this.deleteFileStatement.release(statement);
      }
   }

   @Override
   public void insert(OfflineFile offlineFile) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      try {
         // Binds the fields through the adapter above; replacing an existing row also counts as
         // success.
         this.insertionAdapter.insert(offlineFile);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public boolean isWaitingForDownload(String fileId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT isWaitingForDownload from available_offline_table WHERE af_fileId=?", 1);
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);
      try {
         boolean waiting;
         // No row for fileId reads as false, and any nonzero stored value reads as true, e.g. 1
         // gives true and 0 gives false.
         if (cursor.moveToFirst()) {
            int value = cursor.getInt(0);
            waiting = true;
            if (value == 0) {
               waiting = false;
            }
         } else {
            waiting = false;
         }
         return waiting;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public List<OfflineInfo> getOfflineFiles() {
      // needsUpdateFromServer is not selected, so each OfflineInfo is filled from these five
      // columns only.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT af_fileId,offlineFilePath, isWaitingForDownload, taskId, offlineRevision from available_offline_table", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);
      try {
         // Each index is looked up once by name and throws if its column is missing, then reused
         // for every row.
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int waitingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int revisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         // Capacity is set to the row count, so the list does not grow while it is filled.
         ArrayList<OfflineInfo> result = new ArrayList<OfflineInfo>(cursor.getCount());
         while (cursor.moveToNext()) {
            OfflineInfo info = new OfflineInfo();
            if (cursor.isNull(fileIdIndex)) {
               info.afFileId = null;
            } else {
               info.afFileId = cursor.getString(fileIdIndex);
            }
            if (cursor.isNull(filePathIndex)) {
               info.offlineFilePath = null;
            } else {
               info.offlineFilePath = cursor.getString(filePathIndex);
            }
            boolean waiting;
            if (cursor.getInt(waitingIndex) != 0) {
               waiting = true;
            } else {
               waiting = false;
            }
            info.isWaitingForDownload = waiting;
            info.taskId = cursor.getInt(taskIdIndex);
            if (cursor.isNull(revisionIndex)) {
               info.offlineRevision = null;
            } else {
               info.offlineRevision = cursor.getString(revisionIndex);
            }
            result.add(info);
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public String getFilePath(String fileId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT offlineFilePath from available_offline_table WHERE  af_fileId = ?", 1);
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);
      try {
         String filePath;
         // Returns null both when no row exists and when the row's path is NULL; the result alone
         // cannot tell these cases apart.
         if (cursor.moveToFirst() && !cursor.isNull(0)) {
            filePath = cursor.getString(0);
         } else {
            filePath = null;
         }
         return filePath;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public OfflineInfo getOfflineFile(String fileId) {
      // The INNER JOIN needs a cloud_cache_table row whose fileId equals af_fileId; without one
      // the query yields no row and the method returns null even when the offline row exists.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT uri,offlineFilePath, isWaitingForDownload, taskId, offlineRevision from available_offline_table INNER JOIN cloud_cache_table on cloud_cache_table.fileId = available_offline_table.af_fileId  WHERE af_fileId = ?", 1);
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int waitingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int revisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         OfflineInfo info;
         // Only the first joined row is read; any further rows are ignored.
         if (cursor.moveToFirst()) {
            info = new OfflineInfo();
            // the uri column is read but not stored in the result
            if (cursor.isNull(uriIndex)) {
               fileId = null;
            } else {
               fileId = cursor.getString(uriIndex);
            }
            if (cursor.isNull(filePathIndex)) {
               info.offlineFilePath = null;
            } else {
               info.offlineFilePath = cursor.getString(filePathIndex);
            }
            boolean waiting;
            if (cursor.getInt(waitingIndex) != 0) {
               waiting = true;
            } else {
               waiting = false;
            }
            info.isWaitingForDownload = waiting;
            info.taskId = cursor.getInt(taskIdIndex);
            if (cursor.isNull(revisionIndex)) {
               info.offlineRevision = null;
            } else {
               info.offlineRevision = cursor.getString(revisionIndex);
            }
         } else {
            info = null;
         }
         return info;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public String getFileId(String fileId) {
      // Acts as an existence check: it returns the given fileId when a row has it and null
      // otherwise, e.g. getFileId("a1") gives "a1" only if that row exists.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT af_fileId from available_offline_table WHERE  af_fileId = ?", 1);
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);
      try {
         String result;
         if (cursor.moveToFirst() && !cursor.isNull(0)) {
            result = cursor.getString(0);
         } else {
            result = null;
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
}
