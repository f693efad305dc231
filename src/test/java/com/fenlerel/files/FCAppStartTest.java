/*
 * Checks that the application Robolectric creates is FCApp and that its onCreate has filled the
 * static hooks in UriOps, OverlayConfig, SecureActivity, FileOpener and SharedServices. It then
 * calls the installed resolver through UriOps on a temporary folder. The test therefore fails both
 * when a hook is unset and when a hook is set but does not answer.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.fc_common.imageviewer.ImageViewActivity;
import com.fenlerel.office.AccountMethods;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.accounts.files.FileEntry;
import app.actions.AppDataUriChecker;
import app.actions.OverlayManager;
import app.backup.FileOpener;
import app.backup.UriOps;
import app.convert.job.ConverterLauncher;
import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.core2.SharedServices;
import app.overlay.api.OverlayConfig;

/** The app's start: FCApp.onCreate installs the app's services into the shared hooks. */
@RunWith(RobolectricTestRunner.class)
public class FCAppStartTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the listing
     * sees only the file made here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startInstallsTheAppsServicesAndTheyAnswer() throws Throwable {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FCApp);
        assertTrue(BaseApplication.get() instanceof FCApp);

        // accounts, resolver, overlay, security and the converter launcher
        assertSame(AccountMethods.get(), UriOps.accountService);
        assertNotNull(UriOps.resolver);
        assertSame(OverlayManager.INSTANCE, OverlayConfig.settings);
        assertSame(AppDataUriChecker.INSTANCE, SecureActivity.hooks);
        assertTrue(FileOpener.openHandler instanceof ConverterLauncher);
        assertEquals(ImageViewActivity.class, FileOpener.imageViewerClass);
        assertEquals(FcConverterActivity.class, FileOpener.defaultViewerClass);
        // the recents service is installed under both names its readers use
        assertNotNull(SharedServices.recents);
        // recents and cacheLocation must be the same object, not two separate instances.
        assertSame(SharedServices.recents, SharedServices.cacheLocation);
        assertNotNull(SharedServices.fileShareListener);

        // the installed resolver answers: a local folder lists its files, the home lists its roots
        File dir = tmp.newFolder("docs");
        new File(dir, "a.txt").createNewFile();
        // Exactly one file was created, so enumFolder must return one entry, and its name must be
        // a.txt.
        FileEntry[] children = UriOps.enumFolder(Uri.fromFile(dir), false, null);
        assertEquals(1, children.length);
        assertEquals("a.txt", children[0].getName());
        // The folder's location info comes back as a list of crumbs; only a non-null list with at
        // least one entry is required, not a fixed depth.
        List<?> crumbs = UriOps.getLocationInfo2(Uri.fromFile(dir));
        assertNotNull(crumbs);
        assertTrue(crumbs.size() >= 1);
    }
}
