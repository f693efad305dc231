/*
 * Decides whether an incoming chat differs from a stored one for ChatDao's merge. merge returns
 * null when all eighteen compared fields are equal, telling the caller to skip the write, and
 * otherwise returns the new chat unchanged. id, serverId and lastEventIdString are not compared,
 * so a difference only there counts as no change.
 */
package chats.cache;

import androidx.core.util.ObjectsCompat;

import app.cache.merge.Merger;
import chats.cache.entity.Chat;

/**
 * The data store passed to the constructor is not kept.
 */
public class ChatComparator implements Merger {

    public ChatComparator(ChatsDataStore dataStore){

    }

    // Returns null when the compared fields are unchanged, otherwise the new value.
    @Override
    public Object merge(Object oldValue, Object newValue) {
        Chat oldChat = (Chat) oldValue;
        Chat newChat = (Chat) newValue;

        // ObjectsCompat.equals is null-safe, so two null dates or strings count as equal.
        if (ObjectsCompat.equals(oldChat.lastEventId, newChat.lastEventId) &&
                ObjectsCompat.equals(oldChat.numNewEvents, newChat.numNewEvents) &&
                ObjectsCompat.equals(oldChat.numTotalMembers, newChat.numTotalMembers) &&
                ObjectsCompat.equals(oldChat.isDirty, newChat.isDirty) &&
                ObjectsCompat.equals(oldChat.isFirstTimeOpen, newChat.isFirstTimeOpen) &&
                ObjectsCompat.equals(oldChat.name, newChat.name) &&
                ObjectsCompat.equals(oldChat.photoUrl, newChat.photoUrl) &&
                ObjectsCompat.equals(oldChat.addedByUnknownId, newChat.addedByUnknownId) &&
                ObjectsCompat.equals(oldChat.lastActiveDate, newChat.lastActiveDate) &&
                ObjectsCompat.equals(oldChat.dateMuted, newChat.dateMuted) &&
                ObjectsCompat.equals(oldChat.dateClearedContent, newChat.dateClearedContent) &&
                ObjectsCompat.equals(oldChat.dateHidden, newChat.dateHidden) &&
                ObjectsCompat.equals(oldChat.dateDeleted, newChat.dateDeleted) &&
                ObjectsCompat.equals(oldChat.newestEventDate, newChat.newestEventDate) &&
                ObjectsCompat.equals(oldChat.chatId, newChat.chatId) &&
                ObjectsCompat.equals(oldChat.creatorId, newChat.creatorId) &&
                ObjectsCompat.equals(oldChat.dateCreated, newChat.dateCreated) &&
                ObjectsCompat.equals(oldChat.isPersonal, newChat.isPersonal)) {
            return null;
        } else {
            // Returns the new chat itself, not a blend of old and new fields.
            return newValue;
        }
    }
}
