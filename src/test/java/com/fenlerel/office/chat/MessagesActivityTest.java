package com.fenlerel.office.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.client.push.PushListenerService;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;


import app.accounts.files.FileEntry;
import app.chat.FilePropertiesDialog;
import app.connect.api.StreamingFilesIO;
import app.chat.ChatHelper;
import app.chat.pending.PendingEventStore;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.navdrawer.NavDrawerHostTest;
import replacement.chat.GroupsHandler;
import replacement.connect.ConnectServer;
import replacement.connect.ServerState;


/**
 * Open a conversation (job 2) and its message rows (job 3): the chat list opens the conversation
 * screen for the chat, which shows the chat's messages from the server (a long-pressed one offers to
 * copy its text); a text typed there is queued, shows as a new row below them and as sent once sent;
 * a chat push while the chat is open shows the new message (job 12).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private GroupsHandler groups;
    private String ann, bob;
    private GroupsHandler.Chat budget;

    /** Ann signed in, with her chat "Budget" with Bob. */
    @Before
    public void chat() throws InterruptedException {
        groups = connect.server().groups;
        bob = connect.emailAccount("bob@example.com");
        ann = connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        org.junit.Assert.assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        budget = groups.addChat(ann, "Budget", bob);
    }

    /** The conversation screen the chat list opens for the chat. */
    private MessagesActivity open() {
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatsFragment.openChat(list, budget.id, -1, false);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(7, opened.requestCode);
        Intent intent = opened.intent;
        assertEquals(MessagesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
    }

    @Test
    public void chatOpensWithItsMessagesAndATypedTextShowsAsAQueuedRowThenAsSent() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        groups.postAs(budget, bob, "hello from Bob");
        MessagesActivity chat = open();
        MessagesListFragment fragment = (MessagesListFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.chat_messages_container);
        assertEquals(budget.id, fragment.groupId);
        RecyclerView rows = chat.findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> rows.getChildCount() == 1);
        TextView hello = rows.getChildAt(0).findViewById(R.id.text_view);
        assertEquals("hello from Bob", hello.getText().toString());
        // a long press on the message offers to copy its text
        hello.performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(android.R.id.copy, 0);
        ClipboardManager clipboard = chat.getSystemService(ClipboardManager.class);
        assertEquals("hello from Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("  see you at 5 ");
        chat.findViewById(R.id.chat_send_button).performClick();

        ConnectServerRule.await(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        View row = rows.getChildAt(1);
        assertEquals("see you at 5", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        assertTrue(((EditText) chat.findViewById(R.id.chat_message_input)).getText().length() == 0);
        assertEquals(1, PendingEventStore.getInstance().getEvents(budget.id).size());
        assertEquals(chat.getString(R.string.chat_message_status_sending),
                ((TextView) row.findViewById(R.id.status_text)).getText().toString());

        // Android starts the chat queue: the server holds the text, and its row no longer shows a status
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (start.getComponent().getClassName().equals(PendingEventsIntentService.class.getName()))
                Robolectric.buildService(PendingEventsIntentService.class, start).create().startCommand(0, 1);
        ConnectServerRule.await(() -> rows.getChildCount() == 2
                && rows.getChildAt(1).findViewById(R.id.status_text).getVisibility() != View.VISIBLE);
        assertEquals("see you at 5", budget.events.get(budget.events.size() - 1).getMessage());
        assertEquals("see you at 5", ((TextView) rows.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
    }

    /** Ann's notes.txt posted in the chat: its row long-pressed (its menu closed unused), then tapped, opens its properties. */
    @Test
    public void fileMessageLongPressedAndThenTappedOpensItsProperties() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        FileResult notes = new StreamingFilesIO(login.getFileService()).scFileOnly(FileId.root(ann), "notes.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
        login.getGroupService().groupAddFilesWithMetadata(budget.id, Collections.singleton(new FileId(ann, notes.getKey())),
                new HashMap<>(), true).get();
        RecyclerView rows = open().findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> rows.getChildCount() == 1);
        View message = rows.getChildAt(0).findViewById(R.id.message_block);
        assertTrue(message.performLongClick());
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        message.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilePropertiesDialog);
    }

    /**
     * The chat path of the server answering a chat's messages only once let (1), and its profile only once let again (2),
     * or refusing it once let to (3); a waiting answer leaves the server free for the others.
     */
    public static final class HeldGroups {
        private final ServerState state;
        private final GroupsHandler groups;
        private int let;
        private volatile boolean refused;

        HeldGroups(ConnectServer server) {
            state = server.state;
            groups = server.groups;
        }

        void let(int what) {
            synchronized (state) {
                let = what;
                state.notifyAll();
            }
        }

        private void await(int what) throws InterruptedException {
            synchronized (state) {
                while (let < what)
                    state.wait();
            }
        }

        public PaginatedResults<GroupEventInfo> listEvents(Long groupId, ListEventsFilter filter, ListOptions options) throws InterruptedException {
            await(1);
            return groups.listEvents(groupId, filter, options);
        }

        public GroupProfile getGroup(long groupId) throws InterruptedException {
            await(2);
            if (let == 3) {
                refused = true;
                throw new ApiException(ApiErrorCode.serverError, "refused");
            }
            return groups.getGroup(groupId);
        }
    }

    /** No message row shown names its sender. */
    private static void namesNoSender(RecyclerView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.text_view);
            DirectoryChooserFragmentTest.onScreen(text);
            TextView name = row.findViewById(R.id.name_view);
            assertFalse(text.getText() + " named " + name.getText(), name.isShown() && name.getHeight() > 0);
        }
    }

    /**
     * Chats in the launcher, the personal chat with Bob Brown tapped: its message shows before its profile arrives, and once
     * it has, the row names no sender. Back, and tapped again while the server refuses the chat's profile: the title is
     * still the chat's name and no row names its sender, neither the stored message nor the server's new one.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void personalChatOpenedAgainNamesNoSender() throws Exception {
        connect.server().state.accounts.get(bob).name = "Bob Brown";
        GroupsHandler.Chat personal = groups.addChat(bob, null, ann);
        groups.postAs(personal, bob, "hi Ann");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        NorveTroBrowserWithDrawer host = ConnectServerRule.launch();
        NavDrawerHostTest.tap(host, FileEntry.chatsUri);
        FileListTapTest.tap(host, "Bob Brown");
        HeldGroups held = new HeldGroups(connect.server());
        connect.server().register("groups", held);
        ActivityController<MessagesActivity> first = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible();
        RecyclerView firstRows = first.get().findViewById(R.id.chat_messages_list);
        held.let(1);
        ConnectServerRule.await(() -> firstRows.getChildCount() == 1);
        held.let(2);
        ConnectServerRule.await(() -> "Bob Brown".contentEquals(first.get().getTitle()));
        namesNoSender(firstRows);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            first.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        groups.postAs(personal, bob, "are you there?");
        held.let(3);
        FileListTapTest.tap(host, "Bob Brown");
        MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().visible().get();
        RecyclerView rows = chat.findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> rows.getChildCount() == 2 && held.refused);
        connect.server().register("groups", groups);
        assertEquals("Bob Brown", chat.getTitle().toString());
        namesNoSender(rows);
    }

    /** Bob writes while Ann has the chat open: the chat push (as Firebase hands it to the app) shows his message in it. */
    @Test
    public void chatPushWhileTheChatIsOpenShowsTheNewMessage() throws Exception {
        ChatHelper.registerChatListeners();
        groups.postAs(budget, bob, "hello from Bob");
        RecyclerView rows = open().findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> rows.getChildCount() == 1);

        groups.postAs(budget, bob, "are you there?");
        Bundle data = new Bundle();
        data.putString("group", "{\"group\":\"" + budget.id + "\",\"message\":\"are you there?\"}");
        Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));

        ConnectServerRule.await(() -> rows.getChildCount() == 2);
        assertEquals("are you there?", ((TextView) rows.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
    }
}
