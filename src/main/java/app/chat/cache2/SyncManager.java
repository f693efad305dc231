package app.chat.cache2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.connect.api.ApiCall;
import groups.GroupService;

/**
 * Loads the chats and contacts changed on the server since the last sync, on a background thread,
 * for the logged-in account. ChatCacheManager.restartSync starts a run; the result goes to the
 * listeners through SyncCallback.
 */
public class SyncManager {
    private static final int PAGE_SIZE = 100;

    private static volatile SyncManager instance;

    public final ArrayList<ChatsSyncListener> listeners = new ArrayList<>();
    @Nullable
    public SyncThread syncThread;
    @Nullable
    public String accountId;
    @Nullable
    public SyncResult lastResult;

    public interface ChatsSyncListener {
        void onAccountsSynced(SyncResult result);
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * What one run found: the changed contacts and chats, or the error that stopped it.
     */
    public static class SyncResult {
        @Nullable
        public final Throwable error;
        @Nullable
        public final List<AccountProfile> accounts;
        @Nullable
        public final List<GroupProfile> groups;

        public SyncResult(@Nullable Throwable error, @Nullable List<AccountProfile> accounts,
                          @Nullable List<GroupProfile> groups) {
            this.error = error;
            this.accounts = accounts;
            this.groups = groups;
        }
    }

    public static class SyncThread extends Thread {
        @NonNull
        public final String accountId;
        @NonNull
        public final GroupService service;
        @NonNull
        public final Date chatsFrom;
        @NonNull
        public final Date contactsFrom;
        @NonNull
        public final SyncCallback callback;
        public volatile boolean cancelled;

        public SyncThread(@NonNull String accountId, @NonNull GroupService service, @NonNull Date chatsFrom,
                          @NonNull Date contactsFrom, @NonNull SyncCallback callback) {
            super("chats-sync");
            this.accountId = accountId;
            this.service = service;
            this.chatsFrom = chatsFrom;
            this.contactsFrom = contactsFrom;
            this.callback = callback;
        }

        @Override
        public void run() {
            SyncResult result;
            try {
                List<AccountProfile> accounts = new ArrayList<>();
                String cursor = null;
                do {
                    @SuppressWarnings("unchecked")
                    PaginatedResults<AccountProfile> page = (PaginatedResults<AccountProfile>)
                            ((ApiCall) service.loadUpdatedContacts(contactsFrom, new ListOptions(cursor, PAGE_SIZE))).execute();
                    if (page == null || cancelled) {
                        break;
                    }
                    accounts.addAll(page.getItems());
                    cursor = page.getNextCursor();
                } while (cursor != null);

                List<GroupProfile> groups = new ArrayList<>();
                cursor = null;
                do {
                    @SuppressWarnings("unchecked")
                    PaginatedResults<GroupProfile> page = (PaginatedResults<GroupProfile>)
                            ((ApiCall) service.loadUpdatedGroups(chatsFrom, true, new ListOptions(cursor, PAGE_SIZE))).execute();
                    if (page == null || cancelled) {
                        break;
                    }
                    groups.addAll(page.getItems());
                    cursor = page.getNextCursor();
                } while (cursor != null);
                result = new SyncResult(null, accounts, groups);
            } catch (Throwable e) {
                Debug.reportException(e);
                result = new SyncResult(e, null, null);
            }
            if (!cancelled) {
                callback.onSyncDone(this, result);
            }
        }
    }
}
