/*
 * Declares one refresh callback that takes no arguments and returns nothing.
 */
package app.share;

public interface Refreshable {
    void refresh();
}
