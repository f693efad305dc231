package app.about;

// Marker interface.
public interface ExtendedMarker extends BaseMarker {

}
