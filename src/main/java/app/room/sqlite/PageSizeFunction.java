/*
 * Holds a page size in bytes and sets it on the database passed to apply, returning null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class PageSizeFunction implements Function {
	public final long pageSize;

	public PageSizeFunction(long pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).setPageSize(pageSize);
		return null;
	}
}
