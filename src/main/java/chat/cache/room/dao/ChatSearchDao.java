/*
 * Declares a search for chats by member account or by full-text name match.
 */
package chat.cache.room.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import chats.cache.entity.Chat;

import java.util.List;

@Dao
public abstract class ChatSearchDao {


    /**
     * UNION drops duplicate rows, so a chat found both ways appears once; both branches skip
     * deleted chats and chats with one member or fewer, and results run from oldest activity.
     */
    @Transaction
    @Query("SELECT chats.* FROM chats " +
            "JOIN members " +
            "ON chats.server_id = members.chat_id " +
            "WHERE members.account_id IN (:accountIds) " +
            "AND chats.num_total_members > 1 " +
            "AND date_deleted IS NULL " +
            "UNION " +
            "SELECT chats.* FROM chats " +
            "JOIN chats_FTS " +
            "ON chats.id = chats_FTS.`rowid` " +
            "WHERE chats_FTS.name MATCH :words " +
            "AND chats.num_total_members > 1 " +
            "AND date_deleted IS NULL " +
            "ORDER BY chats.last_active_date")
    public abstract List<Chat> searchChats(List<String> accountIds, String words);

}
