/*
 * Completion listener for a credential save started by CredentialActivity.save. Success is
 * reported to the manager's current credential callback. Failure goes to handleResolutionFailure
 * with code 10001, which can show a resolution UI or report the save as failed.
 */
package app.core.credentials;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SaveCompleteListener implements OnCompleteListener<Void>
{
	    public final CredentialManager manager;

	    public SaveCompleteListener(CredentialManager manager)
	    {
	        this.manager = manager;
	    }

	    /**
	     * Called when operation has completed.
	     * @param task Operation result.
	     */
	    @Override
	    public final void onComplete(@NonNull Task<Void> task)
	    {
	        CredentialManager manager = this.manager;

	        // When the save succeeds but no callback is stored, the result is dropped without any
	        // notification.
	        if (task.isSuccessful())
	        {
	            CredentialCallback callback = manager.credentialCallback;

	            if (callback != null)
	            {
	                callback.onSaved();
	            }
	        }
	        else
	        {
	            // credential save request code
	            manager.handleResolutionFailure(task, 10001);
	        }
	    }
	}
