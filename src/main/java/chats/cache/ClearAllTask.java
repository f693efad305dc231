package chats.cache;

/**
 * clearAll runs this inside one transaction, so a failing delete leaves all tables unchanged.
 * Rows are deleted before the rows they reference (chats before events and profiles, event files
 * before files), as the RESTRICT keys require.
 */
public class ClearAllTask implements Runnable {

    public final ChatsDataStore store;

    public ClearAllTask(ChatsDataStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        this.store.database.getChatDao().deleteAll();
        this.store.database.getMemberDao().deleteAll();
        this.store.database.getEventAccountDao().deleteAll();
        this.store.database.getEventFileDao().deleteAll();
        this.store.database.getEventDao().deleteAll();
        this.store.database.getFileDao().deleteAll();
        this.store.database.getProfileDao().deleteAll();
    }
}
