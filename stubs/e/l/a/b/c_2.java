/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.b;

import com.google.gson.JsonObject;

import e.l.a.d.t;

/** Reads the item that ends an upload session as type. */
public class c_2<T> {
    public final Class<T> type;

    public c_2(Class<T> type) {
        this.type = type;
    }

    public T a(JsonObject json) {
        if (type != t.class)
            throw new IllegalArgumentException(type.getName());
        return type.cast(t.from(json));
    }
}
