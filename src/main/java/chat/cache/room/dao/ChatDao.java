/*
 * Reconciles a batch of server chats with the stored chats table inside one transaction.
 * mergeChats loads existing rows by server id in batches, splits incoming chats into inserts and
 * updates keyed by server id, lets the optional Merger drop unchanged pairs, writes both groups
 * and returns them in a TripleList whose third list is empty. A failed write throws
 * ChatsDataModelException, which aborts the transaction.
 */
package chat.cache.room.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import app.cache.holder.TripleList;
import app.cache.merge.Merger;
import chats.cache.entity.Chat;

import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Dao
public abstract class ChatDao {

    /**
     * Only chats with no deletion date, most recently active first.
     */
    @Transaction
    @Query("SELECT * FROM chats WHERE date_deleted IS NULL ORDER BY last_active_date DESC")
    abstract public List<Chat> getActiveChats();


    /**
     * Chats sharing a server id collapse to one row; with no Merger every incoming chat is
     * written.
     */
    @Transaction
    @NonNull
    public TripleList<Chat> mergeChats(@NonNull List<Chat> newChats,
                                       Merger<Chat> keepOldOverNew) {

        List<Long> serverIds = new ArrayList<>();
        for(Chat aChat : newChats){
            serverIds.add(aChat.serverId);
        }

        Map<Long, Chat> oldChats = new HashMap<>();

        // Existing chats are fetched in batches of server ids.
        int batchSize = 999;
        // 999 keeps each IN list within SQLite's default limit of 999 bound parameters. With 2000
        // ids, iterations is 2 and the batches are [0,999), [999,1998) and [1998,2000); with
        // exactly 999 ids the second pass finds start equal to end and stops.
        int iterations = (serverIds.size() / batchSize);
        List<Chat> fetchedChats = new ArrayList<>();
        for (int i = 0; i <= iterations; i++) {
            int justAdded = i * batchSize;
            int start = justAdded;
            int end = start + batchSize;
            if (end > serverIds.size())
                end = serverIds.size();
            if (start >= end)
                break;
            List<Long> currentServerIds = serverIds.subList(start, end);
            List<Chat> fetchedChatsBatch = getChatsByServerIds(currentServerIds);
            fetchedChats.addAll(fetchedChatsBatch);
        }

        for (Chat chat : fetchedChats){
            oldChats.put(chat.serverId, chat);
        }

        Map<Long, Chat> toInsert = new HashMap<>();
        Map<Long, Chat> toUpdate = new HashMap<>();

        // The first occurrence of each unknown server id is seeded as the insert candidate, so
        // later duplicates merge against it.
        for (Chat chat : newChats) {
            if (oldChats.get(chat.serverId) == null) {
                if (toInsert.get(chat.serverId) == null)
                    toInsert.put(chat.serverId, chat);
            }
        }

        for (Chat newChat : newChats) {
            Chat oldChat = null;
            boolean insert = false;
            oldChat = oldChats.get(newChat.serverId);
            if (oldChat == null) {
                insert = true;
            }

            if (oldChat == null) {
                oldChat = toInsert.get(newChat.serverId);
            }

            // A server id already queued for update merges against that pending value rather than
            // the stored row.
            if (toUpdate.get(newChat.serverId) != null) {
                oldChat = toUpdate.get(newChat.serverId);
                if (insert)
                    throw new ChatsDataModelException();
            }

            if (oldChat == null)
                throw new ChatsDataModelException();

            // A null result means no change, so nothing is queued.
            Chat toInsertUpdate = keepOldOverNew != null ? (Chat) keepOldOverNew.merge(oldChat, newChat) : newChat;
            if (toInsertUpdate != null) {
                if (insert) {
                    toInsert.put(toInsertUpdate.serverId, toInsertUpdate);
                } else {
                    // Copies the stored row's id so the update targets that row.
                    toInsertUpdate.id = oldChat.id;
                    toUpdate.put(toInsertUpdate.serverId, toInsertUpdate);
                }
            }
        }

        List<Chat> insertedChats = new ArrayList<>(toInsert.values());
        if (!insertedChats.isEmpty()) {
            // With IGNORE a conflicting row returns -1, which aborts the merge.
            long[] insertedIds = insertChats(insertedChats);
            for (int i = 0; i < insertedIds.length; i++)
                if (insertedIds[i] < 0L)
                    throw new ChatsDataModelException();

        }

        List<Chat> updatedChats = new ArrayList<>();
        // Each pending update is checked again against the stored row. For server id 7 sent as A
        // (differs) then B (equal to stored), B replaces A and is then dropped here.
        for (Chat chat : toUpdate.values()) {
            if (keepOldOverNew != null) {
                if (keepOldOverNew.merge(oldChats.get(chat.serverId), chat) != null)
                    updatedChats.add(chat);
            } else {
                updatedChats.add(chat);
            }
        }

        if (!updatedChats.isEmpty()) {
            // A count below the list size means some row was ignored.
            int updatedCount = updateChats(updatedChats);
            if (updatedCount != updatedChats.size())
                throw new ChatsDataModelException();
        }

        return new TripleList<>(insertedChats, updatedChats, new ArrayList<>());
    }

    @Query("SELECT * FROM chats WHERE server_id IN (:ids)")
    @Transaction
    public abstract List<Chat> getChatsByServerIds(List<Long> ids);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insertChats(List<Chat> chats);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract int updateChats(List<Chat> chats);

    @Query("DELETE FROM chats")
    abstract public void deleteAll();

}
