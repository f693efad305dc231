/*
 * Passes an authorization result through an auth dialog. It dismisses the dialog, then hands the
 * code or error to the dialog's callback and drops that callback, so one dialog delivers one
 * result.
 */
package app.core.credentials;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DismissingAuthCallback implements GoogleAuth.AuthCallback
{
	    /**
	     * Associated dialog.
	     */
	    @NonNull
	    public final GoogleAuth.AuthDialog dialog;

	    /**
	     * @param dialog Associated dialog.
	     */
	    public DismissingAuthCallback(@NonNull GoogleAuth.AuthDialog dialog)
	    {
	        this.dialog = dialog;
	    }

	    /**
	     * Called when authorization code received.
	     * @param authCode Auth code.
	     * @param error Error.
	     */
	    @Override
	    public final void onResult(@Nullable String authCode, @Nullable Exception error)
	    {
	        GoogleAuth.AuthDialog actDialog = this.dialog;
	        // The dialog is dismissed before forwarding, so the dialog is already closing when the
	        // callback runs.
	        actDialog.dismiss();

	        GoogleAuth.AuthCallback callback = actDialog.callback;

	        if (callback != null)
	        {
	            callback.onResult(authCode, error);
	            // Once cleared, a dismiss listener that checks this callback finds nothing to
	            // report.
	            actDialog.callback = null;
	        }
	    }
	}
