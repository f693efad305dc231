package com.fenlerel.office.onlineDocs;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.filesList.AddAccountEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;
import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;

import app.accounts.files.FileEntry;
import app.cloud.listing.AccountFilesLoader;
import app.cloud.listing.AddAccountsLoader;
import app.cloud.listing.CloudSearchLoader;
import app.cloud.listing.CloudUris;
import app.ribbon.viewoptions.DirLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder screen of a cloud account (account://authority/name/...), and, for remotefiles:// and
 * account:// without an authority, the list of cloud services to add (AddAccountsLoader). Opening
 * a service of that list starts its sign-in.
 */
public class AccountFilesFragment extends DirFragment {

    /**
     * Whether the folder's last reload was a hard one; the file broadcasts then reload the whole
     * folder (AccountFilesIntentListener).
     */
    public final RefreshState state = new RefreshState();

    public static final class RefreshState {
        volatile boolean fullRefresh;

        public boolean isFullRefresh() {
            return fullRefresh;
        }
    }

    public AccountFilesFragment() {
    }

    @Override
    public void refreshContent(boolean hardRefresh) {
        state.fullRefresh = hardRefresh;
        super.refreshContent(hardRefresh);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The paged drive fetches its next page once the last visible row nears the loaded count.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!(dirLoader instanceof CloudSearchLoader))
                    return;
                CloudSearchLoader loader = (CloudSearchLoader) dirLoader;
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                synchronized (loader) {
                    loader.getState().visibleCount = last;
                }
                if (!loader.isSearching() && !loader.hasMorePages() && loader.shouldPrefetch(last))
                    loader.refreshContent(); // loadData2 starts the next page
            }
        });
    }

    @NonNull
    public static AccountFilesFragment newInstance(@NonNull Uri uri) {
        return new AccountFilesFragment();
    }

    /**
     * True while the fragment shows the services to add rather than an account's folder.
     */
    public boolean isAccountsList() {
        Uri uri = getFolderUri();
        return uri == null || !"account".equals(uri.getScheme()) || uri.getAuthority() == null;
    }

    public Uri getFolderUri() {
        return getUri2();
    }

    @Override
    public DirLoader createLoader() {
        if (isAccountsList())
            return new AddAccountsLoader();
        if (CloudUris.isCloudUri(getFolderUri()))
            return new CloudSearchLoader(getFolderUri()); // the vendor's drive lists page by page
        return new AccountFilesLoader(getFolderUri());
    }

    /**
     * The loader of the account folder.
     */
    public AccountFilesLoader getLoader() {
        return (AccountFilesLoader) getDirLoader();
    }

    /**
     * Loads the folder again; fresh asks the loader not to answer from its cache.
     */
    public void reload(boolean fresh) {
        if (fresh)
            getLoader().setCacheEnabled(false);
        getLoader().onContentChanged();
    }

    @Override
    public List<LocationInfo> getLocations() {
        ArrayList<LocationInfo> result = new ArrayList<>();
        Uri uri = getFolderUri();
        if (isAccountsList()) {
            result.add(new LocationInfo(getString(R.string.cloud_accounts_title), uri));
            return result;
        }
        return AccountMethods.get().getLocationInfo(uri);
    }

    @Override
    public void openEntryDefault(FileEntry e) {
        if (e instanceof AddAccountEntry) {
            BaseAccount account = newAccount(((AddAccountEntry) e).getType());
            if (account != null) {
                AccountAuthActivity.prepareAccount(account);
                AccountAuthActivity.startAuthActivity(account.toString(), account.getType(), AccountAuthActivity.AccAuthMode.Login);
            }
            return;
        }
        super.openEntryDefault(e);
    }

    /**
     * A new, not yet signed-in account of the type; null for types that cannot be added.
     */
    static BaseAccount newAccount(@NonNull AccountType type) {
        switch (type) {
            case DropBox:
                return new DropBoxAcc2(null);
            case BoxNet:
                return new BoxAccount(null);
            case Google:
                return new GoogleAccount2(null);
            case SkyDrive:
                return new OneDriveAccount(null);
            default:
                return null;
        }
    }

    @Override
    public void createFolder(String name) throws Exception {
        Uri parent = getFolderUri();
        new app.tasks.BgThread(() -> {
            try {
                AccountMethods.get().createNewFolderSyncImpl(parent, name);
                app.core2.BaseApplication.mainHandler.post(() -> refreshContent(true));
            } catch (Exception ex) {
                app.core2.BaseApplication.mainHandler.post(() -> app.errors.ErrorUtils.showThrowable(getActivity(), ex, null));
            }
        }).start();
    }
}
