/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.b;

import com.onedrive.sdk.core.ClientException;

/** The answer of an asynchronous call, given on the main thread: b on success, a on failure. */
public interface e_2 {
    void b(Object result);

    void a(ClientException error);
}
