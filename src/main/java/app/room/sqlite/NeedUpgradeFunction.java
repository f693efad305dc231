/*
 * Asks the passed database whether its version is below the stored newVersion, and returns that
 * answer as a boxed Boolean.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class NeedUpgradeFunction implements Function {
	public final int newVersion;

	public NeedUpgradeFunction(int newVersion) {
		this.newVersion = newVersion;
	}

	@Override
	public final Object apply(Object db) {
		return ((SupportSQLiteDatabase) db).needUpgrade(newVersion);
	}
}
