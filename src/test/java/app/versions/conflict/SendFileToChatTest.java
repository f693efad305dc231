package app.versions.conflict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.chat.ChatHelper;
import app.cloud.listing.CloudUris;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import files.FileService;
import replacement.chat.GroupsHandler;
import app.privovia.PrivoViaTestSupport;

/**
 * Upload a file to the vendor cloud: a local file sent to a chat is handed to the task service, uploaded
 * into the drive's chat files folder and posted in the chat; a name already taken there is asked about, and an
 * upload that fails is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileToChatTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private PrivoViaServiceImpl service;
    private ActivityController<NorveTroBrowserWithDrawer> browser;
    private LoginController login;
    private GroupsHandler.Chat chat;
    private FileService files;
    private FileId root;
    private String folder;

    private static FileResult find(FileService files, FileId folder, String name) {
        try {
            for (FileResult r : files.list(folder, new ListOptions(null, 100)).execute().getItems())
                if (name.equals(r.getName())) return r;
        } catch (Throwable ignored) {
        }
        return null;
    }

    private String read(FileResult file) throws Throwable {
        try (InputStream in = files.openReadStream(file, DataType.file, null, null)) {
            return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        }
    }

    /** The launcher with the task service bound, Ann signed in and her chat "Budget" on the server. */
    private void signedInWithAChat() throws Throwable {
        GroupsHandler groups = connect.server().groups;
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        service = PrivoViaTestSupport.bindTaskService();
        browser = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectServerRule.online(app);
        connect.emailAccount("ann@example.com");
        login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        ConnectServerRule.await(login::isSignedIn);
        chat = groups.addChat(login.getAccountId(), "Budget");
        files = login.getFileService();
        root = FileId.root(login.getAccountId());
        folder = app.getString(com.fenlerel.filemano.R.string.chat_files_folder);
    }

    /** A local file sent to the chat, as the chat screen sends one the user picked. */
    private void send(String name, String text) throws Throwable {
        File local = new File(app.getFilesDir(), name);
        Files.write(local.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ChatBundle bundle = new ChatBundle();
        // as ChatHelper.createChatIntent fills it for a local file: the file is both the one shared and its local copy
        bundle.setCloudUri(Uri.fromFile(local));
        bundle.setLocalUri(Uri.fromFile(local));
        bundle.setFileName(local.getName());
        bundle.setGroupId(chat.id);
        // as ContactSearchFragment names the chat picked to send to
        bundle.setDestination(chat.id, ChatBundle.DESTINATION_GROUP);
        assertTrue(ChatHelper.uploadFiles(browser.get().getTaskManager(), bundle, chat.id, null, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The upload's prompt once it shows: its button that reads label. */
    private Button prompt(int which, int label) throws InterruptedException {
        for (int n = 0; n < 400; n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(which) != null
                    && app.getString(label).contentEquals(((AlertDialog) d).getButton(which).getText()))
                return ((AlertDialog) d).getButton(which);
        }
        throw new AssertionError("no prompt");
    }

    @Test
    public void localFileSentToAChatIsUploadedAndPosted() throws Throwable {
        signedInWithAChat();
        send("notes.txt", "due friday");
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("taskId")) start = i;
        assertTrue("the upload was not handed to the task service", start != null);
        service.onStartCommand(start, 0, 1);

        ConnectServerRule.await(() -> find(files, root, folder) != null);
        FileResult chatFiles = find(files, root, folder);
        ConnectServerRule.await(() -> find(files, chatFiles, "notes.txt") != null);
        assertEquals("due friday", read(find(files, chatFiles, "notes.txt")));
        ConnectServerRule.await(() -> !chat.events.isEmpty());
        assertEquals(1, chat.events.size());
        assertEquals(find(files, chatFiles, "notes.txt").getKey(), chat.events.get(0).getFiles().get(0).getFile().getKey());
    }

    @Test
    public void aNameTakenInTheChatFilesIsAskedAboutAndUploadNewKeepsBoth() throws Throwable {
        signedInWithAChat();
        FileResult chatFiles = files.mkdir(root, folder).get();
        DorleRiaAccount.create(login.getAccountId()).uploadStream(CloudUris.toUri(chatFiles), "notes.txt",
                new ByteArrayInputStream("old".getBytes(StandardCharsets.UTF_8)), "text/plain", 3);
        send("notes.txt", "new");
        StorageTestSupport.openProgressScreen(browser, service, "the upload was not handed to the task service");

        prompt(DialogInterface.BUTTON_NEUTRAL, com.fenlerel.filemano.R.string.btn_chats_overwrite_dialog_upload_new).performClick();
        ConnectServerRule.await(() -> find(files, chatFiles, "notes (1).txt") != null);
        assertEquals("new", read(find(files, chatFiles, "notes (1).txt")));
        assertEquals("old", read(find(files, chatFiles, "notes.txt")));
    }

    @Test
    public void anUploadThatCannotBeStoredIsReportedAndNotPosted() throws Throwable {
        signedInWithAChat();
        // a file holds the name of the chat files folder, so the folder can't be made
        DorleRiaAccount.create(login.getAccountId()).uploadStream(CloudUris.buildRootUri(login.getAccountId()), folder,
                new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)), "text/plain", 1);
        send("notes.txt", "due friday");
        StorageTestSupport.openProgressScreen(browser, service, "the upload was not handed to the task service");

        Button ok = prompt(DialogInterface.BUTTON_POSITIVE, com.fenlerel.filemano.R.string.ok);
        assertEquals(app.getString(com.fenlerel.filemano.R.string.chats_uploading_failed_message),
                ((TextView) ok.getRootView().findViewById(android.R.id.message)).getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.events.isEmpty());
        assertEquals(1, files.list(root, new ListOptions(null, 100)).get().getItems().size());
    }

    @Test
    public void aChangedCopySentWhileTheEarlierIsUploadingIsAskedAboutAndOverwriteKeepsOneFile() throws Throwable {
        signedInWithAChat();
        FileResult chatFiles = files.mkdir(root, folder).get();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // the server answers nothing while this holds it, so the first upload stays under way
        Thread server = new Thread(() -> {
            synchronized (connect.server().state) {
                held.countDown();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        server.start();
        try {
            assertTrue(held.await(5, TimeUnit.SECONDS));
            send("notes.txt", "due friday");
            Intent first = null;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.hasExtra("taskId")) first = i;
            assertTrue("the upload was not handed to the task service", first != null);
            service.onStartCommand(first, 0, 1);
            ConnectServerRule.await(() -> {
                for (SendMessageTask t : SendMessageTask.activeTasks.values())
                    if (t.uploading) return true;
                return false;
            });
            send("notes.txt", "due monday, not friday");
            int second = -1;
            for (SendMessageTask t : SendMessageTask.activeTasks.values())
                if (t.conflicting) second = t.taskId;
            StorageTestSupport.openProgressScreen(browser, service, "the second upload was not handed to the task service", second);
            prompt(DialogInterface.BUTTON_NEGATIVE, com.fenlerel.filemano.R.string.btn_chats_overwrite_dialog_overwrite).performClick();
        } finally {
            release.countDown();
        }
        ConnectServerRule.await(() -> find(files, chatFiles, "notes.txt") != null);
        ConnectServerRule.await(() -> {
            try {
                return "due monday, not friday".equals(read(find(files, chatFiles, "notes.txt")));
            } catch (Throwable t) {
                return false;
            }
        });
        assertNull(find(files, chatFiles, "notes (1).txt"));
    }
}
