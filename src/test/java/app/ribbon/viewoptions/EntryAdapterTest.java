/*
 * Opens the browser activity on a new folder on the mounted primary volume that holds one 64 by 48
 * PNG. It then polls until the first row of the DirFragment list shows a BitmapDrawable and the
 * adapter's static thumbnailCache holds a bitmap under that entry's key. Each poll idles the main
 * looper and forces a measure and layout of the RecyclerView, so its rows get bound.
 */
package app.ribbon.viewoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.backup.FileBrowserActivity;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** The file list of a folder: a picture's row shows the picture's thumbnail, loaded off the main thread and cached. */
@RunWith(RobolectricTestRunner.class)
public class EntryAdapterTest {
    @Test
    public void pictureRowShowsItsThumbnail() throws Exception {
        // Stores the EULA as accepted and shown before the activity launches.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("Pics");
        // Must succeed, so the folder cannot be left over from an earlier run.
        assertTrue(dir.mkdirs());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        DirFragment f = (DirFragment) host.getCurrentFragment();

        EntryViewHolder row = null;
        Drawable shown = null;
        // Runs at most 100 rounds of 50 ms, about 5 seconds. row is only read once shown is a
        // BitmapDrawable, which requires a non-null row, so the && short-circuit keeps the null
        // row of the first round from being dereferenced.
        for (int i = 0; i < 100 && !(shown instanceof BitmapDrawable && EntryAdapter.thumbnailCache.bitmapsByKey.containsKey(ThumbnailCache.keyOf(row.entry))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Measures with EXACTLY at the current size, then lays out at the same bounds, so the
            // RecyclerView binds its rows without a real frame.
            f.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(f.recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(f.recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
            f.recyclerView.layout(f.recyclerView.getLeft(), f.recyclerView.getTop(), f.recyclerView.getRight(), f.recyclerView.getBottom());
            // Position 0 is pic.png, the only entry in the folder.
            row = (EntryViewHolder) f.recyclerView.findViewHolderForAdapterPosition(0);
            // shown stays null while the row or its thumbnail view is missing.
            shown = row != null && row.thumbnailView != null ? row.thumbnailView.getDrawable() : null;
            Thread.sleep(50);
        }
        assertNotNull(row);
        assertEquals("pic.png", row.entry.getName());
        assertTrue(String.valueOf(shown), shown instanceof BitmapDrawable);
        // Repeats half of the loop's exit test, so a loop that ran out of rounds before caching
        // fails here.
        assertTrue(EntryAdapter.thumbnailCache.bitmapsByKey.containsKey(ThumbnailCache.keyOf(row.entry)));
    }
}
