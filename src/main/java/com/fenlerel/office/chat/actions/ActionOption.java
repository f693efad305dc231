package com.fenlerel.office.chat.actions;

/**
 * The actions of the contact search's action row, in the order ShareActionHandler branches on:
 * send to the chosen people, send a copy of the file, return a share-as-PDF result, share a link.
 */
public enum ActionOption {
    SEND_TO_CHAT,
    SEND_COPY,
    SHARE_AS_PDF,
    SHARE_LINK
}
