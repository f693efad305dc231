/* Stands in for a type of the OneDrive auth/session layer that the app's app.onedrive2 classes build on
 * (an outside library no registry serves). Own code written from those callers: only what they name. */
package sdk.core;

/** A signed-in session: its token, the API's base url, and its renewal. */
public interface Session {
    String getToken();

    String getBaseUrl();

    boolean isExpired();

    void refresh();
}
