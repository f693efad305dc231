/*
 * Defers setting the database's prepared statement cache limit: apply sets the stored size on the
 * passed database and returns null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class MaxSqlCacheSizeFunction implements Function {
	public final int cacheSize;

	public MaxSqlCacheSizeFunction(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).setMaxSqlCacheSize(cacheSize);
		return null;
	}
}
