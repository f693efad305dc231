package chat.cache.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import app.office.chat.cache.room.db.entity.EventAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method runs in its own transaction. replaceEventAccounts also opens an outer one, so the
 * calls it makes join that outer transaction.
 */
@Dao
public abstract class EventAccountDao {

    @Query("SELECT * FROM event_accounts WHERE event_id = :eventId")
    public abstract List<EventAccount> getEventAccounts(long eventId);

    /**
     * With IGNORE, a row that hits a constraint is skipped and its slot in the returned array
     * holds -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insertEventAccounts(
            List<EventAccount> eventAccounts);

    @Delete
    public abstract int deleteEventAccounts(List<EventAccount> eventAccounts);

    @Query("DELETE FROM event_accounts")
    abstract void deleteAll();

    /**
     * Clearing and inserting commit together or not at all.
     */
    @Transaction
    public boolean replaceEventAccounts(long eventId, List<String> accountIds) {
        deleteAll();

        List<EventAccount> eventAccounts = new ArrayList<>();
        // Entities are built in accountIds order, so the insert result array lines up with the
        // input list.
        for (String accountId : accountIds) {
            EventAccount eventAccount = new EventAccount();
            eventAccount.eventId = eventId;
            eventAccount.accountId = accountId;

            eventAccounts.add(eventAccount);
        }

        long[] ids = insertEventAccounts(eventAccounts);
        return ids.length == accountIds.size();
    }

}
