package app.actions.browse;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

/**
 * Stateless factory installed by MusicDirHandler.installDirHook(): every listing gets a MusicDirHandler
 * as its delegate.
 */
public final class NoOpDirListener implements DirFragment.DirDelegate.Factory {
  /**
   * Static singleton object
   */
  public static final NoOpDirListener INSTANCE = new NoOpDirListener();

  @Override
  public DirFragment.DirDelegate create(DirFragment fragment) {
    return new MusicDirHandler(fragment);
  }
}
