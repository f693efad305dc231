/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.onedrive.sdk.core.ClientException;

import java.util.List;

/** The result of one upload chunk: the item (a, upload complete), the expected ranges (b, go on) or an error (c). */
public class c_2<T> {
    public final T a;
    public final List<String> b;
    public final ClientException c;

    public c_2(T item, List<String> ranges) {
        a = item;
        b = ranges;
        c = null;
    }

    public c_2(ClientException error) {
        a = null;
        b = null;
        c = error;
    }
}
