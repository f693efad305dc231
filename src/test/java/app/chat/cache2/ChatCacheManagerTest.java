/*
 * Feeds ChatCacheManager three sync results and then searches its database. person and group build
 * profiles with fixed dates, and off runs each call on a worker thread and rethrows what it threw.
 * Group 7 is synced with a last-active time of 5000 ms, group 8 with 3000, and group 9 inside a
 * result that carries an error.
 */
package app.chat.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.chat.cache.ChatGroupItem;
import app.chat.cache.ChatListItemBase;

/** The chat cache (ChatCacheManager): synced groups and people are stored and found again; dates only move forward. */
@RunWith(RobolectricTestRunner.class)
public class ChatCacheManagerTest {

    /**
     * Each person's updated date is 1000 ms, below every group's last-active time.
     */
    private static AccountProfile person(String id, String name) {
        AccountProfile p = new AccountProfile();
        p.setId(id);
        p.setName(name);
        p.setUpdated(new Date(1000));
        return p;
    }

    /**
     * Every group has the same two members, given both as profiles and as ids.
     */
    private static GroupProfile group(long id, String name, long lastActive) {
        GroupProfile g = new GroupProfile();
        g.setId(id);
        g.setName(name);
        g.setMembers(new ArrayList<>(Arrays.asList(person("a1", "Ann"), person("b2", "Bob"))));
        g.setMemberIds(new HashSet<>(Arrays.asList("a1", "b2")));
        g.setTotalMembers(2);
        g.setLastActive(new Date(lastActive));
        return g;
    }

    /** Room refuses the main thread; the sync listener runs on a worker, as SyncManager calls it. */
    private static void off(Runnable r) throws Exception {
        // A one-element array lets the lambda hand its failure back, since it can only capture
        // effectively final locals.
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.start();
        // Waits up to 20 s for the worker before the failure is checked.
        t.join(20000);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    @Test
    public void syncedGroupIsStoredAndFoundAndOnlyNewerDatesCount() throws Exception {
        ChatCacheManager manager = ChatCacheManager.getInstance();
        List<AccountProfile> people = Arrays.asList(person("a1", "Ann"), person("b2", "Bob"));

        off(() -> manager.onAccountsSynced(new SyncManager.SyncResult(null, people,
                Collections.singletonList(group(7, "Budget", 5000)))));
        off(() -> manager.onAccountsSynced(new SyncManager.SyncResult(null, people,
                Collections.singletonList(group(8, "Older", 3000)))));
        off(() -> manager.onAccountsSynced(new SyncManager.SyncResult(new Exception("offline"), people,
                Collections.singletonList(group(9, "Failed", 9000)))));

        // Two slots, one per query, filled on the worker thread.
        List<ChatListItemBase>[] found = new List[2];
        off(() -> {
            // "Budg" is a prefix of Budget's name, and "Fail" a prefix of the group from the
            // failed sync.
            found[0] = manager.database.queryMessages("me", "Budg", -1, -1, 0);
            found[1] = manager.database.queryMessages("me", "Fail", -1, -1, 0);
        });
        boolean budget = false;
        for (ChatListItemBase item : found[0]) {
            budget |= item instanceof ChatGroupItem && ((ChatGroupItem) item).id == 7;
        }
        assertTrue(budget);
        // The group from the result with an error was not stored.
        assertTrue(found[1].isEmpty());
        // The chats date stays at 5000: the older 3000 did not move it back, and the failed
        // result's 9000 was not applied.
        assertEquals(5000, manager.getChatsUpdateDate().getTime());
    }
}
