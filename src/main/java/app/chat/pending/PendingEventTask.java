/*
 * Processes one conversation's stored pending events. It claims the conversation in the shared
 * runningConversations set, waiting while another task holds it. It asks the server about
 * send-message events that already ran or have a pending removal, then runs each remaining event
 * through the service. Retryable failures get a retry alarm, and finished events are removed from
 * the store. Each exit path releases the conversation, wakes waiting tasks and counts down the
 * latch.
 */
package app.chat.pending;

import android.content.Intent;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.pending.PendingEvent;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import app.alarm.AlarmScheduler;
import groups.GroupService;
import app.connect.api.ApiCall;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.security.auth.login.LoginException;

public final class PendingEventTask implements Runnable {
    public final Long conversationId;
    public final Intent intent;
    public final CountDownLatch latch;
    public final PendingEventsIntentService service;

    public PendingEventTask(PendingEventsIntentService pendingEventsIntentService, Long conversationId, Intent intent, CountDownLatch countDownLatch) {
        this.service = pendingEventsIntentService;
        this.conversationId = conversationId;
        this.intent = intent;
        this.latch = countDownLatch;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PendingEventType pendingEventType = PendingEventType.send_message;
        try {
            // Wait until no other task works on this conversation, then claim it
            synchronized (PendingEventsIntentService.runningConversations) {
                // The check is rerun after every wake-up because notifyAll wakes all waiters. An
                // interrupt is printed and waiting continues.
                while (PendingEventsIntentService.runningConversations.contains(conversationId)) {
                    try {
                        PendingEventsIntentService.runningConversations.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                PendingEventsIntentService.runningConversations.add(conversationId);
            }
            ArrayList<PendingEvent> events = PendingEventStore.getInstance().getEvents(conversationId);
            ArrayList<PendingEvent> doneEvents = new ArrayList<>();
            Map serverEvents = new HashMap();
            HashSet messageIds = new HashSet();
            ArrayList<PendingEvent> executedEvents = new ArrayList<>();
            for (PendingEvent pendingEvent : events) {
                // Send-message events that are not done are picked up in two cases. An unexecuted
                // one is picked only if a live remove_event or remove_file event exists for the
                // same message. An executed one is always picked.
                if (!(pendingEvent._isDone || pendingEvent._type != pendingEventType || pendingEvent._isExecuted)) {
                    int messageId = pendingEvent._messageId;
                    for (PendingEvent otherEvent : events) {
                        if (messageId == otherEvent._messageId && !otherEvent._isDone && (otherEvent._type == PendingEventType.remove_event || otherEvent._type == PendingEventType.remove_file)) {
                            messageIds.add(String.valueOf(pendingEvent._messageId));
                            executedEvents.add(pendingEvent);
                        }
                    }
                } else if (!pendingEvent._isDone && pendingEvent._type == pendingEventType && pendingEvent._isExecuted) {
                    messageIds.add(String.valueOf(pendingEvent._messageId));
                    executedEvents.add(pendingEvent);
                }
            }
            if (messageIds.size() > 0) {
                GroupService groupService = BaseApplication.getLoginService().getGroupService();
                if (groupService != null) {
                    try {
                        // The result is keyed by message id string. On ApiException it stays an
                        // empty map, so every event is treated as absent on the server.
                        serverEvents = (Map) ((ApiCall) groupService.checkAndGetEvents(conversationId, messageIds)).execute();
                    } catch (ApiException e) {
                        // go on without the server's state
                    }
                } else {
                    // Without a group service, the conversation is released and the task returns
                    // without running any event, leaving all of them stored.
                    HashSet<Long> set = PendingEventsIntentService.runningConversations;
                    synchronized (set) {
                        set.remove(conversationId);
                        set.notifyAll();
                    }
                    latch.countDown();
                    return;
                }
            }
            service.reconcileEvents(conversationId, serverEvents, executedEvents, events);
            boolean stopExecution = false;
            for (PendingEvent event : events) {
                String messageKey = String.valueOf(event._messageId);
                boolean isSendMessage = event._type == pendingEventType;
                // Once a stopping error occurs, later send-message events that are not done are
                // marked failed rather than run, and other event types are skipped.
                if (stopExecution) {
                    if (isSendMessage && !event._isDone) {
                        ChatMessages.markFailed(event._groupId, event._messageId);
                    }
                } else if (!event._isDone && !event.isCanceled() && (!isSendMessage || serverEvents.get(messageKey) == null)) {
                    // Unless started by the retry alarm, an event that failed before waits for its delay
                    if (intent.getIntExtra("RETRY_TASK_ID", 0) == 0 && event._retryCounter > 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (PendingEvent.nextAttemptTime(event._lastUploadAttemptTimestamp, event._retryCounter, PendingEventsIntentService.retryDelay) > currentTimeMillis) {
                            continue;
                        }
                    }
                    PendingEventsIntentService.ExecResult result = service.execute(event);
                    event._isExecuted = true;
                    Throwable error = result.error;
                    // Execution stops on a LoginException or an ApiException with clientError. For
                    // other errors it stops on a network error in either the error or its cause.
                    stopExecution = error instanceof LoginException || (error instanceof ApiException
                            ? ((ApiException) error).getApiErrorCode() == ApiErrorCode.clientError
                            : ActivityUtils.isNetworkError(error) || ActivityUtils.isNetworkError(result.cause));
                    // Events with no network error, no retryable error and no retry request are
                    // treated as finished and go to doneEvents.
                    if (!ActivityUtils.isNetworkError(result.error) && !ActivityUtils.isNetworkError(result.cause)
                            && !result.isRetryable(result.error) && !result.isRetryable(result.cause) && !result.needsRetry) {
                        doneEvents.add(event);
                        continue;
                    }
                    // Example: if maxRetries were 3, an event whose counter has reached 2 is
                    // removed instead of retried again.
                    if (event._retryCounter >= PendingEventsIntentService.maxRetries - 1) {
                        doneEvents.add(event);
                        continue;
                    }
                    // Only retryable errors advance the counter and timestamp, so a network-only
                    // failure is rescheduled at the same delay step.
                    if (result.isRetryable(result.error) || result.isRetryable(result.cause)) {
                        event._retryCounter++;
                        event._lastUploadAttemptTimestamp = System.currentTimeMillis();
                    }
                    if (!event._isDone) {
                        AlarmScheduler.setAlarm(PendingEventsIntentService.class, "com.fenlerel.office.Intent.PENDING_EVENT_SERVICE_INTENT", PendingEvent.nextAttemptTime(System.currentTimeMillis(), event._retryCounter, PendingEventsIntentService.retryDelay), 1, true);
                    }
                }
            }
            // Only events in doneEvents leave the store. Skipped and retrying events stay for a
            // later run.
            PendingEventStore.getInstance().removeEvents(conversationId, doneEvents);
            HashSet<Long> set = PendingEventsIntentService.runningConversations;
            synchronized (set) {
                set.remove(conversationId);
                set.notifyAll();
            }
            latch.countDown();
        } catch (Throwable error) {
            HashSet<Long> set = PendingEventsIntentService.runningConversations;
            synchronized (set) {
                set.remove(conversationId);
                set.notifyAll();
            }
            latch.countDown();
            throw error;
        }
    }
}
