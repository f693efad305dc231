/*
 * Stores a schema version number and writes it to the passed database's version when applied,
 * returning null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class VersionFunction implements Function {
	public final int version;

	public VersionFunction(int version) {
		this.version = version;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).setVersion(version);
		return null;
	}
}
