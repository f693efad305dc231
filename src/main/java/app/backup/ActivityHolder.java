package app.backup;

import com.fenlerel.login.ILogin;

/**
 * The browser's login session listener; ContentRefreshRunnable reaches the activity through outer.
 */
public abstract class ActivityHolder implements ILogin.SessionListener {
	public final FileBrowserActivity outer;

	public ActivityHolder(FileBrowserActivity outer) {
		this.outer = outer;
	}
}
