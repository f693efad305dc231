/*
 * Binds a RoomDatabase so that applying this function to a database passes that database to the
 * instance's b method. Nothing from that call is kept, and null is returned.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class RoomOpenFunction implements Function {
	public final RoomDatabase roomDatabase;

	public RoomOpenFunction(RoomDatabase roomDatabase) {
		this.roomDatabase = roomDatabase;
	}

	@Override
	public final Object apply(Object db) {
		roomDatabase.b((SupportSQLiteDatabase) db);
		return null;
	}
}
