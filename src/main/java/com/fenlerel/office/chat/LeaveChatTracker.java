/*
 * Sends a parameterless "Leave chat" analytics event when trackLeave is called.
 */
package com.fenlerel.office.chat;

import app.analytics.events.Analytics;

final class LeaveChatTracker {
    static void trackLeave() {
        Analytics.createEvent("Leave chat")
             .send();
    }
}
