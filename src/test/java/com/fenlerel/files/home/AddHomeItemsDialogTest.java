package com.fenlerel.files.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.melvetor.home.HomeItem;
import app.melvetor.home.LocationsLoader;

/** The customize-home dialog opened from the home menu: a tile unchecked there leaves the home and its saved layout. */
@RunWith(RobolectricTestRunner.class)
public class AddHomeItemsDialogTest {
    @SuppressWarnings("unchecked")
    @Test
    public void uncheckedTileLeavesTheHome() {
        MelveTorFragment f = MelveTorFragmentTest.home();
        f.onLoadFinished(null, (List<HomeItem>) new LocationsLoader().loadInBackground());
        assertTrue(MelveTorFragmentTest.tiles(f.items).contains(LibraryType.image.uri));

        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        shadowOf(Looper.getMainLooper()).idle();
        AddHomeItemsDialog d = null;
        for (Fragment c : f.getChildFragmentManager().getFragments())
            if (c instanceof AddHomeItemsDialog)
                d = (AddHomeItemsDialog) c;
        assertNotNull(d);
        int image = -1;
        for (int i = 0; i < d.items.size(); i++)
            if (LibraryType.image.uri.equals(d.items.get(i).resolveUri()))
                image = i;
        assertTrue(d.checkedItems[image]);

        d.checkedItems[image] = false;
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MelveTorFragmentTest.tiles(f.items).contains(LibraryType.image.uri));
        assertFalse(Arrays.asList(MelveTorFragment.loadSavedItems()).contains(LibraryType.image.uri));
    }
}
