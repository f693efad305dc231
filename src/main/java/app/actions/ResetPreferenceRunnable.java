package app.actions;

import com.fenlerel.files.FileBrowserSettings;
import com.fenlerel.libfilemng.PreferencesFragment;

/**
 * Disables the preference item with id 8 and applies its state again.
 */
public final class ResetPreferenceRunnable implements Runnable {
  /**
   * Preference configuration
   */
  public final FileBrowserSettings settings;

  @Override
  public void run() {
    PreferencesFragment.SettingsItem item = settings.settingsItems.get(8);
    if (item != null) {
      item.enabled = false;
    }

    settings.refreshPreference(8);
  }

  public ResetPreferenceRunnable(final FileBrowserSettings settings) {
    this.settings = settings;
  }
}
