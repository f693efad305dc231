/*
 * Names the per-chat cache file from the chat id in hex; for example, chatId 255 gives
 * "chatff.bin" in "chatMessagesCache".
 */
package com.fenlerel.office.chat.cache;

public final class ChatMessagesCache extends BaseCache {
    private final long chatId;

    public ChatMessagesCache(long chatId) {
        this.chatId = chatId;
    }

    @Override
    protected final String getCacheName() {
        return "chatMessagesCache";
    }

    @Override
    protected final String getFileName() {
        return "chat" + Long.toHexString(chatId) + ".bin";
    }
}
