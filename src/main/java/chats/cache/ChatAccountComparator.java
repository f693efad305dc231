package chats.cache;

import androidx.core.util.ObjectsCompat;

import app.cache.merge.Merger;
import chats.cache.entity.CachedFile;

/**
 * Both values are CachedFile entries; only the fifteen fields below count as a change (fileId, accountId and key name the file), so any
 * other field may differ without the new value winning.
 */
public class ChatAccountComparator implements Merger {

    public ChatAccountComparator(ChatsDataStore dataStore){

    }

    // Returns null when the compared fields are unchanged, otherwise the new value.
    @Override
    public Object merge(Object oldValue, Object newValue) {
        // A null value, or one of another type, makes the cast or field reads throw.
        CachedFile oldAccount = (CachedFile) oldValue;
        CachedFile newAccount = (CachedFile) newValue;

        if (ObjectsCompat.equals(oldAccount.size, newAccount.size) &&
                ObjectsCompat.equals(oldAccount.numRevisions, newAccount.numRevisions) &&
                ObjectsCompat.equals(oldAccount.name, newAccount.name) &&
                ObjectsCompat.equals(oldAccount.contentType, newAccount.contentType) &&
                ObjectsCompat.equals(oldAccount.accessOwn, newAccount.accessOwn) &&
                ObjectsCompat.equals(oldAccount.accessParent, newAccount.accessParent) &&
                ObjectsCompat.equals(oldAccount.headRevision, newAccount.headRevision) &&
                ObjectsCompat.equals(oldAccount.description, newAccount.description) &&
                ObjectsCompat.equals(oldAccount.isShared, newAccount.isShared) &&
                ObjectsCompat.equals(oldAccount.isShareInherited, newAccount.isShareInherited) &&
                ObjectsCompat.equals(oldAccount.isDir, newAccount.isDir) &&
                ObjectsCompat.equals(oldAccount.isPubliclyShared, newAccount.isPubliclyShared) &&
                ObjectsCompat.equals(oldAccount.hasThumbnail, newAccount.hasThumbnail) &&
                ObjectsCompat.equals(oldAccount.dateCreated, newAccount.dateCreated) &&
                ObjectsCompat.equals(oldAccount.dateModified, newAccount.dateModified)){
            return null;
        } else {
            return newValue;
        }
    }
}
