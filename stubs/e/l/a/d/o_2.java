/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

/** A signed-in client of the service at baseUrl ("http://127.0.0.1:port/v1.0"). */
public class o_2 {
    public final String baseUrl;
    public final String token;
    private final e.l.a.g.a logger = new e.l.a.g.a();
    private final HttpProvider provider = new HttpProvider();

    public o_2(String baseUrl, String token) {
        this.baseUrl = baseUrl;
        this.token = token;
    }

    public e.l.a.g.a a() {
        return logger;
    }

    public HttpProvider b() {
        return provider;
    }

    /** The user's drive. */
    public h_2 c() {
        return new h_2(baseUrl + "/drive", this);
    }
}
