/*
 * Declares a host type and, nested in it, the contract for a listener that receives filter, sort
 * and view-mode changes and reports its URI, search state and current filter.
 */
package e.k.navigation.open;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

public interface FileFilterHost {

    interface FileFilterListener {
        void attach(FileFilterHost innerFilterListener);

        boolean isSearching();

        void setFilter(FileExtFilter fileExtFilter);

        void setSort(DirSort dirSort, boolean z);

        void setViewMode(DirViewMode dirViewMode);

        Uri getUri2();

        /**
         * May return null, so callers must handle the case where no filter is set.
         */
        @Nullable
        FileExtFilter getFilter();
    }
}
