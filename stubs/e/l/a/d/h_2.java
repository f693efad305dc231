/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

/** The request builder of the user's drive. */
public class h_2 {
    public final String b;
    public final o_2 a_4;

    public h_2(String url, o_2 client) {
        b = url;
        a_4 = client;
    }

    /** The url of a part of the drive ("root"). */
    public String c(String segment) {
        return b + "/" + segment;
    }

    /** The builder of the item of that id. */
    public z d(String id) {
        return new z(b + "/items/" + id, a_4, null);
    }
}
