package app.paste;

/**
 * Marker interface.
 */
public interface PasteMarker {
}
