package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.navdrawer.NavDrawerHostTest;

/** The drawer's Secure vault opened inside a folder of Internal storage starts a trail of its own. A class of its own: a process keeps the first vault it makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultDrawerTrailTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** A premium user's vault made with its PIN (its key held since), Internal storage › a folder, the drawer's Secure vault:
     * the vault's listing shows under its own title, its crumbs without the folder's. */
    @Test
    public void theVaultFromTheDrawerInAFolderStartsItsOwnTrail() throws Exception {
        File dir = StorageTestSupport.freshFile("vault-trail-");
        assertTrue(dir.mkdirs());
        StorageTestSupport.mountPrimaryVolume();
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault(); // premium, PIN 1234 typed twice

        NavDrawerHostTest.tap(home, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        FileListTapTest.tap(home, dir.getName());
        assertEquals(Uri.fromFile(dir), ((DirFragment) home.getCurrentFragment()).getUri2());
        NavDrawerHostTest.tap(home, FileEntry.vaultUri);
        assertNull("the held key asks no PIN", VaultResetTest.login(home));
        ConnectServerRule.await(() -> home.getCurrentFragment() instanceof DirFragment
                && VaultUtils.getVaultUri().equals(((DirFragment) home.getCurrentFragment()).getUri2()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out again

        ViewGroup crumbs = home.breadCrumbs.crumbsContainer;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < crumbs.getChildCount(); i++)
            if (crumbs.getChildAt(i) instanceof TextView)
                shown.add(((TextView) crumbs.getChildAt(i)).getText().toString());
        DirectoryChooserFragmentTest.onScreen(home.breadCrumbs);
        assertEquals("crumbs " + shown, 2, crumbs.getChildCount()); // the vault's crumb and its separator
        Toolbar bar = home.findViewById(R.id.inner_action_bar);
        TextView title = null;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof TextView && bar.getTitle().equals(((TextView) bar.getChildAt(i)).getText()))
                title = (TextView) bar.getChildAt(i);
        assertNotNull(title);
        DirectoryChooserFragmentTest.onScreen(title);
        assertEquals(home.getString(R.string.fc_vault_title), title.getText().toString());
    }
}
