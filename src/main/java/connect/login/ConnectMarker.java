/*
 * Empty marker interface with no members to implement.
 */
package connect.login;

public interface ConnectMarker {
}
