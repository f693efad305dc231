/*
 * Drives the home screen's customize dialog end to end under Robolectric. The test launches the
 * home, opens the dialog from the edit menu item, unticks the image row with a real click and
 * closes the dialog with the back key. It then waits for the Images tile to leave the open home
 * and checks that the saved layout no longer holds the image library's uri. Main-looper idles
 * between steps let posted fragment transactions and redraws run before each assertion.
 */
package com.fenlerel.files.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.connect.api.ConnectServerRule;
import app.convert.job.ConverterActivityTest;

/** The customize-home dialog opened from the home menu: a tile unchecked there leaves the home and its saved layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddHomeItemsDialogTest {
    @Test
    public void uncheckedTileLeavesTheHome() throws Exception {
        MelveTorFragment f = MelveTorFragmentTest.home();
        String images = f.getString(LibraryType.image.labelRid);
        // The tiles arrive asynchronously, so the test waits for the Images tile to appear before
        // touching the menu.
        ConnectServerRule.await(() -> ConverterActivityTest.tile(f, images) != null);

        Menu menu = shadowOf(f.requireActivity()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_edit).isVisible());
        menu.performIdentifierAction(R.id.menu_edit, 0); // handled, though the home answers false for it
        // Opening the dialog posts a fragment transaction; idling runs it, so the child fragment
        // manager lists the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AddHomeItemsDialog d = null;
        for (Fragment c : f.getChildFragmentManager().getFragments())
            if (c instanceof AddHomeItemsDialog)
                d = (AddHomeItemsDialog) c;
        assertNotNull(d);
        // If no row resolves to the image uri, this stays -1 and the array read below throws.
        int image = -1;
        for (int i = 0; i < d.items.size(); i++)
            if (LibraryType.image.uri.equals(d.items.get(i).resolveUri()))
                image = i;
        assertTrue(d.checkedItems[image]);

        // the user unticks the image row and closes the dialog by its back key
        RecyclerView list = (RecyclerView) d.requireView();
        // The row may be off screen; scrolling and then idling lays out its view holder, which
        // would otherwise be null.
        list.scrollToPosition(image);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewHolderForAdapterPosition(image).itemView.performClick());
        View window = d.requireDialog().getWindow().getDecorView();
        // A back press is sent as a down followed by an up, as a device sends it.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isAdded());
        // The home drops the tile asynchronously, hence the wait rather than a direct check.
        ConnectServerRule.await(() -> ConverterActivityTest.tile(f, images) == null); // the open home redrawn
        assertFalse(Arrays.asList(MelveTorFragment.loadSavedItems()).contains(LibraryType.image.uri));
    }
}
