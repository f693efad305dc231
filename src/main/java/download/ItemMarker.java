/*
 * Empty interface with no methods, so implementing it only adds a type that code can test for.
 */
package download;

public interface ItemMarker
{
}
