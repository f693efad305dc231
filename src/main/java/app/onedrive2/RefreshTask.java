/*
 * Calls AuthProvider.refresh on whatever thread runs the task and discards any ClientException, so
 * a failed refresh ends the task quietly.
 */
package app.onedrive2;

import com.onedrive.sdk.core.ClientException;

public class RefreshTask implements Runnable {

    public final AuthProvider provider;

    public RefreshTask(AuthProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        try {
            provider.refresh();
        } catch (ClientException e) {
            // failures are ignored
        }
    }
}
