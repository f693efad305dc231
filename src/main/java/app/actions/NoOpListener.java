/*
 * Shared instance of ShareResultListenerA with no members of its own.
 */
package app.actions;

import app.share.callback.ShareResultListenerA;

public final class NoOpListener implements ShareResultListenerA {

    public static final NoOpListener INSTANCE = new NoOpListener();
}
