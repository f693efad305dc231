/*
 * Process-wide registry of message handlers. register and unregister add Registrable instances to
 * a shared list and remove them while holding that list's lock. Binding pairs a handler with a key
 * and a value type, and orders bindings by handler priority, highest first.
 */
package app.messaging;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    /**
     * A handler registered twice appears twice; unregister removes only its first occurrence.
     */
    public static final List<Registrable> listeners = new ArrayList<>();

    public static final List<WeakReference<Registrable>> weakListeners = new ArrayList<>();

    public static SharedPreferences preferences = null;

    public static class Binding<T> implements Comparable {
        public final Registrable<T> handler;
        public final String key;
        public final Class<T> type;

        Binding(Registrable<T> handler, String key, Class<T> cls) {
            this.handler = handler;
            this.key = key;
            this.type = cls;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            Binding<?> other = (Binding<?>) o;
            // Example: when this priority is 5 and the other is 2, the result is 2 - 5 = -3, so
            // the priority-5 binding sorts first.
            int priority1 = handler.getPriority();
            int priority2 = other.handler.getPriority();
            // With equal priorities, bindings compare as 0, so a stable sort keeps their order.
            return priority1 == priority2
                    ? 0
                    : priority2 - priority1;
        }
    }

    public static void register(Registrable listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void unregister(Registrable listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
