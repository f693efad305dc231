/*
 * Makes the stored accounts of one event match a given list of account ids. replaceEventAccounts
 * reads the current rows, deletes those whose account is absent from the list and inserts rows for
 * accounts not yet stored, all in one transaction. A short delete count or a negative insert id
 * throws ChatsDataModelException and rolls everything back.
 */
package chat.cache.room.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import chats.cache.entity.EventAccount;

import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@Dao
public abstract class EventAccountDao {


    /**
     * @return true if an insert or delete occurred.
     */
    @Transaction
    public boolean replaceEventAccounts(long eventId, @NonNull List<String> accountIds) {
        // The set also removes duplicates, so an account id listed twice is inserted once.
        HashSet<String> accountSet = new HashSet<>(accountIds);
        Map<String, EventAccount> updatedAccounts = new HashMap<>();
        List<EventAccount> oldAccounts = getEventAccounts(eventId);

        for(EventAccount eventAccount : oldAccounts){
            updatedAccounts.put(eventAccount.accountId, eventAccount);
        }

        // Stored {a, b} and requested [b, c] leave {a} in the map to delete and {c} in the set to
        // insert.
        for (String accountId : accountIds) {
            if (updatedAccounts.remove(accountId) != null) {
                accountSet.remove(accountId);
            }
        }

        boolean isDirty = false;
        // Only rows whose account is no longer requested are deleted; rows that are kept stay
        // untouched.
        if (!updatedAccounts.isEmpty()) {
            oldAccounts.clear();
            oldAccounts.addAll(updatedAccounts.values());
            int deleted = deleteEventAccounts(oldAccounts);
            if (deleted != oldAccounts.size())
                throw new ChatsDataModelException("Not all event accounts were deleted!");
            isDirty = true;
        }

        if (!accountSet.isEmpty()) {
            List<EventAccount> addedAccounts = new ArrayList<>();
            for (String accountId : accountSet) {
                addedAccounts.add(new EventAccount(eventId, accountId));
            }

            // With IGNORE, a row hitting a conflict returns -1 and aborts the replace.
            long[] ids = insertEventAccounts(addedAccounts);
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] < 0)
                    throw new ChatsDataModelException();
            }
            isDirty = true;
        }
        // Returns false when the stored accounts already matched the list.
        return isDirty;
    }


    @Query("SELECT * FROM event_accounts WHERE event_id = :eventId")
    @Transaction
    public abstract List<EventAccount> getEventAccounts(long eventId);

    @Delete
    public abstract int deleteEventAccounts(List<EventAccount> eventAccounts);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insertEventAccounts(List<EventAccount> eventAccounts);

    @Query("DELETE FROM event_accounts")
    abstract public void deleteAll();
}
