/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.e;

import java.util.List;

/** A page of thumbnail sets (a) and the url of the next page (b, null on the last). */
public class c0 {
    public List<b0> a;
    public Object b;
}
