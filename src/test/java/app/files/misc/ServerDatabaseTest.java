/*
 * Checks the saved-server database end to end. An SMB server is saved, and its raw password column
 * is read directly to show the password is not stored as plain text. It is then read back through
 * `getAllServers`, which yields the plain password. The URI helpers add and strip the server
 * parameters, `findServer` locates the saved row, and deleting the row makes lookups return null.
 */
package app.files.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.SmbServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;
import java.util.List;

/** Saved network servers: the password is stored encrypted and read back plain; a server is found by the key and hash in its URI, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ServerDatabaseTest {
    /**
     * The database is a process-wide instance, so rows saved here persist across tests in the same
     * process.
     */
    private final ServerDatabase db = ServerDatabase.getInstance();

    @Before
    public void androidCrypto() {
        // Android's crypto has Bouncy Castle, which takes the saved password's salt; the JDK's SunJCE refuses it
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    @Test
    public void passwordIsStoredEncryptedAndTheServerFoundByItsUri() {
        db.saveServer(new SmbServer("WORKGROUP", "192.168.1.20", "anna", "s3cret!", false, "Home NAS"));

        // Querying the table directly bypasses the database's decryption, so this shows what is
        // actually written to disk.
        try (Cursor raw = db.dbHelper.getReadableDatabase().query("servers", new String[]{"pass"}, null, null, null, null, null)) {
            assertTrue(raw.moveToFirst());
            assertNotEquals("s3cret!", raw.getString(0));
            assertFalse(raw.getString(0).contains("s3cret"));
        }

        // Reading through the database decrypts the password again, so the plain value must match
        // what was saved.
        List<NetworkServer> all = db.getAllServers();
        assertEquals(1, all.size());
        SmbServer saved = (SmbServer) all.get(0);
        assertEquals("s3cret!", saved.pass);
        assertEquals("anna", saved.user);
        assertEquals("WORKGROUP", saved.domain);
        assertEquals("Home NAS", saved.displayName);

        // The parameters added here are what `findServer` matches on; stripping them must give
        // back exactly the original share URI.
        Uri uri = ServerDatabase.withServerParams(Uri.parse("smb://192.168.1.20/share"), saved);
        NetworkServer found = db.findServer(uri);
        assertEquals(saved.getId(), found.getId());
        assertEquals(Uri.parse("smb://192.168.1.20/share"), ServerDatabase.stripServerParams(uri));

        // After deletion the same parameterised URI must find nothing, not a stale cached server.
        assertTrue(db.delete(saved));
        assertTrue(db.getAllServers().isEmpty());
        assertNull(db.findServer(uri));
    }
}
