/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import com.google.gson.JsonObject;

import e.l.a.f.Core;

/** The request of one item: e() reads it; d(3, item) updates it, d(4, null) deletes it. */
public class ItemRequest extends e.l.a.f.b {
    public ItemRequest(String url, o_2 client, List options) {
        super(url, client, options);
    }

    public t e() {
        return (t) d();
    }

    @Override
    protected Object read(HttpURLConnection conn) throws IOException {
        JsonObject json = Core.readJson(conn);
        return json == null ? null : t.from(json);
    }
}
