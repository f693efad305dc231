/*
 * Checks the rationale dialog reached from the home screen's vault tile when storage permissions
 * are denied, on a fixed 360x640dp screen with native graphics so that views get real sizes. A
 * premium license is granted, both storage permissions are denied, and the shadow package manager
 * reports that a rationale should be shown for write access. Tapping the tile then has to raise a
 * PermissionRationaleDialog. The test checks that the dialog is as wide as the activity window,
 * that its message and both buttons are shown, and that Continue lies fully inside the window.
 * Clicking Continue must close the dialog and record a permission request with the write-storage
 * request code.
 */
package app.ui.compat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import account.settings.dialogs.SignInDialogsTest;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.convert.job.ConverterActivityTest;
import app.core.PermissionRequestActivity;

/** Home › Secure vault without the storage permission: the question, as wide as a dialog, asks Android on Continue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PermissionRationaleDialogTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secureVaultAsksForStorageFirst() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        NorveTroBrowserWithDrawer home = ConnectServerRule.launch();
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // asked once before and refused: the app explains before it asks again
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MelveTorFragment tiles = (MelveTorFragment) home.getCurrentFragment();
        String vault = home.getString(R.string.fc_vault_title);
        // The tile is found by its title text and may not exist right after launch, so the test
        // waits until it appears.
        ConnectServerRule.await(() -> ConverterActivityTest.tile(tiles, vault) != null);
        ConverterActivityTest.tile(tiles, vault).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the tiles take a tap after 300 ms

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof PermissionRationaleDialog && d.isShowing());
        View window = d.getWindow().getDecorView();
        assertEquals(home.getWindow().getDecorView().getWidth(), window.getWidth());
        SignInDialogsTest.assertShown(window, R.id.message, R.id.negative_button, R.id.positive_button);
        View cont = window.findViewById(R.id.positive_button);
        int[] at = new int[2];
        cont.getLocationInWindow(at);
        // The button's right edge, its x position in the window plus its width, must not pass the
        // window width; a clipped button fails here.
        assertTrue(at[0] + cont.getWidth() <= window.getWidth());
        assertEquals(home.getString(R.string.continue_btn), ((TextView) cont).getText().toString());

        // Continue closes the question and asks Android
        cont.performClick();
        assertFalse(d.isShowing());
        assertEquals((int) PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
    }
}
