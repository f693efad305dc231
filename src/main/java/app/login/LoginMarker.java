/*
 * Interface declaring no members, so it places no requirement on implementers.
 */
package app.login;

public interface LoginMarker {
}
