package app.menu.overflow;

/**
 * Marker interface.
 */
public interface SelectionMarker {}
