/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.a;

/** The result of a sign-in: the user's display name (a). */
public class j_2 {
    public final String a;

    public j_2(String name) {
        a = name;
    }
}
