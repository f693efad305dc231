/*
 * Captures every argument of a row update so the update can run later on the database passed to
 * apply. These are the table, the conflict algorithm, the new column values, and a where clause
 * with its arguments. The result is the number of rows changed, boxed.
 */
package app.room.sqlite;

import android.content.ContentValues;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class UpdateFunction implements Function {
	public final String table;
	public final int conflictAlgorithm;
	public final ContentValues values;
	public final String whereClause;
	public final Object[] whereArgs;

	public UpdateFunction(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs) {
		this.table = table;
		this.conflictAlgorithm = conflictAlgorithm;
		this.values = values;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
	}

	@Override
	public final Object apply(Object db) {
		return ((SupportSQLiteDatabase) db).update(table, conflictAlgorithm, values, whereClause, whereArgs);
	}
}
