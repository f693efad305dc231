/*
 * Binds a RoomDatabase so that applying this function to a database hands that database to the
 * Room instance's a method and then returns null.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class RoomCreateFunction implements Function {
	public final RoomDatabase roomDatabase;

	public RoomCreateFunction(RoomDatabase roomDatabase) {
		this.roomDatabase = roomDatabase;
	}

	@Override
	public final Object apply(Object db) {
		roomDatabase.a((SupportSQLiteDatabase) db);
		return null;
	}

}
