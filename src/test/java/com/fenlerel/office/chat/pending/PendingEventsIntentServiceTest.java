/*
 * Checks the chat event queue used by ChatHelper.sendTextMessage. Sending only stores the text and
 * asks for PendingEventsIntentService; nothing reaches the server until the service runs. The
 * service then posts the text under the sender's account and broadcasts a "sent" MessageItem
 * carrying the server's event id. If the server is down when the service runs, the event stays
 * queued with its executed flag set, and a store rebuilt from scratch still holds both.
 */
package com.fenlerel.office.chat.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.office.chat.MessageItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatHelper;
import app.chat.pending.PendingEventStore;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/**
 * The offline queue of chat events (job 9): a text written in a chat waits on the device until the
 * queue service runs, which posts it to the chat on the server and reports it sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingEventsIntentServiceTest {
    /**
     * Each test gets its own fake server, and stopping it in the second test affects only that
     * test.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void queuedTextReachesTheServerChatAndIsReportedSent() throws Exception {
        GroupsHandler groups = connect.server().groups;
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // The chat's only member is Ann, so every posted event must carry her account id.
        GroupsHandler.Chat chat = groups.addChat(login.getAccountId(), "Budget");
        final List<MessageItem> sent = new ArrayList<>();
        // Collects each MessageItem broadcast on the "sent" action through the app's broadcast
        // manager; the last one is checked, and if none arrives the get below throws.
        BroadcastHelper.broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add((MessageItem) intent.getSerializableExtra("com.fenlerel.message"));
            }
        }, new IntentFilter("com.fenlerel.sent"));

        ChatHelper.sendTextMessage(chat.id, "see you at 5", null);
        // Immediately after sending, the server chat is still empty, which shows the text is only
        // queued.
        assertTrue(chat.events.isEmpty());
        // The service start request that the send recorded is taken from the shadow application
        // and run by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PendingEventsIntentService.class, start).create().startCommand(0, 1);

        // The queue empties once the service has delivered the event.
        ConnectServerRule.await(() -> PendingEventStore.getInstance().getEvents(chat.id).isEmpty());
        // Idling the main looper lets a broadcast posted to the main thread reach the receiver
        // before the list is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, chat.events.size());
        GroupEventInfo posted = chat.events.get(0);
        assertEquals("see you at 5", posted.getMessage());
        assertEquals(login.getAccountId(), posted.getAccountId());
        MessageItem reported = sent.get(sent.size() - 1);
        assertEquals("see you at 5", reported.getText());
        // The reported item must carry the id the server gave the event, not a local one.
        assertEquals(posted.getEventId(), reported.getEventId());
    }

    @Test
    public void textThatFailsOnTheNetworkKeepsItsAttemptOverARestart() throws Exception {
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        GroupsHandler.Chat chat = connect.server().groups.addChat(login.getAccountId(), "Budget");
        ChatHelper.sendTextMessage(chat.id, "see you at 5", null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With the server stopped, the service's post fails; onHandleIntent is called directly, so
        // the attempt finishes before the next line.
        connect.server().stop();
        Robolectric.buildService(PendingEventsIntentService.class, start).create().get().onHandleIntent(start);

        // Nulling the static instance makes getInstance build a new store, so the queued event and
        // its flag must come from what the store persisted.
        PendingEventStore.instance = null; // the app starts again and reads its queue from disk
        List<PendingEvent> stored = PendingEventStore.getInstance().getEvents(chat.id);
        assertEquals(1, stored.size());
        // The event stays queued after the failure, marked as already attempted.
        assertTrue(stored.get(0)._isExecuted);
    }
}
