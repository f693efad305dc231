package app.about;

// Marker interface.
public interface BaseMarker {

}
