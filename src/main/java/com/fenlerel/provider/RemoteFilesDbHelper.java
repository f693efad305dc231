/*
 * SQLite helper for the "remote_files" table at schema version 2. resolve takes the numeric id at
 * the end of a URI, looks up that row's _data column and returns it parsed as a Uri, or null. An
 * upgrade drops the table and recreates it, discarding all stored rows.
 */
package com.fenlerel.provider;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import app.core2.BaseApplication;

final class RemoteFilesDbHelper
	extends SQLiteOpenHelper
{
	public static final String[] DATA_PROJECTION = new String[] { MediaStore.Files.FileColumns.DATA };

	public RemoteFilesDbHelper()
	{
		super(BaseApplication.get(), "remote_files_db", null, 2);
	}

	public final Uri resolve(Uri uri)
	{
		Uri result = null;
		// parseId reads the last path segment as a long, so a URI ending in "/42" queries _id 42.
		String id = String.valueOf(ContentUris.parseId(uri));

		final Cursor cur = getReadableDatabase().query("remote_files", DATA_PROJECTION, "_id =? ", new String[] { id }, null, null, null);
		// With no matching row, the cursor is closed at once and resolve returns null.
		Cursor firstRow = cur != null && cur.moveToFirst() ? cur : null;
		if (cur != null && firstRow == null)
			cur.close();
		if (firstRow != null)
		{
			try
			{
				String data = firstRow.getString(0);
				result = Uri.parse(data);
			}
			catch (Throwable e)
			{
				// Any failure while reading or parsing the row is logged, and the result stays
				// null; the finally block closes the cursor on both paths.
				e.printStackTrace();
			}
			finally
			{
				firstRow.close();
			}
		}

		return result;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE remote_files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS remote_files;");
		onCreate(db);
	}
}
