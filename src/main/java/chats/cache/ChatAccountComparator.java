package chats.cache;

import androidx.core.util.ObjectsCompat;

import app.cache.merge.Merger;
import chats.cache.entity.CachedFile;

/**
 * Both values are CachedFile entries; only the fifteen fields below count as a change, so any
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
                ObjectsCompat.equals(oldAccount.type, newAccount.type) &&
                ObjectsCompat.equals(oldAccount.name, newAccount.name) &&
                ObjectsCompat.equals(oldAccount.path, newAccount.path) &&
                ObjectsCompat.equals(oldAccount.mimeType, newAccount.mimeType) &&
                ObjectsCompat.equals(oldAccount.url, newAccount.url) &&
                ObjectsCompat.equals(oldAccount.thumbnailUrl, newAccount.thumbnailUrl) &&
                ObjectsCompat.equals(oldAccount.hash, newAccount.hash) &&
                ObjectsCompat.equals(oldAccount.isShared, newAccount.isShared) &&
                ObjectsCompat.equals(oldAccount.isDownloaded, newAccount.isDownloaded) &&
                ObjectsCompat.equals(oldAccount.isUploaded, newAccount.isUploaded) &&
                ObjectsCompat.equals(oldAccount.isPending, newAccount.isPending) &&
                ObjectsCompat.equals(oldAccount.isDeleted, newAccount.isDeleted) &&
                ObjectsCompat.equals(oldAccount.dateCreated, newAccount.dateCreated) &&
                ObjectsCompat.equals(oldAccount.dateModified, newAccount.dateModified)){
            return null;
        } else {
            return newValue;
        }
    }
}
