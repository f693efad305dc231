/*
 * Stores a locale and, when applied to a database, sets that database's locale and returns null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Locale;

public final class LocaleFunction implements Function {
	public final Locale locale;

	public LocaleFunction(Locale locale) {
		this.locale = locale;
	}

	@Override
	public final Object apply(Object db) {
		((SupportSQLiteDatabase) db).setLocale(locale);
		return null;
	}
}
