/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import java.net.HttpURLConnection;
import java.util.List;

/** The request of an item's content; d() answers the open stream, which the caller closes. */
public class a0 extends e.l.a.f.b {
    public a0(String url, o_2 client, List options) {
        super(url, client, options);
    }

    @Override
    public java.io.InputStream d() {
        return (java.io.InputStream) super.d();
    }

    @Override
    protected Object read(HttpURLConnection conn) throws java.io.IOException {
        return conn.getInputStream();
    }
}
