/*
 * Stand-in for com.facebook.CallbackManager (Facebook SDK, not in this build). Routes activity
 * results to the registered callbacks; with no Facebook activity there are none to route.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Handlers by request code. */
    final class Impl implements CallbackManager {
        final Map<Integer, Handler> handlers = new HashMap<>();

        public void register(int requestCode, Handler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler h = handlers.get(requestCode);
            return h != null && h.onActivityResult(resultCode, data);
        }
    }

    interface Handler {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
