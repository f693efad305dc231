package app.lib.videoplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The video player's saved positions: table progress_records, one row per video, keyed by the
 * URI string in "title", with the position in milliseconds in "subtitle".
 */
public class ProgressStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "video_player_progress.db";
    private static final int DB_VERSION = 1;

    public ProgressStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE progress_records (title TEXT PRIMARY KEY, subtitle INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS progress_records");
        onCreate(db);
    }
}
