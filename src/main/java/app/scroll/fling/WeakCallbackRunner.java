/*
 * Runnable posted by DeviceInputMonitor. It fetches the owner's weakly held ModeListener and
 * passes it the cached hasTouchpad without rescanning devices. Any Throwable thrown while the
 * listener runs is caught and ignored.
 */
package app.scroll.fling;

import androidx.annotation.AnyThread;

public final class WeakCallbackRunner implements Runnable {

    public final DeviceInputMonitor owner;

    public WeakCallbackRunner(DeviceInputMonitor owner) {
        this.owner = owner;
    }

    @AnyThread
    @Override
    public final void run() {
        final DeviceInputMonitor owner = this.owner;
        try {
            final DeviceInputMonitor.ModeListener callback =
                    (owner.callbackRef != null) ? owner.callbackRef.get() : null;
            if (callback != null)
                callback.onModeChanged(owner.hasTouchpad);
        } catch (Throwable ignored) {
        }
    }
}
