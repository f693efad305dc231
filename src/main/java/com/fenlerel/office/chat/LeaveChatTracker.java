package com.fenlerel.office.chat;

import com.fenlerel.office.analytics.Event;

final class LeaveChatTracker {
    /**
     * Builds and immediately sends a "Leave chat" event with no parameters.
     */
    static void trackLeave() {
        Event.createEvent("Leave chat")
             .send();
    }
}
