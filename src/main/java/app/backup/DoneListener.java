/*
 * Declares one callback, onDone, with no arguments and no result.
 */
package app.backup;

public interface DoneListener {
	void onDone();
}
