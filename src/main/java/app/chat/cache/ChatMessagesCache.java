/*
 * A SerializableDiskCache holding one value per chat id. All chats share one directory, and each
 * key is chat followed by the id in hex.
 */
package app.chat.cache;

import app.helpers.AppHelpers;

public class ChatMessagesCache extends SerializableDiskCache {
    public final long chatId;

    public ChatMessagesCache(long chatId) {
        this.chatId = chatId;
    }

    @Override
    public String getCacheName() {
        return "chatMessagesCache";
    }

    @Override
    public String getCacheKey() {
        // For example, chatId 255 gives the key chatff.
        return AppHelpers.newBuilder("chat").append(Long.toHexString(chatId)).toString();
    }
}
