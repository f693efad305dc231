package e.k.navigation.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.melvetor.home.DriveTileTest;
import app.music.controls.SongMenuTest;
import app.share.FullscreenDialog;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;

/**
 * The vault PIN screen as the home screen's Vault tile opens it (no vault yet): its keypad, hint and Continue are
 * shown; backspace deletes a digit; a new PIN must be typed twice alike and the labelled check box ticked, then the
 * new vault opens; asked again, its check boxes are labelled. The password form says what to type and its field has a box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn (lines wrap), and the field's box drawn
public class VaultPinTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private static void type(VaultLoginFullScreenDialog d, int... keys) {
        for (int k : keys)
            assertTrue(d.rootView.findViewById(k).performClick());
    }

    /** The PIN screen of a new vault, opened from the home screen's Vault tile and its onboarding's button. */
    private static VaultLoginFullScreenDialog fromTheVaultTile(NorveTroBrowserWithDrawer home) throws Exception {
        MelveTorFragment homeScreen = (MelveTorFragment) home.getCurrentFragment();
        String vault = home.getString(R.string.fc_vault_title);
        RecyclerView tiles = homeScreen.recyclerView;
        ConnectServerRule.await(() -> DriveTileTest.shows(tiles, vault));
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (DriveTileTest.shows(tiles.getChildAt(i), vault))
                assertTrue(tiles.getChildAt(i).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the tiles take a tap after 300 ms
        // the vault's onboarding, shown once in the process (a sign-in offer of the start may be shown after it), its animation drawn
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown.findViewById(R.id.vault_onboarding_btn) != null) {
                SongMenuTest.drawnAtItsCentre(shown.findViewById(R.id.fc_vault_onboarding_image));
                assertTrue(shown.findViewById(R.id.vault_onboarding_btn).performClick());
            }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        VaultLoginFullScreenDialog d = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof VaultLoginFullScreenDialog)
                d = (VaultLoginFullScreenDialog) f;
        assertNotNull("no PIN screen", d);
        return d;
    }

    private static NorveTroBrowserWithDrawer launch() {
        FreeLicenseRule.grantYearlyPremium(); // the tile is the premium vault's
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        return ConnectServerRule.launch();
    }

    @Test
    public void aPinTypedTwiceOnTheKeypadOpensANewVault() throws Exception {
        // an SD card, where the vault may be kept instead
        File sd = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "storage/1A2B-3C4D");
        assertTrue(sd.mkdirs());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("1A2B-3C4D", sd, "SD card", Process.myUserHandle(), "mounted")
                        .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build());
        NorveTroBrowserWithDrawer home = launch();
        VaultLoginFullScreenDialog d = fromTheVaultTile(home);
        View root = d.rootView;
        assertFalse("no check boxes before the PIN is chosen", root.findViewById(R.id.fc_vault_checkbox_layout).isShown());
        assertFalse("no vault whose PIN could be forgotten", d.forgotPasswordLink.isShown());
        DirectoryChooserFragmentTest.onScreen(d.hintView, d.passwordField, root.findViewById(R.id.vault_key1),
                root.findViewById(R.id.vault_key0), d.continueButton);

        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4, R.id.vault_key9);
        d.backspaceButton.performClick();
        assertEquals("1234", d.passwordField.getText().toString());
        d.continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // asked to type it again: both check boxes say what they are for, each text in full
        TextView understood = root.findViewById(R.id.fc_vault_checkbox_text);
        CheckBox onSd = root.findViewById(R.id.vaultsd_checkbox);
        DirectoryChooserFragmentTest.onScreen(understood, onSd);
        assertEquals(home.getString(R.string.fc_vault_sd_checkbox_text), onSd.getText().toString());
        assertTrue(understood.getLineCount() > 1 && Color.alpha(understood.getCurrentTextColor()) > 0);
        assertTrue("its last line is cut", understood.getLayout().getHeight() <= understood.getHeight());
        assertFalse(d.forgotPasswordLink.isShown() || d.wrongPasswordHint.isShown());
        type(d, R.id.vault_key5, R.id.vault_key6, R.id.vault_key7, R.id.vault_key8);
        d.continueButton.performClick(); // not the same PIN
        assertEquals(home.getString(R.string.fc_vault_wrong_pin_confirm_hint), d.wrongPasswordHint.getText().toString());
        DirectoryChooserFragmentTest.onScreen(d.wrongPasswordHint);
        assertFalse(d.forgotPasswordLink.isShown());
        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4);
        d.continueButton.performClick(); // the box is not ticked yet
        assertFalse(d.continueButton.isEnabled());
        DirectoryChooserFragmentTest.onScreen(root.findViewById(R.id.fc_vault_checkbox_layout));
        root.findViewById(R.id.fc_vault_checkbox_layout).performClick();
        d.continueButton.performClick();
        LottieAnimationView creating = root.findViewById(R.id.fc_vault_creation_animation);
        ConnectServerRule.await(creating::isShown);   // while the vault is made
        SongMenuTest.drawnAtItsCentre(creating);
        TextView creatingText = root.findViewById(R.id.vault_creation_animation_text);
        DirectoryChooserFragmentTest.onScreen(creatingText);
        assertEquals(home.getString(R.string.fc_creating_vault), creatingText.getText().toString());
        ConnectServerRule.await(() -> home.getCurrentFragment() instanceof BasicDirFragment
                && VaultUtils.getVaultUri() != null && VaultUtils.getVaultUri().equals(((BasicDirFragment) home.getCurrentFragment()).getUri2()));
    }

    /** With the cursor put before the typed digits, the keys go in at the cursor, as on any field. */
    @Test
    public void keysTypedBeforeTheDigitsGoInFront() throws Exception {
        VaultState.activeSession = null; // a vault made by another case of this run is no longer open
        VaultLoginFullScreenDialog d = fromTheVaultTile(launch());
        type(d, R.id.vault_key1, R.id.vault_key2);
        d.passwordField.setSelection(0); // the user taps the field before its first digit
        type(d, R.id.vault_key3, R.id.vault_key4);
        assertEquals("3412", d.passwordField.getText().toString());
    }

    /** "PIN or password" in the toolbar's overflow: the form says what to type, and its field has a box. */
    @Test
    public void thePasswordFormShowsItsHintAndItsBox() throws Exception {
        NorveTroBrowserWithDrawer home = launch();
        VaultLoginFullScreenDialog d = fromTheVaultTile(home);
        // the toolbar's ⋮, then the popup's row
        ArrayList<View> more = new ArrayList<>();
        ((FullscreenDialog) d.getDialog()).toolbar.findViewsWithText(more, home.getString(R.string.abc_action_menu_overflow_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, more.size());
        DirectoryChooserFragmentTest.onScreen(more.get(0));
        assertTrue(more.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++)
            if (home.getString(R.string.fc_vault_menu_keyboard_pin).equals(((MenuItem) rows.getItemAtPosition(i)).getTitle().toString()))
                row = i;
        DirectoryChooserFragmentTest.onScreen(rows.getChildAt(row));
        assertTrue(rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(d.rootView.findViewById(R.id.vault_keyboard_layout).isShown());
        DirectoryChooserFragmentTest.onScreen(d.hintView, d.passwordField, d.continueButton);
        assertEquals(home.getString(R.string.fc_vault_password_hint_first_time), d.hintView.getText().toString());
        assertTrue("the hint is not drawn", Color.alpha(d.hintView.getCurrentTextColor()) > 0);
        Bitmap box = Bitmap.createBitmap(d.passwordField.getWidth(), d.passwordField.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable background = d.passwordField.getBackground();
        background.setBounds(0, 0, box.getWidth(), box.getHeight());
        background.draw(new Canvas(box));
        int drawn = 0;
        for (int x = 0; x < box.getWidth(); x++)
            for (int y = 0; y < box.getHeight(); y++)
                if (Color.alpha(box.getPixel(x, y)) > 0)
                    drawn++;
        assertTrue("the field has no box", drawn > box.getWidth());
    }
}
