package chat.cache.room.converter;

import androidx.room.TypeConverter;

import com.fenlerel.office.chat.cache.room.model.StreamStatus;

/**
 * Room converter between StreamStatus and its integer code; null maps to null both ways, as the
 * `stream_status` column is nullable.
 */
public class StreamStatusConverter {
    @TypeConverter
    public Integer toCode(StreamStatus status) {
        return status == null ? null : status.getCode();
    }

    @TypeConverter
    public StreamStatus toStreamStatus(Integer code) {
        return code == null ? null : StreamStatus.fromCode(code);
    }
}
