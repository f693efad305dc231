/*
 * Turns the result of the web authorization flow into account-selection events on a
 * CredentialManager. A received code goes to the pending AccountSelectionCallback. A missing code
 * becomes a failure that carries the error's localized message.
 */
package app.core.credentials;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

public final class AuthCodeCallback implements GoogleAuth.AuthCallback
{
	    public final CredentialManager manager;

	    public AuthCodeCallback(CredentialManager manager)
	    {
	        this.manager = manager;
	    }

	    /**
	     * Called when authorization code received.
	     * @param authCode Auth code.
	     * @param error Error.
	     */
	    @Override
	    public final void onResult(@Nullable String authCode, @Nullable Exception error)
	    {
	        CredentialManager manager = this.manager;
	        String errMsg = null;

	        if (authCode != null)
	        {
	            AccountSelectionCallback callback = manager.accountCallback;

	            if (callback != null)
	            {
	                callback.onAuthorizationCodeReceived(authCode);
	                // Cleared after delivery, so the callback fires once and a later
	                // notifyAccountSelectionFailed on this manager returns without doing anything.
	                manager.accountCallback = null;
	            }
	        }
	        else
	        {
	            if (error != null)
	            {
	                errMsg = error.getLocalizedMessage();
	            }
	            else
	            {
	                // Neither a code nor an error was given. errMsg stays null, and the failure is
	                // still reported below.
	                Debug.assertFailed();
	            }

	            manager.notifyAccountSelectionFailed(errMsg);
	        }
	    }
	}
