/*
 * Reacts to any change in an observed value by posting the fragment's reloadRunnable to the UI
 * thread. The emitted list itself is not used, so every change, even one to equal contents,
 * triggers a full reload.
 */
package e.k.p0.p3.rootlisteners;

import androidx.lifecycle.Observer;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.root.RootDirFragment;

import net.ixrino.NetworkUtils;

import java.util.List;

public final class RootListChangedObserver implements Observer {
  public final RootDirFragment fragment;

  @Override
  public final void onChanged(Object value) {
    BasicDirFragment dirFragment = this.fragment;
    List list = (List) value;
    NetworkUtils.runOnUiThread(dirFragment.reloadRunnable);
  }

  public RootListChangedObserver(RootDirFragment fragment) {
    this.fragment = fragment;
  }
}
