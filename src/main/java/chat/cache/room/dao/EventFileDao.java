/*
 * Brings one event's stored file rows in line with a given list, pairing rows and entries by
 * fileId. Each entry uses the first unpaired row with its fileId and, given a merger, becomes an
 * update. Unpaired rows are deleted and unpaired entries inserted. A write count that falls short
 * throws inside the transaction.
 */
package chat.cache.room.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import app.cache.merge.Merger;
import chats.cache.entity.ChatMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Dao
public abstract class EventFileDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insertEventFiles(List<ChatMember> files);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract int updateEventFiles(List<ChatMember> files);

    @Delete
    public abstract int deleteEventFiles(List<ChatMember> files);

    @Transaction
    @Query("SELECT * FROM event_files WHERE event_id = :eventId")
    public abstract List<ChatMember> getEventFiles(long eventId);

    @Query("DELETE FROM event_files")
    public abstract void deleteAll();

    @Transaction
    public boolean syncEventFiles(long eventId, @NonNull List<ChatMember> cachedFiles, Merger<ChatMember> merger) {
        // Starts as a copy of every input entry; entries that paired with a row are removed
        // further down, leaving only new ones.
        List<ChatMember> insertFiles = new ArrayList<>(cachedFiles);
        List<ChatMember> updateFiles = new ArrayList<>();
        Map<String, List<ChatMember>> existingFilesByFileId = new HashMap<>();
        // Stored rows are grouped in lists under their fileId, so several rows sharing a fileId
        // are paired one at a time in query order.
        for (ChatMember newFile : getEventFiles(eventId)) {
            List<ChatMember> existingFiles = existingFilesByFileId.get(newFile.fileId);
            if (existingFiles == null) {
                existingFiles = new ArrayList<>();
            }
            existingFiles.add(newFile);
            existingFilesByFileId.put(newFile.fileId, existingFiles);
        }

        List<ChatMember> mergedFileList = new ArrayList<>();
        for (ChatMember cachedFile : cachedFiles) {
            List<ChatMember> existingFiles = existingFilesByFileId.get(cachedFile.fileId);
            if (existingFiles != null) {
                // Without a merger, or when merge returns null, the paired row stays as stored: it
                // is neither updated nor deleted.
                if (merger != null) {
                    ChatMember mergedFile = merger.merge(existingFiles.get(0), cachedFile);
                    if (mergedFile != null) {
                        // The merged object takes the stored row's id, because the update finds
                        // its row by id.
                        mergedFile.id = existingFiles.get(0).id;
                        updateFiles.add(mergedFile);
                    }
                }
                // Using up the row makes a second entry with the same fileId pair with the next
                // row. Example: rows r1 and r2 with fileId a and inputs a and b: a pairs with r1,
                // r2 is deleted and b is inserted.
                existingFiles.remove(0);
                if (existingFiles.isEmpty()) {
                    existingFilesByFileId.remove(cachedFile.fileId);
                }
                mergedFileList.add(cachedFile);
            }
        }

        boolean changed = false;

        if (!existingFilesByFileId.isEmpty()) {
            List<ChatMember> deletedUnmerged = new ArrayList<>();
            for (List<ChatMember> value : existingFilesByFileId.values()) {
                deletedUnmerged.addAll(value);
            }
            if (deleteEventFiles(deletedUnmerged) != deletedUnmerged.size()) {
                throw new ChatsDataModelException();
            }
            changed = true;
        }

        insertFiles.removeAll(mergedFileList);
        if (!insertFiles.isEmpty()) {
            long[] inserted = insertEventFiles(insertFiles);
            for (long id : inserted) {
                // A row skipped under the IGNORE strategy comes back with a negative id, so a
                // conflict aborts the sync.
                if (id < 0) {
                    throw new ChatsDataModelException();
                }
            }
            changed = true;
        }
        if (!updateFiles.isEmpty()) {
            if (updateEventFiles(updateFiles) != updateFiles.size()) {
                throw new ChatsDataModelException();
            }
            changed = true;
        }
        // True when anything was deleted, inserted or updated.
        return changed;
    }
}
