/*
 * Declares the events table queries and builds a merge on top of them. mergeEvents finds which
 * incoming events already have a row by server_id and folds each incoming event into the stored or
 * pending copy through an optional Merger. It then inserts the new events and updates the existing
 * ones. The lookup, insert and update it calls are the abstract queries declared here, so the
 * merge depends on running in one transaction, where a ChatsDataModelException discards everything
 * written so far.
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
import chats.cache.entity.ChatEvent;
import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Dao
public abstract class EventDao {

    @Query("SELECT * FROM events WHERE server_id IN (:serverIds)")
    @Transaction
    public abstract List<ChatEvent> getByServerIds(List<Long> serverIds);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insert(List<ChatEvent> events);

    /**
     * OR IGNORE skips rows that hit a constraint conflict, so the count can be lower than the list
     * size; mergeEvents treats that as an error.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract int update(List<ChatEvent> event);

    @Query("DELETE FROM events")
    public abstract void deleteAll();

    @Transaction
    @NonNull
    public TripleList<ChatEvent> mergeEvents(@NonNull List<ChatEvent> events, Merger<ChatEvent> merger) {
        List<Long> eventsIds = new ArrayList<>();
        for (ChatEvent event : events) {
            eventsIds.add(event.serverId);
        }

        HashMap<Long, ChatEvent> dbServerIdToEvents = new HashMap<>();
        List<ChatEvent> cacheEvents = new ArrayList<>();
        // look the server ids up in chunks of 999
        for (int i = 0; i <= eventsIds.size() / 999; i++) {
            int lowerIndex = i * 999;
            int higherIndex = lowerIndex + 999;
            if (higherIndex > eventsIds.size()) {
                higherIndex = eventsIds.size();
            }

            if (lowerIndex >= higherIndex) {
                break;
            }

            List<Long> subEventsIds = eventsIds.subList(lowerIndex, higherIndex);
            cacheEvents.addAll(getByServerIds(subEventsIds));
        }
        // If the table holds several rows with the same server_id, the last one read wins.
        for (ChatEvent event : cacheEvents) {
            dbServerIdToEvents.put(event.serverId, event);
        }
        HashMap<Long, ChatEvent> serverIdToInsertEvents = new HashMap<>();
        HashMap<Long, ChatEvent> serverIdToUpdateEvents = new HashMap<>();
        // This pass reserves only the first incoming event for each server_id that has no stored
        // row, so later duplicates find it and merge into it instead of being inserted twice.
        for (ChatEvent event : events) {
            ChatEvent existingEvent = dbServerIdToEvents.get(event.serverId);
            if (existingEvent == null) {  // event doesn't exist in database so, we should insert.
                if (serverIdToInsertEvents.get(event.serverId) == null) {
                    serverIdToInsertEvents.put(event.serverId, event);
                }
            }
        }

        // Example: A1 and A2 both have server_id 7 and no stored row. The first pass reserves A1.
        // Here A1 merges with itself into M1, then A2 merges with M1 into M2, so only M2 is
        // inserted. Without a merger the incoming event replaces the pending one, so the last
        // duplicate wins.
        for (ChatEvent event : events) {
            ChatEvent existingEvent = dbServerIdToEvents.get(event.serverId);
            boolean insert = existingEvent == null;
            if (existingEvent == null) {  // event may be already captured for insertion. and should
                // consider for future operation.
                existingEvent = serverIdToInsertEvents.get(event.serverId);
            }

            ChatEvent checkForUpdateEvent = serverIdToUpdateEvents.get(event.serverId);
            if (checkForUpdateEvent != null) {  // event already existed in database and also captured for update.
                if (insert) {
                    throw new ChatsDataModelException();
                }

                existingEvent = checkForUpdateEvent;
            }

            if (existingEvent == null) {
                throw new ChatsDataModelException();
            }

            if (merger != null) {
                event = merger.merge(existingEvent, event);
            }

            if (event == null) {    // nothing to merge
                continue;
            }

            if (insert) {
                serverIdToInsertEvents.put(event.serverId, event);
            } else {
                // Copying the stored row id makes the update reach that row, because the update
                // matches on id.
                event.id = existingEvent.id;
                serverIdToUpdateEvents.put(event.serverId, event);
            }
        }
        List<ChatEvent> insertEvents = new ArrayList<>(serverIdToInsertEvents.values());
        if (!serverIdToInsertEvents.isEmpty()) {
            // A negative id means OR IGNORE skipped a row. The new row ids are only checked here;
            // they are not copied into the returned entities.
            long[] ids = insert(insertEvents);
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] < 0) {
                    throw new ChatsDataModelException();
                }
            }
        }

        List<ChatEvent> updateEvents = new ArrayList<>();
        for (ChatEvent event : serverIdToUpdateEvents.values()) {
            if (merger != null) {
                // we should use database object.
                ChatEvent databaseEvent = dbServerIdToEvents.get(event.serverId);
                ChatEvent mergedEvent = merger.merge(databaseEvent, event);
                if (mergedEvent != null) {
                    updateEvents.add(event);
                }
            } else {
                updateEvents.add(event);
            }
        }

        if (!updateEvents.isEmpty()) {
            int updatedCount = update(updateEvents);
            if (updatedCount != updateEvents.size()) {
                throw new ChatsDataModelException();
            }
        }

        // The third list is always empty here.
        return new TripleList<>(insertEvents, updateEvents, new ArrayList<>());
    }

}
