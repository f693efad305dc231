/*
 * Drives ChatsDataStore end to end: chats go in through saveChats and are read back through
 * queryMessages, getChats and clearAll. Every store call runs on a separate worker thread through
 * off(), which blocks until the worker finishes. The test then inspects what the listener has
 * gathered. The listener is the only way the test sees which chats the store reports as added or
 * updated, so those lists are filled during the save calls. Each test starts from a store opened
 * in @Before and a deleted database file in @After.
 */
package chats.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlerel.office.chat.cache.ChatsDataAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.chat.cache.ChatDetails;
import app.chat.cache.ChatEntry;
import app.chat.cache.ChatFileInfo;
import app.chat.cache.ChatGroupItem;
import app.chat.cache.ChatItemWithTime;
import app.chat.cache.ChatListItemBase;
import app.chat.cache.ChatMember;
import app.chat.cache.ChatSummary;
import app.chat.cache.ChatsDataListener;

/**
 * The chat cache store (job 15) as ChatCacheManager uses it: synced chats saved with their people,
 * last event and files, then found again by the contact search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsDataStoreTest {
    private ChatsDataStore store;
    /**
     * Collects the chats the store reports with ChatsDataAction.ADDED. Every other action, updates
     * included, lands in the updated list.
     */
    private final List<ChatSummary> added = new ArrayList<>();
    private final List<ChatSummary> updated = new ArrayList<>();

    @Before
    public void open() {
        // Only the chat callback records anything. Message, file and entry callbacks are ignored
        // by these tests.
        store = new ChatsDataStore("chats_test", new ChatsDataListener() {
            @Override
            public void onChatsLoaded(ChatsDataAction action, List<ChatSummary> result) {
                (action == ChatsDataAction.ADDED ? added : updated).addAll(result);
            }

            @Override
            public void onMessagesLoaded(ChatsDataAction action, List<ChatMember> result) {
            }

            @Override
            public void onFilesLoaded(ChatsDataAction action, List<ChatDetails> result) {
            }

            @Override
            public void onEntriesLoaded(ChatsDataAction action, List<ChatFileInfo> result) {
            }
        });
    }

    /**
     * The store opens its file through the process-wide application, which outlives each test's
     * application under Robolectric, so the file is deleted here to start every test empty.
     */
    @After
    public void close() {
        // Closes the store's open database before its file is deleted.
        store.database.close();
        app.core2.BaseApplication.get().deleteDatabase("chats_test");
    }

    /**
     * Room refuses the main thread, so the store is used from a worker, as ChatCacheManager does.
     */
    private static <T> T off(final java.util.concurrent.Callable<T> call) throws Exception {
        // Slot 0 holds the callable's return value and slot 1 whatever it threw, so the worker
        // never lets an exception escape.
        final Object[] result = new Object[2];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        });
        worker.start();
        // join both waits for the worker and makes its writes to result visible to this thread.
        worker.join();
        // Exceptions are rethrown unchanged. Any other Throwable, such as an AssertionError or
        // another Error from the worker, is wrapped in an AssertionError so the test fails with
        // its cause.
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        }
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private void save(final ChatSummary... chats) throws Exception {
        off(new java.util.concurrent.Callable<Void>() {
            @Override
            public Void call() {
                store.saveChats(Arrays.asList(chats));
                return null;
            }
        });
    }

    private List<ChatListItemBase> query(final String text) throws Exception {
        return off(new java.util.concurrent.Callable<List<ChatListItemBase>>() {
            @Override
            public List<ChatListItemBase> call() {
                // "me" is the account id that chat() gives the user's own member. A null text
                // lists every chat.
                return store.queryMessages("me", text, -1, -1, 0);
            }
        });
    }

    private static ChatMember member(String id, String name) {
        ChatMember m = new ChatMember();
        m.accountId = id;
        m.name = name;
        return m;
    }

    /**
     * Builds a chat whose first member is the author of its last event. The event id is ten times
     * the chat id (chat 1 gives event 10), and a file keyed "k" plus the id is attached, so every
     * save stores people, an event and a file. Both dates are fixed at 5000 ms, so saving the same
     * arguments twice yields equal data.
     */
    private static ChatSummary chat(long id, String name, boolean personal, ChatMember... members) {
        ChatSummary c = new ChatSummary();
        c.chatId = id;
        c.name = name;
        c.personal = personal;
        c.members = new ArrayList<>(Arrays.asList(members));
        c.totalMembers = members.length;
        c.lastActive = new Date(5000);
        ChatDetails last = new ChatDetails();
        last.eventId = id * 10;
        last.groupId = id;
        last.type = 3;
        last.account = members[0];
        last.date = new Date(5000);
        ChatEntry file = new ChatEntry();
        file.account = members[0].accountId;
        file.key = "k" + id;
        file.name = "report.pdf";
        file.status = 1;
        last.files = new ArrayList<>(Arrays.asList(file));
        c.lastEvent = last;
        return c;
    }

    @Test
    public void savedChatsAreFoundBySearch() throws Exception {
        // Chat 1 is a named group of three. Chat 2 is a personal chat with no name, between the
        // user and Bob.
        save(chat(1, "Budget", false, member("me", "Me"), member("a1", "Ann"), member("b2", "Bob")),
                chat(2, null, true, member("me", "Me"), member("b2", "Bob")));

        // Both chats are new, so both come back through the ADDED callback during this one save.
        assertEquals(2, added.size());
        List<ChatListItemBase> all = query(null);
        boolean group = false;
        boolean personal = false;
        for (ChatListItemBase item : all) {
            // The group shows as a ChatGroupItem carrying chat id 1. The personal chat is expected
            // as a ChatItemWithTime whose timestamp equals 2, its chat id, and whose message names
            // the other person, b2.
            group |= item instanceof ChatGroupItem && ((ChatGroupItem) item).id == 1;
            personal |= item instanceof ChatItemWithTime && ((ChatItemWithTime) item).timestamp == 2
                    && "b2".equals(((ChatItemWithTime) item).message.accountId);
        }
        assertTrue(group);
        assertTrue(personal);

        // The prefix "Bu" matches the group name "Budget", which is expected as the first result.
        List<ChatListItemBase> found = query("Bu");
        assertTrue(found.get(0) instanceof ChatGroupItem);
    }

    @Test
    public void searchingTheOwnNameDoesNotListTheOwnChats() throws Exception {
        save(chat(1, "Budget", false, member("me", "Mia"), member("a1", "Ann")));

        // The own member is named Mia here, yet a search for that name finds nothing, so the
        // user's own name never matches their chats.
        assertTrue(query("Mia").isEmpty());
    }

    @Test
    public void savingTheSameChatAgainReportsNothingNew() throws Exception {
        save(chat(1, "Budget", false, member("me", "Me"), member("a1", "Ann")));
        // Clears the first save's report so the next saves are judged on their own.
        added.clear();

        save(chat(1, "Budget", false, member("me", "Me"), member("a1", "Ann")));
        // A resave with identical content produces no callback of either kind.
        assertTrue(added.isEmpty());
        assertTrue(updated.isEmpty());

        // Only the name changes, and the changed chat is reported through the non-ADDED callback.
        save(chat(1, "Plans", false, member("me", "Me"), member("a1", "Ann")));
        assertEquals("Plans", updated.get(0).name);
    }

    @Test
    public void clearAllEmptiesTheCache() throws Exception {
        save(chat(1, "Budget", false, member("me", "Me"), member("a1", "Ann")));

        List<ChatMember> left = off(new java.util.concurrent.Callable<List<ChatMember>>() {
            @Override
            public List<ChatMember> call() {
                // The clear and the read run on the same worker, so getChats sees the emptied
                // cache.
                store.clearAll();
                return store.getChats(Arrays.asList("a1"));
            }
        });

        assertTrue(left.isEmpty());
        assertTrue(query(null).isEmpty());
    }
}
