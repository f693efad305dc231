/*
 * Declares a single readiness query that takes no arguments and returns a boolean.
 */
package app.backup;

public interface ReadyCheck {
	boolean isReady();
}
