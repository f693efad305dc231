/*
 * Delivers an authorization result to the callback held in GoogleAuth.pendingCallback. It takes
 * and clears that callback under the GoogleAuth lock, so a result is delivered at most once. A
 * second result, or a result with nothing pending, throws IllegalStateException.
 */
package app.core.credentials;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

public final class ForwardingAuthCallback implements GoogleAuth.AuthCallback
{
	    @NonNull
	    public final GoogleAuth authDialog;

	    /**
	     * @param dialog Auth dialog.
	     */
	    public ForwardingAuthCallback(@NonNull GoogleAuth dialog)
	    {
	        this.authDialog = dialog;
	    }

	    /**
	     * {@inheritDoc}
	     */
	    @Override
	    public final void onResult(@Nullable String authCode, @Nullable Exception error)
	    {
	        GoogleAuth authDialog = this.authDialog;
	        GoogleAuth.AuthCallback pendingCallback;

	        // Reading and clearing happen together under the lock, so two concurrent results
	        // cannot both take the same callback.
	        synchronized (authDialog)
	        {
	            pendingCallback = authDialog.pendingCallback;

	            if (pendingCallback == null)
	            {
	                Debug.assertFailed();
	                throw new IllegalStateException();
	            }

	            authDialog.pendingCallback = null;
	        }

	        // Called outside the lock, so the callback can start a new authorization on the same
	        // GoogleAuth without holding its monitor.
	        pendingCallback.onResult(authCode, error);
	    }
	}
