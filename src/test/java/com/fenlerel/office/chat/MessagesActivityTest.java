package com.fenlerel.office.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.client.push.PushListenerService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;


import app.chat.ChatHelper;
import app.chat.pending.PendingEventStore;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;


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
    private String bob;
    private GroupsHandler.Chat budget;

    /** Ann signed in, with her chat "Budget" with Bob. */
    @Before
    public void chat() throws InterruptedException {
        groups = connect.server().groups;
        bob = connect.emailAccount("bob@example.com");
        String ann = connect.emailAccount("ann@example.com");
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
