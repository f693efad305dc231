/*
 * Lifecycle observer for a home fragment that, on each change, posts the fragment's reload
 * runnable to the UI thread. The delivered list itself is not read.
 */
package app.melvetor.home;

import androidx.lifecycle.Observer;

import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import net.ixrino.NetworkUtils;

import java.util.List;

public final class HomeFragmentObserver implements Observer {
    public final MelveTorFragment homeFragment;

    @Override
    public final void onChanged(Object obj) {
        BasicDirFragment fragment = this.homeFragment;
        List list = (List) obj;
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }

    public HomeFragmentObserver(MelveTorFragment melveTorFragment) {
        homeFragment = melveTorFragment;
    }
}
