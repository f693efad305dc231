package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.web.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The vault's own toolbar items: Change password opens the PIN screen to change it, Unlock with fingerprint (a check
 * item) asks whether to turn it on, Help opens the vault's help page;
 * the listing's own items (List or grid) work there as well. (One test in a class of its own: a process keeps
 * the first vault it makes.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultMenuTest {
    @Test
    public void changePinFingerprintAndHelpFromTheVaultsMenu() throws Exception {
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault();
        DirFragment vault = (DirFragment) home.getCurrentFragment();
        ToolbarMenuTest.tap(vault, R.id.menu_change_password);
        VaultLoginFullScreenDialog change = null;
        for (Fragment f : vault.getChildFragmentManager().getFragments())
            if (f instanceof VaultLoginFullScreenDialog) change = (VaultLoginFullScreenDialog) f;
        assertEquals(home.getString(R.string.fc_vault_pin_change_hint), change.hintView.getText().toString());
        assertTrue(change.hintView.getHeight() > 0);
        change.dismiss();

        ToolbarMenuTest.tap(vault, R.id.menu_unlock_with_fingerprint);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.vault_activate_fingerprint_title),
                ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        MenuItem fingerprint = shadowOf(home).getOptionsMenu().findItem(R.id.menu_unlock_with_fingerprint);
        assertTrue(fingerprint.isCheckable());
        // its row in the ⋮ shows its check box, ticked as the item is
        ArrayList<View> row = new ArrayList<>();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(row, fingerprint.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        assertNotNull(((CheckedTextView) row.get(0)).getCheckMarkDrawable());
        assertEquals(fingerprint.isChecked(), ((CheckedTextView) row.get(0)).isChecked());
        ask.dismiss();

        ToolbarMenuTest.tap(vault, R.id.menu_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the listing's own items work in the vault too: List or grid lays the vault out in a grid
        ToolbarMenuTest.tap(vault, R.id.menu_switch_view_mode);
        assertTrue(vault.recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }
}
