/*
 * Queues popups and acts as their close callback; a Provider exposes one.
 */
package app.backup;

public interface PopupManager extends Popup.Callback {
	void enqueue(Popup popup);
	void dismissCurrent();

	interface Provider {
		PopupManager getManager();
	}
}
