/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.google.gson.JsonObject;

import e.l.a.f.Core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/** The request that creates an upload session; g is its body. d(2, g) answers a q0. */
public class f_2 extends e.l.a.f.b {
    public final d_2 g;

    public f_2(String url, o_2 client, List options, d_2 body) {
        super(url, client, options);
        g = body;
    }

    @Override
    protected Object read(HttpURLConnection conn) throws IOException {
        JsonObject json = Core.readJson(conn);
        q0 session = new q0();
        session.a = json.get("uploadUrl").getAsString();
        return session;
    }
}
