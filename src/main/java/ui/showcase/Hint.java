/*
 * Marker type for the hint bubble a showcase shows.
 */
package ui.showcase;

public interface Hint {}
