package com.fenlerel.office.chat.cache;

/**
 * What happened to the rows a ChatsDataListener is told about.
 */
public enum ChatsDataAction {
    ADDED,
    UPDATED,
    REMOVED
}
