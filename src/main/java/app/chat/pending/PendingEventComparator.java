/*
 * Orders PendingChatCallbacks by pending count, highest first, because Integer.compare gets the
 * arguments swapped: counts 2 and 5 sort as 5 then 2.
 */
package app.chat.pending;

import java.util.Comparator;

public final class PendingEventComparator implements Comparator {

    public static final PendingEventComparator INSTANCE = new PendingEventComparator();

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return Integer.compare(((PendingChatCallbacks) second).getPendingCount(), ((PendingChatCallbacks) first).getPendingCount());
    }
}
