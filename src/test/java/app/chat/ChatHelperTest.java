/*
 * Sends "hello" to chat 7 through ChatHelper, then checks what the call leaves behind instead of
 * any delivery. PendingEventStore must hold exactly one PendingMessageEvent for that chat id, and
 * its sender's id and name must match the login service. Robolectric records started services
 * without running them, so the next recorded start must target PendingEventsIntentService.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.chat.pending.PendingMessageEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.chat.pending.PendingEventStore;
import app.connect.api.ConnectServerRule;
import app.core2.BaseApplication;

/** ChatHelper (job: send text to a chat): the message is queued as a pending event sent by the app's login user, and the queue service is started. */
@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void textIsQueuedWithTheSignedInSenderAndTheQueueStarted() throws Exception {
        com.fenlerel.login.ILogin login = BaseApplication.getLoginService();

        // The queue is read under the same id 7L, so the event is stored per chat id.
        ChatHelper.sendTextMessage(7L, "hello", null);

        List<?> events = PendingEventStore.getInstance().getEvents(7L);
        assertEquals(1, events.size());
        MessageItem item = ((PendingMessageEvent) events.get(0)).getMessage();
        assertEquals("hello", item.getText());
        assertEquals(login.getUserId(), item.getSender().getId());
        assertEquals(login.getName(), item.getSender().getName());
        // The first service start recorded since the test began; an earlier start would make this
        // check fail.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PendingEventsIntentService.class.getName(), started.getComponent().getClassName());
    }
}
