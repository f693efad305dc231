package com.fenlerel.office.chat.pending;

/**
 * What a queued chat event asks the server to do.
 */
public enum PendingEventType {
    send_message,
    remove_event,
    remove_file,
    upload_file,
    download_file,
    cancel_upload,
    mark_failed
}
