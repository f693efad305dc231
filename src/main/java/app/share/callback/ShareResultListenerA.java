package app.share.callback;

/**
 * Declares no members and is package-private, so only this package can refer to it.
 */
interface ShareResultObserver {
}
