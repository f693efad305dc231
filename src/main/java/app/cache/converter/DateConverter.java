/*
 * Room type converters between Date and epoch milliseconds as Long; null maps to null in both
 * directions.
 */
package app.cache.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public Date toDate(Long timestamp)
    {
        return timestamp == null ? null : new Date(timestamp);
    }
    
    @TypeConverter
    public Long toTimestamp(Date date)
    {
        return date == null ? null : date.getTime();
    }
}
