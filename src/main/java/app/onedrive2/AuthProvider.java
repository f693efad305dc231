package app.onedrive2;

import com.onedrive.sdk.core.ClientException;

import sdk.core.Session;

/**
 * Hands out the current OneDrive session and renews it.
 */
public interface AuthProvider {
    Session getSession() throws ClientException;

    void refresh() throws ClientException;
}
