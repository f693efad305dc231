/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.f;

import java.util.List;

/** A page of a collection: its items (a) and the builder of the next page (b, null on the last). */
public class a<TItem, TRequestBuilder extends j_2> implements h_2<TItem, TRequestBuilder> {
    public final List<TItem> a;
    public final TRequestBuilder b;

    public a(List<TItem> items, TRequestBuilder next) {
        a = items;
        b = next;
    }

    @Override
    public TRequestBuilder a() {
        return b;
    }

    @Override
    public List<TItem> b() {
        return a;
    }
}
