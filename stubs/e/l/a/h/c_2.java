/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.h;

/** A query option of a request (name=value). */
public class c_2 {
    public final String a;
    public final String b;

    public c_2(String name, String value) {
        a = name;
        b = value;
    }
}
