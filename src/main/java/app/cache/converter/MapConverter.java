/*
 * Converts a string map to bytes with CommonUtils.serialize for Room; a null or empty map becomes
 * null, so an empty map reads back as null. fromBytes deserializes, reports any failure through
 * Debug.check and then returns null.
 */
package app.cache.converter;

import androidx.room.TypeConverter;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;

public class MapConverter {
    @TypeConverter
    public byte[] toBytes(HashMap<String, String> hashMap)
    {
        return (hashMap != null && !hashMap.isEmpty()) ? CommonUtils.serialize(hashMap) : null;
    }
    
    public Serializable fromBytes(byte[] bytes)
    {
        try
        {
            return bytes != null ? (Serializable) CommonUtils.deserialize(bytes) : null;
        }
        catch (Throwable exc)
        {
            Debug.check(false, exc.getMessage());
        }
        return null;
    }
}
