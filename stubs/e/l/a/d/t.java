/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.google.gson.JsonObject;

/** A drive item. */
public class t extends e.l.a.e.m_2 {
    public static t from(JsonObject json) {
        t item = new t();
        item.fill(json);
        return item;
    }
}
