/*
 * Declares a refresh() hook that callers invoke on implementing objects.
 */
package app.about;

public interface Refreshable {
	void refresh();
}
