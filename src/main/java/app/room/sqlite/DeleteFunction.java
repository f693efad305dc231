/*
 * Captures the arguments of a row delete so it can run later against whichever database is passed
 * to apply, which returns the delete's affected-row count, boxed.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DeleteFunction implements Function {
	public final String table;
	public final String whereClause;
	public final Object[] whereArgs;

	public DeleteFunction(String table, String whereClause, Object[] whereArgs) {
		this.table = table;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
	}

	@Override
	public final Object apply(Object db) {
		return ((SupportSQLiteDatabase) db).delete(table, whereClause, whereArgs);
	}
}
