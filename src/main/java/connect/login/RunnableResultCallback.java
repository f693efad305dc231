/*
 * Saves locale info from a Boolean result on the manager, whether the call succeeded or not, and
 * then runs an optional completion task.
 */
package connect.login;

import app.connect.remote.Result;
import app.connect.remote.ResultCallback;

public class RunnableResultCallback implements ResultCallback<Boolean> {

    public final Runnable onDone;
    public final ConnectClientManager owner;

    public RunnableResultCallback(final ConnectClientManager clientMgr, final Runnable onDone) {
        this.owner = clientMgr;
        this.onDone = onDone;
    }

    @Override
    public void deliverResult(Result<Boolean> subResult) {
        owner.saveLocaleInfo(subResult);
        // A null task is skipped, so callers may pass null.
        if (onDone != null)
            onDone.run();
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
