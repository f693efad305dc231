/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import e.l.a.f.Core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/** The request of one page of a folder's children. */
public class v extends e.l.a.f.b {
    public v(String url, o_2 client, List options) {
        super(url, client, options);
    }

    public e.l.a.f.h_2<t, n_2> e() {
        return (e.l.a.f.h_2<t, n_2>) d();
    }

    @Override
    protected Object read(HttpURLConnection conn) throws IOException {
        JsonObject json = Core.readJson(conn);
        List<t> items = new ArrayList<>();
        JsonArray value = json.getAsJsonArray("value");
        for (int i = 0; i < value.size(); i++)
            items.add(t.from(value.get(i).getAsJsonObject()));
        n_2 next = json.has("@odata.nextLink") ? new n_2(json.get("@odata.nextLink").getAsString(), a.c) : null;
        return new e.l.a.f.a<>(items, next);
    }
}
