/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.g;

import android.util.Log;

/** The client's logger. */
public class a {
    public void b(String message, Throwable t) {
        Log.w("OneDrive", message, t);
    }
}
