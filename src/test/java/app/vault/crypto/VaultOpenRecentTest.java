package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.navdrawer.NavDrawerHostTest;
import app.recents.RecentFilesStore;

/** A file opened in the vault stays out of Recent files. A class of its own: a process keeps the first vault it makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultOpenRecentTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** A premium user's vault holding a.txt: the drawer's Secure vault, the PIN, a tap on a.txt opens it; the recents
     * database keeps and Recent files lists the file opened before, not a.txt. */
    @Test
    public void aFileOpenedInTheVaultIsNoRecentFile() throws Exception {
        File dir = StorageTestSupport.freshFile("vault-recent-"), r1 = new File(dir, "r1.txt");
        assertTrue(dir.mkdirs() && r1.createNewFile());
        RecentFilesStore.markRecentlyOpened(new FileListEntry(r1));
        StorageTestSupport.mountPrimaryVolume();
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault(); // premium, PIN 1234
        VaultUtils.importFile(VaultUtils.getVaultUri(), "a.txt", new ByteArrayInputStream("secret".getBytes()));

        NavDrawerHostTest.tap(home, FileEntry.rootUri); // Home, then a new start that forgets the key
        VaultState.activeSession = null;
        NavDrawerHostTest.tap(home, FileEntry.vaultUri);
        VaultReopenTest.pin(home.getSupportFragmentManager().getFragments(),
                R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4).continueButton.performClick();
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        FileListTapTest.tap(home, "a.txt");
        Intent viewer = null;
        for (int n = 0; n < 100 && viewer == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("nothing opened a.txt", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());

        // the recents database on disk keeps r1.txt only, no name or path of the vault's file
        List<String> stored = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("simple_recent_files.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor rows = db.rawQuery("SELECT name FROM simple_recent_files", null)) {
            while (rows.moveToNext())
                stored.add(rows.getString(0));
        }
        assertEquals(Collections.singletonList("r1.txt"), stored);

        NavDrawerHostTest.tap(home, FileEntry.srfUri);
        assertNotNull("r1.txt is not in the recent files", FileListTapTest.row(home, "r1.txt"));
        assertNull("a.txt of the vault is in the recent files", FileListTapTest.row(home, "a.txt"));
    }
}
