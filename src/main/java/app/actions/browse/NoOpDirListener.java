package app.actions.browse;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

/**
 * Stateless factory with no members of its own
 */
public final class NoOpDirListener implements DirFragment.DirDelegate.Factory {
  /**
   * Static singleton object
   */
  public static final NoOpDirListener INSTANCE = new NoOpDirListener();
}
