/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.e;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Reads a thumbnail of the given type from its JSON. */
public class Serializer {
    public <T> T a(String json, Class<T> type) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        try {
            T result = type.getDeclaredConstructor().newInstance();
            ((a0) result).b = o.has("url") ? o.get("url").getAsString() : null;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
