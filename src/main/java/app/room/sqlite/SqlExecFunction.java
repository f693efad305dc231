/*
 * Runs a single stored SQL statement, without bind arguments, on the passed database and returns
 * null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SqlExecFunction implements Function {
	public final String sql;

	public SqlExecFunction(String sql) {
		this.sql = sql;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).execSQL(sql);
		return null;
	}
}
