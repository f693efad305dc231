/*
 * Seeds the server with two chats for one account, one of them muted, and one blocked user, then
 * signs in and waits until GroupsConfigurationManager reports both. It then puts both chats into
 * ChatsCache unmuted and runs GroupsConfigLoader on its own thread, after which only the muted
 * chat's cached item shows the mute.
 */
package app.chat.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import app.chats.ChatsCache;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/**
 * Mute and block settings sync after login (job 11): the chats muted and the people blocked on the
 * server are taken over by the device once signed in, and a cached chat list shows the mute.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsConfigLoaderTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void serverMutesAndBlocksReachTheDeviceAfterSignIn() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com");
        GroupsHandler.Chat budget = groups.addChat(ann, "Budget", "bob-id");
        GroupsHandler.Chat trip = groups.addChat(ann, "Trip", "bob-id");
        // Mutes and blocks are kept per account, keyed by chat id or user id, with a date.
        groups.muted.put(ann, new HashMap<>(Collections.singletonMap(budget.id, new Date())));
        groups.blocked.put(ann, new HashMap<>(Collections.singletonMap("bob-id", new Date())));

        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        GroupsConfigurationManager manager = GroupsConfigurationManager.getInstance();
        // The settings arrive after sign-in with no call to wait on, so the test polls for them.
        ConnectServerRule.await(() -> manager.isChatMuted(budget.id) && manager.isUserBlocked("bob-id"));
        assertFalse(manager.isChatMuted(trip.id));

        ArrayList<ChatItem> cached = new ArrayList<>();
        for (GroupsHandler.Chat chat : new GroupsHandler.Chat[]{budget, trip}) {
            GroupProfile g = new GroupProfile();
            g.setId(chat.id);
            g.setName(chat.name);
            // An empty member list is enough for a ChatItem here.
            g.setMembers(new ArrayList<>());
            cached.add(new ChatItem(g));
        }
        ChatsCache.getInstance().putChats(null, cached);
        // GroupsConfigLoader is a Runnable; it runs on its own thread, joined for up to 20 s.
        Thread sync = new Thread(new GroupsConfigLoader(manager));
        sync.start();
        sync.join(20000);

        ArrayList<ChatItem> shown = ChatsCache.getInstance().getAllChats();
        // The test reads the items in the order they were put: Budget, then Trip.
        assertTrue(shown.get(0).isMuted());
        assertFalse(shown.get(1).isMuted());
    }
}
