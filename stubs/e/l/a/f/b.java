/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.f;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import e.l.a.d.o_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A request to one url; d() sends a GET, d(method, body) 1 GET, 2 POST, 3 PATCH, 4 DELETE. */
public abstract class b {
    public final Core a;

    protected b(String url, o_2 client, List options) {
        a = new Core(url, client, options);
    }

    public Object d() throws ClientException {
        return d(1, null);
    }

    public Object d(int method, Object body) throws ClientException {
        String name = method == 2 ? "POST" : method == 3 ? "PATCH" : method == 4 ? "DELETE" : "GET";
        byte[] data = body == null ? (method == 2 ? new byte[0] : null)
                : ((Body) body).toJson().toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = a.send(name, data, "application/json");
        try {
            return read(conn);
        } catch (IOException e) {
            throw new ClientException("Reading the answer failed: " + a.url, e, OneDriveErrorCodes.GeneralException);
        }
    }

    /** The answer as this request's result type. */
    protected abstract Object read(HttpURLConnection conn) throws IOException;
}
