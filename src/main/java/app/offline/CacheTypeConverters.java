/*
 * Room converters that turn stored integers back into enums by ordinal and keep null as null.
 */
package app.offline;

import androidx.room.TypeConverter;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

public final class CacheTypeConverters {
    @TypeConverter
    public static final RecentFile.Type toRecentType(Integer value) {
        // Any value outside the enum's ordinal range throws ArrayIndexOutOfBoundsException.
        return value == null ? null : RecentFile.Type.values()[value];
    }

    @TypeConverter
    public static final SharedType toSharedType(Integer value) {
        return value == null ? null : SharedType.values()[value];
    }
}
