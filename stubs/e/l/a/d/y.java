/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.google.gson.JsonObject;

import e.l.a.f.Core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/** The request that adds a child (d(2, item)) to a folder's children url; answers the new item. */
public class y extends e.l.a.f.b {
    public y(String url, o_2 client, List options) {
        super(url, client, options);
    }

    @Override
    protected Object read(HttpURLConnection conn) throws IOException {
        JsonObject json = Core.readJson(conn);
        return json == null ? null : t.from(json);
    }
}
