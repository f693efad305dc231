/*
 * Opens the SQLite database "remote_files_db" using the application context from BaseApplication.
 * The database holds one table, remote_files, whose columns reuse MediaStore file column names.
 */
package e.k.remotefiles;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import app.core2.BaseApplication;

/**
 * Database helper -- creates and updates the database tables.
 */

public class RemoteFilesDbHelper extends SQLiteOpenHelper
{
    static final String TABLE_NAME = "remote_files";
    /**
     * The columns are the _id primary key, then data, display name and MIME type as TEXT, then
     * size and the added and modified dates as INTEGER.
     */
    static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    MediaStore.Files.FileColumns._ID + " INTEGER PRIMARY KEY, " +
                    MediaStore.Files.FileColumns.DATA + " TEXT, " +
                    MediaStore.Files.FileColumns.DISPLAY_NAME + " TEXT, " +
                    MediaStore.Files.FileColumns.MIME_TYPE + " TEXT, " +
                    MediaStore.Files.FileColumns.SIZE + " INTEGER, " +
                    MediaStore.Files.FileColumns.DATE_ADDED + " INTEGER, " +
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " INTEGER" +
                    ");";

    /**
     * A projection that reads back only the data column.
     */
    public static final String[] DATA_COLUMNS = new String[] {
            MediaStore.Files.FileColumns.DATA
    };

    final static String DB_NAME = "remote_files_db";
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    final static int DB_VERSION = 2;

    public RemoteFilesDbHelper() {
        super(BaseApplication.get(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops and recreates the table whatever oldVersion was, so all stored rows
        // are lost on each version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
        db.execSQL(CREATE_TABLE);
    }
}
