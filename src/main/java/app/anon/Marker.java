/*
 * Empty interface with no members; its type alone is its use.
 */
package app.anon;

public interface Marker {
}
