/*
 * Checks that the push handlers ChatHelper.registerChatListeners installs act on "groupmeta"
 * pushes. After sign-in the test seeds the chats cache with chats 7 and 8 and records every
 * chat_update broadcast on the local broadcast manager. It then feeds two pushes through
 * PushListenerService: one mutes chat 7, checked in GroupsConfigurationManager and the first
 * broadcast, and one deletes chat 8, checked in the cache and the last broadcast. Listeners, cache
 * and receiver must all be in place before the first push, or there is nothing for the handlers to
 * change or report.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.push.PushListenerService;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.chat.groups.GroupsConfigurationManager;
import app.chats.ChatsCache;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;

/**
 * Push handlers registered at start (job 12) and the "groupmeta" push (job 13): once signed in,
 * the handlers FCApp registers take a push that mutes one cached chat and one that deletes another.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPushHandlerTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * A cached chat whose group counts two members but carries an empty member list.
     */
    private static ChatItem chat(long id, String name) {
        GroupProfile g = new GroupProfile();
        g.setId(id);
        g.setName(name);
        g.setTotalMembers(2);
        g.setMembers(new ArrayList<>());
        return new ChatItem(g);
    }

    private static void push(String groupmeta) {
        Bundle data = new Bundle();
        data.putString("from", "push-sender");
        data.putString("groupmeta", groupmeta);
        // A freshly created service receives the message as a real push would, and the looper is
        // then idled so work the handlers post has run before any assertion.
        Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void groupmetaPushMutesOneChatAndRemovesAnother() throws Exception {
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // Registered after sign-in, so the handlers run for a signed-in account.
        ChatHelper.registerChatListeners();
        ArrayList<ChatItem> cached = new ArrayList<>();
        cached.add(chat(7, "Budget"));
        cached.add(chat(8, "Trip"));
        ChatsCache.getInstance().putChats(null, cached);
        final List<Intent> updates = new ArrayList<>();
        BroadcastHelper.broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.fenlerel.chat_update"));

        // The map holds the subtype, the group id and the muted flag, all as strings.
        push("{\"map\":{\"subtype\":\"muted\",\"group\":\"7\",\"muted\":\"true\"}}");

        assertTrue(GroupsConfigurationManager.getInstance().isChatMuted(7));
        // Only the chat named in the push changes; chat 8 stays unmuted.
        assertFalse(GroupsConfigurationManager.getInstance().isChatMuted(8));
        assertTrue(ChatHelper.isMuteChatIntent(updates.get(0)));
        // The chat_id_list extra is a serializable list whose first element is the Long 7.
        assertEquals(7L, ((List<?>) updates.get(0).getSerializableExtra("com.fenlerel.chat_id_list")).get(0));

        push("{\"map\":{\"subtype\":\"deleted\",\"group\":\"8\"}}");

        ArrayList<ChatItem> left = ChatsCache.getInstance().getAllChats();
        // Only chat 7 is left, and it still carries the mute from the first push.
        assertEquals(1, left.size());
        assertEquals(7, left.get(0).getGroupId());
        assertTrue(left.get(0).isMuted());
        // The removal is the last broadcast, carrying the remove operation and the id 8.
        Intent removed = updates.get(updates.size() - 1);
        assertEquals("extraRemoveChat", removed.getStringExtra("com.fenlerel.chat_operation_info"));
        assertEquals(8L, removed.getLongExtra("com.fenlerel.chat_id", -1));
    }
}
