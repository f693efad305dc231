/*
 * Empty class with no fields or methods, in the hooks package.
 */
package e.k.p0.hooks;

public class Marker {
}
