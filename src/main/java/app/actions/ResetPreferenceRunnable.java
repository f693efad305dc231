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
  public final FileBrowserSettings getFileBrowserSettings;

  @Override
  public void run() {
    FileBrowserSettings fileBrowserSettings = this.getFileBrowserSettings;
    PreferencesFragment.SettingsItem item = fileBrowserSettings.settingsItems.get(8);
    if (item != null) {
      item.enabled = false;
    }

    fileBrowserSettings.refreshPreference(8);
  }

  public ResetPreferenceRunnable(final FileBrowserSettings getFileBrowserSettings) {
    this.getFileBrowserSettings = getFileBrowserSettings;
  }
}
