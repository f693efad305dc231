package com.fenlerel.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.eula.EulaUtils;
import app.privovia.PrivoViaTestSupport;

/**
 * The picker other apps start: a sent file is saved into the offered folder (its confirm button labelled), sent
 * text into the file the user names;
 * an entry's Manage in file manager opens its folder in the browser;
 * in the wallpaper picker a tapped image whose setting fails is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveFromAppTest {
    @Before
    public void eulaAccepted() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Test
    public void aSentFileIsSavedIntoTheChosenFolder() throws Exception {
        File outside = StorageTestSupport.freshFile("sent-");
        assertTrue(outside.mkdirs());
        File sent = new File(outside, "new.txt");
        try (FileOutputStream os = new FileOutputStream(sent)) { os.write("hello".getBytes()); }
        File inbox = StorageTestSupport.freshFile("inbox-");
        assertTrue(inbox.mkdirs());
        assertTrue(new File(inbox, "old.txt").createNewFile());
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent)).putExtra("path", Uri.fromFile(inbox));
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ok), saver.chooser.confirmView.getText().toString());
        assertFalse("a folder pick has no file name box", saver.chooser.fileNameEdit.isShown());
        assertTrue(saver.chooser.confirmView.isEnabled());
        assertTrue(saver.chooser.confirmView.performClick());
        File saved = new File(inbox, "new.txt");
        for (int i = 0; i < 300 && !saved.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertTrue("inbox now holds: " + Arrays.toString(inbox.list()), saved.exists());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sharedTextIsSavedAsTheFileTheUserNames() throws Exception {
        File inbox = StorageTestSupport.freshFile("notes-");
        assertTrue(inbox.mkdirs());
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "buy milk").putExtra("path", Uri.fromFile(inbox));
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText name = saver.chooser.fileNameEdit;
        DirectoryChooserFragmentTest.onScreen(name, saver.chooser.confirmView);
        name.setText(".txt"); // a hidden name is refused
        assertFalse(saver.chooser.confirmView.isEnabled());
        name.setText("list.txt");
        assertTrue(saver.chooser.confirmView.performClick());
        File saved = new File(inbox, "list.txt");
        for (int i = 0; i < 300 && !saved.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertTrue("inbox now holds: " + Arrays.toString(inbox.list()), saved.exists());
        assertEquals("buy milk", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aTappedImageThatCannotBeSetIsReported() throws Exception {
        File photos = StorageTestSupport.freshFile("walls-");
        assertTrue(photos.mkdirs());
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(new File(photos, "sea.png"))) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os); }
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER).putExtra("path", Uri.fromFile(photos));
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, pick).setup().get();
        com.fenlerel.libfilemng.fragment.base.DirFragment list = (com.fenlerel.libfilemng.fragment.base.DirFragment) saver.chooser.currentFragment;
        for (int i = 0; i < 300 && (list.lastResult == null || list.lastResult.allEntries == null || list.lastResult.allEntries.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        androidx.recyclerview.widget.RecyclerView rows = list.recyclerView;
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertTrue(rows.getChildAt(0).performClick());
        // Robolectric's WallpaperManager shadow does not load on this android-all (no WallpaperDescription
        // class), so setting the wallpaper fails here: the picker says so and stays open for another pick.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.dropbox_stderr);
        for (int i = 0; i < 300 && !failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(failed, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(saver.isFinishing());
    }

    @Test
    public void anEntrysManageInFileManagerOpensItsFolderInTheBrowser() throws Exception {
        File inbox = StorageTestSupport.freshFile("manage-");
        assertTrue(new File(inbox, "sub").mkdirs());
        android.content.pm.PackageInfo fileManager = new android.content.pm.PackageInfo();
        fileManager.packageName = app.core.KnownAppPackages.getFileManagerPackages()[0];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fileManager);

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(inbox, "sub"))).putExtra("path", Uri.fromFile(inbox));
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DirFragment list = (DirFragment) saver.chooser.currentFragment;
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(list, "sub"), R.string.dir_menu_manage_in_file_manager);
        Intent browser = shadowOf(saver).getNextStartedActivity();
        assertNotNull("nothing opened", browser);
        assertEquals("com.fenlerel.files.NorveTroBrowserWithDrawer.Private", browser.getComponent().getClassName());
        assertEquals(inbox.getAbsolutePath(), new File(browser.getData().getPath()).getAbsolutePath());
        assertEquals("sub", new File(((Uri) browser.getParcelableExtra("scrollToUri")).getPath()).getName());
    }
}
