/*
 * Load result for chats. hasMore is set by ChatsLoader.buildResult and checked in deliverResult,
 * and newEventCount counts the chats that have unseen messages or new events.
 */
package app.chats;

import androidx.annotation.Nullable;

import java.util.List;

import app.ribbon.viewoptions.LoadResult;
import app.accounts.files.FileEntry;

public class ChatsResult extends LoadResult {

    public boolean hasMore;
    public int newEventCount = 0;

    public ChatsResult(@Nullable List<FileEntry> entries, boolean isFromCache) {
        super(entries);
    }

    public ChatsResult(Throwable t) {
        super(t);
    }
}
