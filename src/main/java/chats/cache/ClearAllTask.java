package chats.cache;

/**
 * clearAll runs this inside one transaction, so a failing delete leaves all seven tables
 * unchanged.
 */
public class ClearAllTask implements Runnable {

    public final ChatsDataStore store;

    public ClearAllTask(ChatsDataStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        this.store.database.chatDao().deleteAll();
        this.store.database.memberDao().deleteAll();
        this.store.database.eventDao().deleteAll();
        this.store.database.participantDao().deleteAll();
        this.store.database.streamDao().deleteAll();
        this.store.database.fileDao().deleteAll();
        this.store.database.profileDao().deleteAll();
    }
}
