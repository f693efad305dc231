/*
 * Runs AnalyzerLoader over a primary volume that the test mounts itself, then reads the DCIM card
 * from the last model the loader delivered. Storage permissions are granted and a primary,
 * emulated, non-removable volume is registered with the shadow StorageManager before any files are
 * written. Each test fills DCIM/Camera with 1000-byte photos and checks that the card's file count
 * and total size cover every one of them. The second test also checks that the card lists fewer
 * items than it counts.
 */
package com.fenlerel.analyzer2;

import static org.junit.Assert.*;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import analyzer.cards.AnalyzerCard;
import analyzer.cards.CategoriesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;

/** Storage analyzer: the camera folder's card counts the photos on the storage and sums their sizes. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerLoaderTest {

    @Test
    public void cameraCardCountsAndSizesThePhotos() throws Exception {
        // Both storage permissions are granted before the loader reads the volume.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Registers the external storage directory as the mounted primary volume, so the loader
        // has a storage to analyse.
        Shadows.shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", root,
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
        File camera = new File(root, Environment.DIRECTORY_DCIM + "/Camera");
        // mkdirs returning true shows the camera folder was not there before this test.
        assertTrue(camera.mkdirs());
        // Two 1000-byte photos, so the card should show 2 files and 2000 bytes.
        for (String name : new String[]{"a.jpg", "b.jpg"})
            try (FileOutputStream os = new FileOutputStream(new File(camera, name))) { os.write(new byte[1000]); }

        // The loader publishes its model step by step through deliverResult, as AnalyzerFragment receives it.
        AnalyzerLoader loader = new AnalyzerLoader(Uri.fromFile(root), 5, 32);
        CategoriesModel[] last = new CategoriesModel[1];
        loader.registerListener(0, (l, data) -> last[0] = data);
        // Runs the load synchronously, so every deliverResult call has reached the listener when
        // this returns.
        loader.loadInBackground();
        // Only the last delivered model is checked, and it must be complete.
        CategoriesModel model = last[0];
        assertNotNull("nothing published", model);
        AnalyzerCard dcim = null;
        for (AnalyzerCard card : model.items)
            if (card != null && card.location == MediaLocation.DCIM) dcim = card;
        assertNotNull("no camera card", dcim);
        assertEquals(2, dcim.fileCount);
        assertEquals(2000, dcim.totalSize);
    }

    @Test
    public void cameraCardSumsThePhotosBeyondItsThumbnails() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        Shadows.shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", root,
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
        File camera = new File(root, Environment.DIRECTORY_DCIM + "/Camera");
        assertTrue(camera.mkdirs());
        // Seven 1000-byte photos, which come to 7000 bytes in total.
        for (int i = 0; i < 7; i++)
            try (FileOutputStream os = new FileOutputStream(new File(camera, i + ".jpg"))) { os.write(new byte[1000]); }

        AnalyzerLoader loader = new AnalyzerLoader(Uri.fromFile(root), 5, 32);
        CategoriesModel[] last = new CategoriesModel[1];
        loader.registerListener(0, (l, data) -> last[0] = data);
        loader.loadInBackground();
        AnalyzerCard dcim = null;
        for (AnalyzerCard card : last[0].items)
            if (card != null && card.location == MediaLocation.DCIM) dcim = card;
        assertEquals(7, dcim.fileCount);
        assertEquals(7000, dcim.totalSize);
        // The card shows 2 items, yet its count and size above still cover all 7 photos.
        assertEquals(2, dcim.itemCount);
    }
}
