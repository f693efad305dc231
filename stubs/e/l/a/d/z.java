/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import java.util.List;

/** The request builder of an item named by url. */
public class z extends e.l.a.f.d_2 {
    public z(String url, o_2 client, List options) {
        super(url, client, options);
    }
}
