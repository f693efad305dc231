/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.google.gson.JsonObject;

import e.l.a.f.Body;

/** The body that creates an upload session (no item properties). */
public class d_2 implements Body {
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("item", new JsonObject());
        return json;
    }
}
