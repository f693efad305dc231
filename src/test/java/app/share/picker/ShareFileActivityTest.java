package app.share.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.fc_common.imageviewer.ImageViewActivity;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.filemano.R;
import com.fenlerel.files.ImageViewerProxyActivity;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.backup.ReadOnlyProvider;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.privovia.PrivoViaTestSupport;
import app.files.offline.OfflineFileHelper;
import app.prinevan.FileHelpers;

/**
 * Share a file as a link (job 8): the image viewer's share button opens the share sheet for the
 * photo; the app picked there gets, as its text, the public link of the photo's copy in the user's drive.
 * A photo with no room on the device for its copy is refused. A photo of another app shared before signing in is
 * saved to the drive as a copy once the user signs in, and its link sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFileActivityTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] bytes = {7, 8, 9, 10};
    private LoginController login;
    private ActivityController<ShareFileActivity> share;

    /**
     * The sheet's end as the device has it: it leaves the chat queue's hosts. Ann signs out while this test's server
     * still runs, so no call of the next test carries her old token to its new server, whose refusal would sign out the
     * next test's user.
     */
    @After
    public void closeSheet() {
        if (share != null)
            share.pause().stop().destroy();
        if (BaseApplication.getLoginService().isSignedIn())
            BaseApplication.getLoginService().signOut();
    }

    /**
     * Ann signs in from the launcher, which then closes; her photo beach.jpg is opened in the image
     * viewer and its share button pressed: the intent of the share sheet it opens, where one app, Talk,
     * takes a text.
     */
    private Intent sheetOfSharedPhoto() throws Throwable {
        connect.emailAccount("ann@example.com");
        ConnectServerRule.online(app);
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        ActivityController<NorveTroBrowserWithDrawer> launcher = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().start().resume();
        login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        launcher.pause().stop().destroy();
        File dir = new File(Environment.getExternalStorageDirectory(), "photos");
        dir.mkdirs();
        File photo = new File(dir, "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        return sheetOf(new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(photo)));
    }

    /** The image viewer that intent opens, its share button tapped: the intent of the share sheet it opens, where one app, Talk, takes a text. */
    private Intent sheetOf(Intent view) throws Throwable {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "org.talk";
        messenger.activityInfo.name = "org.talk.Send";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "org.talk";
        messenger.nonLocalizedLabel = "Talk";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        ConnectServerRule.await(() -> viewer.viewPager.getAdapter() != null && viewer.viewPager.getAdapter().getCount() == 1);
        assertTrue(viewer.downToolbar.getMenu().performIdentifierAction(R.id.share_button, 0));
        Intent sheet = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShareFileActivity.class.getName(), sheet.getComponent().getClassName());
        return sheet;
    }

    /**
     * Hands the chat queue's and the task service's starts to them, as Android delivers started services, until the sheet
     * starts an app (the progress screen of a copy aside): its intent.
     */
    private Intent sentOnceServicesRan(PrivoViaServiceImpl tasks) throws InterruptedException {
        Intent[] sent = new Intent[1];
        ConnectServerRule.await(() -> {
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                if (start.getComponent().getClassName().equals(PendingEventsIntentService.class.getName()))
                    Robolectric.buildService(PendingEventsIntentService.class, start).create().startCommand(0, 1);
                else if (start.getComponent().getClassName().equals(PrivoViaServiceImpl.class.getName()))
                    tasks.onStartCommand(start, 0, 1);
            }
            for (Intent started; sent[0] == null && (started = shadowOf(share.get()).getNextStartedActivity()) != null; )
                if (!started.getComponent().getClassName().equals(PrivoViaProgressActivity.class.getName()))
                    sent[0] = started;
            return sent[0] != null;
        });
        return sent[0];
    }

    /** The file named name in the root of Ann's drive, or null. */
    private FileResult inDrive(String name) throws Throwable {
        FileResult found = null;
        for (FileResult r : login.getFileService().list(FileId.root(login.getAccountId()), new ListOptions(null, 100)).get().getItems())
            if (name.equals(r.getName())) found = r;
        return found;
    }

    @Test
    public void photoSharedFromTheViewerReachesTheChosenAppAsItsDriveLink() throws Throwable {
        Intent sheet = sheetOfSharedPhoto();
        // room on the device for the copy that is uploaded
        ShadowStatFs.registerStats(OfflineFileHelper.buildFilesPath(login.getUserName(), "offline_docs_"), 1000, 1000, 1000);
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        share = Robolectric.buildActivity(ShareFileActivity.class, sheet).setup();
        GridView items = share.get().findViewById(R.id.items);
        assertEquals(1, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);

        // the upload waits in the chat queue, whose service hands it to the task service
        Intent sent = sentOnceServicesRan(tasks);
        assertEquals("org.talk.Send", sent.getComponent().getClassName());
        // the text is the public link of the photo's copy, now in the root of Ann's drive under its name
        FileResult copy = inDrive("beach.jpg");
        assertNotNull(copy);
        assertEquals(copy.getShareInfo().getPublicShareLink(), sent.getStringExtra(Intent.EXTRA_TEXT));
        try (InputStream in = login.getFileService().openReadStream(copy, DataType.file, null, null)) {
            assertArrayEquals(bytes, IOUtils.toByteArray(in));
        }
    }

    @Test
    public void photoLargerThanTheRoomForItsCopyIsRefusedAndTheSheetCloses() throws Throwable {
        Intent sheet = sheetOfSharedPhoto();
        // no room on the device for the copy that would be uploaded
        ShadowStatFs.registerStats(OfflineFileHelper.buildFilesPath(login.getUserName(), "offline_docs_"), 1, 0, 0);
        share = Robolectric.buildActivity(ShareFileActivity.class, sheet).setup();
        GridView items = share.get().findViewById(R.id.items);
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.not_enought_storage_for_temp_files_title),
                ((TextView) error.findViewById(R.id.text)).getText().toString());
        error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.get().isFinishing());
        assertNull(shadowOf(share.get()).getNextStartedActivity());
        assertNull(inDrive("beach.jpg"));
    }

    /** A gallery app's store of photos: it serves beach.jpg of its own folder, and deletes it when asked. */
    public static class Gallery extends ReadOnlyProvider {
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{photo.getName(), photo.length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return photo.delete() ? 1 : 0;
        }
    }

    /**
     * Signed out, Ann opens her gallery app's photo in the image viewer (the VIEW intent it sends) and shares it to Talk:
     * she signs in in the dialog the share opens, then takes Copy to my drive. Talk gets the link of the copy in her
     * drive; the photo stays in the gallery.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void galleryPhotoSharedBeforeSigningInIsCopiedToTheDriveAndItsLinkSent() throws Throwable {
        connect.emailAccount("ann@example.com");
        ConnectServerRule.online(app);
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        BaseApplication.getLoginService().signOut();
        ConnectServerRule.await(() -> !BaseApplication.getLoginService().isSignedIn());
        Gallery.photo = new File(app.getDir("gallery", 0), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            out.write(bytes);
        }
        Robolectric.setupContentProvider(Gallery.class, "org.gallery.photos");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://org.gallery.photos/beach.jpg"), "image/jpeg")
                .setClass(app, ImageViewerProxyActivity.class);
        Robolectric.buildActivity(ImageViewerProxyActivity.class, view).setup();
        Intent sheet = sheetOf(shadowOf(app).getNextStartedActivity());
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        share = Robolectric.buildActivity(ShareFileActivity.class, sheet).setup();
        ((GridView) share.get().findViewById(R.id.items)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // the sign-in dialog: e-mail, password, Sign in
        android.view.View byEmail = ShadowDialog.getLatestDialog().findViewById(R.id.signin_email_phone);
        DirectoryChooserFragmentTest.onScreen(byEmail);
        assertTrue(byEmail.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.username)).setText("ann@example.com");
        ((TextView) form.findViewById(R.id.password)).setText("secret1");
        assertTrue(form.findViewById(R.id.sign_in).performClick());
        // signed in, the share offers to save the photo to her drive and share its link
        ConnectServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        android.widget.Button save = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.btn_share_link_copy_to_my_drive_v2), save.getText().toString());
        DirectoryChooserFragmentTest.onScreen(save);
        assertTrue(save.performClick());
        Intent sent = sentOnceServicesRan(tasks);
        assertEquals("org.talk.Send", sent.getComponent().getClassName());
        login = (LoginController) BaseApplication.getLoginService();
        FileResult copy = inDrive("beach.jpg");
        assertNotNull(copy);
        assertEquals(copy.getShareInfo().getPublicShareLink(), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue("the photo was moved out of the gallery", Gallery.photo.exists());
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(Gallery.photo.toPath()));
    }
}
