/*
 * Message handler that maps a key to a value type, handles typed values, and ranks itself by
 * priority.
 */
package app.messaging;

import android.content.Context;

public interface Registrable<T> {
    Class<T> loadClass(String key);

    boolean handle(Context context, String key, T value, Flags flags);

    int getPriority();
}
