/*
 * Full-text searches over profiles, joining each row to its profiles_FTS entry by rowid.
 */
package chat.cache.room.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import chats.cache.entity.Profile2;

import java.util.List;

@SuppressWarnings("all")
@Dao
public abstract class ProfileSearchDao {
  /**
   * The join with members keeps only profiles that belong to some chat; DISTINCT stops a profile
   * in several chats from appearing more than once.
   */
  @Query("SELECT DISTINCT profiles.* FROM profiles JOIN profiles_FTS ON profiles.id = profiles_FTS.`rowid` INNER JOIN members ON profiles.server_id = members.account_id WHERE profiles_FTS.name MATCH :words ORDER BY profiles.name ASC")
  @Transaction
  public abstract List<Profile2> searchByName(final String words);

  /**
   * Email is searched with MATCH and phone with LIKE, so the caller supplies any wildcards in
   * phone. UNION removes profiles found by both searches.
   */
  @Query("SELECT profiles.* FROM profiles JOIN profiles_FTS ON profiles.id = profiles_FTS.`rowid` WHERE profiles_FTS.email MATCH :words AND (is_same_subscription = 0 OR has_fc_with_chats = 1 OR has_os_with_chats = 1) UNION SELECT profiles.* FROM profiles JOIN profiles_FTS ON profiles.id = profiles_FTS.`rowid` WHERE profiles_FTS.phone LIKE :phone AND (is_same_subscription = 0 OR has_fc_with_chats = 1 OR has_os_with_chats = 1) ORDER BY is_same_subscription DESC, profiles.name ASC")
  @Transaction
  public abstract List<Profile2> searchByEmailOrPhone(final String words, final String phone);
}
