/*
 * Pops the preferences fragment's back stack when run, and does nothing when the fragment has no
 * FragmentManager.
 */
package app.backup;

import androidx.fragment.app.FragmentManager;

import com.fenlerel.libfilemng.PreferencesFragment;

public final class PopBackStackTask implements Runnable {
	public final PreferencesFragment fragment;

	public PopBackStackTask(PreferencesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		FragmentManager fm = fragment.getFragmentManager();
		if (fm != null)
			fm.popBackStack();
	}
}
