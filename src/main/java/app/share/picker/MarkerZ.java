/*
 * Empty interface declaring no methods, constants or nested types.
 */
package app.share.picker;

public interface MarkerZ {
}
