package chats.cache;

import androidx.core.util.ObjectsCompat;

import app.cache.merge.Merger;
import chats.cache.entity.ChatMember;

/**
 * Only isRemoved, streamStatus and access decide; a member differing in any other field counts as unchanged.
 */
public class ChatMemberComparator implements Merger {

    public ChatMemberComparator(ChatsDataStore dataStore) {

    }

    // Returns null when the compared fields are unchanged, otherwise the new value.
    @Override
    public Object merge(Object oldValue, Object newValue) {
        // Both values must be non-null ChatMember instances, or the cast or field reads throw.
        ChatMember oldChat = (ChatMember) oldValue;
        ChatMember newMember = (ChatMember) newValue;

        if (ObjectsCompat.equals(oldChat.isRemoved, newMember.isRemoved) &&
                ObjectsCompat.equals(oldChat.streamStatus, newMember.streamStatus) &&
                ObjectsCompat.equals(oldChat.access, newMember.access) ){
            return null;
        } else {
            return newValue;
        }
    }
}
