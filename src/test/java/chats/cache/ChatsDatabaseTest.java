/*
 * Exercises the Room database behind the chat cache directly through its DAOs, on a fresh
 * in-memory instance for each test. Profiles, chats, members, events, event accounts and files are
 * stored in dependency order: profiles before the members that name them, chats before their
 * events, and files before the event-file links. Search goes through the chat and profile
 * full-text DAOs. The merge and sync calls are checked for their return values, which report
 * whether anything changed. Constraint failures are checked to leave no partial writes.
 */
package chats.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.office.chat.cache.room.ChatsDatabase;
import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;
import com.fenlerel.office.chat.cache.room.model.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.cache.holder.TripleList;
import chats.cache.entity.Chat;
import chats.cache.entity.ChatEvent;
import chats.cache.entity.ChatMember;
import chats.cache.entity.EventAccount;
import chats.cache.entity.Profile2;

/**
 * The local chat database (job 15): the hand-written ChatsDatabase_Impl schema and DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsDatabaseTest {
    private ChatsDatabase db;

    @Before
    public void open() {
        // An in-memory database disappears on close, so no cleanup is needed. Main-thread queries
        // are allowed, so DAO calls can be made inline.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ChatsDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        db.close();
    }

    private static Profile2 profile(String serverId, String name, String nativeId) {
        Profile2 p = new Profile2();
        p.serverId = serverId;
        p.name = name;
        p.nativeId = nativeId;
        return p;
    }

    /**
     * Server id and chat id are set to the same value, so either can identify the chat in the
     * asserts.
     */
    private static Chat chat(long id, String name) {
        Chat c = new Chat();
        c.serverId = id;
        c.chatId = id;
        c.name = name;
        c.numTotalMembers = 2;
        c.lastActiveDate = new Date(1000);
        return c;
    }

    /**
     * Each event's numeric and string server ids come from the same number, e.g. 100 and "100".
     */
    private static ChatEvent event(long id, long chatId, String accountId) {
        ChatEvent e = new ChatEvent();
        e.serverId = id;
        e.eventId = id;
        e.chatId = chatId;
        e.serverIdString = Long.toString(id);
        e.accountId = accountId;
        e.eventType = EventType.message;
        e.message = "hello";
        return e;
    }

    @Test
    public void storedChatIsFoundByNameAndMember() {
        // Profiles are stored first so the member rows synced below can point at them.
        db.getProfileDao().syncProfiles(Arrays.asList(profile("a1", "Ann", null), profile("b2", "Bob", null)), null);
        db.getChatDao().mergeChats(Collections.singletonList(chat(7, "Budget")), new ChatComparator(null));
        // syncMembers returns true because the chat's member set changed from none to two.
        assertTrue(db.getMemberDao().syncMembers(7, Arrays.asList("a1", "b2")));

        // An empty member list with the prefix query "Budg*" matches on the chat name alone.
        List<Chat> byName = db.getChatFtsDao().searchChats(new ArrayList<String>(), "Budg*");
        assertEquals(1, byName.size());
        assertEquals("Budget", byName.get(0).name);
        // The name query matches nothing here, so the chat is found only because b2 is one of its
        // members.
        List<Chat> byMember = db.getChatFtsDao().searchChats(Collections.singletonList("b2"), "nothing*");
        assertEquals(7, byMember.get(0).serverId);
        // The "name:" prefix limits the full-text match to the name column, so "Bo*" finds Bob.
        List<Profile2> people = db.getProfileFtsDao().searchByName("name:Bo*");
        assertEquals("b2", people.get(0).serverId);
    }

    @Test
    public void unchangedChatIsNotRewrittenAndChangedOneIs() {
        ChatComparator comparator = new ChatComparator(null);
        db.getChatDao().mergeChats(Collections.singletonList(chat(7, "Budget")), comparator);

        // An identical merge leaves both the first and second lists of the result empty.
        TripleList<Chat> same = db.getChatDao().mergeChats(Collections.singletonList(chat(7, "Budget")), comparator);
        assertTrue(same.first.isEmpty());
        assertTrue(same.second.isEmpty());

        // After a rename, the second list holds the one changed chat, and the stored row carries
        // the new name.
        TripleList<Chat> renamed = db.getChatDao().mergeChats(Collections.singletonList(chat(7, "Plans")), comparator);
        assertEquals(1, renamed.second.size());
        assertEquals("Plans", db.getChatDao().getActiveChats().get(0).name);
    }

    @Test
    public void replacingOneEventsAccountsKeepsTheOthers() {
        db.getProfileDao().syncProfiles(Arrays.asList(profile("a1", "Ann", null), profile("b2", "Bob", null)), null);
        // A null comparator is also accepted by mergeChats and mergeEvents.
        db.getChatDao().mergeChats(Collections.singletonList(chat(7, "Budget")), null);
        db.getEventDao().mergeEvents(Arrays.asList(event(100, 7, "a1"), event(101, 7, "b2")), null);
        db.getEventAccountDao().replaceEventAccounts(100, Collections.singletonList("a1"));
        db.getEventAccountDao().replaceEventAccounts(101, Collections.singletonList("b2"));

        // Replacing an event's accounts with the same set returns false. Changing the set returns
        // true.
        assertFalse(db.getEventAccountDao().replaceEventAccounts(100, Collections.singletonList("a1")));
        assertTrue(db.getEventAccountDao().replaceEventAccounts(100, Collections.singletonList("b2")));

        // Event 101 keeps its own account, so the replacement touched only event 100's rows.
        List<EventAccount> other = db.getEventAccountDao().getEventAccounts(101);
        assertEquals(1, other.size());
        assertEquals("b2", other.get(0).accountId);
        assertEquals("b2", db.getEventAccountDao().getEventAccounts(100).get(0).accountId);
    }

    @Test
    public void serverProfileReplacesTheDeviceContactWithItsNativeId() {
        // A device contact has no server id, only a native id.
        db.getProfileDao().insertProfiles(Collections.singletonList(profile(null, "Ann (phone)", "n5")));

        // The synced server profile carries the same native id, "n5", so it takes over the
        // contact's row instead of adding a second one.
        db.getProfileDao().syncProfiles(Collections.singletonList(profile("a1", "Ann", "n5")), null);

        List<Profile2> all = db.getProfileDao().findAll();
        assertEquals(1, all.size());
        assertEquals("a1", all.get(0).serverId);
    }

    @Test
    public void profileWithoutServerIdIsRefusedAndNothingIsWritten() {
        try {
            // The second profile has no server id, so the whole sync must throw.
            db.getProfileDao().syncProfiles(Arrays.asList(profile("a1", "Ann", null), profile(null, "X", null)), null);
            fail();
        } catch (ChatsDataModelException expected) {
        }
        // Not even the valid profile a1 was stored, so the refused batch writes nothing at all.
        assertTrue(db.getProfileDao().findAll().isEmpty());
    }

    @Test
    public void fileWithoutUploadStateReadsBackWithout() {
        db.getChatDao().mergeChats(Collections.singletonList(chat(7, "Budget")), null);
        db.getEventDao().mergeEvents(Collections.singletonList(event(100, 7, null)), null);
        chats.cache.entity.CachedFile file = new chats.cache.entity.CachedFile();
        // The file id is the account id and key joined by a colon, matching the fields set below.
        file.fileId = "a1:k1";
        file.accountId = "a1";
        file.key = "k1";
        db.getFileDao().syncFiles(Collections.singletonList(file), null);
        ChatMember link = new ChatMember();
        link.eventId = 100;
        link.fileId = "a1:k1";

        // syncEventFiles returns true because the link to event 100 is new.
        assertTrue(db.getEventFileDao().syncEventFiles(100, Collections.singletonList(link), null));

        // No upload state was set on the file, and it reads back as null, not as some default
        // value.
        assertNull(db.getEventFileDao().getEventFiles(100).get(0).streamStatus);
    }
}
