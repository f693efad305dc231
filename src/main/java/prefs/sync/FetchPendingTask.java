/*
 * Collects every name whose state is to be fetched and resolves them in one batch. Only a fetch
 * before the fetched flag is set goes to NonPersonalDataLoadTask; after that the callback runs
 * with no result.
 */
package prefs.sync;

import app.anon.NonPersonalDataLoadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class FetchPendingTask implements Runnable {
    public static final FetchPendingTask INSTANCE = new FetchPendingTask();

    @Override
    public final void run() {
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, ?> e : ConnectPrefs.dirtyPrefs.getAll().entrySet()) {
            Object s = e.getValue();
            // Comparing against a boxed Integer matches only values stored with putInt, which also
            // skips the boolean fetched flag kept in the same file.
            if (s instanceof Number && s.equals(ConnectPrefs.STATE_TO_BE_FETCHED)) {
                keys.add(e.getKey());
            }
        }
        String message = "fetching: " + keys;
        if (!keys.isEmpty()) {
            Arrays.toString(keys.toArray());
            FetchCallback callback = new FetchCallback(keys);
            if (ConnectPrefs.dirtyPrefs.getBoolean("MSCSharedPreferences.fetched", false)) {
                // already fetched once: only restore the pending states
                callback.onSuccess(null);
            } else {
                NonPersonalDataLoadTask task = new NonPersonalDataLoadTask(callback);
                task.execute();
            }
        }
    }
}
