/*
 * Runs one SQL statement with bind arguments on the passed database. The statement must not return
 * data, and apply returns null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SqlExecArgsFunction implements Function {
	public final String sql;
	public final Object[] bindArgs;

	public SqlExecArgsFunction(String sql, Object[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).execSQL(sql, bindArgs);
		return null;
	}
}
