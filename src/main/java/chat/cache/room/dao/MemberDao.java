/*
 * Room DAO for chat participants in the members table. syncMembers uses the lookup, delete and
 * insert methods to reconcile one chat's stored members with a list of account ids, inside a
 * single transaction.
 */
package chat.cache.room.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import chats.cache.entity.ChatParticipant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Dao
public abstract class MemberDao {
    @Query("SELECT * FROM members WHERE chat_id = :chatId")
    @Transaction
    public abstract List<ChatParticipant> findByChatId(long chatId);

    @Query("SELECT * FROM members WHERE chat_id IN (:chatIds)")
    @Transaction
    public abstract List<ChatParticipant> findByChatIds(List<Long> chatIds);

    /**
     * With IGNORE, a row that conflicts is skipped and gets -1 in the returned array.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insertAll(List<ChatParticipant> participants);

    @Delete
    public abstract int delete(List<ChatParticipant> participants);

    @Query("DELETE FROM members")
    public abstract void deleteAll();

    /**
     * Makes the stored members of the chat match the given account ids.
     * Returns true if anything was deleted or inserted.
     */
    @Transaction
    public boolean syncMembers(long chatId, @NonNull List<String> accountIds) {
        // Duplicate ids collapse in this set, so each account is inserted at most once.
        Set<String> insertList = new HashSet<>(accountIds);
        HashMap<String, ChatParticipant> deleteList = new HashMap<>();

        // The stored participants are keyed by accountId. At first every one of them is a
        // candidate for deletion.
        List<ChatParticipant> localParticipants = findByChatId(chatId);
        for (ChatParticipant localParticipant : localParticipants) {
            deleteList.put(localParticipant.accountId, localParticipant);
        }

        // An id found in both places stays and leaves both collections. For example, stored {a,b}
        // and given [b,c] leave a to delete and c to insert.
        for (String accountId : accountIds) {
            ChatParticipant deleted = deleteList.remove(accountId);
            if (deleted != null) {
                insertList.remove(accountId);
            }
        }

        boolean result = false;

        if (!deleteList.isEmpty()) {
            localParticipants.clear();
            localParticipants.addAll(deleteList.values());

            // If fewer rows are deleted than requested, the method throws, which rolls back the
            // whole transaction.
            if (delete(localParticipants) != localParticipants.size()) {
                throw new ChatsDataModelException("Not all event accounts were deleted!");
            }
            result = true;
        }

        if (!insertList.isEmpty()) {
            List<ChatParticipant> toInsert = new ArrayList<>();
            for (String accId : insertList) {
                toInsert.add(new ChatParticipant(chatId, accId));
            }

            long[] ids = insertAll(toInsert);
            for (long id : ids) {
                // A negative id means the insert was ignored, so the sync fails and the
                // transaction rolls back.
                if (id < 0) {
                    throw new ChatsDataModelException();
                }
            }
            result = true;
        }

        return result;
    }
}
