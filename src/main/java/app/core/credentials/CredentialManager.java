/*
 * Holds the per-activity state that the credential flows share. This is the pending credential
 * callback, the pending account-selection callback, the activity that launches Play services UIs,
 * and an AuthCodeCallback bound to this manager. Completion listeners and CredentialActivity route
 * their results here. The account callback is cleared after it is notified once. The credential
 * callback stays set until the next request replaces it.
 */
package app.core.credentials;

import android.content.IntentSender;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.fenlerel.filemano.R;

import account.settings.dialogs.CredentialHintDialog;
import app.core2.BaseApplication;
import connect.login.ConnectConfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

public class CredentialManager
{
	/**
	 * Read from app resources. It is used as the OAuth client id for Google Sign-In and for the
	 * web authorization flow.
	 */
	public static final String webClientId;

	/**
	 * Google API scopes requested for the account.
	 */
	@NonNull
	public static final Collection<String> scopes;

	/**
	 * Assigned by requestCredential, requestHint and save. Nothing here resets it, so results are
	 * delivered to whichever callback was stored last.
	 */
	public CredentialCallback credentialCallback;

	/**
	 * Set by selectAccount. It is cleared after a success or failure notification, so each
	 * selection produces at most one result.
	 */
	public AccountSelectionCallback accountCallback;

	/**
	 * Built in the field initializer with this manager, so web authorization results reach
	 * accountCallback without any further wiring.
	 */
	@NonNull
	public final GoogleAuth.AuthCallback authCallback = new AuthCodeCallback(this);

	@NonNull
	public final FragmentActivity activity;
	
	/**
	 * Runs on first use of the class. It needs BaseApplication.get() to return the running
	 * application so the string resource can be read.
	 */
	static
	{
		Properties overrideProperties = ConnectConfig.overrideProperties;
		webClientId = BaseApplication.get().getString(R.string.google_web_client_id);
		// The fixed list is wrapped so callers cannot change the requested scopes.
		scopes = Collections.unmodifiableCollection(Arrays.asList(new String[]{
                "https://www.googleapis.com/auth/userinfo.email",
                "https://www.googleapis.com/auth/userinfo.profile"
            }));
	}

	public CredentialManager(@NonNull FragmentActivity activity)
	{
		this.activity = activity;
	}

	    /**
	     * Handles failure of account selection.
	     * @param errMsg Error message.
	     */
	    public final void notifyAccountSelectionFailed(@Nullable String errMsg)
	    {
	        final AccountSelectionCallback callback = this.accountCallback;

	        if (callback == null)
	        {
	            return;
	        }

	        callback.onAccountSelectionFailed(errMsg);
	        // Cleared only after the callback has run. A callback that starts a new selection
	        // during onAccountSelectionFailed would have that new callback overwritten with null.
	        accountCallback = null;
	    }

	    /**
	     * Handles a successful credential request.
	     * @param credential The credential object that was received.
	     */
	    public final void notifyCredentialReceived(Credential credential)
	    {
	        // credentialCallback is not cleared on delivery, so the same callback can receive
	        // further results.
	        final CredentialCallback callback = this.credentialCallback;

	        if (callback != null)
	        {
	            callback.onCredentialReceived(credential);
	        }
	    }

	    /**
	     * Retries a Credential API operation, given a returned {@link ResolvableApiException}.
	     * @param task Credentials request or save operation.
	     * @param requestCode Request code.
	     */
	    public final void handleResolutionFailure(@NonNull Task<?> task, int requestCode)
	    {
	        final Exception apiEx = task.getException();

	        // Only a ResolvableApiException can be retried by showing a Play services UI. Other
	        // failures go straight to the fallbacks below.
	        if (apiEx instanceof ResolvableApiException)
	        {
	            ResolvableApiException resolvableException = (ResolvableApiException) apiEx;

	            resolvableException.toString();

	            try
	            {
	                // The UI's result comes back to CredentialActivity.onActivityResult under this
	                // same request code. There, 10002 is handled as a credential request and 10001
	                // as a save.
	                resolvableException.startResolutionForResult(this.activity, requestCode);
	            }
	            catch (IntentSender.SendIntentException e)
	            {
	                Log.e("CredentialManager", "Failed to send resolution.", e);
	                final CredentialCallback callback = this.credentialCallback;
	                // When the resolution cannot be launched, the fallback depends on the request
	                // code: 10002 opens the hint dialog and 10001 reports a save failure. Any
	                // other code is only logged.
	                if (callback != null && requestCode == 10002)
	                {
	                    ((CredentialHintDialog)callback).requestCredentialHint();
	                }
	                else if (callback != null && requestCode == 10001)
	                {
	                    callback.onSaveFailed();
	                }
	            }
		    }
	        // credential request
	        else if (requestCode == 10002)
	        {
	            final CredentialCallback callback = this.credentialCallback;
	            if (callback != null)
	            {
	                ((CredentialHintDialog)callback).requestCredentialHint();
	            }
	        }
	        // credential save
	        else if (requestCode == 10001)
	        {
	            final CredentialCallback callback = this.credentialCallback;
	            if (callback != null)
	            {
	                callback.onSaveFailed();
	            }
	        }
	    }
	}
