/*
 * Clears the chat cache database in a background run. If the manager's account still matches, it
 * then records which account the cache now belongs to and stores that account as the first member.
 */
package app.chat.cache2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenlerel.android.ui.Debug;

import app.chat.cache.ChatMember;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;

public class ChatCacheInitializer implements Runnable {
    @NonNull public final ChatCacheManager manager;
    @Nullable public final String accountId;

    public ChatCacheInitializer(@NonNull ChatCacheManager manager, @Nullable String accountId) {
        this.manager = manager;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        try {
            // A failed clear ends the run, so the stored account id is not updated and the
            // mismatch shows up again on the next construction.
            manager.database.clearAll();
        } catch (Throwable e) {
            Debug.reportException(e);
            return;
        }

        // Skipped when the manager's account differs from the one this run was created with, so no
        // other account is recorded as the owner.
        if (ObjectsCompat.equals(accountId, manager.accountId)) {
            synchronized (manager) {
                PrefsUtil.putString2("com.fenlerel.office.chat.cache.room.prefs",
                        "com.fenlerel.office.chat.cache.room.prefs.db_account_id", accountId);
            }

            // store the own account as a member
            if (accountId != null) {
                ChatMember member = new ChatMember();
                member.accountId = accountId;
                final ArrayList<ChatMember> accounts = new ArrayList<>();
                accounts.add(member);
                try {
                    manager.database.saveMessages(accounts);
                } catch (Throwable e) {
                    Debug.reportException(e);
                }
            }
        }
    }
}
