/*
 * Empty marker interface with no members for implementers to provide.
 */
package app.share.callback;

public interface ShareResultMarker {
}
