/*
 * Runs the backup flow end to end against the Connect server from ConnectServerRule: sign-in,
 * choosing a DCIM folder for backup, the backup check and the upload. answer asks the drive's file
 * service what it holds for a given path and hash; the test expects NOTFOUND before the upload and
 * SAMEHASH after it. uploadStartedBy runs a BackupCheckService start intent as a service start and
 * collects the UploadService start that the check produces. Order matters: sign-in finishes before
 * the folder and photo are set up, and earlier service starts are drained before the check, so
 * only the check's own starts are left.
 */
package com.fenlerel.dorleria.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import net.gotev.uploadservice.UploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.backup.worker.BackupManager;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.storage.locations.ui.DeviceUtils;
import files.FileService;

/**
 * Backup check and auto-upload: with backup on for a folder, the check started by the backup job
 * offers the folder's new photo to the drive and starts its upload; once uploaded, the drive
 * answers that it holds the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupCheckServiceTest {
    /**
     * The rule provides the Connect server that the login and file service use in this test.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * Any failure returns null instead of throwing, including an empty reply list where get(0)
     * fails, so this can be polled inside await.
     */
    private static OfferBackupResponse.Type answer(FileService files, String path, String hash) {
        try {
            OfferBackupRequest req = new OfferBackupRequest();
            req.setItems(Collections.singletonList(new OfferBackupRequest.Item(path, hash)));
            // Only one item is offered, so the first item of the reply is its answer.
            return files.offerBackup(req).get().getItems().get(0).getType();
        } catch (Throwable t) {
            return null;
        }
    }

    @Test
    public void checkOffersANewPhotoAndUploadsIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the application shadow, so permission checks for
        // external storage pass.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        // the browser registers itself with the login as its action handler; it is closed again
        ActivityController<NorveTroBrowserWithDrawer> browser = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        ShadowLooper.idleMainLooper();
        ConnectServerRule.online(application);
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // The test expects signIn to return null here; await then waits until isSignedIn is true.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        ConnectServerRule.await(login::isSignedIn);
        // The browser goes through pause, stop and destroy once sign-in is done.
        browser.pause().stop().destroy();

        File trip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        // mkdirs returning true shows the Trip folder did not exist before.
        assertTrue(trip.mkdirs());
        File photo = new File(trip, "IMG_7.jpg");
        Files.write(photo.toPath(), new byte[]{7, 7, 7, 7});
        app.backup.BackupManager.INSTANCE.setBackUpOn(true);
        // Only the Trip folder is in the map, marked true as chosen for backup.
        app.backup.BackupManager.INSTANCE.updateDirs(Collections.singletonMap(trip.getPath(), true), null, false);
        while (shadowOf(application).getNextStartedService() != null) ;

        // The empty while loop above drained earlier service starts, so the next started service
        // is the check that this call queues.
        app.about.BackupManager.INSTANCE.stopBackup(); // the backup job's start of the check
        Intent upload = uploadStartedBy(shadowOf(application).getNextStartedService());
        // The upload start names the photo in its bakf.path extra.
        assertEquals(photo.getPath(), upload.getStringExtra("bakf.path"));
        // The MD5 of the photo's four bytes is the hash the drive compares with.
        String hash = DeviceUtils.computeMd5(photo.getPath());
        // NOTFOUND here shows the check has only offered the photo and not yet uploaded it.
        assertEquals(OfferBackupResponse.Type.NOTFOUND, answer(login.getFileService(), photo.getPath(), hash));

        // UploadService is run directly with the captured intent: create, then one start command,
        // which performs the upload.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // Polls until the drive answers SAMEHASH for the same path and hash, showing the uploaded
        // bytes match the photo.
        ConnectServerRule.await(() -> answer(login.getFileService(), photo.getPath(), hash) == OfferBackupResponse.Type.SAMEHASH);
    }

    /** The backup check started, run as Android runs it: the upload service start it asks for (waited for). */
    public static Intent uploadStartedBy(Intent check) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        assertNotNull("the backup check is not started", check);
        // Fails early if the given start is for some other service.
        assertEquals(BackupCheckService.class.getName(), check.getComponent().getClassName());
        // create followed by startCommand(0, 1) runs the check as a single first start of the
        // service.
        Robolectric.buildService(BackupCheckService.class, check).create().startCommand(0, 1);
        AtomicReference<Intent> upload = new AtomicReference<>();
        // Each round idles the main looper and drains all started services, keeping the
        // UploadService start it finds; any other starts are discarded.
        ConnectServerRule.await(() -> {
            ShadowLooper.idleMainLooper();
            for (Intent i; (i = shadowOf(application).getNextStartedService()) != null; )
                if (UploadService.class.getName().equals(i.getComponent().getClassName())) upload.set(i);
            return upload.get() != null;
        });
        return upload.get();
    }
}
