/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.b;

import e.l.a.d.o_2;
import e.l.a.f.Core;

import java.util.Arrays;
import java.util.List;

/** One chunk of an upload session: its bytes (a), request (b), retries allowed (c) and done (d). */
public class b {
    public final byte[] a;
    public final Core b;
    public final int c;
    public int d;

    public b(String uploadUrl, o_2 client, List options, byte[] bytes, int length, int maxRetry, int offset, int total) {
        a = Arrays.copyOf(bytes, length);
        b = new Core(uploadUrl, client, options);
        b.headers.put("Content-Range", "bytes " + offset + "-" + (offset + length - 1) + "/" + total);
        c = maxRetry;
    }
}
