/*
 * Receives an API error and whether it was already dealt with elsewhere.
 */
package app.connect.remote;

import com.fenlerel.connect.common.io.ApiException;

public interface ErrorCallback {
    void handleError(ApiException apiException, boolean handled);
}
