package com.fenlerel.dorleria.cache;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.offline.CloudCacheDao;
import app.offline.OfflineDao;

import java.util.HashSet;
import java.util.Set;

/**
 * The cloud listing cache (cloud_cache_table) and the "available offline" marks
 * (available_offline_table), version 7. CloudCache opens it once and keeps it in instance. The
 * implementation is written by hand (CachedCloudEntryDatabase_Impl), as the build runs no
 * annotation processor.
 */
public abstract class CachedCloudEntryDatabase extends RoomDatabase {
    public static final int VERSION = 7;

    public static final String CREATE_CLOUD_CACHE = "CREATE TABLE IF NOT EXISTS `cloud_cache_table` (`fileId` TEXT NOT NULL, `isEmptyReliable` INTEGER NOT NULL, `childListTimestamp` INTEGER NOT NULL, `recentTimestamp` INTEGER NOT NULL, `recentType` INTEGER, `sharedRootType` INTEGER, `uri` TEXT, `name` TEXT, `ext` TEXT, `parent` TEXT, `parentUri` TEXT, `size` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `created` INTEGER NOT NULL, `contentType` TEXT, `isDir` INTEGER NOT NULL, `hasThumbnail` INTEGER NOT NULL, `accessOwn` TEXT, `accessParent` TEXT, `publiclyShared` INTEGER NOT NULL, `headRevision` TEXT, `numRevisions` INTEGER NOT NULL, `description` TEXT, `isShared` INTEGER NOT NULL, `isShareInherited` INTEGER NOT NULL, `account` TEXT, `canWriteParent` INTEGER NOT NULL, `canEdit` INTEGER NOT NULL, `deviceForm` TEXT, `deviceType` TEXT, `duration` INTEGER NOT NULL, `artist` TEXT, `title` TEXT, `ownerName` TEXT, `deleted` INTEGER NOT NULL, `shared` INTEGER NOT NULL, `album` TEXT, `originalParent` TEXT, PRIMARY KEY(`fileId`))";
    public static final String CREATE_AVAILABLE_OFFLINE = "CREATE TABLE IF NOT EXISTS `available_offline_table` (`af_fileId` TEXT NOT NULL, `offlineFilePath` TEXT, `isWaitingForDownload` INTEGER NOT NULL, `offlineRevision` TEXT, `taskId` INTEGER NOT NULL, `needsUpdateFromServer` INTEGER NOT NULL, PRIMARY KEY(`af_fileId`))";
    public static final String CREATE_PARENT_URI_INDEX = "CREATE INDEX IF NOT EXISTS `index_cloud_cache_table_parentUri` ON `cloud_cache_table` (`parentUri`)";
    public static final String CREATE_NAME_INDEX = "CREATE INDEX IF NOT EXISTS `index_cloud_cache_table_name` ON `cloud_cache_table` (`name`)";

    public static volatile CachedCloudEntryDatabase instance;

    public static final Migration FIRST_MIGRATION = new VersionMigration(1, 2, false, false);
    public static final Migration SECOND_MIGRATION = new VersionMigration(2, 3, false, false);
    public static final Migration THIRD_MIGRATION = new VersionMigration(3, 4, false, false);
    public static final Migration FOURTH_MIGRATION = new VersionMigration(4, 5, false, false);

    public abstract CloudCacheDao cloudCacheDao();

    public abstract OfflineDao availableOfflineDao();

    /**
     * Brings the two tables of an older version to the current columns. The listing cache can be
     * dropped and filled again from the server (recreateCache); the offline marks can be dropped
     * too (recreateOffline). Otherwise the tables are created when missing and the columns that
     * the older version lacks are added, so kept rows stay.
     */
    public static class VersionMigration extends Migration {
        public final boolean recreateCache;
        public final boolean recreateOffline;

        public VersionMigration(int startVersion, int endVersion, boolean recreateCache, boolean recreateOffline) {
            super(startVersion, endVersion);
            this.recreateCache = recreateCache;
            this.recreateOffline = recreateOffline;
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            if (recreateCache)
                db.execSQL("DROP TABLE IF EXISTS `cloud_cache_table`");
            if (recreateOffline)
                db.execSQL("DROP TABLE IF EXISTS `available_offline_table`");
            db.execSQL(CREATE_CLOUD_CACHE);
            db.execSQL(CREATE_AVAILABLE_OFFLINE);
            addMissingColumns(db, "cloud_cache_table", CREATE_CLOUD_CACHE);
            addMissingColumns(db, "available_offline_table", CREATE_AVAILABLE_OFFLINE);
            db.execSQL(CREATE_PARENT_URI_INDEX);
            db.execSQL(CREATE_NAME_INDEX);
        }

        /** Adds each column of the CREATE statement that the existing table does not have. */
        public static void addMissingColumns(SupportSQLiteDatabase db, String table, String create) {
            Set<String> have = new HashSet<>();
            try (Cursor c = db.query("PRAGMA table_info(`" + table + "`)")) {
                int nameIdx = c.getColumnIndex("name");
                while (c.moveToNext())
                    have.add(c.getString(nameIdx));
            }
            String body = create.substring(create.indexOf('(') + 1, create.lastIndexOf(", PRIMARY KEY"));
            for (String def : body.split(", ")) {
                String name = def.substring(1, def.indexOf('`', 1));
                if (have.contains(name))
                    continue;
                String type = def.substring(def.indexOf('`', 1) + 2).replace(" NOT NULL", "");
                // A NOT NULL column added to existing rows needs a default: 0 for numbers.
                String notNull = def.endsWith(" NOT NULL") ? (type.equals("INTEGER") ? " NOT NULL DEFAULT 0" : " NOT NULL DEFAULT ''") : "";
                db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + name + "` " + type + notNull);
            }
        }
    }
}
