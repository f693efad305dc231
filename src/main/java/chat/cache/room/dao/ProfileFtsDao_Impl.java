/*
 * Runs full-text searches over profiles_FTS and joins each match back to its profiles row by
 * rowid. The bound query goes to ProfileDaoImpl.queryProfiles, which runs it in a transaction and
 * reads the rows as Profile2 objects.
 */
package chat.cache.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import chats.cache.entity.Profile2;

import java.util.List;

/**
 * Full-text search over `profiles_FTS`, running the SQL declared on ProfileSearchDao.
 */
@SuppressWarnings("all")
public final class ProfileFtsDao_Impl extends ProfileSearchDao {
  public final RoomDatabase __db;

  public ProfileFtsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<Profile2> searchByName(final String words) {
    // The join with members gives one row per chat a profile belongs to, so DISTINCT keeps one
    // copy of each profile. Only profiles that are in some chat are returned. The words are read
    // as FTS MATCH syntax.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT profiles.* FROM profiles JOIN profiles_FTS ON profiles.id = profiles_FTS.`rowid` INNER JOIN members ON profiles.server_id = members.account_id WHERE profiles_FTS.name MATCH ? ORDER BY profiles.name ASC", 1);
    if (words == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, words);
    }
    return ProfileDaoImpl.queryProfiles(__db, _statement);
  }

  @Override
  public List<Profile2> searchByEmailOrPhone(final String words, final String phone) {
    // Email goes through MATCH and phone through LIKE, so any % or _ in phone acts as a wildcard.
    // Both halves keep only profiles with is_same_subscription = 0, or with either chats flag set.
    // UNION drops profiles found by both halves, and the ORDER BY sorts the combined result.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT profiles.* FROM profiles JOIN profiles_FTS ON profiles.id = profiles_FTS.`rowid` WHERE profiles_FTS.email MATCH ? AND (is_same_subscription = 0 OR has_fc_with_chats = 1 OR has_os_with_chats = 1) UNION SELECT profiles.* FROM profiles JOIN profiles_FTS ON profiles.id = profiles_FTS.`rowid` WHERE profiles_FTS.phone LIKE ? AND (is_same_subscription = 0 OR has_fc_with_chats = 1 OR has_os_with_chats = 1) ORDER BY is_same_subscription DESC, profiles.name ASC", 2);
    if (words == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, words);
    }
    if (phone == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, phone);
    }
    return ProfileDaoImpl.queryProfiles(__db, _statement);
  }
}
