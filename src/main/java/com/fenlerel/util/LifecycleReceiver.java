/*
 * Delivers broadcasts that match an intent filter to a callback only while a LifecycleOwner is in
 * the state entered by startEvent, and holds back intents that arrive outside that state. A single
 * inner object serves as both the lifecycle observer and the broadcast receiver, sharing the
 * started flag and the pending list with the outer class. With StartCall.NONE the receiver is
 * registered only between startEvent and its opposite event. In the other modes it is registered
 * from construction until ON_DESTROY, and startCall decides which early intents are kept for
 * replay. close detaches both registrations.
 */
package com.fenlerel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.files.BroadcastRegistry;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LifecycleReceiver implements Closeable {
    public boolean started;
    public final LifecycleOwner owner;
    public final IntentFilter intentFilter;
    public final BroadcastRegistry receiverRegister;
    public final Lifecycle.Event startEvent;
    public final StartCall startCall;
    public final Function1<Intent, Unit> callback;
    /**
     * Intents held while not started; they are replayed in arrival order on the next startEvent
     * and then cleared.
     */
    public final List<Intent> pendingIntents;
    public final BroadcastObserver broadcastObserver;

    public LifecycleReceiver(
        LifecycleOwner owner,
        IntentFilter intentFilter,
        BroadcastRegistry receiverRegister,
        Lifecycle.Event startEvent,
        StartCall startCall,
        Function1<? super Intent, Unit> callback
    ) {
        this.owner = owner;
        this.intentFilter = intentFilter;
        this.receiverRegister = receiverRegister;
        this.startEvent = startEvent;
        this.startCall = startCall;
        // The cast lets the callback be invoked with a plain Intent.
        this.callback = (Function1<Intent, Unit>) callback;
        this.pendingIntents = new ArrayList<>();
        this.broadcastObserver = new BroadcastObserver();
        owner.getLifecycle().addObserver(broadcastObserver);
        // Modes other than NONE listen immediately, so intents that arrive before startEvent can
        // be queued.
        if (startCall != StartCall.NONE) {
            receiverRegister.register(broadcastObserver, intentFilter);
        }
    }

    public LifecycleReceiver(
        LifecycleOwner owner,
        String action,
        BroadcastRegistry receiverRegister,
        Lifecycle.Event startEvent,
        StartCall startCall,
        Function1<? super Intent, Unit> callback
    ) {
        this(owner, new IntentFilter(action), receiverRegister, startEvent, startCall, callback);
    }

    @Override
    public void close() {
        owner.getLifecycle().removeObserver(broadcastObserver);
        receiverRegister.unregister(broadcastObserver);
    }

    private final class BroadcastObserver extends BroadcastReceiver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        public final void onEvent(
            LifecycleOwner lifecycleOwner,
            Lifecycle.Event event
        ) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Pairs with the registration made in the constructor; NONE mode unregisters on
                // the opposite event instead.
                if (startCall != StartCall.NONE) receiverRegister.unregister(this);
            }
            if (event == startEvent) {
                if (startCall == StartCall.NONE) receiverRegister.register(this, intentFilter);
                // The flag is set and the queued intents are flushed in order; the list is cleared
                // only after all of them have been invoked.
                started = true;
                for (Intent pending : pendingIntents) {
                    callback.invoke(pending);
                }
                pendingIntents.clear();
            } else if (event == CommonUtils.getOppositeEvent(startEvent)) {
                // the event that ends the state entered by startEvent
                if (startCall == StartCall.NONE) receiverRegister.unregister(this);
                started = false;
            }
        }

        @Override
        public void onReceive(
            Context context,
            Intent intent
        ) {
            // A Fragment owner that is not added is treated like a stopped one, so its intents are
            // held rather than delivered.
            boolean fragmentAdded = owner instanceof Fragment ? ((Fragment) owner).isAdded() : true;
            if (started && fragmentAdded) {
                callback.invoke(intent);
            } else {
                // keep the intent for delivery on start, depending on startCall
                switch (startCall.ordinal()) {
                    // Ordinal 1 queues every intent that arrives while not started.
                    case 1:
                        pendingIntents.add(intent);
                        break;
                    // Ordinal 2 keeps only the first intent, so A then B leaves just A.
                    case 2:
                        if (pendingIntents.isEmpty()) {
                            pendingIntents.add(intent);
                        }
                        break;
                    // Ordinal 3 keeps only the latest intent, so A then B leaves just B.
                    case 3:
                        if (pendingIntents.isEmpty()) {
                            pendingIntents.add(intent);
                        } else {
                            pendingIntents.set(0, intent);
                        }
                        break;
                    // Any other ordinal drops the intent.
                    default:
                        break;
                }
            }
        }

    }

}
