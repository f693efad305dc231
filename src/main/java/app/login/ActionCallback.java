/*
 * Single-method callback signalling that an action has finished.
 */
package app.login;

public interface ActionCallback {
	void onDone();
}
