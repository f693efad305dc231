/*
 * Holds the promoted app list as LiveData next to an OurAppsManager, whose load task is cancelled,
 * with interruption allowed, when the view model is cleared.
 */
package app.anon;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenlerel.monetization.OurAppsItem;

import java.util.ArrayList;

public final class PromoViewModel extends ViewModel {
    public final OurAppsManager loader = new OurAppsManager();
    public boolean isLoading;

    public MutableLiveData<ArrayList<OurAppsItem>> ourApps;

    @Override
    public void onCleared() {
        super.onCleared();
        OurAppsManager loader = this.loader;
        AsyncTask loadTask = loader.loadTask;
        // A null task, or one that is already cancelled, needs no action.
        if (loadTask == null) {
            return;
        } else {
            if (!loadTask.isCancelled()) {
                loader.loadTask.cancel(true);
            }
        }
    }
}
