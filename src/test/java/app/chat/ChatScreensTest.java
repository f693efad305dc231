package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ContactPickerActivity;
import com.fenlerel.office.chat.MessagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.apache.commons.io.IOUtils;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.accounts.files.FileEntry;
import app.connect.api.ConnectFilesApi;
import app.connect.api.GroupsApi;
import app.connect.api.StreamingFilesIO;
import app.connect.remote.RemoteApi;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import connect.login.ConnectConfig;
import connect.login.ConnectUser;
import app.privovia.PrivoViaTestSupport;
import files.FileService;
import account.settings.dialogs.SignInDialogsTest;
import app.navdrawer.NavDrawerHostTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/** The chat screens a signed-in user taps through: new chat from the chat list's "+", a file shared from a folder to a
 * person (its row in the open chat, uploading and sent), people added and a group renamed in chat properties, a file
 * message opened. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private GroupsHandler groups;
    private String ann, bob, carol;
    private ActivityController<NorveTroBrowserWithDrawer> launcher;
    private FileBrowserActivity browser;
    private PrivoViaServiceImpl tasks;

    @Before
    public void accounts() {
        groups = connect.server().groups;
        ann = connect.emailAccount("ann@example.com");
        bob = connect.emailAccount("bob@example.com");
        carol = connect.emailAccount("carol@example.com");
    }

    /** The screens of a test end with it, as a device destroys them: they leave the chat queue's hosts. */
    @After
    public void closeScreens() {
        synchronized (PendingEventsIntentService.hosts) {
            PendingEventsIntentService.hosts.clear();
        }
    }

    /** Ann signed in, the launcher on screen. */
    private ActivityController<NorveTroBrowserWithDrawer> signedIn() throws InterruptedException {
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The picker opened by the screen, with query typed and its answers listed. */
    private static ContactPickerActivity picker(Activity from, String query, int answers) throws InterruptedException {
        Intent started = shadowOf(from).peekNextStartedActivity();
        assertEquals(ContactPickerActivity.class.getName(), started.getComponent().getClassName());
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, started).setup().visible().get();
        ((EditText) picker.findViewById(R.id.contact_search_input)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView results = picker.findViewById(R.id.contact_search_results);
        ConnectServerRule.await(() -> results.getAdapter().getItemCount() == answers && results.getChildCount() == answers);
        return picker;
    }

    /**
     * Ann, signed in, shares the file from its folder with Bob (the folder's share, Bob picked in the
     * search): the chat made for them, with the file's send queued. The browser is left in browser.
     */
    private GroupsHandler.Chat sharedWithBob(File file) throws Throwable {
        launcher = signedIn();
        browser = launcher.get();
        browser.openUri(Uri.fromFile(file.getParentFile()), null, null);
        ShadowLooper.idleMainLooper();
        DirFragment folder = (DirFragment) browser.getCurrentFragment();

        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(folder, file.getName()), R.string.dir_menu_share);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) browser.findViewById(R.id.contact_search_input)).setText("bob@");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView results = browser.findViewById(R.id.contact_search_results);
        ConnectServerRule.await(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        browser.findViewById(R.id.contact_search_done).performClick();

        // the chat with Bob is made, the search closes in the browser, and the file is queued for it
        ConnectServerRule.await(() -> browser.findViewById(R.id.contact_search_input) == null);
        assertFalse(browser.isFinishing());
        GroupsHandler.Chat chat = groups.chats.values().iterator().next();
        assertEquals(new HashSet<>(Arrays.asList(ann, bob)), chat.members);
        return chat;
    }

    /** A new folder on the shared storage, with the task service (that runs uploads) bound. */
    private File folder() {
        // animations off, as the device setting does: an endless upload spinner would keep the looper busy
        ValueAnimator.setDurationScale(0f);
        tasks = PrivoViaTestSupport.bindTaskService();
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("share-");
        assertTrue(dir.mkdirs());
        return dir;
    }

    /** Hands the chat queue's and the task service's starts so far to them, as Android delivers started services. */
    private void runServices() {
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(PendingEventsIntentService.class.getName()))
                Robolectric.buildService(PendingEventsIntentService.class, start).create().startCommand(0, 1);
            else if (start.getComponent().getClassName().equals(PrivoViaServiceImpl.class.getName()))
                tasks.onStartCommand(start, 0, 1);
        }
    }

    /** The file shared with Bob: its message is posted while it uploads, and lists the stored file once it is uploaded. */
    private GroupsHandler.Chat uploadedToBob(File file) throws Throwable {
        GroupsHandler.Chat chat = sharedWithBob(file);
        ConnectServerRule.await(() -> {
            runServices();
            return chat.events.size() == 2 && chat.events.get(1).getFiles().get(0).getStatus() == null;
        });
        return chat;
    }

    @Test
    public void fileSharedFromAFolderToAPersonIsUploadedAndPostedInTheirChat() throws Throwable {
        File notes = new File(folder(), "notes.txt");
        Files.write(notes.toPath(), "due friday".getBytes(StandardCharsets.UTF_8));
        GroupsHandler.Chat chat = uploadedToBob(notes);
        assertEquals(GroupEventType.filesAdded, chat.events.get(1).getType());
        // the file posted is the copy uploaded into the drive's chat files folder
        FileService drive = ((LoginController) BaseApplication.getLoginService()).getFileService();
        FileResult chatFiles = drive.list(FileId.root(ann), new ListOptions(null, 100)).get().getItems().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_files_folder), chatFiles.getName());
        FileResult copy = drive.list(chatFiles, new ListOptions(null, 100)).get().getItems().get(0);
        assertEquals("notes.txt", copy.getName());
        assertEquals(copy.getKey(), chat.events.get(1).getFiles().get(0).getFile().getKey());
        try (InputStream in = drive.openReadStream(copy, DataType.file, null, null)) {
            assertEquals("due friday", new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
        }
    }

    /** A recording still being made (a named pipe): its bytes come only as the recorder writes them. */
    private File recording() throws Exception {
        File talk = new File(folder(), "talk.m4a");
        assertEquals(0, new ProcessBuilder("mkfifo", talk.getPath()).start().waitFor());
        return talk;
    }

    /** The chat opened from the browser as soon as the file is shared, before the server has its message: the chat's rows,
     * the device's own row of the file named, then showing the upload's progress once its upload has begun. */
    private RecyclerView uploadingRow(GroupsHandler.Chat chat) throws InterruptedException {
        // "Open chat" on the message that the file is sent
        browser.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        MessagesActivity conversation = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = conversation.findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> rows.getChildCount() == 1);
        assertEquals(1, chat.events.size());
        assertEquals("talk.m4a", ((TextView) rows.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        // its upload has begun: the file's message is in the chat, and the row shows the upload's progress
        ConnectServerRule.await(() -> {
            runServices();
            return chat.events.size() == 2 && rows.getChildCount() == 1
                    && rows.getChildAt(0).findViewById(R.id.progress_container).getVisibility() == View.VISIBLE;
        });
        assertEquals("talk.m4a", ((TextView) rows.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        return rows;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fileUploadingToAnOpenChatShowsAsSentOnceUploaded() throws Throwable {
        File talk = recording();
        GroupsHandler.Chat chat;
        RecyclerView rows;
        try (RandomAccessFile recorder = new RandomAccessFile(talk, "rw")) {
            chat = sharedWithBob(talk);
            rows = uploadingRow(chat);
            recorder.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // the recording ends, and its upload: the row shows the file sent, with no progress and no status
        ConnectServerRule.await(() -> {
            runServices();
            return chat.events.get(1).getFiles().get(0).getStatus() == null;
        });
        ConnectServerRule.await(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.progress_container).getVisibility() != View.VISIBLE
                && rows.getChildAt(0).findViewById(R.id.status_text).getVisibility() != View.VISIBLE);
        assertEquals("talk.m4a", ((TextView) rows.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
    }

    /** The same file shared again names the file that the chat files folder holds: its upload waits on Ann's answer, a text she
     * types in the chat is sent meanwhile, and once she answers "Upload as new file" the open chat shows the new file sent. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fileSharedAgainWaitsOnTheUserWhileATextTypedInTheChatIsSent() throws Throwable {
        File notes = new File(folder(), "notes.txt");
        Files.write(notes.toPath(), "due friday".getBytes(StandardCharsets.UTF_8));
        GroupsHandler.Chat chat = uploadedToBob(notes);
        sharedWithBob(notes);
        runServices();
        browser.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        MessagesActivity conversation = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        ((EditText) conversation.findViewById(R.id.chat_message_input)).setText("hi there");
        conversation.findViewById(R.id.chat_send_button).performClick();
        ConnectServerRule.await(() -> {
            runServices();
            return "hi there".equals(chat.events.get(chat.events.size() - 1).getMessage());
        });

        // Ann taps the upload's notification and answers the name conflict: the file goes up as a new file
        StorageTestSupport.tapProgressNotification(launcher, -1);
        ConnectServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Button uploadNew = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(browser.getString(R.string.btn_chats_overwrite_dialog_upload_new), uploadNew.getText().toString());
        uploadNew.performClick();
        // the open chat shows it sent: the row of "notes (1).txt" with no progress and no status
        RecyclerView rows = conversation.findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> {
            runServices();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if ("notes (1).txt".contentEquals(((TextView) row.findViewById(R.id.text_view)).getText()))
                    return row.findViewById(R.id.progress_container).getVisibility() != View.VISIBLE
                            && row.findViewById(R.id.status_text).getVisibility() != View.VISIBLE;
            }
            return false;
        });
    }

    @Test
    public void tappedProgressOfAFileUploadingToAChatCancelsTheUpload() throws Throwable {
        File talk = recording();
        try (RandomAccessFile recorder = new RandomAccessFile(talk, "rw")) {
            GroupsHandler.Chat chat = sharedWithBob(talk);
            RecyclerView rows = uploadingRow(chat);
            View progress = rows.getChildAt(0).findViewById(R.id.progress_container);

            progress.performClick();
            ConnectServerRule.await(() -> rows.getAdapter().getItemCount() == 0);
            // the task service drops the upload's task; the upload stops at the recording's next bytes
            runServices();
            recorder.write(1);
            // the upload stops, and the server takes the message out of the chat
            ConnectServerRule.await(() -> {
                runServices();
                return chat.events.size() == 1;
            });
        }
        FileService drive = ((LoginController) BaseApplication.getLoginService()).getFileService();
        FileResult chatFiles = drive.list(FileId.root(ann), new ListOptions(null, 100)).get().getItems().get(0);
        assertTrue(drive.list(chatFiles, new ListOptions(null, 100)).get().getItems().isEmpty());
    }

    /** The properties of the chat list's only chat, as its menu opens them. */
    private ChatPropertiesDialog properties() throws InterruptedException {
        FileBrowserActivity browser = signedIn().get();
        browser.openUri(FileEntry.chatsUri, null, null);
        ShadowLooper.idleMainLooper();
        return properties((ChatsFragment) browser.getCurrentFragment());
    }

    private static ChatPropertiesDialog properties(ChatsFragment chats) throws InterruptedException {
        ConnectServerRule.await(() -> chats.lastResult != null && chats.lastResult.allEntries != null && chats.lastResult.allEntries.size() == 1);
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(chats, chats.lastResult.allEntries.get(0).getName()), R.string.chat_properties_title);
        ChatPropertiesDialog properties = (ChatPropertiesDialog) ShadowDialog.getLatestDialog();
        ConnectServerRule.await(() -> properties.adapter != null && properties.membersRecycler.getChildCount() > 0);
        return properties;
    }

    private static boolean isRed(AvatarView avatar) {
        return avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(20, 20)) > 200
                && Color.green(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(20, 20)) < 50;
    }

    /** The wait overlay, once its start is in, laid out and drawn: its words have a size and a colour that stands out from what is drawn behind them. */
    private static void assertWaitWordsReadable(ChatPropertiesDialog properties) {
        for (int task = 0; task < 100 && properties.progressLayout.getVisibility() != View.VISIBLE; task++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, properties.progressLayout.getVisibility());
        View root = properties.getWindow().getDecorView(), words = properties.progressText;
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        assertEquals(properties.getContext().getString(R.string.please_wait), properties.progressText.getText().toString());
        assertTrue(words.getWidth() > 0 && words.getHeight() > 0);
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] at = new int[2];
        words.getLocationInWindow(at);
        int behind = drawn.getPixel(at[0], at[1]); // above the letters
        double most = 0;
        for (int x = at[0]; x < at[0] + words.getWidth(); x++)
            for (int y = at[1]; y < at[1] + words.getHeight(); y++)
                most = Math.max(most, ColorUtils.calculateContrast(drawn.getPixel(x, y), behind));
        assertTrue("contrast of the wait words " + most, most >= 3);
    }

    /** The properties closed and the chat opened from its row in the chat list: the texts of its rows once it shows them. */
    private static List<String> openedChat(ChatPropertiesDialog properties, int rows) throws InterruptedException {
        properties.onBackPressed();
        ((ChatsFragment) ((FileBrowserActivity) properties.activity).getCurrentFragment()).recyclerView.getChildAt(0).performClick();
        Intent open;
        while (!MessagesActivity.class.getName().equals((open = shadowOf(properties.activity).getNextStartedActivity()).getComponent().getClassName())) ;
        RecyclerView messages = Robolectric.buildActivity(MessagesActivity.class, open).setup().visible().get().findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> messages.getChildCount() == rows);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            TextView text = messages.getChildAt(i).findViewById(R.id.text_view);
            assertTrue(text.getWidth() > 0);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void chatPropertiesListTheMembersByTheirNames() throws Exception {
        connect.server().state.accounts.get(bob).name = "Bob";
        connect.server().state.accounts.get(carol).name = "Carol";
        groups.addChat(ann, "Trip", bob, carol);
        ChatPropertiesDialog properties = properties();

        // below the row that adds people, one row a member
        ConnectServerRule.await(() -> properties.membersRecycler.getChildCount() == 4);
        HashSet<String> names = new HashSet<>();
        for (int i = 1; i < 4; i++)
            names.add(((TextView) properties.membersRecycler.getChildAt(i).findViewById(R.id.device_contact_name_or_user_name)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob", "Carol")), names);
    }

    @Test
    public void addPeopleInChatPropertiesAddsThePersonPicked() throws Exception {
        GroupsHandler.Chat trip = groups.addChat(ann, "Trip", bob);
        ChatPropertiesDialog properties = properties();

        // the first row adds people
        properties.membersRecycler.getChildAt(0).performClick();
        ContactPickerActivity picker = picker(properties.activity, "carol@", 1);
        ((RecyclerView) picker.findViewById(R.id.contact_search_results)).getChildAt(0).performClick();
        picker.findViewById(R.id.contact_search_done).performClick();

        ConnectServerRule.await(picker::isFinishing);
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, carol)), trip.members);
        assertEquals(1, groups.chats.size());
        // the picker's answer comes back to the browser: the open dialog lists the new member
        shadowOf(properties.activity).receiveResult(shadowOf(properties.activity).getNextStartedActivity(),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ConnectServerRule.await(() -> properties.membersRecycler.getChildCount() == 4);
        assertTrue(properties.adapter.profiles.stream().anyMatch(p -> carol.equals(p.getId())));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void groupRenamedInChatPropertiesIsRenamedOnTheServerAndScreen() throws Exception {
        GroupsHandler.Chat trip = groups.addChat(ann, "Trip", bob, carol);
        ChatPropertiesDialog properties = properties();

        properties.groupNameView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = name.findViewById(R.id.new_name);
        // an empty name is refused
        field.setText("");
        assertFalse(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("Trip to Rome");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ConnectServerRule.await(() -> "Trip to Rome".equals(properties.groupNameView.getText().toString()));
        assertEquals("Trip to Rome", trip.name);
        assertEquals(Collections.singletonList("You changed the chat name to Trip to Rome"), openedChat(properties, 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupPhotoPickedInChatPropertiesIsShownAndRemoved() throws Exception {
        GroupsHandler.Chat trip = groups.addChat(ann, "Trip", bob);
        ChatPropertiesDialog properties = properties();
        File png = new File(properties.activity.getCacheDir(), "trip.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the first pick is cancelled, the second hands the picture back
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            assertTrue(properties.avatarView.performClick());
            shadowOf(Looper.getMainLooper()).idle();
            Dialog chooser = ShadowDialog.getLatestDialog();
            SignInDialogsTest.assertShown(chooser.getWindow().getDecorView(), R.id.title, R.id.photo_select);
            assertEquals(properties.activity.getString(R.string.change_photo_title), ((TextView) chooser.findViewById(R.id.title)).getText().toString());
            assertTrue(chooser.findViewById(R.id.photo_select).performClick());
            ShadowActivity.IntentForResult gallery = shadowOf(properties.activity).getNextStartedActivityForResult();
            assertEquals(5433, gallery.requestCode);
            shadowOf(properties.activity).receiveResult(gallery.intent, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(png)) : null);
        }
        // while it uploads, the wait words show over the details, readable against what is drawn behind them
        assertWaitWordsReadable(properties);
        ConnectServerRule.await(() -> trip.photo != null && (trip.photo[0] & 0xFF) == 0xFF); // a JPEG
        // the still open Chat details show the (red) photo, its wait overlay gone
        ConnectServerRule.await(() -> isRed(properties.avatarView));
        assertEquals(View.GONE, properties.progressLayout.getVisibility());

        // Chat details opened again show the (red) photo, and offer to remove it
        properties.onBackPressed();
        ChatPropertiesDialog again = properties((ChatsFragment) ((FileBrowserActivity) properties.activity).getCurrentFragment());
        ConnectServerRule.await(() -> isRed(again.avatarView));
        assertTrue(again.avatarView.getWidth() > 0 && again.avatarView.getHeight() > 0);
        assertTrue(again.avatarView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        SignInDialogsTest.assertShown(chooser.getWindow().getDecorView(), R.id.photo_remove);
        assertTrue(chooser.findViewById(R.id.photo_remove).performClick());
        assertWaitWordsReadable(again);
        ConnectServerRule.await(() -> trip.photo == null);
        ConnectServerRule.await(() -> again.activity.getString(R.string.group_photo_removed).equals(ShadowToast.getTextOfLatestToast()));
        // they show the placeholder again, and a second tap offers a picture but no Remove
        Bitmap placeholder = ((BitmapDrawable) again.activity.getDrawable(R.drawable.ic_add_icon)).getBitmap();
        ConnectServerRule.await(() -> again.avatarView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) again.avatarView.getDrawable()).getBitmap().sameAs(placeholder));
        assertTrue(again.avatarView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != chooser);
        SignInDialogsTest.assertShown(second.getWindow().getDecorView(), R.id.photo_select);
        assertEquals(View.GONE, second.findViewById(R.id.photo_remove).getVisibility());
        second.dismiss();
        assertEquals(Arrays.asList("You changed the chat picture", "You removed the chat picture"), openedChat(again, 2));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fileMessageOfAnotherMemberTappedInAConversationOpensTheFileProperties() throws Throwable {
        GroupsHandler.Chat budget = groups.addChat(ann, "Budget", bob);
        // Bob's phone stores notes.txt in his drive and posts it to the chat
        RemoteApi signedOut = ConnectServerRule.signedOut();
        ApiToken token = signedOut.newCall(signedOut.createService(Auth.class).signIn("bob@example.com", "secret1")).executeSync(false).value;
        ConnectUser bobsPhone = new ConnectUser(ConnectConfig.getApiAddress(), ConnectConfig.getClientId(), "en",
                new ApiTokenAndExpiration(token), "bobs-phone");
        byte[] text = "minutes".getBytes(StandardCharsets.UTF_8);
        FileResult notes = new StreamingFilesIO(new ConnectFilesApi(bobsPhone)).scFileOnly(FileId.root(bob), "notes.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(text), text.length));
        new GroupsApi(bobsPhone).groupAddFilesWithMetadata(budget.id, Collections.singleton(new FileId(bob, notes.getKey())),
                new HashMap<>(), true).get();
        FileBrowserActivity browser = signedIn().get();
        browser.openUri(FileEntry.chatsUri, null, null);
        ShadowLooper.idleMainLooper();
        ChatsFragment chats = (ChatsFragment) browser.getCurrentFragment();
        ConnectServerRule.await(() -> chats.recyclerView.getChildCount() == 1);

        chats.recyclerView.getChildAt(0).performClick();
        MessagesActivity conversation = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        RecyclerView messages = conversation.findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> messages.getChildCount() == 1 && "Budget".contentEquals(conversation.getTitle()));
        // the row's name and its time stand apart: the time after a gap, or on a line of its own
        View name = messages.getChildAt(0).findViewById(R.id.text_view), time = messages.getChildAt(0).findViewById(R.id.details_view);
        assertEquals("notes.txt", ((TextView) name).getText().toString());
        assertTrue(name.getWidth() > 0 && time.getWidth() > 0);
        assertTrue(time.getLeft() > name.getRight() || time.getTop() >= name.getBottom());
        messages.getChildAt(0).findViewById(R.id.message_block).performClick();

        // the file's details load from the server, Ann being in the chat it is shared with
        FilePropertiesDialog properties = (FilePropertiesDialog) ShadowDialog.getLatestDialog();
        ConnectServerRule.await(() -> properties.details != null);
        assertEquals("notes.txt", properties.titleText.getText().toString());
        assertEquals(bob, properties.details.getOwnerProfile().getId());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void plusOnTheChatListMakesANewChatWithThePersonPickedAndOpensIt() throws Exception {
        FileBrowserActivity browser = signedIn().get();
        browser.openUri(FileEntry.chatsUri, null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(browser.getCurrentFragment() instanceof ChatsFragment);

        browser.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        ContactPickerActivity picker = picker(browser, "bob@", 1);
        // the search covers its screen: its root fills the window on a background of its own and takes the taps, Bob's row is tappable
        View search = picker.getSupportFragmentManager().findFragmentById(R.id.chat_messages_container).requireView();
        View window = picker.findViewById(android.R.id.content);
        assertTrue(search.getHeight() > 0);
        assertEquals(window.getWidth(), search.getWidth());
        assertEquals(window.getHeight(), search.getHeight());
        assertTrue(search.getBackground() != null && search.isClickable());
        View bobsRow = ((RecyclerView) picker.findViewById(R.id.contact_search_results)).getChildAt(0);
        assertTrue(bobsRow.getHeight() > 0 && bobsRow.isClickable());
        // Done with nobody chosen: the picker stays
        picker.findViewById(R.id.contact_search_done).performClick();
        assertFalse(picker.isFinishing());
        bobsRow.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((AvatarView) ((RecyclerView) picker.findViewById(R.id.contact_search_results)).getChildAt(0).findViewById(R.id.avatar)).isChecked());
        picker.findViewById(R.id.contact_search_done).performClick();
        ConnectServerRule.await(picker::isFinishing);

        assertEquals(1, groups.chats.size());
        GroupsHandler.Chat chat = groups.chats.values().iterator().next();
        assertEquals(new HashSet<>(Arrays.asList(ann, bob)), chat.members);
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent conversation = shadowOf(browser).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(chat.id, conversation.getLongExtra(MessagesActivity.EXTRA_CHAT_ID, -1));
    }

    /** The last line of the chat's row in the shown list, once laid out. */
    private static String lastLine(ChatsFragment chats) {
        if (chats.recyclerView.getChildCount() != 1)
            return null;
        TextView line = chats.recyclerView.getChildAt(0).findViewById(R.id.list_item_description);
        return line.getWidth() > 0 ? line.getText().toString() : null;
    }

    /** Bob's message arriving while Ann's Chats list is shown is in its row after one Refresh from the list's menu. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void messageOfAnotherMemberShowsInTheChatListAfterOneRefresh() throws Exception {
        GroupsHandler.Chat trip = groups.addChat(ann, "Trip", bob);
        groups.postAs(trip, bob, "lunch?");
        NorveTroBrowserWithDrawer launcher = signedIn().get();
        NavDrawerHostTest.tap(launcher, FileEntry.chatsUri);
        ChatsFragment chats = (ChatsFragment) launcher.getCurrentFragment();
        ConnectServerRule.await(() -> String.valueOf(lastLine(chats)).contains("lunch?"));

        groups.postAs(trip, bob, "at noon");
        ToolbarMenuTest.tap(chats, R.id.menu_refresh);
        ConnectServerRule.await(() -> String.valueOf(lastLine(chats)).contains("at noon"));
    }
}
