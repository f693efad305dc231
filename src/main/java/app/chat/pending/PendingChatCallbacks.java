/*
 * Declares a pending count, a PrivoViaManager task manager, and whether a chat bundle is accepted.
 */
package app.chat.pending;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.office.chat.ChatBundle;

public interface PendingChatCallbacks {

    int getPendingCount();

    PrivoViaManager getTaskManager();

    boolean accepts(ChatBundle chatBundle);
}
