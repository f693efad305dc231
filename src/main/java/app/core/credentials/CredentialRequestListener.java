/*
 * Completion listener for a Credentials API request started by
 * CredentialActivity.requestCredential. A successful result passes its credential to the manager.
 * Any failure goes to handleResolutionFailure with code 10002, which either launches a resolution
 * UI or falls back to the hint dialog.
 */
package app.core.credentials;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CredentialRequestListener implements OnCompleteListener<CredentialRequestResponse>
{
	    public final CredentialManager manager;

	    public CredentialRequestListener(CredentialManager manager)
	    {
	        this.manager = manager;
	    }

	    /**
	     * @see com.google.android.gms.tasks.OnCompleteListener#onComplete(com.google.android.gms.tasks.Task)
	     */
	    @Override
	    public final void onComplete(@NonNull Task<CredentialRequestResponse> task)
	    {
	        CredentialManager manager = this.manager;

	        // The Task result is read only after isSuccessful is true, so getResult does not throw
	        // here.
	        if (task.isSuccessful())
	        {
	            manager.notifyCredentialReceived(task.getResult().getCredential());
	        }
	        else
	        {
	            // credential request code
	            manager.handleResolutionFailure(task, 10002);
	        }
	    }
	}
