package com.fenlerel.office.chat.cache.room.exception;

/**
 * Thrown by the chat DAOs when a write does not land as planned (an ignored insert, a short
 * update or delete count); it rolls back the surrounding transaction.
 */
public class ChatsDataModelException extends RuntimeException {
    public ChatsDataModelException() {
        super();
    }

    public ChatsDataModelException(String message) {
        super(message);
    }
}
