package e.k.navigation.open;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;

import app.about.AccountFileService;
import app.accounts.files.FileEntry;
import app.core.navigation.delete.DeleteOperation;

import java.util.List;

/**
 * Contract for a screen hosting the file browser. It adds browsing state, search, selection and
 * toolbar access to FragmentHost, plus account and after-delete listener callbacks.
 */
public interface FileBrowserHost extends FragmentHost, AccountFileService.AccountListener, DeleteOperation.AfterDeleteListener {
    void clearSelection();

    void closeSearch();

    Button getActionButton();

    AppBarLayout getAppBar();

    View getContentArea();

    int getCurrentMode();

    View getEmptyView();

    /**
     * Returns a menu resource id.
     */
    @NonNull
    int getMenuResource();

    Button getPrimaryButton();

    LocalSearchEditText getSearchBox();

    PrivoViaManager getTaskManager();

    TextView getTitleView();

    boolean hasPermission();

    int indexOfEntry(FileEntry fileEntry);

    boolean isAutoLoad();

    boolean isBackAllowed();

    boolean isDrawerOpen();

    boolean isEmptyState();

    boolean isEntrySelected(@NonNull FileEntry fileEntry);

    boolean isHostResumed();

    boolean isMultiSelect();

    boolean isPickerMode();

    boolean isReadOnly();

    boolean isRefreshing();

    boolean isSaving();

    boolean isSearchOpen();

    boolean isTabsShown();

    boolean isVisibleToUser();

    /**
     * Unlike FragmentHost.openUri, here the uri may be null and the entry is required.
     */
    void openUri(@Nullable Uri uri, @NonNull FileEntry fileEntry, @Nullable String name, @Nullable Bundle bundle);

    void refresh();

    void saveState(Bundle bundle);

    void setBackEnabled(boolean enabled);

    void setBreadcrumbs(List<LocationInfo> list, Fragment fragment);

    /**
     * subtitle may be null, leaving only the title.
     */
    void setCurrentFolder(String title, @Nullable String subtitle);

    void setLoading(boolean loading);

    void setMode(int mode);

    void setTitleRes(int id);

    void setTitleText(CharSequence charSequence);

    void showError(Throwable error);
}
