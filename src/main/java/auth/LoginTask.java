package auth;

import android.os.AsyncTask;

import com.microsoft.services.msa.LiveAuthException;

/**
 * Runs an auth request off the main thread and reports to listener in onPostExecute. A returned
 * token wins; otherwise a caught LiveAuthException is passed on. If the request returned null
 * without throwing, a generic client error is created so that onError is still called.
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {
    public AuthToken result;
    public LiveAuthException error;
    public final AuthRequest request;
    public final AuthCallbacks listener = new AuthCallbacks();



    public LoginTask(AuthRequest request) {
        this.request = request;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            result = this.request.execute();
        } catch (LiveAuthException e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (result != null) {
            listener.onSuccess(result);
        } else if (error != null) {
            listener.onError(error);
        } else {
            LiveAuthException error = new LiveAuthException("An error occured on the client during the operation.");
            listener.onError(error);
        }
    }
}
