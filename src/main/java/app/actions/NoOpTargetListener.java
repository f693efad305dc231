/*
 * Shared instance of ShareResultListenerB with no members of its own.
 */
package app.actions;

import app.share.callback.ShareResultListenerB;

public final class NoOpTargetListener implements ShareResultListenerB {

    public static final NoOpTargetListener INSTANCE = new NoOpTargetListener();
}
