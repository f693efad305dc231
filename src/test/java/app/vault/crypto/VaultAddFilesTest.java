package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.privovia.PrivoViaTestSupport;
import app.ribbon.viewoptions.EntryViewHolder;

/**
 * Files and folders added to the vault through its +, whose buttons show their words and pictures (a class of its own:
 * the vault's onboarding is shown once a process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the buttons' pictures drawn
public class VaultAddFilesTest {
    /**
     * The vault's + then "select files": a file long-pressed in the chooser goes into the vault by "Move to vault"; + over
     * the listed file dims the list, a tap beside the open menu closes it; then + and "New folder": a
     * name taken is refused, a new one listed; then + and "New file" the same way.
     */
    @Test
    public void aFileChosenThroughPlusIsMovedIntoTheVault() throws Exception {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("pick-");
        assertTrue(dir.mkdirs());
        File plan = new File(dir, "plan.txt");
        Files.write(plan.toPath(), "step one".getBytes(StandardCharsets.UTF_8));
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault();

        // the +: each of its three buttons shows its words beside it and a picture of its own
        Bitmap drawn = plus(home);
        int[] buttons = {R.id.vault_fab_mkdir, R.id.vault_fab_pick_files, R.id.vault_fab_new_file};
        int[] words = {R.string.dir_menu_new_folder, R.string.http_server_web_select_files, R.string.dir_menu_new_file};
        HashSet<Integer> pictures = new HashSet<>();
        for (int i = 0; i < buttons.length; i++) {
            View button = home.findViewById(buttons[i]);
            TextView label = (TextView) button.getTag(com.getbase.floatingactionbutton.R.id.fab_label);
            assertNotNull(home.getString(words[i]) + " has no words", label);
            DirectoryChooserFragmentTest.onScreen(button, label);
            assertEquals(home.getString(words[i]), label.getText().toString());
            assertTrue(label.getAlpha() == 1 && Color.alpha(label.getCurrentTextColor()) > 0);
            int[] at = new int[2], said = new int[2];
            button.getLocationInWindow(at);
            label.getLocationInWindow(said);
            assertTrue("the words lie left of the button", said[0] + label.getWidth() <= at[0]);
            pictures.add(drawn.getPixel(at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2));
        }
        assertEquals("the buttons' pictures", 3, pictures.size());
        home.findViewById(R.id.vault_fab_pick_files).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the menu closes, then its item runs
        DirectoryChooserFragment chooser = null;
        for (Fragment f : home.getCurrentFragment().getChildFragmentManager().getFragments())
            if (f instanceof DirectoryChooserFragment)
                chooser = (DirectoryChooserFragment) f;
        final DirectoryChooserFragment pick = chooser;
        Supplier<Fragment> shown = () -> pick.currentFragment;
        FileListTapTest.tap(shown, "Internal storage");
        FileListTapTest.tap(shown, dir.getName());
        assertFalse(pick.confirmView.isEnabled()); // nothing chosen yet
        assertTrue(FileListTapTest.row(shown, "plan.txt").itemView.performLongClick());
        assertTrue("one file chosen", pick.confirmView.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fc_vault_move_to_vault), pick.confirmView.getText().toString());
        pick.confirmView.performClick();

        for (int i = 0; i < 300 && plan.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(plan.exists());
        assertNotNull("the vault lists plan.txt", FileListTapTest.row(home::getCurrentFragment, "plan.txt"));

        // + over the listed file: the list is dimmed behind the open menu, and a tap beside the menu closes it
        View row = FileListTapTest.row(home::getCurrentFragment, "plan.txt").itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int x = at[0] + 4, y = at[1] + row.getHeight() / 2, light = drawn(home).getPixel(x, y);
        int dim = plus(home).getPixel(x, y);
        View overlay = home.findViewById(R.id.fab_button_overflow);
        assertTrue("nothing covers the list", overlay.isShown() && overlay.getWidth() >= row.getWidth() && overlay.getHeight() > row.getHeight());
        assertTrue("the row is not dimmed", Color.red(dim) + Color.green(dim) + Color.blue(dim) < Color.red(light) + Color.green(light) + Color.blue(light) - 100);
        assertTrue(overlay.performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("the menu stays open", 0f, home.findViewById(R.id.vault_fab_mkdir).getAlpha(), 0f);
        assertFalse(overlay.isShown());

        // + then New folder asks the name; one the vault holds is refused, a new one is made and listed
        plus(home);
        home.findViewById(R.id.vault_fab_mkdir).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no name asked", named != null && named.isShowing());
        EditText name = named.findViewById(R.id.new_name);
        DirectoryChooserFragmentTest.onScreen(name);
        name.setText("plan.txt");
        ShadowLooper.idleMainLooper();
        assertTrue(named.findViewById(R.id.wrong_name_hint).isShown());
        assertFalse(named.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Docs");
        ShadowLooper.idleMainLooper();
        assertTrue(named.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertNotNull("the vault lists Docs", FileListTapTest.row(home::getCurrentFragment, "Docs"));

        // + then New file: memo.txt is made encrypted and listed; the same name again is refused
        named = newFile(home, "memo.txt");
        assertTrue(named.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        EntryViewHolder memo = FileListTapTest.row(home::getCurrentFragment, "memo.txt");
        assertTrue("the vault lists memo.txt", memo != null && memo.itemView.getHeight() > 0);
        assertFalse("a plain memo.txt in the vault", new File(VaultUtils.getVaultUri().getPath(), "memo.txt").exists());
        named = newFile(home, "memo.txt");
        assertTrue(named.findViewById(R.id.wrong_name_hint).isShown());
        assertFalse(named.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** + then New file, and the name typed into the dialog that asks it. */
    private static AlertDialog newFile(NorveTroBrowserWithDrawer home, String typed) {
        plus(home);
        home.findViewById(R.id.vault_fab_new_file).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.new_name)).setText(typed);
        ShadowLooper.idleMainLooper();
        return named;
    }

    /** Taps the + button and lets its buttons come out; gives the window as drawn then. */
    private static Bitmap plus(NorveTroBrowserWithDrawer home) {
        assertTrue(home.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return drawn(home);
    }

    /** The window as drawn now. */
    private static Bitmap drawn(NorveTroBrowserWithDrawer home) {
        View window = home.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        return drawn;
    }
}
