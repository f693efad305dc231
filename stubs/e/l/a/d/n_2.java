/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

/** The builder of a page of a folder's children, named by its url. */
public class n_2 implements e.l.a.f.j_2 {
    public final String url;
    public final o_2 client;

    public n_2(String url, o_2 client) {
        this.url = url;
        this.client = client;
    }

    public v a() {
        return new v(url, client, null);
    }
}
