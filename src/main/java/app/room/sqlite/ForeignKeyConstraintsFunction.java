/*
 * Applies a stored on/off choice for foreign key checks to the database passed to apply, and
 * returns null because the setter yields no value.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ForeignKeyConstraintsFunction implements Function {
	public final boolean enabled;

	public ForeignKeyConstraintsFunction(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).setForeignKeyConstraintsEnabled(enabled);
		return null;
	}
}
