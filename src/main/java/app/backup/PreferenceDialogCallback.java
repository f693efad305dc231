/*
 * Receives an account-update result on a worker thread and moves it to the main thread by posting
 * a ShowViewRunnable carrying this callback, the result and the stored view.
 */
package app.backup;

import android.view.View;

import androidx.annotation.WorkerThread;

import com.fenlerel.libfilemng.PreferencesFragment;

import app.core2.BaseApplication;
import app.cloud.listing.CloudUris;

public class PreferenceDialogCallback implements CloudUris.ResultCallback {

    public final PreferencesFragment.MyDialogPreference preference;
    public final View view;

    public PreferenceDialogCallback(PreferencesFragment.MyDialogPreference preference, View view) {
        this.preference = preference;
        this.view = view;
    }

    @Override
    @WorkerThread
    public void onResult(boolean accountUpdated) {
        BaseApplication.mainHandler.post(new ShowViewRunnable(this, accountUpdated, view));
    }
}
