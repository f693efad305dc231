/*
 * Marker type for objects that supply showcase paint settings.
 */
package ui.showcase;

public interface PaintSource {
}
