/*
 * Declares the Room database of the chat cache: the seven entity classes whose tables it holds and
 * the nine abstract getters through which callers reach each DAO. exportSchema is off, so no
 * schema file is written for version 1.
 */
package com.fenlerel.office.chat.cache.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import chat.cache.room.dao.ChatDao;
import chat.cache.room.dao.ChatSearchDao;
import chat.cache.room.dao.EventAccountDao;
import chat.cache.room.dao.EventDao;
import chat.cache.room.dao.EventFileDao;
import chat.cache.room.dao.FileDao;
import chat.cache.room.dao.MemberDao;
import chat.cache.room.dao.ProfileDao;
import chat.cache.room.dao.ProfileSearchDao;
import chats.cache.entity.CachedFile;
import chats.cache.entity.Chat;
import chats.cache.entity.ChatEvent;
import chats.cache.entity.ChatMember;
import chats.cache.entity.ChatParticipant;
import chats.cache.entity.EventAccount;
import chats.cache.entity.Profile2;

/**
 * The local chat database (file `chats_database`, version 1). Its schema and DAOs are built by
 * the hand-written ChatsDatabase_Impl, which Room.databaseBuilder finds by name; no annotation
 * processor runs over it.
 */
@Database(entities = {Profile2.class, Chat.class, ChatParticipant.class, ChatEvent.class,
        ChatMember.class, CachedFile.class, EventAccount.class}, version = 1, exportSchema = false)
public abstract class ChatsDatabase extends RoomDatabase {
    public abstract ProfileDao getProfileDao();

    // Returns a ProfileSearchDao, the search access for profiles, next to the plain ProfileDao of
    // getProfileDao.
    public abstract ProfileSearchDao getProfileFtsDao();

    public abstract ChatDao getChatDao();

    // Returns a ChatSearchDao, the search access for chats, next to getChatDao.
    public abstract ChatSearchDao getChatFtsDao();

    public abstract MemberDao getMemberDao();

    public abstract EventDao getEventDao();

    // Gives access to the links between events and their files; getFileDao covers the files
    // themselves.
    public abstract EventFileDao getEventFileDao();

    public abstract FileDao getFileDao();

    public abstract EventAccountDao getEventAccountDao();
}
