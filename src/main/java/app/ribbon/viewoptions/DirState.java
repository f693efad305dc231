package app.ribbon.viewoptions;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * View options for one DirLoader. copyState is shallow, so the sets and the cached Pattern are
 * shared between copies.
 */
public class DirState implements Cloneable {

    public @Nullable FileExtFilter typeFilter;
    public @Nullable FileExtFilter nameFilter;

    public @Nullable Uri openUri;
    public boolean openFlagA;
    public boolean openFlagB;

    public @NonNull Set<Uri> excludedUris = Collections.emptySet();

    public int selectionHash;
    public @NonNull Set<Uri> selectedUris = Collections.emptySet();

    public @Nullable String searchText;
    public @Nullable String searchPatternSource;
    public @Nullable Pattern searchPattern;

    public @NonNull DirSort sort = DirSort.Nothing;
    public boolean showHidden;
    public boolean showFolders;

    public DirViewMode viewMode = DirViewMode.List;

    public boolean consentRequired;

    public boolean useInitLoader = true;

    public boolean useFilter;

    public boolean hideRoots;

    public boolean mainAndRootOnly;
    /**
     * Ignored while a search pattern is active.
     */
    public boolean moveFirstSelectable; // puts the first marked item on top
    public boolean hideIncluded;

    public boolean extendedMode;

    public boolean waitingForDeepSearch;

    /** Cloud listings: read from and write to the listing cache. */
    public boolean cacheEnabled;
    /** Cloud listings: fetch from the server to bring the cached listing up to date. */
    public boolean syncEnabled;

    /** Local listings: entries come from the loader's entry factory (with thumbnails). */
    public boolean useFactory;
    /** Local listings: folders are listed as backup-settings entries. */
    public boolean showBackupEntries;

    /** Music listings: category folders are shown even where the folder view is off. */
    public boolean forceCategoryFolders;
    public boolean musicDir;

    public DirState copyState() {
        try {
            return (DirState) super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.logException(e);
            return null;
        }
    }

    public @Nullable Pattern getSearchPattern() {
        if (searchPattern != null) {
            // Reference comparison holds because the cached source string object is the one
            // compiled.
            Debug.check(searchPattern.pattern() == searchPatternSource);
            return searchPattern;
        }

        if (searchText == null)
            return null;

        // Quoting makes the search text match literally, not as a regex.
        searchPatternSource = Pattern.quote(searchText);
        searchPattern = Pattern.compile(searchPatternSource, Pattern.CASE_INSENSITIVE);
        return searchPattern;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.logException(e);
            return null;
        }
    }
}
