/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.f;

import java.util.List;

/** One page of a collection: a() builds the request of the next page (null on the last), b() its items. */
public interface h_2<TItem, TRequestBuilder extends j_2> {
    TRequestBuilder a();

    List<TItem> b();
}
