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

/** The request of an item's thumbnail sets; d() answers a c0. */
public class p0 extends e.l.a.f.b {
    public p0(String url, o_2 client, List options) {
        super(url, client, options);
    }

    @Override
    protected Object read(HttpURLConnection conn) throws IOException {
        JsonObject json = Core.readJson(conn);
        e.l.a.e.c0 page = new e.l.a.e.c0();
        page.a = new ArrayList<>();
        JsonArray value = json.getAsJsonArray("value");
        for (int i = 0; i < value.size(); i++) {
            o0 set = new o0();
            set.f = value.get(i).getAsJsonObject();
            set.g = new e.l.a.e.Serializer();
            page.a.add(set);
        }
        page.b = json.has("@odata.nextLink") ? json.get("@odata.nextLink").getAsString() : null;
        return page;
    }
}
