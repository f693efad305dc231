package app.backup.host;

import androidx.annotation.Nullable;

/**
 * A screen that shows the browser's floating action button; FileBrowserActivity.updateFab asks it.
 */
public interface FabProvider {
	boolean isFabHidden();

	/**
	 * Null hides the button.
	 */
	@Nullable
	FabConfig getFabConfig();
}
