/*
 * Stateless function that runs the already compiled statement passed to apply and returns null, so
 * the single INSTANCE can be reused.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StatementExecuteFunction implements Function {
	public static final StatementExecuteFunction INSTANCE = new StatementExecuteFunction();

	@Override
	public final Object apply(Object stmt) {
		((SupportSQLiteStatement) stmt).execute();
		return null;
	}
}
