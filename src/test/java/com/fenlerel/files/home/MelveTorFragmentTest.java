package com.fenlerel.files.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.analyzer2.AnalyzerCardFragment;
import com.fenlerel.analyzer2.AnalyzerFragment;
import com.fenlerel.analyzer2.Chart2;
import com.fenlerel.analyzer2.LargestFoldersFragment;
import com.fenlerel.analyzer2.LibraryShortcutsFragment;
import com.fenlerel.analyzer2.MediaLocation;
import com.fenlerel.filemano.R;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirView;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.library.FcLibraryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import app.accounts.files.FileEntry;
import app.music.controls.MusicLibraryTest.MediaStoreDb;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;
import app.storage.volumes.StorageVolumeManager;
import app.melvetor.home.CloudLocationItem;
import app.melvetor.home.HomeItem;
import app.melvetor.home.LocationsLoader;
import app.melvetor.home.PremiumHomeEntry;

/**
 * The home screen: the loader's tiles, the first-run choice, the saved layout applied again, a tile dragged to a new
 * place; the storage tile's analyzer and what its cards open.
 */
@RunWith(RobolectricTestRunner.class)
public class MelveTorFragmentTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    static MelveTorFragment home() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MelveTorFragment) find(a.getSupportFragmentManager());
    }

    public static Fragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MelveTorFragment)
                return f;
            if (f.isAdded() && find(f.getChildFragmentManager()) != null)
                return find(f.getChildFragmentManager());
        }
        return null;
    }

    static List<Uri> tiles(List<HomeItem> items) {
        List<Uri> out = new ArrayList<>();
        for (HomeItem i : items)
            if (!(i instanceof PremiumHomeEntry) && !(i instanceof CloudLocationItem))
                out.add(i.resolveUri());
        return out;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void firstRunShowsTheLoadedTilesThenTheSavedLayoutIsFollowed() {
        MelveTorFragment f = home();
        assertNotNull(f);
        List<HomeItem> all = (List<HomeItem>) new LocationsLoader().loadInBackground();
        List<Uri> offered = tiles(all);
        assertEquals(FileEntry.srfUri, offered.get(0));
        assertTrue(offered.contains(LibraryType.image.uri));
        assertTrue(offered.contains(LibraryType.apk.uri));

        // first run: everything but the apk and archive libraries, and the choice is saved
        MelveTorFragment.settings.edit().clear().commit();
        assertNull(MelveTorFragment.loadSavedItems());
        f.onLoadFinished(null, all);
        List<Uri> shown = tiles(f.items);
        assertTrue(shown.contains(LibraryType.image.uri));
        assertFalse(shown.contains(LibraryType.apk.uri));
        assertFalse(shown.contains(LibraryType.archive.uri));
        assertEquals(f.items.size(), f.adapter.getItemCount());
        assertEquals(shown, Arrays.asList(MelveTorFragment.loadSavedItems()));

        // a saved (reordered, trimmed) layout is followed; repeats are dropped; the convert tile,
        // which the first run showed, is not added to it again
        MelveTorFragment.saveItems(Arrays.asList(LibraryType.audio.uri, LibraryType.image.uri, LibraryType.audio.uri));
        assertArrayEquals(new Uri[]{LibraryType.audio.uri, LibraryType.image.uri}, MelveTorFragment.loadSavedItems());
        f.onLoadFinished(null, all);
        assertEquals(Arrays.asList(LibraryType.audio.uri, LibraryType.image.uri), tiles(f.items));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void analyzerShortcutOpensTheAnalyzerOfTheInternalStorage() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        MelveTorFragment f = (MelveTorFragment) find(c.get().getSupportFragmentManager());
        f.onLoadFinished(null, (List<HomeItem>) new LocationsLoader().loadInBackground());
        shadowOf(Looper.getMainLooper()).idle();

        // the analyzer started in the content pane (it lays itself out later, as AnalyzerFragment decides)
        List<Fragment> started = new ArrayList<>();
        List<Integer> panes = new ArrayList<>();
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment fragment) {
                started.add(fragment);
                panes.add(fragment.getId());
            }
        }, false);
        // as a launcher shortcut sends it: the action, addressed to the launcher activity
        c.newIntent(new Intent(NorveTroBrowserWithDrawer.GO_TO_INTERNAL_ANALYZER_ACTION).setComponent(launch.getComponent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started.isEmpty());
        Fragment shown = started.get(0);
        assertTrue(String.valueOf(shown), shown instanceof AnalyzerFragment);
        assertEquals(com.fenlerel.filemano.R.id.content_container, (int) panes.get(0));
        assertEquals(Uri.fromFile(Environment.getExternalStorageDirectory()), shown.getArguments().getParcelable("folder_uri"));
        assertTrue(shown.getArguments().getBoolean("clearBackStack"));
    }

    /** The favorites shortcut sent while a folder is shown: the home opens and hands it to the favorites. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void favoritesShortcutFromAFolderOpensTheFavorites() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        ActivityController<NorveTroBrowserWithDrawer> c = ConnectServerRule.launchController();
        app.navdrawer.NavDrawerHostTest.tap(c.get(), Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        assertTrue(String.valueOf(c.get().getCurrentFragment()), c.get().getCurrentFragment() instanceof DirFragment);

        c.newIntent(new Intent(NorveTroBrowserWithDrawer.GO_TO_FAVORITES_ACTION).setComponent(c.get().getComponentName()));
        ConnectServerRule.await(() -> c.get().getCurrentFragment() instanceof com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void tileDraggedOntoItsNeighbourSwapsPlacesAndTheOrderIsSaved() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        MelveTorFragment f = (MelveTorFragment) find(a.getSupportFragmentManager());
        MelveTorFragment.saveItems(Arrays.asList(LibraryType.image.uri, LibraryType.audio.uri, LibraryType.video.uri));
        List<HomeItem> all = (List<HomeItem>) new LocationsLoader().loadInBackground();
        f.onLoadFinished(null, all);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = f.recyclerView;
        View image = null, audio = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            Uri uri = f.items.get(grid.getChildAdapterPosition(tile)).resolveUri();
            if (LibraryType.image.uri.equals(uri))
                image = tile;
            else if (LibraryType.audio.uri.equals(uri))
                audio = tile;
        }
        assertNotNull(image);
        assertNotNull(audio);

        // a long press on the Images tile, then a drag across to the Audio tile and a drop there
        float y = (image.getTop() + image.getBottom()) / 2f;
        float fromX = (image.getLeft() + image.getRight()) / 2f, toX = (audio.getLeft() + audio.getRight()) / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 8; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<Uri> dragged = Arrays.asList(LibraryType.audio.uri, LibraryType.image.uri, LibraryType.video.uri);
        assertEquals(dragged, tiles(f.items));
        assertEquals(dragged, Arrays.asList(MelveTorFragment.loadSavedItems()));
        // the next load of the home keeps the dragged order
        f.onLoadFinished(null, all);
        assertEquals(dragged, tiles(f.items));
    }

    /** A view inside v (v included) that is shown with a size and whose text is non-empty, or null. */
    public static TextView text(View v, int id) {
        View t = v.findViewById(id);
        return t instanceof TextView && t.isShown() && t.getHeight() > 0
                && ((TextView) t).getText().length() > 0 ? (TextView) t : null;
    }

    /**
     * The analyzer as the home's internal storage tile opens it (a photo in the camera folder), its cards loaded.
     * Only a subscriber's tile shows its usage area (HomeAdapter), so the caller grants premium before the launch.
     */
    public static RecyclerView analyzerCards(NorveTroBrowserWithDrawer a) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        assertTrue(camera.mkdirs());
        try (FileOutputStream os = new FileOutputStream(new File(camera, "a.jpg"))) { os.write(new byte[5000]); }
        MelveTorFragment f = (MelveTorFragment) find(a.getSupportFragmentManager());
        String storage = Environment.getExternalStorageDirectory().getPath();
        View[] info = new View[1];
        ConnectServerRule.await(() -> {
            for (int i = 0; i < f.recyclerView.getChildCount(); i++) {
                View tile = f.recyclerView.getChildAt(i);
                int pos = f.recyclerView.getChildAdapterPosition(tile);
                if (pos >= 0 && storage.equals(f.items.get(pos).resolveUri().getPath()))
                    info[0] = tile.findViewById(R.id.storage_info);
            }
            return info[0] != null;
        });

        // the internal storage tile's usage area, shown, opens its analyzer
        assertTrue(info[0].isShown() && info[0].getWidth() > 0 && info[0].getHeight() > 0);
        info[0].performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ConnectServerRule.await(() -> a.getCurrentFragment() instanceof AnalyzerFragment
                && ((AnalyzerFragment) a.getCurrentFragment()).categoryData != null
                && !((AnalyzerFragment) a.getCurrentFragment()).categoryData.loading);
        shadowOf(Looper.getMainLooper()).idle();
        return a.getCurrentFragment().getView().findViewById(R.id.cards_recycler_analyzer);
    }

    /** The colour behind v as drawn: the nearest opaque background colour of v or of a view that holds it. */
    static int behind(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) p.getBackground()).getColor()) == 255)
                return ((ColorDrawable) p.getBackground()).getColor();
        return Color.WHITE;
    }

    /** A finger's tap at the middle of v, dispatched to the window as the device does. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void storageTileOpensTheAnalyzerWhoseCardsAreShown() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        // under 90% used: 100 blocks of 4 KB with 60 free, of the 120 the storage stats give the device (the rest the system's)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 60, 60);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 60 * 4096L, 120 * 4096L);
        StorageVolumeManager.internalTotalBytes = -1; // read again: the app kept what it read before the test set it
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        RecyclerView cards = analyzerCards(a);
        assertTrue(cards.getHeight() > 0);
        assertTrue(cards.getChildCount() > 1);
        // the categories card: the used percentage and the sizes by type
        View categories = cards.findViewHolderForAdapterPosition(0).itemView;
        TextView percent = text(categories, R.id.analyzer_used_storage_percentage);
        // the chart's used band, as it paints it, stands out from its free part and from what is behind
        // the card, and so does the percentage
        Chart2 chart = categories.findViewById(R.id.analyzer_chart_v2);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        int band = chart.slices.get(0).count, free = chart.paint.getColor(), behind = behind(categories);
        assertTrue(percent.getText() + " " + Integer.toHexString(band) + " " + Integer.toHexString(free) + " " + Integer.toHexString(percent.getCurrentTextColor()), Color.alpha(band) == 255 && band != free && band != behind && percent.getCurrentTextColor() != behind);
        // under 90% used: the band and the percentage in the theme's chart colour, not the error colour
        TypedValue dataColor = new TypedValue();
        assertTrue(categories.getContext().getTheme().resolveAttribute(R.attr.analyzer_chart_data_color, dataColor, true));
        assertEquals(Integer.toHexString(dataColor.data), Integer.toHexString(band));
        assertEquals(dataColor.data, percent.getCurrentTextColor());
        RecyclerView types = categories.findViewById(R.id.categories_grid);
        assertTrue(types.getChildCount() > 0);
        assertNotNull(text(types.getChildAt(0), R.id.analyzer_category_title));
        assertNotNull(text(types.getChildAt(0), R.id.size));
        // the camera card: its title, the photo's cell and the size to review
        View camCard = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(MediaLocation.DCIM.label, text(camCard, R.id.card_item_label).getText().toString());
        assertNotNull(text(camCard, R.id.free_up));
        RecyclerView strip = camCard.findViewById(R.id.analyzer_thumbnails_recycler_view);
        assertTrue(strip.getChildCount() > 0 && strip.getChildAt(0).getHeight() > 0 && strip.getChildAt(0).getWidth() > 0);
    }

    /** The row labelled label in the list of the screen shown, once that screen (of that type) has it laid out. */
    static View row(NorveTroBrowserWithDrawer a, Class<? extends DirFragment> screen, String label) throws Exception {
        View[] row = new View[1];
        ConnectServerRule.await(() -> {
            if (!screen.isInstance(a.getCurrentFragment()))
                return false;
            DirView list = ((DirFragment) a.getCurrentFragment()).recyclerView;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = text(list.getChildAt(i), R.id.list_item_label);
                if (t != null && label.equals(t.getText().toString()))
                    row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void analyzersCategoriesListTheirSizesAndPicturesListsThePhoto() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera/a.jpg");
        MediaStoreDb.db.execSQL("CREATE TABLE files (_data TEXT, _size INTEGER)");
        MediaStoreDb.db.execSQL("INSERT INTO files VALUES (?, 5000)", new Object[]{photo.getPath()});
        Robolectric.setupContentProvider(MediaStoreDb.class, MediaStore.AUTHORITY);
        FreeLicenseRule.grantYearlyPremium();
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        View categories = analyzerCards(a).findViewHolderForAdapterPosition(0).itemView;

        // a category's row lists the categories with their sizes; Pictures lists the photo
        tap(((RecyclerView) categories.findViewById(R.id.categories_grid)).getChildAt(1));
        tap(row(a, LibraryShortcutsFragment.class, "Pictures (4.9 KB)"));
        assertNotNull(row(a, FcLibraryFragment.class, "a.jpg"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void analyzersThumbnailCellListsTheCardsFiles() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        View camCard = analyzerCards(a).findViewHolderForAdapterPosition(1).itemView;
        tap(((RecyclerView) camCard.findViewById(R.id.analyzer_thumbnails_recycler_view)).getChildAt(0));
        assertNotNull(row(a, AnalyzerCardFragment.class, "a.jpg"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void analyzersReviewFoldersListsTheStoragesFolders() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        File big = new File(Environment.getExternalStorageDirectory(), "Zbig");
        assertTrue(big.mkdirs());
        try (FileOutputStream os = new FileOutputStream(new File(big, "z.bin"))) { os.write(new byte[20000]); }
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        RecyclerView cards = analyzerCards(a);
        int last = cards.getAdapter().getItemCount() - 1;   // the largest folders card, below the screen
        cards.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        tap(text(cards.findViewHolderForAdapterPosition(last).itemView, R.id.card_item_description));
        // listed by size, the largest first
        assertTrue(row(a, LargestFoldersFragment.class, "Zbig").getTop() < row(a, LargestFoldersFragment.class, Environment.DIRECTORY_DCIM).getTop());
    }
}
