/*
 * Requests a maximum database size in bytes on the passed database. apply returns what
 * setMaximumSize gives back, which is the size actually set, boxed.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class MaximumSizeFunction implements Function {
	public final long maximumSize;

	public MaximumSizeFunction(long maximumSize) {
		this.maximumSize = maximumSize;
	}

	@Override
	public final Object apply(Object db) {
		return ((SupportSQLiteDatabase) db).setMaximumSize(maximumSize);
	}
}
