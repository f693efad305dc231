package app.about;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.accounts.files.AccountFileEntry;
import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.recents.RecentFilesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry to the cloud accounts and their offline copies: each call goes to the account
 * bridge (UriOps.accountBridge), so the account service installed at start answers, or the plain
 * fallbacks while none is installed. Backup and share as link need the vendor cloud account to be
 * signed in; the chat answers say whether the build offers chats.
 */
public final class OfflineFiles {

    /** Size in bytes of the media that backup found last; -1 until counted. */
    public static long cachedMediaSize = -1;

    /** The owner of a recent-files update (RecentInfoTask). */
    public interface RecentsCallback {
    }

    private OfflineFiles() {
    }

    @Nullable
    public static BaseAccount findAccount(@Nullable Uri uri) {
        if (uri == null)
            return null;
        Object account = UriOps.accountBridge.findAccountImpl(uri);
        return account instanceof BaseAccount ? (BaseAccount) account : null;
    }

    /**
     * The account entries (root of each added cloud account); with details, the signed-in user's
     * drive first.
     */
    @NonNull
    public static ArrayList<AccountFileEntry> listAccounts(boolean details) {
        ArrayList<Object> all = new ArrayList<>();
        UriOps.accountBridge.enumAccountsImpl(all, details);
        ArrayList<AccountFileEntry> result = new ArrayList<>(all.size());
        for (Object o : all)
            if (o instanceof AccountFileEntry)
                result.add((AccountFileEntry) o);
        return result;
    }

    /** The root entry of the signed-in vendor cloud account, or null when signed out. */
    @Nullable
    public static FileEntry getCurrentAccount() {
        Object account = UriOps.accountBridge.getCurrentDorleRiaAccount();
        return account instanceof FileEntry ? (FileEntry) account : null;
    }

    /** Whether the vendor cloud account is signed in. */
    public static boolean isAvailable() {
        return getCurrentAccount() != null;
    }

    /** Whether this build offers chats and the vendor cloud (signed in or not). */
    public static boolean isChatSupported() {
        return app.overlay.api.OverlayConfig.isChatsEnabled();
    }

    public static boolean isChatAvailable() {
        return isChatSupported();
    }

    public static boolean isChatAllowedInCountry() {
        return isChatSupported();
    }

    public static boolean isBackupAvailable() {
        return isAvailable() && UriOps.accountBridge.getBackupOps() != null;
    }

    public static boolean isShareAsLinkEnabled() {
        return isAvailable();
    }

    /** The listing of a cloud folder kept in the local cache, or null when nothing is cached. */
    @Nullable
    public static FileEntry[] getCachedEntries(@NonNull Uri uri) {
        Object[] cached = UriOps.accountBridge.getCachedEntries(uri);
        if (cached == null)
            return null;
        List<FileEntry> entries = new ArrayList<>(cached.length);
        for (Object o : cached)
            if (o instanceof FileEntry)
                entries.add((FileEntry) o);
        return entries.toArray(new FileEntry[0]);
    }

    public static void markRecentlyOpened(@Nullable FileEntry entry) {
        RecentFilesStore.markRecentlyOpened(entry);
    }

    /**
     * Keeps (or stops keeping) a local copy of a cloud file, on a pool thread; done runs on the
     * main thread afterwards. The three flags are passed on by the callers as they were given and
     * do not change what is stored.
     */
    public static void setAvailableOffline(@NonNull FileEntry entry, boolean available, boolean flagA, boolean flagB,
                                           @Nullable Runnable done, boolean flagC) {
        final Runnable task = available ? new OfflineAddTask(entry) : new OfflineRemoveTask(entry);
        new Thread(() -> {
            task.run();
            if (done != null)
                BaseApplication.mainHandler.post(done);
        }, "offline-files").start();
    }

    public static SharedPreferences getBackupPrefs() {
        return BaseApplication.get().getSharedPreferences("backup_prefs", 0);
    }
}
