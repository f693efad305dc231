package e.k.navigation.open;

/**
 * Marker interface.
 */
public interface Marker
{
}
