package app.share.callback;

/**
 * Declares no members; the session store in SharedServices is typed by it.
 */
public interface ShareResultListenerA {
}
