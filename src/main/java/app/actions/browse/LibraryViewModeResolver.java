package app.actions.browse;

import android.net.Uri;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.backup.DirActionModeController;

/**
 * Clicked library List view resolver
 * Library view transformed to grid view for images and videos
 */
public final class LibraryViewModeResolver implements DirActionModeController.ViewModeResolver {
  /**
   * Selects the view mode for the targeted Uri
   * @param uri Uri of the clicked opening intent
   * @return dir view mode to open, or null if not library
   *
   */
  @Override
  public DirViewMode getViewMode(Uri uri) {
    if ("".equals(uri.getScheme())) {
      LibraryType type = LibraryType.getByUri(uri);

      return (uri.getLastPathSegment() != null && (type == LibraryType.image || type == LibraryType.video)) ? DirViewMode.Grid : DirViewMode.List;
    }

    return null;
  }
}
