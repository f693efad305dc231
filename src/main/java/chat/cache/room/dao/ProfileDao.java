/*
 * Room DAO for the `profiles` table. It finds rows by server id, native id, email, phone or chat
 * membership, inserts, updates and deletes them, and merges a list of server profiles into the
 * local rows. syncProfiles looks up existing rows through the chunked finders and sorts each
 * server profile into insert, update or delete maps, reconciling pairs through an optional Merger.
 * It then writes the deletes, inserts and updates in that order within one transaction. A row
 * count or row id that does not match the plan throws ChatsDataModelException, which rolls the
 * whole sync back.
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

import chats.cache.entity.Profile2;
import app.cache.holder.TripleList;
import app.cache.merge.Merger;

import com.fenlerel.office.chat.cache.room.exception.ChatsDataModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
@Dao
public abstract class ProfileDao {
  @Query("SELECT * FROM profiles WHERE server_id IN (:serverIds)")
  @Transaction
  public abstract List<Profile2> findByServerIds(final List<String> serverIds);

  /**
   * Rows with is_same_subscription set sort first, then alphabetically by name.
   */
  @Query("SELECT * FROM profiles ORDER BY is_same_subscription DESC, name ASC")
  @Transaction
  public abstract List<Profile2> findAll();

  @Query("SELECT * FROM profiles WHERE native_id IN (:nativeIds)")
  @Transaction
  public abstract List<Profile2> findByNativeIds(final List<String> nativeIds);

  @Query("SELECT * FROM profiles WHERE email IN (:emails)")
  @Transaction
  public abstract List<Profile2> findByEmails(final List<String> emails);

  @Query("SELECT * FROM profiles WHERE phone IN (:phones)")
  @Transaction
  public abstract List<Profile2> findByPhones(final List<String> phones);

  /**
   * Returns the profiles whose server_id appears as an account_id in the members rows of the given
   * chat.
   */
  @Query("SELECT profiles.* FROM profiles INNER JOIN members ON profiles.server_id = members.account_id WHERE members.chat_id = :chatId")
  @Transaction
  public abstract List<Profile2> findByChatId(long chatId);

  /**
   * Conflicting rows are skipped and reported as -1 in the returned array, which syncProfiles
   * treats as an error.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  public abstract long[] insertProfiles(List<Profile2> profiles);

  @Delete
  public abstract int deleteProfiles(List<Profile2> profiles);

  @Query("DELETE FROM profiles")
  public abstract void deleteAll();

  @Update(onConflict = OnConflictStrategy.IGNORE)
  public abstract int updateProfiles(@NonNull List<Profile2> profiles);

  @Transaction
  @NonNull
  public TripleList<Profile2> syncProfiles(@NonNull List<Profile2> serverProfiles,
                                          Merger<Profile2> merger) {
    Map<String, Profile2> insertMap = new HashMap<>();
    Map<String, Profile2> updateMap = new HashMap<>();
    Map<String, Profile2> deleteMap = new HashMap<>();

    List<String> serverIds = new ArrayList<>();
    List<String> nativeIds = new ArrayList<>();
    for (Profile2 profile : serverProfiles) {
      String serverId = profile.serverId;
      if (serverId == null) {
        // Every server profile must carry a serverId, since it keys all three maps; one missing id
        // aborts the sync before anything is read or written.
        throw new ChatsDataModelException();
      }
      serverIds.add(serverId);

      String nativeId = profile.nativeId;
      if (nativeId != null) {
        nativeIds.add(nativeId);
      }
    }

    Map<String, Profile2> mapToFindServerId = new HashMap<>();
    Map<String, Profile2> mapToFindNativeId = new HashMap<>();


    for (Profile2 profile : findByServerIdsChunked(serverIds)) {
      mapToFindServerId.put(profile.serverId, profile);
    }

    // Only local-only rows (no serverId) are kept here; they are the candidates to be replaced by
    // the server profile that has the same nativeId.
    for (Profile2 profile : findByNativeIdsChunked(nativeIds)) {
      if (profile.serverId == null) {
        mapToFindNativeId.put(profile.nativeId, profile);
      }
    }

    /* fill insertMap & deleteMap */
    for (Profile2 profile : serverProfiles) {
      // A serverId repeated in the list, or one already stored, is skipped here; stored profiles
      // are handled in the update pass.
      if (insertMap.get(profile.serverId) != null || mapToFindServerId.get(profile.serverId) != null) {
        continue;
      }

      Profile2 insertProfile = profile;
      Profile2 existProfile = mapToFindNativeId.get(profile.nativeId);
      if (existProfile != null) {
        if (merger != null) {
          Profile2 diff = merger.merge(existProfile, profile);
          if (diff != null) {
            insertProfile = diff;
          }
        }
        // The local-only row is queued for deletion because the server profile, merged with it
        // when the merger gives a non-null result, is inserted in its place.
        deleteMap.put(existProfile.nativeId, existProfile);
      }
      insertMap.put(profile.serverId, insertProfile);
    }
    /* end fill insertMap & deleteMap */


    /* fill updateMap */
    for (Profile2 profile : serverProfiles) {
      Profile2 existProfile = mapToFindServerId.get(profile.serverId);
      boolean isNewProfile = existProfile == null;
      // For a new profile, the reference becomes the entry the first pass put in insertMap.
      if (existProfile == null) {
        existProfile = insertMap.get(profile.serverId);
      }
      Profile2 existUpdateProfile = updateMap.get(profile.serverId);
      // A repeated serverId of a stored profile is merged against the update already queued, so
      // later copies build on earlier ones.
      if (existUpdateProfile != null) {
        if (isNewProfile) {
          throw new ChatsDataModelException();
        } else {
          existProfile = existUpdateProfile;
        }
      }

      if (existProfile == null) {
        throw new ChatsDataModelException();
      }

      // insert for no exist or replace for exist profiles with different nativeId
      Profile2 deleteProfile = mapToFindNativeId.get(profile.nativeId);
      if (deleteProfile != null) {
        if (merger != null) {
          Profile2 diff = merger.merge(deleteProfile, profile);
          if (diff != null) {
            profile = diff;
          }
        }
        // The same nativeId key is reused, so queuing a row already queued by the first pass does
        // not add a second delete.
        deleteMap.put(deleteProfile.nativeId, deleteProfile);
      }
      if (merger != null) {
        // a null merge result means there is nothing to store for this profile
        profile = merger.merge(existProfile, profile);
      }

      if (profile != null) {
        if (isNewProfile) {
          insertMap.put(profile.serverId, profile);
        } else {
          // The update carries the stored row's primary key so that @Update matches the right row.
          profile.id = existProfile.id;
          updateMap.put(profile.serverId, profile);
        }
      }
    }
    /* end fill updateMap */

    List<Profile2> answerUpdate = new ArrayList<>();

    List<Profile2> answerInsert = new ArrayList<>(insertMap.values());
    List<Profile2> answerDelete = new ArrayList<>();

    if (!deleteMap.isEmpty()) {
      answerDelete.addAll(deleteMap.values());

      // Deletes run first, so the local-only rows are removed before their server versions are
      // inserted; a count mismatch means a queued row was already gone.
      int deletedCount = deleteProfiles(answerDelete);
      if (deletedCount != answerDelete.size()) {
        throw new ChatsDataModelException();
      }
    }

    if (!answerInsert.isEmpty()) {
      long[] insertResults = insertProfiles(answerInsert);
      for (long insertResult : insertResults) {
        if (insertResult < 0) {
          throw new ChatsDataModelException();
        }
      }
    }

    for (Profile2 updateProfile : updateMap.values()) {
      if (merger != null) {
        // With a merger, only updates that still differ from the stored row (a non-null merge
        // result) are written and returned.
        Profile2 diff = merger.merge(mapToFindServerId.get(updateProfile.serverId), updateProfile);
        if (diff != null) {
          answerUpdate.add(updateProfile);
        }
      } else {
        answerUpdate.add(updateProfile);
      }
    }

    if (!answerUpdate.isEmpty()) {
      int updateCount = updateProfiles(answerUpdate);
      if (updateCount != answerUpdate.size()) {
        throw new ChatsDataModelException();
      }
    }

    // The three lists are passed in insert, update, delete order.
    return new TripleList<>(answerInsert, answerUpdate, answerDelete);
  }

  public List<Profile2> findByServerIdsChunked(List<String> serverId) {
    List<Profile2> answer = new ArrayList<>();
    // Queries in chunks of at most 999 ids, the SQLite default limit on bound parameters. For 2000
    // ids the chunks are [0,999), [999,1998) and [1998,2000); for exactly 999 the second pass gets
    // fromIndex 999 equal to toIndex and stops, and an empty list runs no query.
    for (int chunkNum = 0; chunkNum <= (serverId.size() / 999); chunkNum++) {
      int fromIndex = chunkNum * 999;
      int toIndex = (chunkNum + 1) * 999;
      if (toIndex > serverId.size()) {
        toIndex = serverId.size();
      }
      if (fromIndex >= toIndex) {
        break;
      }
      answer.addAll(findByServerIds(serverId.subList(fromIndex, toIndex)));
    }
    return answer;
  }

  public List<Profile2> findByNativeIdsChunked(List<String> nativeId) {
    List<Profile2> answer = new ArrayList<>();
    for (int chunkNum = 0; chunkNum <= (nativeId.size() / 999); chunkNum++) {
      int fromIndex = chunkNum * 999;
      int toIndex = (chunkNum + 1) * 999;
      if (toIndex > nativeId.size()) {
        toIndex = nativeId.size();
      }
      if (fromIndex >= toIndex) {
        break;
      }
      answer.addAll(findByNativeIds(nativeId.subList(fromIndex, toIndex)));
    }
    return answer;
  }
}
