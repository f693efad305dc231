/*
 * Shows an activity's popups one at a time: enqueue adds a popup and starts it when none is
 * showing, each shown popup reports its close back here, and the next is shown unless a listener
 * consumes the close or the close asks to finish the activity.
 */
package app.backup;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PopupQueue implements PopupManager {
	public final Activity activity;
	public final ArrayList<Popup.Callback> listeners;
	public final Queue<Popup> queue;
	public Popup current;
	public volatile boolean busy;

	public PopupQueue(Activity activity, Popup.Callback listener) {
		this.activity = activity;
		this.listeners = new ArrayList<>();
		listeners.add(listener);
		queue = new ConcurrentLinkedQueue<>();
	}

	public void showNext() {
		// An empty queue leaves current null and clears busy.
		current = queue.poll();
		if (current == null) {
			busy = false;
			return;
		}
		// On a finishing activity the polled popup is dropped and the listeners get a close with a
		// null popup; the rest of the queue stays.
		if (!activity.isFinishing()) {
			busy = true;
			current.setCallback(this);
			current.show(activity);
		} else {
			busy = false;
			for (Popup.Callback listener : listeners) {
				listener.onPopupClosed(null, false);
			}
		}
	}

	@Override
	public boolean onPopupClosed(Popup looper, boolean removeFromStack) {
		boolean isConsumed = false;
		for (Popup.Callback listener : listeners) {
			// The call stands before || so every listener is told, even after one has consumed the
			// close.
			isConsumed = listener.onPopupClosed(looper, removeFromStack) || isConsumed;
		}
		if (isConsumed)
			return true;

		if (removeFromStack) {
			activity.finish();
		} else {
			//show next popup
			showNext();
		}
		return true;
	}

	@Override
	public void dismissCurrent() {
		if (current == null)
			return;
		if (busy)
			current.dismiss();
	}

	@Override
	public void enqueue(Popup popup) {
		queue.add(popup);
		if (!busy)
			showNext(); //no popup showing, start one
	}
}
