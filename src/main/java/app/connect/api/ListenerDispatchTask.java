/*
 * Delivers one ConnectEvent to every session listener registered on a ConnectManager, mapping the
 * ordinal of the event type to one ILogin.SessionListener callback and casting the event data to
 * the type that callback expects.
 */
package app.connect.api;

import connect.login.ConnectManager;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public final class ListenerDispatchTask implements Runnable {
    public final ConnectManager owner;
    public final ConnectEvent event;

    @Override
    public final void run() {
        ConnectManager connectManager = this.owner;
        ConnectEvent connectEvent = this.event;
        Objects.requireNonNull(connectManager);
        // Iterates over a copy of sessionListeners, so listeners added or removed during a
        // callback do not change which listeners this event reaches.
        for (ILogin.SessionListener sessionListener : new ArrayList<>(connectManager.sessionListeners)) {
            // The mapping follows the declaration order of the enum's constants, so reordering
            // them changes which callback fires; ordinals above 6 call nothing.
            switch (connectEvent.type.ordinal()) {
                case 0:
                    sessionListener.onSessionError((String)connectEvent.data);
                    break;
                case 1:
                    sessionListener.onRefresh();
                    break;
                case 2:
                    sessionListener.onCancel();
                    break;
                case 3:
                    // Only the Boolean.TRUE instance counts as true; null or any other object
                    // gives false.
                    sessionListener.onSyncChanged(connectEvent.data == Boolean.TRUE);
                    break;
                case 4:
                    Set<String> permissions = (Set<String>)connectEvent.data;
                    sessionListener.onPermissions(permissions);
                    break;
                case 5:
                    sessionListener.onLogout();
                    break;
                case 6:
                    sessionListener.onLogin((String)connectEvent.data);
                    break;
            }
        }
    }

    public ListenerDispatchTask(ConnectManager owner, ConnectEvent event) {
        this.owner = owner;
        this.event = event;
    }
}
