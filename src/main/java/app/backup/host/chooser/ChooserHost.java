package app.backup.host.chooser;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

/**
 * What the browser host offers to the pickers, save dialogs and search box shown inside it.
 */
public interface ChooserHost {
	/**
	 * Starts picking the file that a save notice needs.
	 */
	void onCreateSaveNotice(Bundle arg);

	/**
	 * Resolves the download uri of a file first, then opens it.
	 */
	void openUri(@Nullable Uri uri, @Nullable FileEntry entry, @Nullable String displayName, @Nullable Bundle extras);

	View getRootView();

	TextView getSearchResultsView();

	boolean isSearchBoxVisible();

	int getTitleResource();

	@Deprecated
	void logDeepLink(@NonNull String source, @Nullable String action);
}
