/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.f;

import e.l.a.d.ItemRequest;
import e.l.a.d.o_2;

import java.util.List;

/** The builder of the requests of one drive item (b is its url). */
public class d_2 implements j_2 {
    public final String b;
    public final o_2 a_4;
    private final List options;

    public d_2(String url, o_2 client, List options) {
        b = url;
        a_4 = client;
        this.options = options;
    }

    /** The url of a part of the item ("children", "content", "thumbnails"). */
    public String c(String segment) {
        return b + "/" + segment;
    }

    /** The request of the item itself. */
    public ItemRequest d() {
        return new ItemRequest(b, a_4, options);
    }
}
