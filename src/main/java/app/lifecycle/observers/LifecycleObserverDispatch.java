/*
 * Static hooks, one for each lifecycle event from create to destroy. Each takes the observer and
 * the lifecycle owner and returns without reading or changing either, so routing an event through
 * them has no effect.
 */
package app.lifecycle.observers;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Default implementation for {@link DefaultLifecycleObserver} methods.
 */
public final class LifecycleObserverDispatch {
	/**
	 * Neither argument is read in any hook, so a null owner causes no error here.
	 */
	public static void dispatchOnCreate(@NonNull DefaultLifecycleObserver self, LifecycleOwner owner) {
		// noop
	}

	public static void dispatchOnStart(@NonNull DefaultLifecycleObserver self, LifecycleOwner owner) {
		// noop
	}

	public static void dispatchOnResume(@NonNull DefaultLifecycleObserver self, LifecycleOwner owner) {
		// noop
	}

	public static void dispatchOnPause(@NonNull DefaultLifecycleObserver self, LifecycleOwner owner) {
		// noop
	}

	public static void dispatchOnStop(@NonNull DefaultLifecycleObserver self, LifecycleOwner owner) {
		// noop
	}

	public static void dispatchOnDestroy(@NonNull DefaultLifecycleObserver self, LifecycleOwner owner) {
		// noop
	}
}
