/*
 * Reconciles a batch of CachedFile objects with the files table by fileId. It loads stored rows in
 * chunks, decides per fileId whether to insert or update, and folds repeated inputs through the
 * merger. It then writes inserts before updates. A shortfall in written rows throws, and under
 * Room's @Transaction this undoes earlier writes. The result holds the inserted list, the updated
 * list and an empty third list.
 */
package chat.cache.room.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import app.cache.holder.TripleList;
import app.cache.merge.Merger;
import chats.cache.entity.CachedFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Dao
public abstract class FileDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long[] insertFiles(List<CachedFile> files);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    public abstract int updateFiles(List<CachedFile> files);

    @Transaction
    @Query("SELECT * FROM files WHERE file_id IN (:ids)")
    public abstract List<CachedFile> getFilesByIds(List<String> ids);

    @Query("DELETE FROM files")
    public abstract void deleteAll();

    @NonNull
    @Transaction
    public TripleList<CachedFile> syncFiles(@NonNull List<CachedFile> cachedFiles, Merger<CachedFile> merger) {
      List<String> ids = new ArrayList<>();
      for (CachedFile cachedFile : cachedFiles) {
        ids.add(cachedFile.fileId);
      }
      Map<String, CachedFile> mapCachedFiles = new HashMap<>();

      List<CachedFile> existing = new ArrayList<>();
      // Chunks keep each IN list at 999 bound parameters or fewer. Example with 1998 ids: i=0
      // loads 0..999, i=1 loads 999..1998, and at i=2 from equals to, so the loop breaks. An empty
      // input breaks at once.
      final int limit = 999;
      for (int i = 0 ; i <= ids.size() / limit; i++){
        int from = i * limit;
        int to = from + limit;
        if (to > ids.size()){
          to = ids.size();
        }
        if (from >= to){
          break;
        }
        existing.addAll(getFilesByIds(ids.subList(from, to)));
      }

      for (CachedFile file : existing) {
        // If stored rows share a fileId, the last one read wins.
        mapCachedFiles.put(file.fileId, file);
      }
      Map<String, CachedFile> insertFiles = new HashMap<>();
      Map<String, CachedFile> updateFiles = new HashMap<>();
      for (CachedFile inputFile : cachedFiles) {
        // Only the first input for each new fileId is kept here; later ones are merged onto it
        // below.
        if (mapCachedFiles.get(inputFile.fileId) == null && insertFiles.get(inputFile.fileId) == null){
          insertFiles.put(inputFile.fileId, inputFile);
        }
      }
      for (CachedFile inputFile : cachedFiles) {

        CachedFile oldFile = mapCachedFiles.get(inputFile.fileId);
        boolean insertNew = (oldFile == null);
        if (oldFile == null){
          oldFile = insertFiles.get(inputFile.fileId);
        }
        // A pending update for this fileId replaces the stored row as the merge base, so repeated
        // inputs fold into one update. A new fileId must never have one.
        CachedFile transitionalFile = updateFiles.get(inputFile.fileId);
        if (transitionalFile != null) {
          if (insertNew) {
            throw new ChatsDataModelException();
          }
          oldFile = transitionalFile;
        }

        if (oldFile == null){
          throw new ChatsDataModelException();
        }

        // For a new fileId the first merge pairs the input with itself. A null result leaves the
        // earlier entry in place.
        CachedFile newFile = (merger != null) ? merger.merge(oldFile, inputFile) : inputFile;

        if (newFile != null) {
          if (insertNew) {
            insertFiles.put(newFile.fileId, newFile);
          } else {
            newFile.id = oldFile.id;
            updateFiles.put(newFile.fileId, newFile);
          }
        }

      }

      List<CachedFile> filesList = new ArrayList<>(insertFiles.values());
      //insert
      if (!insertFiles.isEmpty()) {
        long[] resultsArray = insertFiles(filesList);

        for (long result : resultsArray) {
          if (result < 0) {
            throw new ChatsDataModelException();
          }
        }
      }
      //update
      List<CachedFile> updatedFiles = new ArrayList<>();
      for (CachedFile updateFile : updateFiles.values()) {
        if (merger != null){
          // Each pending update is merged again against the stored row and written only when that
          // merge is non-null. The checked object, not the merge result, is what gets written.
          CachedFile fileWouldSurviveMerge = merger.merge(mapCachedFiles.get(updateFile.fileId), updateFile);
          if (fileWouldSurviveMerge != null){
            updatedFiles.add(updateFile);
          }
        }else {
          updatedFiles.add(updateFile);
        }
      }

      if (!updatedFiles.isEmpty()) {
        if (updateFiles(updatedFiles) != updatedFiles.size()) {
          throw new ChatsDataModelException();
        }
      }
      return new TripleList<>(filesList, updatedFiles, new ArrayList<>());
    }
}
