package app.share.callback;

/**
 * Declares no members; the settings store in SharedServices is typed by it.
 */
public interface ShareResultListenerB {
}
