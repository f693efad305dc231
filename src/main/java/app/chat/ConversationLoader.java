/*
 * Background loader for one conversation. When the conversation has pending changes, it runs them
 * through ChatMessages.runSerialized before returning. Both outcomes carry an empty message list,
 * so the hasItems flag is the only signal the receiver gets.
 */
package app.chat;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import app.chat.pending.ChatMessages;
import app.core2.BaseApplication;

import com.fenlerel.office.chat.Conversation;

import java.util.Collections;

public class ConversationLoader extends AsyncTaskLoader<MessagesResult> {

    public final Conversation conversation;

    public ConversationLoader(Conversation conversation) {
        super(BaseApplication.get());
        this.conversation = conversation;
    }

    @Nullable
    @Override
    public MessagesResult loadInBackground() {
        // hasItems is true only on this branch, after the serialized run has returned.
        if (conversation.hasPendingChanges()) {
            ChatMessages.runSerialized(conversation);

            return new MessagesResult(
                    true,
                    null,
                    false,
                    null,
                    0,
                    Collections.emptyList());
        } else {
            return new MessagesResult(
                    false,
                    null,
                    false,
                    null,
                    0,
                    Collections.emptyList());
        }
    }

    @Override
    public void onStartLoading() {
        // No result is cached, so every start triggers a fresh background load.
        forceLoad();
    }
}
