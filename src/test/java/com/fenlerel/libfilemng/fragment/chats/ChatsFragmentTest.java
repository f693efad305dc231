package com.fenlerel.libfilemng.fragment.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.chats.ChatsCache;
import app.chats.ChatsLoadParams;
import app.chats.ChatsLoader;
import app.chats.ChatsResult;
import e.k.navigation.open.DirFragmentOpener;

/** The chat list (job 1): the chats folder opens ChatsFragment, whose loader shows the cached chats offline. */
@RunWith(RobolectricTestRunner.class)
public class ChatsFragmentTest {

    @Before
    public void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test here runs with the default network marked inactive.
        shadowOf(cm).setDefaultNetworkActive(false);
    }

    /**
     * Builds a chat item from a group profile with the given id, name and unseen count, three
     * members in total and an empty member list.
     */
    private static ChatItem chat(long id, String name, int unseen) {
        GroupProfile g = new GroupProfile();
        g.setId(id);
        g.setName(name);
        g.setTotalMembers(3);
        g.setMembers(new ArrayList<>());
        g.setNumNewEvents(unseen);
        return new ChatItem(g);
    }

    @Test
    public void chatsFolderListsTheCachedChatsOffline() throws Throwable {
        ArrayList<ChatItem> cached = new ArrayList<>();
        cached.add(chat(7, "Budget", 2));
        cached.add(chat(8, "Trip", 0));
        // The loader must list these two cached chats, since the network is inactive.
        ChatsCache.getInstance().putChats(null, cached);

        ChatsFragment fragment = (ChatsFragment) DirFragmentOpener.openFragment(Uri.parse("chats://"), null);
        ChatsLoader loader = (ChatsLoader) fragment.createLoader();
        // Loading is called directly on the test thread with default parameters, without a query.
        ChatsResult result = (ChatsResult) loader.loadData2(new ChatsLoadParams());

        assertEquals(2, result.allEntries.size());
        assertTrue(result.allEntries.get(0) instanceof ChatsEntry);
        // Budget has 2 unseen events and Trip 0, so the count of 1 is the number of chats with new
        // events, not their sum of 2.
        assertEquals(1, result.newEventCount);
        assertFalse(result.hasMore);
    }

    @Test
    public void offlineSearchWithNothingCachedFails() throws Throwable {
        ChatsLoadParams params = new ChatsLoadParams();
        params.query = "nothing cached";
        try {
            // With a query and an empty cache, the loader must throw; fail is reached only if it
            // returns.
            new ChatsLoader(new ChatsFragment()).loadData2(params);
            fail();
        } catch (NetworkNotAvailableException expected) {
        }
    }
}
