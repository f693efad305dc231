/*
 * Shows one directory's entries in a list or a grid, and turns taps, long presses, keys and menu
 * choices into navigation, selection and file operations. Two loaders drive the display. Loader 0
 * is the subclass's loader from createLoader, and setEntries hands its result to loader 1, the
 * DirLoader, whose DirState onDirChanged draws into the adapter and list view for the current view
 * mode. The selection is a single EntryInfosSelection shared by both adapters and the DirLoader,
 * and selectionCount and selectionMode are kept beside it. Move, copy-to, unzip and rename first
 * store their inputs in fields, then pass through a FolderAndEntriesSafOp or a
 * DirectoryChooserFragment, and finish in onDirectoryChosen or the op's execute4;
 * onSaveInstanceState and onCreate carry those fields across recreation.
 */
package com.fenlerel.libfilemng.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.TransactionTooLargeException;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.fenlerel.KeyCodes;
import com.fenlerel.ToastPermissionCallback;
import app.core2.BaseApplication;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.NativeAdHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.slowstufflist.ListMotionHelper;
import com.fenlerel.android.ui.slowstufflist.SlowStuffGridView;
import com.fenlerel.archive.zip.ZipUtils;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.evernote.EvernoteChecker;
import com.fenlerel.libfilemng.ChooserUtils;
import com.fenlerel.libfilemng.DownloadCallback;
import app.backup.FileBrowserActivity;
import com.fenlerel.libfilemng.GoPremiumCardProvider;
import com.fenlerel.libfilemng.LoginDialogController;
import com.fenlerel.libfilemng.PrivoViaHost;
import com.fenlerel.libfilemng.R;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.bookmarks.BookmarkManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.SecureFilesTask;
import com.fenlerel.libfilemng.cryptography.SecureFileManager;
import com.fenlerel.libfilemng.cryptography.names.SecureNameCodec;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.NativeAd2ListEntry;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import com.fenlerel.libfilemng.entry.NativeAdListEntry;
import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.libfilemng.entry.SubheaderListGridEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.archive.rar.RarDirFragment;
import com.fenlerel.libfilemng.fragment.archive.rar.RarUris;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipDirFragment;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchLoader;
import com.fenlerel.libfilemng.fragment.dialog.DialogFactory;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.libfilemng.hooks.HostRegistry;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.libfilemng.servers.ServerActionHelper;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.AccountList;
import com.fenlerel.office.FileClipboard;
import com.fenlerel.office.OfficeDefaultSettings;
import com.fenlerel.office.OfficeLauncher;
import com.fenlerel.office.analytics.Event;
import com.fenlerel.office.chat.ContactPickerActivity;
import com.fenlerel.office.chat.EntryPropertiesDialog;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.exceptions.ErrorReportSender;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;
import com.fenlerel.office.googleAnaliticsTracker.StatArg;
import com.fenlerel.office.googleAnaliticsTracker.StatManager;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.OnlineDocsHelper;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.office.util.ErrorFlags;
import com.fenlerel.rar.UnzipUris;
import app.billing.purchase.LicenseManager;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.worker.ValueTask;
import com.fenlerel.util.ErrorReporter;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.UriUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class DirFragment extends BasicDirFragment
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener, BookmarkManager.AddedCallback,
        BookmarkManager.UiCallback,
        PrivoViaManager.ResultListener,
        DirectoryChooserFragment.DirectoryChooserListener,
        IFilesController.IFilesContainer,
        DirLoader.DirLoaderListener,
        NameDialogFragment.NameDialogListener,
        EntryMenuHandler.EntryMenuListener,
        EntryActionListener,
        EntryViewListener,
        SelectionController.SelectionListener,
        WallpaperUtils.ActivityLauncher
{
    // Starting value of viewMode. onCreateView replaces it with Loading, and onDirChanged later
    // installs the mode carried by each DirState, so this value is only seen before the view
    // exists.
    private final static DirViewMode DEFAULT_VIEW_MODE = DirViewMode.Grid;
    // Index 0 holds the list adapter and index 1 the grid SubheaderAdapter. getAdapterFor indexes
    // by DirViewMode.arrIndex, so listViews in onCreateView must be built in the same
    // list-then-grid order. onDestroy sets the array to null.
    protected BaseEntryAdapter[] adapters;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // Swipe-to-refresh is allowed only while the list sits at its very top: the first item
        // must be visible and its top must not be scrolled above the list. For example,
        // firstVisibleItem 0 with a first child top of -20 disables it, and a top of 0 enables it.
        // An empty or null view counts as top 0.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int topRowVerticalPosition;

            if (view == null || view.getChildCount() == 0) {
                topRowVerticalPosition = 0;
            } else {
                topRowVerticalPosition = view.getChildAt(0).getTop();
            }

            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }
    };
    EntryMenuHandler menuListener;
    // Last text typed into the search field, written by the text watcher installed in
    // onCreateView. toggleSearch sends it to the loader again when local search is reopened.
    String searchQuery;
    // Tells onDirectoryChosen and MoveOp.execute4 which operation a pending chooser result belongs
    // to. It is saved under "operation" so a result that arrives after recreation is still routed
    // correctly.
    private ChooserMode chooserMode;
    private NativeAdListEntry nativeAdListEntry;
    private NativeAdGridEntry nativeAdGridEntry;
    // Set from arguments or saved state. onDirChanged consumes it once entries are loaded, opens
    // the context menu at scrollToUri, and sets contextMenuPending so the popup's dismiss listener
    // refreshes the adapter.
    private boolean openContextMenuPending;
    // One-shot flag: the next onDirChanged highlights scrollToUri and then clears it.
    // scrollToAndHighlight sets it.
    private boolean highlightOnScroll;
    // URIs chosen for a pending move or copy-to. startChooser fills it, MoveOp may rewrite each
    // element in place, and onDirectoryChosen reads it. onPickerCancelled sets it to null, and
    // MoveOp then does nothing.
    private Uri[] toBeProcessed;
    // Folder URI recorded by MoveOp.execute4 after its storage-access step. onDirectoryChosen
    // passes it to the paste or copyTo call.
    private Uri convertedUri;
    // Archive URI waiting for the unzip destination picked in the chooser. It is cleared after
    // onDirectoryChosen or a cancel.
    private Uri zipUri;
    // Maps each archive URI to the URIs to extract from it, for ChooserMode.UnzipMultiple. It is
    // cleared after onDirectoryChosen. Instance state stores it as a Serializable.
    private Map<Uri, Uri[]> toBeProcessedMap;
    private LoaderManager.LoaderCallbacks<DirState> dirLoaderCallbacks;
    private ListEntryLoader.ListEntryLoaderCallbacks entriesLoaderCallbacks;
    public DirSort sortMode = DirSort.Name;
    public boolean sortReverse = false;
    public FileExtFilter currentFilter;
    protected DirViewMode viewMode = DEFAULT_VIEW_MODE;
    protected LocalSearchEditText searchEditText;
    // Set by showPopupMenu and set back to null by that popup's dismiss listener, so it is
    // non-null only between those two points.
    protected android.support.v7.view.menu.n popupMenu;
    protected SelectionController actionListener;
    // Single selection object shared with both adapters and the DirLoader; it is restored from
    // saved state when available. Every selection change goes through this instance.
    protected EntryInfosSelection selection;
    protected IFilesController filesController = null;
    private AbsListView listViews[];
    // Kept equal to selectionCount > 0 by toggleSelection and clearSelectionAndRefresh; selectAll
    // sets it to true whenever there is an active list view. When true, clicks toggle selection
    // and toolbar menu clicks apply to the selected entries.
    private boolean selectionMode = false;
    private int selectionCount = 0;
    private ProgressBar searchProgress;
    private RelativeLayout localSearchLayout;
    // Entry and URI of the last context-menu action, set by onMenuItemSelected. onNameEntered
    // reads contextEntry for NewZip, and RenameOp reads both and clears them once the rename is
    // scheduled. Only contextUri survives recreation.
    private IListEntry contextEntry = null;
    private Uri contextUri = null;
    private LocalSearchEditText toolbarSearchEditText;
    private HorizontalScrollView searchToolbarScroll;
    private TextView searchResultsText;
    private SwipeRefreshLayout swipeRefreshLayout;
    // When true, the next onDirChanged toggles selection of the entry at the computed scroll
    // position and then resets the flag.
    private boolean selectCentered = false;
    // URI the next load should scroll to. It comes from arguments, saved state or
    // scrollToAndHighlight. applyViewMode consumes it when no "scrollToUri" argument is present.
    private Uri scrollToUri = null;
    // Set when onDirChanged opens a pending context menu. The popup's dismiss listener clears it
    // and then calls notifyDataSetChanged on the current adapter.
    private boolean contextMenuPending;
    private View separatorView;
    // First visible row to restore on the next load, or -1 for none. Sorting, filtering, view
    // switches and pull-to-refresh reset it to -1, so those reloads start at the target position
    // the DirState supplies.
    private int savedPosition = -1;
    // Posted with a 500 ms delay whenever loading starts. It shows the spinner only if the mode is
    // still Loading by then, so a fast load never flashes it. onDirChanged and onStop remove it.
    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewMode == DirViewMode.Loading) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }
    };
    private View loadingProgress;

    // Returns -1 when the mode has no list or the list view is missing, which makes savedPosition
    // mean "no position to restore".
    private int firstVisiblePosition() {
        if (viewMode.isValid) {
            AbsListView lv = getActiveListView();
            if (lv != null) {
                return lv.getFirstVisiblePosition();
            }
        }
        return -1;
    }

    // Reads getArguments() directly, so arguments must be set. A "fileFilter" argument fixes the
    // filter and overrides the filter passed to setFileFilterOnly.
    private boolean isFileFilterMissing() {
        return !getArguments().containsKey("fileFilter");
    }

    // Pushes the current selectionCount to the SelectionController, if one has been attached
    // through setController.
    private void notifyCountChanged() {
        int count = selectionCount;
        SelectionController controller = actionListener;
        if (controller != null) {
            controller.setSelectionMode(count);
        }
    }

    // Finds a URI to keep in view for position pos. If the item there is a usable entry, its URI
    // is returned. Otherwise the scan moves forward up to, but not including, the last visible
    // position and takes the first enabled, non-null item. For example, with pos 0 a subheader and
    // pos 1 a file, the file's URI is returned. If nothing is found, the holder at pos is still
    // used when it is not null. A position outside the adapter gives null.
    private Uri getUriAtPosition(AbsListView lv, int pos) {
        Uri scrollToUri = null;
        BaseEntryAdapter adapter = getCurrentAdapter();
        if (pos >= 0 && pos < adapter.getCount()) {
            EntryHolder holder = adapter.getItem(pos);
            if (holder != null && adapter.isEnabled(pos)) {
                scrollToUri = holder.entry.getUri();
            } else {
                EntryHolder tempEntry = holder;
                int max = lv.getLastVisiblePosition();
                for (int i = pos + 1; i < max; ++i) {
                    if (i < adapter.getCount() && adapter.isEnabled(i) && adapter.getItem(i) != null) {
                        tempEntry = adapter.getItem(i);
                        break;
                    }
                }
                if (tempEntry != null) {
                    scrollToUri = tempEntry.entry.getUri();
                }
            }
        }
        return scrollToUri;
    }

    private View getEmptyView() {
        return getView().findViewById(R.id.empty_view);
    }

    // Builds the breadcrumb list for a rename, properties or compress dialog. For a secured entry
    // whose last breadcrumb shows the stored name rather than the display name, that breadcrumb is
    // replaced with one carrying the display name and the same URI, so the dialog shows the
    // readable name.
    public static TransactionDialogFragment newTransactionDialog(IListEntry entry, int mode) {
        List<LocationInfo> entryList = UriOps.getLocationInfo2(entry.getUri());
        if (entry.isSecured()) {
            String segmentName = entry.getName();
            String secureName = entry.getDisplayName();
            LocationInfo lastIndex = entryList.get(entryList.size() - 1);
            if (segmentName.equalsIgnoreCase(lastIndex.name) && !segmentName.equalsIgnoreCase(secureName)) {
                LocationInfo newUriKey = new LocationInfo(entry.getDisplayName(), lastIndex.uri);
                entryList.remove(entryList.size() - 1);
                entryList.add(newUriKey);
            }
            entry.getDisplayName();
        }
        return DialogFactory.createTransactionDialog(mode, entry, entryList);
    }

    // Starts the intent without letting a failure escape. A missing handler is reported as code
    // -1. Any other exception shows a long toast, using the "too many files selected" text when a
    // TransactionTooLargeException occurs on API 15 or newer. A null activity does nothing.
    protected static void startActivitySafely(Activity a, Intent intent) {
        if (a != null) {
            try {
                a.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                ErrorReporter.reportCode(-1);
            } catch (Exception e) {
                int id = R.string.dropbox_stderr;
                if ((Build.VERSION.SDK_INT >= 15) && (e instanceof TransactionTooLargeException)) {
                    id = R.string.fc_too_many_files_selected;
                }
                Toast.makeText(BaseApplication.get(), id, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Changes the message only when loadedCount is positive; a zero or negative count leaves the
    // layout's default text.
    private static void setEmptyMessage(View emptyView, int loadedCount) {
        if (loadedCount > 0) {
            TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_list_message);
            if (emptyMessage != null) {
                emptyMessage.setText(loadedCount);
            }
        }
    }

    // Builds a context menu for one entry from getEntryContextMenuId(), lets menuListener adjust
    // it through showContextMenu, and forwards every item choice to
    // menuListener.onMenuItemSelected. The popup object is kept in popupMenu. If menuListener is
    // null, choices are still reported as handled but nothing happens.
    private void showPopupMenu(final IListEntry entry, final View anchorView, final int initialOffset) {
        Context wrapper = anchorView.getContext();
        android.support.design.internal.b menu = new android.support.design.internal.b(wrapper);
        menu.a(new android.support.v7.view.menu.h.a() {

            @Override
            public void a(android.support.v7.view.menu.h menu) {
            }

            @Override
            public boolean a(android.support.v7.view.menu.h menu, MenuItem item) {
                EntryMenuHandler handler = menuListener;
                if (handler != null) {
                    handler.onMenuItemSelected(item, entry);
                }
                return true;
            }

        });
        new android.support.v7.view.g(wrapper).inflate(getEntryContextMenuId(), menu);
        EntryMenuHandler handler = menuListener;
        if (handler != null) {
            handler.showContextMenu(menu, entry);
        }
        popupMenu = new android.support.v7.view.menu.n(
                wrapper, menu, anchorView, false, R.attr.actionOverflowMenuStyle, 0);
        popupMenu.a(usesStyledOverflowMenu());
        popupMenu.b = initialOffset;
        // When the menu was opened by a pending context-menu request, dismissing it clears that
        // request and refreshes the adapter. popupMenu is always reset here, so a later popup
        // starts fresh.
        popupMenu.c = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (contextMenuPending) {
                    contextMenuPending = false;
                    if (viewMode.isValid) {
                        BaseEntryAdapter adapter = getCurrentAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                popupMenu = null;
            }
        };
        popupMenu.a();
    }

    // Records which URIs a move or copy-to applies to, then runs MoveOp to check storage access.
    // MoveOp.execute4 opens the directory chooser, and the result comes back in onDirectoryChosen,
    // which reads chooserMode and toBeProcessed.
    private void startChooser(IListEntry entry, ChooserMode mode) {
        toBeProcessed = new Uri[0];
        Set<Uri> selectedUris = Collections.unmodifiableSet(selection.selectedUriSet);
        // A null entry means the whole selection. A selected entry also means the whole selection.
        // An unselected entry is processed alone, even when other entries are selected.
        if (entry == null) {
            toBeProcessed = selectedUris.toArray(new Uri[0]);
        } else if (selectedUris.contains(entry.getUri())) {
            // same entry just selected, therefore selection must be processed
            toBeProcessed = selectedUris.toArray(new Uri[0]);
        } else {
            toBeProcessed = new Uri[]{entry.getUri()};
        }

        chooserMode = mode;
        MoveOp op = new MoveOp(this);
        op.checkAndRequest((PrivoViaHost) getActivity());
    }

    // Sends one or more entries with ACTION_SEND or ACTION_SEND_MULTIPLE. It may be called off the
    // main thread: the share menu item calls it from a new thread, and showSendChooser moves the
    // UI work back to the main thread. Nothing happens for an empty array or a null activity.
    public static void shareEntries(final IListEntry[] entries, final FragmentActivity activity) {
        if (entries.length == 0 || activity == null)
            return;
        boolean bytePermission = BaseApplication.hasReadExternalStoragePermission();
        ArrayList<Uri> uris = new ArrayList<>();
        String resultMime = null;
        for (IListEntry entry : entries) {
            Uri uri;
            String mime = entry.getMimeType();
            if (mime == null) {
                mime = "";
            }
            if (resultMime == null) {
                resultMime = mime;
            } else {
                if (!resultMime.equals(mime)) {
                    resultMime = "*/*";
                }
            }
            uri = UriOps.getEntryUri(null, entry);
            uris.add(uri);
        }
        final Intent send = new Intent();
        send.setType(resultMime);
        if (entries.length == 1) {
            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.setAction(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // Without read-storage permission, the chooser opens only after the user grants it. The
        // request code is the absolute value of a string's hash, which gives a fixed non-negative
        // number. A denied request sends nothing from here.
        if (!BaseApplication.hasReadExternalStoragePermission()) {
            ToastPermissionCallback callback = new ToastPermissionCallback(true) {
                @Override
                public void onResult2(boolean isGranted) {
                    if (isGranted) {
                        showSendChooser(activity, send);
                    }
                }
            };
            ErrorReporter.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Math.abs("share_content_request".hashCode()), callback);
        } else {
            showSendChooser(activity, send);
        }
    }

    // Returns true when the secure-mode feature prompt was shown and the caller must stop.
    // Directories are blocked whenever the feature is unavailable. Files are blocked only when
    // securing (isSecure true), the feature is unavailable, and no free slots remain, so
    // unsecuring a file always goes ahead.
    private boolean handleSecureMode(boolean isSecure, IListEntry entry) {
        if (entry.isDirectory()) {
            if (!SecureFileManager.isFeatureAvailable()) {
                showSecureModeFeature(true);
                return true;
            }
        } else if (isSecure && !SecureFileManager.isFeatureAvailable() && !SecureFileManager.hasFreeSlots()) {
            showSecureModeFeature(false);
            return true;
        }
        return false;
    }

    // Runs on the UI thread. When the host wants its own chooser, matching activities are listed
    // in a dialog and the picked one receives an explicit copy of the intent. Otherwise the system
    // chooser is started through startActivitySafely.
    private static void showSendChooser(final FragmentActivity activity, final Intent send) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HostRegistry.host.useCustomChooser()) {
                    PackageManager packageManager = activity.getPackageManager();
                    List<ResolveInfo> resolved = packageManager.queryIntentActivities(send, 32);
                    final List<ResolveInfo> targets = new ArrayList<>();
                    for (ResolveInfo info : resolved) {
                        // skip this app and the OBEX handler
                        if (!info.activityInfo.applicationInfo.packageName.equals(activity.getPackageName())
                                && !info.activityInfo.applicationInfo.packageName.equals("com.nttdocomo.android.obex")) {
                            targets.add(info);
                        }
                    }
                    // When every match was filtered out, a chooser is started for an intent with a
                    // made-up action, which gives a chooser with the send_file title and no usable
                    // targets.
                    if (targets.isEmpty()) {
                        ErrorReporter.startActivitySafely(activity,
                                Intent.createChooser(new Intent("com.fenlerel.android.intent.nosuchaction"),
                                        activity.getString(R.string.send_file)));
                    } else {
                        // Targets are sorted by their display label so the dialog order is stable.
                        Collections.sort(targets, new ResolveInfo.DisplayNameComparator(packageManager));
                        android.support.v7.app.d.a builder = new android.support.v7.app.d.a(activity);
                        builder.a(R.string.send_file);
                        Context context = builder.a.a;
                        ListView listView = (ListView) LayoutInflater.from(context)
                                .inflate(R.layout.material_dialog_send_layout, null);
                        builder.a(listView);
                        final android.support.v7.app.d dialog = builder.a();
                        listView.setAdapter(new ChooserUtils.AppListAdapter(context, targets));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ResolveInfo info = targets.get(position);
                                // Copies the shared intent and points the copy at the chosen
                                // component, so the list's other rows still see the untargeted
                                // intent.
                                Intent chosen = new Intent(send);
                                chosen.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                activity.startActivity(chosen);
                                dialog.dismiss();
                            }
                        });
                        DialogUtils.showDialog(dialog);
                    }
                } else {
                    Intent intent = Intent.createChooser(send, activity.getString(R.string.send_file));
                    if (intent != null) {
                        startActivitySafely(activity, intent);
                    }
                }
            }
        });
    }

    // Shared lookup for the two adapters. A mode whose arrIndex is outside 0..1 would fail here,
    // so callers check viewMode.isValid first.
    private BaseEntryAdapter getAdapterFor(DirViewMode newMode) {
        return adapters[newMode.arrIndex];
    }

    // Does nothing without a support action bar. Otherwise it sets a back arrow or a menu icon,
    // choosing the drawable by feature flags, and forwards the state to FileBrowserActivity when
    // that is the host.
    private void updateNavigationIcon(boolean showBack) {
        if (((AppCompatActivity) getActivity()).getSupportActionBar() == null)
            return;

        if (showBack) {
            container.setNavigationIcon(FeatureFlags.useWhiteIcons ? R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_back);
        } else {
            container.setNavigationIcon(FeatureFlags.isNotFilemanPackageFlag() ? R.drawable.ic_menu_white_24dp : R.drawable.ic_menu_white_24dp_fc);
        }

        FragmentActivity fa = getActivity();
        if (fa instanceof FileBrowserActivity) {
            ((FileBrowserActivity) fa).updateNavigationIcon(showBack);
        }
    }

    // Requires a non-empty array because entries[0] sets the starting folder. Each archive URI is
    // mapped to itself, and the chooser opens in UnzipMultiple mode; onDirectoryChosen finishes
    // the extraction.
    private void startUnzipMultiple(IListEntry[] entries) {
        if (entries == null)
            return;

        toBeProcessedMap = new HashMap<>();
        Uri currentUri = getCurrentUri();

        // For entries inside a RAR archive, the chooser starts in the folder that contains the
        // archive file, not in the current directory.
        if (entries[0].getUri().getScheme().equals("rar")) {
            currentUri = UriOps.getParentUri(RarUris.parse(entries[0].getUri()).archiveUri);
        }

        for (IListEntry entry : entries) {
            toBeProcessedMap.put(entry.getUri(), new Uri[]{entry.getUri()});
        }

        chooserMode = ChooserMode.UnzipMultiple;
        DirectoryChooserFragment.create(chooserMode, currentUri).showFor(this);
    }

    private AbsListView getListViewFor(DirViewMode newMode) {
        return listViews[newMode.arrIndex];
    }

    // Logs the premium-feature event, then asks FeaturesCheck to ensure the folder or file variant
    // of secure mode.
    private void showSecureModeFeature(boolean isFolder) {
        StatManager.logEvent(StatArg.Category.ModuleType.PREM_FEATURE, "menu", "SECURE_MODE");

        final int featureId = isFolder ? FeaturesCheck.SECURE_MODE_FOLDER : FeaturesCheck.SECURE_MODE;
        FeaturesCheck.ensureFeature(getActivity(), featureId);
    }

    private void notifyViewMode(DirViewMode mode) {
        if (filesController != null) {
            filesController.setViewMode(mode);
        }
    }

    private View getErrorDetailsView() {
        return getView().findViewById(R.id.error_details);
    }

    // Archive files seen from a normal folder get an extraction URI for their type and go to a
    // single-unzip chooser. Entries inside a Zip or RAR fragment, and entries that are not
    // archives, go through startUnzipMultiple instead.
    private void unzipEntry(IListEntry entry) {
        if (entry == null) {
            return;
        }

        if (this instanceof ZipDirFragment || this instanceof RarDirFragment || !BaseEntry.isArchive(entry)) {
            startUnzipMultiple(new IListEntry[]{entry});
            return;
        }

        Uri unzip = null;
        Uri zip = UriOps.getEntryUri(null, entry);

        // A zip archive gets a zip URI built from its entry URI, and a RAR archive gets an unzip
        // URI from UnzipUris. zipUri holds whichever was built until onDirectoryChosen.
        if (BaseEntry.isZipEntry(entry)) {
            unzip = ZipUtils.buildZipUri(zip.toString(), null, null, null);
        } else if (BaseEntry.isRarEntry(entry)) {
            unzip = UnzipUris.createUnzipUri(zip);
        }

        chooserMode = ChooserMode.Unzip;
        zipUri = unzip;
        Uri currentDir = getCurrentUri();
        // Bookmarks and "srf" listings are not real folders, so the chooser starts at the home URI
        // for them.
        if (currentDir.getScheme().equals("bookmarks") || currentDir.getScheme().equals("srf")) {
            currentDir = IListEntry.HOME_URI;
        }

        DirectoryChooserFragment.create(chooserMode, currentDir).showFor(this);
    }

    // Returns the whole selection when the clicked entry is part of it and selectionCount is not
    // exactly 1; otherwise it returns just that entry. For example, with three entries selected
    // and one of them clicked, all three are returned; with one selected and another clicked, only
    // the clicked entry is returned.
    private IListEntry[] getSelectedOrSingle(IListEntry entry) {
        IListEntry[] entries;
        if (selection.isSelected(entry) && selectionCount != 1)
            entries = getSelectedEntries();
        else
            entries = new IListEntry[]{entry};
        return entries;
    }

    @Override
    public void deleteSelected() {
        IListEntry[] selectedEntries = getSelectedEntries();
        deleteEntries(selectedEntries);
    }

    @Override
    public final void showNewFolderDialog() {
        DialogFactory.createTransactionDialog(R.id.menu_new_folder, null, null).showFor(this);
    }

    // The per-entry context menu is offered only when the package flag allows it, the
    // "hideContextMenu" argument is 0 or missing, and either promotions are shown or this is a
    // trial build with bookmarks available.
    protected boolean isContextMenuEnabled() {
        return FeatureFlags.isNotFilemanPackageFlag() && getArguments().getInt("hideContextMenu") <= 0
                && (MonetizationUtils.shouldShowPromotion()
                || HostRegistry.isTrialVersion() && FeaturesCheck.isFeatureAvailable(FeaturesCheck.BOOKMARKS));
    }

    protected boolean usesStyledOverflowMenu() {
        return false;
    }

    protected int getEntryContextMenuId() {
        return R.menu.entry_context_menu;
    }

    // Walks every row of the active list and keeps the entries whose URI is in the selected set,
    // so the result is in display order. Selected URIs not present in the loaded adapter are left
    // out. With no active list, the result is empty.
    public final IListEntry[] getSelectedEntries() {
        final Set<Uri> uriset = Collections.unmodifiableSet(selection.selectedUriSet);
        final List<IListEntry> selected = new ArrayList<>();
        AbsListView listView = getActiveListView();
        if (listView != null) {
            for (int i = 0; i < listView.getCount(); i++) {
                Object item = listView.getItemAtPosition(i);
                if (item instanceof EntryHolder) {
                    IListEntry entry = ((EntryHolder) item).entry;
                    if (uriset.contains(entry.getUri())) {
                        selected.add(entry);
                    }
                }
            }
        }
        return selected.toArray(new IListEntry[selected.size()]);
    }

    protected final boolean isEmptyViewVisible() {
        return getEmptyView().getVisibility() == View.VISIBLE;
    }

    protected final boolean hasSelection() {
        return selectionCount > 0;
    }

    // Stores the first visible row; the next onDirChanged whose DirState has a negative totalCount
    // restores it.
    protected final void saveScrollPosition() {
        savedPosition = firstVisiblePosition();
    }

    @Override
    public int getMenuResId() {
        return R.menu.edit_toolbar;
    }

    // Closing goes through toggleSearch so the keyboard, query and navigation icon are reset
    // together.
    public final void closeSearchIfOpen() {
        if (getSearchView().getVisibility() == View.VISIBLE) {
            toggleSearch();
        }
    }

    @Override
    public final DirSort getDirSort() {
        return sortMode;
    }

    @Override
    public final FileExtFilter getFileFilter() {
        return currentFilter;
    }

    @Override
    public boolean isInSearch() {
        return false;
    }

    @Override
    public IFilesController.IFilesContainer.AnalyzerMode getAnalyzerMode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void notifyDataChanged() {
        container.refreshDirectory();
    }

    public boolean isCheckable() {
        return false;
    }

    public boolean canGoUp() {
        return container.canGoUp();
    }

    // The toolbar field is used when onCreateView kept it, which happens only when drive search is
    // enabled; otherwise the in-layout search bar is used.
    protected final View getSearchView() {
        return (toolbarSearchEditText != null) ? toolbarSearchEditText : localSearchLayout;
    }

    protected boolean isDriveSearchEnabled() {
        return UriOps.isDorleRiaUri(UriOps.resolveUri(getCurrentUri()));
    }

    public boolean isCollaborationEnabled() {
        return false;
    }

    // Returns null for disabled rows such as subheaders, and for any position while the mode has
    // no list.
    protected final EntryHolder getEntryItem(int flatPos) {
        return viewMode.isValid && getCurrentAdapter().isEnabled(flatPos) ?
                getCurrentAdapter().getItem(flatPos) : null;
    }

    // Called when a file operation finishes. The listing always reloads and the selection always
    // ends up cleared. Mode 2 with result 0 may also show an ad, sized by the number of affected
    // URIs. Mode 2 then removes the affected URIs from a deep-search loader and passes them to
    // filesController.setSelection, which must be set. Nothing happens if the fragment is
    // detached.
    @Override
    public final void onTaskResult(int mode, final int result, final Collection<Uri> effected) {
        if (!isAdded()) {
            return;
        }
        refresh();
        switch (mode) {
            case 1:
                clearSelectionAndRefresh();
                break;
            case 2:
                if (result == 0) {
                    clearSelectionAndRefresh();
                    if (!FeatureFlags.isNotFilemanPackageFlag() && AdHelper.isAdsEnabled()) {
                        ServerActionHelper.showAdAfterAction(getActivity(), effected.size(), container);
                    }
                }
                if (this instanceof DeepSearchFragment) {
                    DeepSearchLoader loader = (DeepSearchLoader) ((DeepSearchFragment) this).getLoaderManager().getLoader(0);
                    if (loader != null) {
                        loader.removeEntries(effected);
                    }
                }
                filesController.setSelection(effected);
                break;
            default:
                break;
        }
        actionListener.clearSelection();
        clearSelectionAndRefresh();
    }

    // Opens a URI in a new fragment. Archives, unless noBrowseArc is set, are first reported to a
    // DownloadCallback host. Network URIs go to the home screen instead. The fragment is created
    // on the thread pool and shown in onPostExecute; if creation throws or returns null, the error
    // is reported and nothing is shown.
    public final void openUri(final Uri uri, final IListEntry entry, final Bundle intentExtras, boolean noBrowseArc) {
        if (entry != null && BaseEntry.isArchive(entry) && !noBrowseArc) {
            notifyNavigation(uri.toString(), entry.getName(), entry.getFileName(), entry.getSize(), entry.isRemote());
        }

        if (FragmentFactory.isNetworkUri(uri)) {
            OfficeLauncher.openHome(getActivity());
            return;
        }

        new ValueTask() {

            private Fragment loadFragment() {
                Fragment fragment;
                try {
                    String name = (entry != null) ? entry.getFileName() : null;
                    fragment = FragmentFactory.createFragmentForUri(uri, name);
                    // Extras such as "scrollToUri" from openEntryUri are merged into the new
                    // fragment's arguments so it starts at that item.
                    if (intentExtras != null && fragment != null) {
                        fragment.getArguments().putAll(intentExtras);
                    }
                } catch (Throwable t) {
                    Debug.report(t);
                    fragment = null;
                }
                return fragment;
            }

            @Override
            protected Object compute() {
                return loadFragment();
            }

            @Override
            protected void onPostExecute(Object result) {
                Fragment fragment = (Fragment) result;
                if (fragment != null) {
                    container.showFragment(fragment);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // A null name means the dialog was cancelled. A cancelled compress also clears the selection,
    // because compress leaves the selection in place while its dialog is open (see
    // onMenuItemClick).
    @Override
    public final void onNameEntered(Bundle args, NameDialogFragment.NameDlgType type, String name) {
        if (name == null) {
            if (type == NameDialogFragment.NameDlgType.NewZip) {
                clearSelectionAndRefresh();
            }
            return;
        }

        if (type == NameDialogFragment.NameDlgType.NewFolder) {
            try {
                createFolder(name);
            } catch (Throwable t) {
                ErrorDialogs.showError(getActivity(), t, null);
            }
        } else if (type == NameDialogFragment.NameDlgType.NewZip) {
            AnalyticsTracker.trackEvent("FB", "context", "compress");

            // Compression uses the selection or the single context entry, as chosen by
            // getSelectedOrSingle, and writes into the current folder. Results come back through
            // onTaskResult because this fragment becomes the manager's listener.
            PrivoViaManager m = container.getPrivoViaManager();
            IListEntry[] entries = getSelectedOrSingle(contextEntry);
            Uri uri = this.getCurrentUri();
            assert (m.pendingTask == null);
            m.listener = this;
            new PrivoViaManager.CompressOp(entries, uri, name).checkAndRequest(m.browserHost);
        } else if (type == NameDialogFragment.NameDlgType.Rename) {
            // Rename runs through RenameOp, which needs contextEntry and contextUri from
            // onMenuItemSelected to still be set when its access check completes.
            new RenameOp(getCurrentUri(), name).checkAndRequest((PrivoViaHost) getActivity());
        } else {
            Debug.check(false);
        }
    }

    // Sets up the menu for a multi-entry selection. Items that apply only to one entry (rename,
    // unzip, properties, wallpaper, open with/as, convert, shortcut, collaboration) are hidden,
    // and each remaining item is shown or hidden from the selection state.
    public void populateMenu(Menu menu) {
        boolean entrySelected = selection.rootCount == 0;
        updateMenuItem(menu, R.id.rename, false, false);
        updateMenuItem(menu, R.id.create_shortcut, false, false);
        boolean canDelete = selection.isEmpty();
        updateMenuItem(menu, R.id.delete, canDelete, canDelete);
        boolean canMenuDelete = selection.isEmpty();
        updateMenuItem(menu, R.id.menu_delete, canMenuDelete, canMenuDelete);
        boolean canCut = selection.isEmpty();
        updateMenuItem(menu, R.id.cut, canCut, canCut);
        boolean canMove = selection.isEmpty();
        updateMenuItem(menu, R.id.move, canMove, canMove);
        updateMenuItem(menu, R.id.unzip, false, false);
        updateMenuItem(menu, R.id.secure, false, false);
        updateMenuItem(menu, R.id.properties, false, false);
        updateMenuItem(menu, R.id.set_as_wallpaper, false, false);
        updateMenuItem(menu, R.id.share, entrySelected, entrySelected);

        boolean enable = true;

        // Compress stays enabled unless isMultiSelectAllowed throws NoSuchElementException, which
        // disables it.
        if (entrySelected) {
            enable = false;
            try {
                EntryInfosSelection.isMultiSelectAllowed(); // this call throws if multi select is not allowed
                enable = true;
            } catch (NoSuchElementException e) {
            }
        }

        updateMenuItem(menu, R.id.compress, enable, enable);
        boolean evContext = EvernoteChecker.isEvernoteAvailable(getActivity()) && entrySelected;
        updateMenuItem(menu, R.id.share_evernote, evContext, evContext);
        updateMenuItem(menu, R.id.open_with, false, false);
        updateMenuItem(menu, R.id.open_as, false, false);
        if (HostRegistry.isTrialVersion()) {
            updateMenuItem(menu, R.id.add_bookmark, false, false);
            updateMenuItem(menu, R.id.delete_bookmark, false, false);
        }
        updateMenuItem(menu, R.id.convert, false, false);

        // "Select all" is offered only while fewer entries are selected than the adapter holds.
        if (viewMode.isValid) {
            boolean canSelectAll = selectionCount < getCurrentAdapter().getItemCount();
            updateMenuItem(menu, R.id.menu_select_all, canSelectAll, canSelectAll);
        }

        updateMenuItem(menu, R.id.collaboration_send, false, false);
    }

    // Zero or one selected entry, with a non-null entry, gets the per-entry menu; more than one
    // gets the multi-selection menu with no entry. A negative selectionCount shows neither.
    @Override
    public void prepareEntryMenu(Menu menu, IListEntry entry) {
        if (Debug.check(selectionCount >= 0)) {
            if (selectionCount <= 1 && Debug.check(entry != null)) {
                updateEntryMenu(entry, menu);
            } else {
                Debug.check(entry == null);
                populateMenu(menu);
            }
        }
    }

    // A "fileFilter" argument always wins over the filter passed in.
    @Override
    public final void setFileFilterOnly(FileExtFilter filter) {
        final FileExtFilter f = !isFileFilterMissing()
                ? (FileExtFilter) getArguments().getParcelable("fileFilter") : filter;
        applyFileFilter(f);
    }

    protected final void setSortMode(DirSort sortMode, boolean sortReverse) {
        this.sortMode = sortMode;
        this.sortReverse = sortReverse;
    }

    // A "viewMode" argument wins over the requested mode. In both cases the controller is
    // notified.
    @Override
    public void setViewModeOnly(DirViewMode mode) {
        if (getArguments() != null && getArguments().containsKey("viewMode")) {
            final DirViewMode vm = DialogUtils.<DirViewMode>getArgument(getArguments(), "viewMode");
            applyViewMode(vm, true);
        } else {
            applyViewMode(mode, true);
        }
    }

    // The "scrollToUri" argument takes priority. When it is absent, or the fragment is not
    // attached, the one-shot scrollToUri field is used and cleared. The loader then reloads in the
    // new mode and scrolls to that URI.
    protected final void applyViewMode(DirViewMode newMode, boolean notifyController) {
        Uri scrollToUri = getArguments().getParcelable("scrollToUri");
        if (scrollToUri == null && this.scrollToUri != null || !isAdded()) {
            scrollToUri = this.scrollToUri;
            this.scrollToUri = null;
        }
        getDirLoader().setViewMode(newMode, scrollToUri);
        if (notifyController) {
            notifyViewMode(newMode);
        }
    }

    @Override
    public void setAnalyzerMode(IFilesController.IFilesContainer.AnalyzerMode mode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFilesController(IFilesController filesController) {
        this.filesController = filesController;
    }

    // In selection mode, and for entries that cannot be clicked, a click toggles selection. The
    // exception is a browsable archive in the root directory, which clears the selection and opens
    // the archive. Outside selection mode, browsable archives are navigated into and everything
    // else is opened.
    protected void onEntryClicked(EntryHolder entryHolder) {
        final IListEntry entry = entryHolder.entry;

        if (selectionMode || !entry.isClickable()) {
            if (container.isRootDir() && entry.isClickable() && BaseEntry.canBrowseArchive(entry, container)) {
                clearSelectionAndRefresh(); //the user clicked on the archive to browse it - we want to remove selection
                navigateToEntry(entry);
            } else {
                toggleSelection(entryHolder.entry);
            }
        } else {
            if (BaseEntry.canBrowseArchive(entry, container)) {
                navigateToEntry(entry);
            } else {
                openEntry(entry, null);
            }
        }
    }

    // Draws a loaded DirState: the adapter flags, the list or grid for its view mode, the scroll
    // position, and the empty, error or loading panels. A null state means loading. Nothing is
    // drawn if the view is gone.
    @Override
    protected void onDirChanged(final DirState state) {
        super.onDirChanged(state);
        if (getView() == null) {
            return;
        }

        // The list adapter never enables selection, while the grid follows selectionEnabled. Both
        // take the context-menu, checkable and selection-mode settings from this fragment and its
        // container.
        adapters[0].setContextMenuEnabled(isContextMenuEnabled());
        adapters[1].setContextMenuEnabled(isContextMenuEnabled());

        adapters[0].setSelectionEnabled(false);
        adapters[1].setSelectionEnabled(selectionEnabled);

        adapters[0].checkable = isCheckable();
        adapters[1].checkable = isCheckable();

        Uri uri = getCurrentUri();
        final boolean selectionMode = container.isSelectionMode();
        adapters[0].setSelectionMode(selectionMode);
        adapters[1].setSelectionMode(selectionMode);

        // A pending-task header is shown only when the container has a pending task and the folder
        // is an isDorleRiaUri location.
        boolean drivePending = container.hasPendingTask() && UriOps.isDorleRiaUri(uri);
        adapters[0].setPendingHeader(drivePending);
        adapters[1].setPendingHeader(drivePending);

        View emptyView = getEmptyView();
        // On TV the empty "lib" view becomes focusable and navigates to the library root when
        // clicked, so a D-pad user can still leave an empty folder.
        if (VersionCompatibilityUtils.isTvDevice() && uri.getScheme().equals("lib")) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.navigateTo(IListEntry.LIB_ROOT_URI, null, false, null, null, null);
                }
            });
            emptyView.setFocusable(true);
        }

        if (state != null && state.items != null && !state.items.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            getErrorDetailsView().setVisibility(View.GONE);
            // A listing made of only the "gopremium" card still counts as empty, so the empty
            // message is shown behind the card.
            if (state.items.size() == 1 && state.items.get(0).entry instanceof NoIntentEntry
                    && "gopremium".equals(state.items.get(0).entry.getDisplayName())) {
                setEmptyMessage(emptyView, state.loadedCount);
                emptyView.setVisibility(View.VISIBLE);
            }

            // When the mode changes, the old list is hidden and its adapter released before
            // viewMode is switched. The separator is shown only in list mode, and is hidden when
            // the list holds just the premium card.
            if (state.viewMode != viewMode) {
                if (viewMode.isValid) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    getActiveListView().setVisibility(View.GONE);
                    getCurrentAdapter().release();
                }
                viewMode = state.viewMode;
                getActiveListView().setVisibility(View.VISIBLE);
                if (viewMode == DirViewMode.Grid) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                } else {
                    if (separatorView != null) {
                        if (state.items.size() == 1 && state.items.get(0).entry instanceof NoIntentEntry && "gopremium".equals(state.items.get(0).entry.getDisplayName())) {
                            separatorView.setVisibility(View.GONE);
                        } else {
                            separatorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                getActiveListView().setVisibility(View.VISIBLE);
            }

            applyListPadding(viewMode, getActiveListView());

            final int pos;
            final int offset;
            // A negative totalCount means "keep the position": savedPosition (or 0) is used with
            // the first child's top, measured against the list's top padding. Otherwise totalCount
            // is the target row.
            if (state.totalCount < 0) {
                AbsListView lv = getListViewFor(state.viewMode);
                pos = (savedPosition >= 0) ? savedPosition : 0;
                View positionedChild = (lv == null) ? null : lv.getChildAt(0);
                offset = (positionedChild == null) ? 0 : positionedChild.getTop() - lv.getPaddingTop();
            } else {
                // Trailing NoIntentEntry rows (cards, prompts) are skipped, so a target of 10
                // whose rows 8 and 9 are such entries becomes 8.
                while (state.totalCount > 0 && state.items.get(state.totalCount - 1).entry instanceof NoIntentEntry) {
                    state.totalCount--;
                }

                // The grid adapter inserts subheader rows, so the entry index is mapped to its
                // flat position before scrolling.
                if (state.viewMode == DirViewMode.Grid) {
                    SubheaderAdapter subheaderAdapter = (SubheaderAdapter) getAdapterFor(state.viewMode);
                    pos = subheaderAdapter.toFlatPosition(state.totalCount);
                    offset = 0;
                } else {
                    pos = state.totalCount;
                    offset = 0;
                }
            }

            getAdapterFor(state.viewMode).setEntries(state.items, state.pageStart);

            if (openContextMenuPending) {
                openContextMenuPending = false;
                contextMenuPending = true;
                getAdapterFor(state.viewMode).openContextMenuAt(scrollToUri);
            }

            if (highlightOnScroll) {
                getAdapterFor(state.viewMode).highlightUri(scrollToUri);
                highlightOnScroll = false;
            }
            getActiveListView().setAdapter(getActiveListView().getAdapter());

            selection.fileCount = state.pageEnd;
            selection.selectedCount = state.pageSize;
            selection.entryCount = state.pageIndex;
            Set<Uri> uris = state.selectedUris;
            Debug.check(uris instanceof HashSet);
            selection.selectedUris = (HashSet<Uri>) uris;

            if (getActiveListView() != null) {
                if (getActiveListView() instanceof ListView) {
                    ((ListView) getActiveListView()).setSelectionFromTop(pos, offset);
                } else {
                    getActiveListView().setSelection(pos);
                }
            }
            // Only after scrolling does pos point at the entry meant to be selected.
            if (selectCentered) {
                toggleSelection(getCurrentAdapter().getItem(pos).entry);
                selectCentered = false;
            }
        } else {
            // No items: both lists are hidden and both adapters are emptied before the loading,
            // error or empty panel is chosen.
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }

            getListViewFor(DirViewMode.List).setVisibility(View.GONE);
            getListViewFor(DirViewMode.Grid).setVisibility(View.GONE);

            for (BaseEntryAdapter adapter : adapters) {
                adapter.setEntries(null, 0);
            }

            View errorDetailsView = getErrorDetailsView();
            int errorVisibility;
            int emptyVisibility;
            // A null state while refreshing keeps PullToRefresh so the swipe spinner stays; any
            // other null state enters Loading and starts the delayed spinner.
            if (state == null) {
                if (viewMode != DirViewMode.PullToRefresh) {
                    viewMode = DirViewMode.Loading;
                }
                loadingProgress.postDelayed(showLoadingRunnable, 500);
                errorVisibility = View.GONE;
                emptyVisibility = View.GONE;
            } else if (state.viewMode == DirViewMode.Error) {
                viewMode = state.viewMode;
                TextView messageView = (TextView) getView().findViewById(R.id.error_message);
                ErrorFlags flags = new ErrorFlags();
                ErrorFlags flags2 = new ErrorFlags();
                messageView.setText(ErrorDialogs.buildMessage(getActivity(), state.error, flags, flags2));
                Button button = (Button) getView().findViewById(R.id.error_button);
                container.exitSelectionMode();
                if (flags2.canReport) {
                    button.setText(R.string.send_report);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ErrorReportSender reporter = new ErrorReportSender(getActivity(), ErrorDialogs.getDefaultConfig());
                                reporter.setError(state.error);
                                reporter.send();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                }
                errorVisibility = View.VISIBLE;
                emptyVisibility = View.GONE;
            } else {
                viewMode = DirViewMode.Empty;
                setEmptyMessage(emptyView, state.loadedCount);
                errorVisibility = View.GONE;
                emptyVisibility = View.VISIBLE;
            }
            emptyView.setVisibility(emptyVisibility);
            errorDetailsView.setVisibility(errorVisibility);
        }

        // Leaving Loading cancels the delayed spinner and hides it, so it cannot appear after the
        // content has been drawn.
        if (viewMode != DirViewMode.Loading) {
            loadingProgress.removeCallbacks(showLoadingRunnable);
            loadingProgress.setVisibility(View.GONE);
        }
        if (viewMode != DirViewMode.PullToRefresh && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (emptyView.getVisibility() == View.VISIBLE && VersionCompatibilityUtils.isTvDevice() && uri.getScheme().equals("lib")) {
            emptyView.requestFocus();
        }

        // The busy check runs after the current layout pass. It looks up the container's current
        // position and marks the container busy when that row is not valid in the list. Empty and
        // error screens always mark it busy.
        if (viewMode.isValid) {
            final AbsListView listView = getActiveListView();
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.invalidateViews();
                    int pos = container.getCurrentPosition();
                    if (pos > 0) {
                        boolean valid = ListMotionHelper.isValidRow(listView, pos);
                        container.setBusy(!valid);
                    }
                }
            });
        } else if (viewMode == DirViewMode.Empty || viewMode == DirViewMode.Error) {
            container.setBusy(true);
        }
        notifyCountChanged();
    }

    @Override
    public final void setMenuListener(EntryMenuHandler menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void setController(SelectionController actionListener) {
        this.actionListener = actionListener;
    }

    // Entries from loader 0 are not drawn directly: they go to the DirLoader, whose DirState
    // result then reaches onDirChanged.
    public void setEntries(ListResult<IListEntry> list) {
        getDirLoader().deliverData(list);
    }

    // Opens the folder that contains an entry, scrolled to it. For "storage" and "ftp", the
    // entry's document URI (or the parent of an explicit URI) is used. For "content", the
    // document's parent is used. For other schemes, the path is cut after its last slash. Secured
    // entries need extra entry lookups, so they run on a new thread.
    public final void openEntryUri(final IListEntry entry, final Uri uri) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Uri runResult = null;
                Uri targetUri = ((uri != null) ? uri : entry.getUri());
                String uriPath = targetUri.toString();
                String scheme = targetUri.getScheme();

                if (scheme.equals("storage") || scheme.equals("ftp")) {
                    if (uri == null) {
                        runResult = entry.getDocumentUri();
                    } else {
                        runResult = UriOps.getParentUri(targetUri);
                    }
                    if (entry.isSecured()) {
                        IListEntry parentEntry = UriOps.getEntry(runResult, null);
                        if (parentEntry != null) {
                            runResult = parentEntry.getDocumentUri();
                        }
                    }
                } else if (scheme.equals("content")) {
                    Uri safsRoot = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                            android.support.v4.e.a.c(getActivity(), targetUri)) {
                        android.support.v4.e.a entryFile = android.support.v4.e.a.a(getActivity(), targetUri);
                        if (entryFile != null) {
                            android.support.v4.e.a safsRootFile = UriOps.getParentDocument(entryFile);
                            if (safsRootFile != null) {
                                safsRoot = safsRootFile.a();
                                if (entry.isSecured()) {
                                    safsRoot = UriOps.getEntry(safsRoot, null).getDocumentUri();
                                }
                            }
                        }
                    } else {
                        safsRoot = entry.getDocumentUri();
                    }

                    runResult = safsRoot;
                } else {
                    int pos = uriPath.lastIndexOf('/');
                    if (pos > 0) {
                        runResult = Uri.parse(uriPath.substring(0, pos + 1));
                        if (entry.isSecured()) {
                            runResult = UriOps.getEntry(runResult, null).getDocumentUri();
                        }
                        //if parent dir doesn't exist, show message and bail out
                        if (runResult.getScheme().equals("file") && !new File(runResult.getPath()).exists()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast t = Toast.makeText(getActivity(), R.string.unresolved_uri_error, Toast.LENGTH_LONG);
                                    t.show();
                                }
                            });
                            return;
                        }
                    }
                }
                // The original target goes along as "scrollToUri", so the opened folder scrolls to
                // the entry. noBrowseArc is set, so the archive callback is skipped.
                if (runResult != null) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("scrollToUri", targetUri);

                    openUri(runResult, entry, extras, true);
                }
            }
        };

        if (!entry.isSecured()) {
            r.run();
        } else {
            Thread t = new Thread(r);
            t.start();
        }
    }

    // Hands the entry to the container to open. A DownloadCallback host is notified first. When
    // the search view is showing, two flags are set on searchEditText before the container opens
    // the entry.
    public void openEntry(IListEntry entry, Bundle extras) {
        if (getSearchView().getVisibility() == View.VISIBLE) {
            LocalSearchEditText editText = searchEditText;
            editText.preserveQuery = true;
            editText.ignoreNextChange = true;
        }

        if (getActivity() instanceof DownloadCallback) {
            notifyNavigation(entry.getUri().toString(), entry.getName(), entry.getFileName(), entry.getSize(), entry.isRemote());
        }

        // A source label is passed only for isDorleRiaUri entries under the package flag; every
        // other entry gets null.
        String sourcePackage = FeatureFlags.isNotFilemanPackageFlag() && UriOps.isDorleRiaUri(entry.getUri()) ? "OfficeSuite Drive" : null;

        container.openEntry(null, entry, sourcePackage, extras);
    }

    // Shows or hides each context-menu item from one entry's properties: writability,
    // deletability, archive type, MIME type, bookmarks and the current view mode.
    public void updateEntryMenu(IListEntry entry, Menu menu) {
        boolean notDir = !entry.isDirectory();
        // The secure item needs an initialized secure manager and a writable entry; its title
        // switches between secure and unsecure by the entry's current state.
        boolean secured = SecureFileManager.isInitialized() && entry.isWritable();
        updateMenuItem(menu, R.id.secure, secured, secured);

        if (SecureFileManager.isInitialized()) {
            MenuItem item = menu.findItem(R.id.secure);
            if (item != null) {
                if (entry.isSecured()) {
                    item.setTitle(R.string.desecure_menu);
                } else {
                    item.setTitle(R.string.secure_menu);
                }
            }
        }

        boolean renamable = entry.isRenamable();
        updateMenuItem(menu, R.id.rename, renamable, renamable);
        boolean deletable = entry.isDeletable();
        updateMenuItem(menu, R.id.delete, deletable, deletable);
        boolean menuDeletable = entry.isDeletable();
        updateMenuItem(menu, R.id.menu_delete, menuDeletable, menuDeletable);
        boolean openAs = !FeatureFlags.isNotFilemanPackageFlag() && !entry.isDirectory() && !(entry instanceof TrashFileEntry);
        updateMenuItem(menu, R.id.open_as, openAs, openAs);

        // "Open with" is offered only in legacy mode when office use is enabled, and only for
        // documents the DocumentsFilter matches. It is shown only when resolving a VIEW intent for
        // the entry lands on the system resolver, meaning no default app is set.
        MenuItem mi = menu.findItem(R.id.open_with);
        if (mi != null) {
            boolean openWith = !entry.isDirectory();
            if (FeatureFlags.isNotFilemanPackageFlag() || entry instanceof TrashFileEntry) {
                openWith = false;
            }
            if (openWith) {
                openWith = false;
                if (FeatureFlags.isLegacyMode() && OfficeDefaultSettings.shouldUseOffice()
                        && new DocumentsFilter().matchIndex(entry.getFileName()) != -1) {
                    Uri uri = UriOps.getEntryUri(null, entry);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(uri, entry.getMimeType());
                    ResolveInfo resolve = getActivity().getPackageManager().resolveActivity(intent, 0);
                    openWith = (resolve != null) && resolve.activityInfo.name.contains("ResolverActivity");
                }
            }
            mi.setVisible(openWith);
        }

        boolean movable = entry.isWritable() && entry.isDeletable();
        updateMenuItem(menu, R.id.move, movable, movable);
        boolean unzippable = !entry.isSecured() && entry.isWritable() && BaseEntry.isArchive(entry) && !FeatureFlags.isNotFilemanPackageFlag();
        updateMenuItem(menu, R.id.unzip, unzippable, unzippable);
        updateMenuItem(menu, R.id.properties, true, true);
        boolean canPinShortcut = android.support.v4.content.a.b.a(BaseApplication.get());
        updateMenuItem(menu, R.id.create_shortcut, canPinShortcut, canPinShortcut);
        boolean cuttable = entry.isWritable() && entry.isDeletable();
        updateMenuItem(menu, R.id.cut, cuttable, cuttable);
        updateMenuItem(menu, R.id.share, notDir, notDir);
        boolean notArchive = !BaseEntry.isArchive(entry);
        updateMenuItem(menu, R.id.compress, notArchive, notArchive);
        boolean evContext = notDir && EvernoteChecker.isEvernoteAvailable(getActivity());
        updateMenuItem(menu, R.id.share_evernote, evContext, evContext);
        boolean isWallpaper = (entry.getMimeType() != null && entry.getMimeType().startsWith("image/")) && !VersionCompatibilityUtils.isWallpaperUnsupported();
        updateMenuItem(menu, R.id.set_as_wallpaper, isWallpaper, isWallpaper);
        boolean isiwork = FileUtils.isIWorkFile(entry.getFileName());
        if (HostRegistry.isTrialVersion() && FeaturesCheck.isFeatureAvailable(FeaturesCheck.BOOKMARKS) && !isiwork) {
            boolean isBookmarked = BookmarkManager.hasBookmark(entry.getUri().toString());
            updateMenuItem(menu, R.id.add_bookmark, !isBookmarked, !isBookmarked);
            updateMenuItem(menu, R.id.delete_bookmark, isBookmarked, isBookmarked);
        } else {
            updateMenuItem(menu, R.id.add_bookmark, false, false);
            updateMenuItem(menu, R.id.delete_bookmark, false, false);
        }

        // Convert appears only in debug builds, for files in a folder that can go up, and when the
        // availability check returns 0.
        boolean convertEnabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == 0
                && canGoUp() && !entry.isDirectory() && FeatureFlags.isDebugBuild();
        updateMenuItem(menu, R.id.convert, convertEnabled, convertEnabled);

        if (viewMode.isValid) {
            boolean canSelectAll = selectionCount < getCurrentAdapter().getItemCount();
            updateMenuItem(menu, R.id.menu_select_all, canSelectAll, canSelectAll);
        }

        // Hide shortcut for unnamed files, iWork files and web purchases
        LicenseManager manager = LicenseManager.getInstance();
        String name = entry.getFileName();
        // The shortcut is hidden for a file with an empty name, for any iWork file, and whenever
        // the license is a web purchase.
        if (!entry.isDirectory() && TextUtils.isEmpty(name) || FileUtils.isIWorkFile(name) || manager != null && manager.isWebPurchased()) {
            updateMenuItem(menu, R.id.create_shortcut, false, false);
        }

        // Collaboration needs an unsecured entry, collaboration allowed for the account, and grid
        // mode. Visibility then depends on support, and enabling depends on the package flag, the
        // entry type and isCollaborationEnabled.
        boolean collaborationEnabled = true;
        boolean collaborationVisible = false;
        if (!entry.isSecured() && AccountList.isCollaborationAllowed() && viewMode == DirViewMode.Grid) {
            collaborationVisible = DialogUtils.isCollaborationSupported();
            if (FeatureFlags.isNotFilemanPackageFlag()) {
                if (entry.isDirectory() || !isCollaborationEnabled()) {
                    collaborationEnabled = false;
                }
            } else if (entry.isDirectory()) {
                collaborationEnabled = isCollaborationEnabled();
            }
        } else {
            collaborationEnabled = false;
        }
        updateMenuItem(menu, R.id.collaboration_send, collaborationEnabled, collaborationVisible);
    }

    @Override
    public final void showContextMenu(IListEntry entry, View anchor) {
        showPopupMenu(entry, anchor, 5);
    }

    // Only when the user is not signed in and the host is FileBrowserActivity: navigates to the
    // login URI and attaches a login controller with the given message and drawable.
    public final void openLogin(String msg, int drawableId) {
        if (!LoginManager2.getLogin(null).isSignedIn() &&
                getActivity() instanceof FileBrowserActivity) {
            ILogin login = LoginManager2.getLogin(null);
            ((FileBrowserActivity) getActivity()).navigateTo(IListEntry.LOGIN_URI, null, false, null, null, null);
            ((FileBrowserActivity) getActivity()).attach(new LoginDialogController(login, msg, drawableId));
        }
    }

    // Passes file details to a DownloadCallback host; other hosts are ignored.
    public final void notifyNavigation(
            String uri, String relativePath, String displayName, long downloadSize, boolean remote) {
        if (getActivity() instanceof DownloadCallback) {
            ((DownloadCallback) getActivity()).onFileReady(uri, relativePath, displayName, downloadSize, remote);
        }
    }

    public final void showSearchProgress(boolean visible) {
        searchProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Menu-like keys are not passed to the superclass here; onKeyEvent in this class opens the
    // entry popup for them. Space counts only without Ctrl and only while a list is shown.
    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // If viewMode is invalid, then the menu must not be opened
        if (keyCode == KeyEvent.KEYCODE_MENU || KeyCodes.isMatchingKey(event, keyCode, KeyCodes.menuKey) || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT || keyCode == KeyEvent.KEYCODE_F10 || (keyCode == KeyEvent.KEYCODE_SPACE && !event.isCtrlPressed() && viewMode.isValid)) {
            return false;
        }
        return super.onKeyDown2(keyCode, event);
    }

    // Inserts native ads into the entry list when ads are due and loaded. In list mode, the first
    // ad goes at index 1 and a second ad roughly one screen further down. In grid mode, one ad
    // goes after the first subheader, or at index 0 when there is none. Returns whether an ad row
    // was added.
    protected final boolean addNativeAds(Activity activity, List<EntryHolder> entries, DirViewMode viewMode, NativeAdHolder adHost) {
        boolean hasAdEntry = false;
        if (container.shouldShowAds() && entries.size() > 0 && adHost != null && adHost.isAdLoaded() && adHost.getFirstAd() != null) {
            if (viewMode.equals(DirViewMode.List)) {
                // Worked example: a 1920 px screen with 144 px rows gives ceil(13.33) + 1 + 1 =
                // 16. With 30 rows after the first ad, the second ad goes at index 16. With 10
                // rows, 10 - 1 + 1 < 16 skips it, as does a missing second ad.
                int lowerLimit = Math.min(1, entries.size());

                if (nativeAdListEntry == null) {
                    nativeAdListEntry = new NativeAdListEntry(adHost, false);
                }

                entries.add(lowerLimit, new EntryHolder(nativeAdListEntry));

                int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.fb_list_item_height_two_line);
                Point size = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(size);
                int nrOfVisibleRecords = (int) Math.ceil(size.y / (double) itemHeight) + lowerLimit + 1;

                int upperLimit = Math.min(nrOfVisibleRecords, entries.size());

                if (upperLimit - lowerLimit + 1 < nrOfVisibleRecords || adHost.getSecondAd() == null) {
                    upperLimit = lowerLimit;
                }

                if (lowerLimit != upperLimit) {
                    entries.add(upperLimit, new EntryHolder(new NativeAd2ListEntry(adHost)));
                }
                hasAdEntry = true;
            } else if (viewMode.equals(DirViewMode.Grid)) {
                // The grid ad goes right after the first subheader, so it lands in the first
                // section instead of above the "Folders" header; it goes at 0 when the grid has no
                // subheaders.
                int lowerLimit = 0;
                int size = entries.size();
                for (int i = 0; i < size; ++i) {
                    IListEntry entry = entries.get(i).entry;
                    if (entry instanceof SubheaderListGridEntry) {
                        lowerLimit = i + 1;
                        break;
                    }
                }

                lowerLimit = Math.min(lowerLimit, size);
                if (nativeAdGridEntry == null) {
                    nativeAdGridEntry = new NativeAdGridEntry(adHost);
                }

                entries.add(lowerLimit, new EntryHolder(nativeAdGridEntry));
                return true;
            }
        }
        return hasAdEntry;
    }

    // Finishes the operation recorded in chooserMode. Move sets a cut clipboard and pastes, but is
    // skipped when the destination is the current folder. Copy-to copies toBeProcessed. Unzip
    // extracts zipUri. UnzipMultiple extracts every URI in toBeProcessedMap, using the map's first
    // key as the archive argument.
    @Override
    public final boolean onDirectoryChosen(Uri destination) {
        if (chooserMode == ChooserMode.Move) {
            if (!UriUtils.sameUri(getCurrentUri(), destination)) {
                PrivoViaManager m = container.getPrivoViaManager();
                m.setClipboard(true, R.plurals.number_cut_items, toBeProcessed, convertedUri, true);
                m.paste(destination, false, this);
            }
        } else if (chooserMode == ChooserMode.CopyTo) {
            container.getPrivoViaManager().copyTo(toBeProcessed, convertedUri, destination, this);
        } else if (chooserMode == ChooserMode.Unzip) {
            container.getPrivoViaManager().extract(zipUri, destination, this);
        } else if (chooserMode == ChooserMode.UnzipMultiple) {
            List<Uri> uris = new ArrayList<>();
            for (Uri[] group : toBeProcessedMap.values()) {
                for (Uri item : group) {
                    uris.add(item);
                }
            }
            container.getPrivoViaManager().extractMultiple(uris.toArray(new Uri[uris.size()]),
                    toBeProcessedMap.keySet().iterator().next(), destination, this);
        }
        // zipUri and the map are cleared after use. toBeProcessed stays until the next chooser or
        // a cancel.
        zipUri = null;
        toBeProcessedMap = null;
        return true;
    }

    @Override
    public final boolean onSaveTargetChosen(Uri uri, Uri parentUri, IListEntry entry, String name, String ext, String mime) {
        Debug.check(false);
        return true;
    }

    // Handles a context-menu choice for one entry, or for the selection when the entry is part of
    // it. contextEntry and contextUri are stored first because the dialogs opened here read them
    // later. Returns true only for actions treated as finished here: a properties dialog, a
    // shortcut or a wallpaper.
    @Override
    public boolean onMenuItemSelected(MenuItem item, IListEntry entry) {
        int itemId = item.getItemId();
        contextEntry = entry;
        contextUri = entry.getUri();
        // Rename, compress and properties share the transaction dialog. Properties skip it
        // whenever they could show EntryPropertiesDialog directly. The dialog's result arrives in
        // onNameEntered.
        if (itemId == R.id.rename || itemId == R.id.properties || itemId == R.id.compress) {
            if (itemId == R.id.rename) {
                AnalyticsTracker.trackEvent("FB", "context", "rename");
            } else if (itemId == R.id.properties) {
                AnalyticsTracker.trackEvent("FB", "context", "properties");
                boolean shown;
                // Properties use the entry's own file id when it has one, derive one for
                // isDorleRiaUri entries from the file key and the signed-in user, or show the
                // dialog without an id. With legacyProperties on, the transaction dialog is used
                // instead.
                if (entry.getFileId() != null) {
                    DialogUtils.showDialog(new EntryPropertiesDialog(getContext(), entry, entry.getFileId()));
                    shown = true;
                } else if (UriOps.isDorleRiaUri(entry.getUri())) {
                    FileId id = OnlineDocsHelper.getFileId(OnlineDocsHelper.getFileKey(entry.getUri()),
                            LoginManager2.getLogin(null).getUserId());
                    DialogUtils.showDialog(new EntryPropertiesDialog(getContext(), entry, id));
                    shown = true;
                } else if (FeatureFlags.legacyProperties) {
                    shown = false;
                } else {
                    DialogUtils.showDialog(new EntryPropertiesDialog(getContext(), entry, null));
                    shown = true;
                }
                if (shown) {
                    return true;
                }
            } else {
                AnalyticsTracker.trackEvent("FB", "context", "compress");
            }
            newTransactionDialog(entry, itemId).showFor(this);
            return false;
        }

        if (itemId == R.id.delete || itemId == R.id.delete_from_list) {
            AnalyticsTracker.trackEvent("FB", "context", "delete");
            deleteEntries(getSelectedOrSingle(entry));
        } else if (itemId == R.id.open_as) {
            entry.setOpenAs(true);
            AnalyticsTracker.trackEvent("FB", "context", "openas");
            openEntry(entry, null);
        } else if (itemId == R.id.open_with) {
            entry.requestOpenWith();
            AnalyticsTracker.trackEvent("FB", "context", "openwith");
            openEntry(entry, null);
        } else if (itemId == R.id.move) {
            AnalyticsTracker.trackEvent("FB", "context", "move");
            startChooser(entry, ChooserMode.Move);
        } else if (itemId == R.id.unzip) {
            AnalyticsTracker.trackEvent("FB", "context", "unzip");
            // In selection mode, several archives go to one multi-unzip chooser and a single one
            // takes the normal unzip path.
            if (selectionMode) {
                IListEntry[] entries = getSelectedOrSingle(entry);
                if (entries.length > 0) {
                    if (entries.length > 1) {
                        startUnzipMultiple(entries);
                    } else {
                        unzipEntry(entries[0]);
                    }
                }
            } else {
                unzipEntry(entry);
            }
        } else if (itemId == R.id.copy) {
            AnalyticsTracker.trackEvent("FB", "context", "copy");
            copyEntries(entry);
            notifyCountChanged();
        } else if (itemId == R.id.cut) {
            AnalyticsTracker.trackEvent("FB", "context", "cut");
            cutEntries(entry);
        } else if (itemId == R.id.share) {
            AnalyticsTracker.trackEvent("FB", "context", "share");
            final IListEntry[] entries = getSelectedOrSingle(entry);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareEntries(entries, getActivity());
                }
            }).start();
        } else if (itemId != R.id.share_evernote) {
            if (itemId == R.id.add_bookmark) {
                AnalyticsTracker.trackEvent("FB", "context", "addbookmark");
                BookmarkManager.addBookmark(getActivity(), entry, null, this);
            } else if (itemId == R.id.delete_bookmark) {
                AnalyticsTracker.trackEvent("FB", "context", "deletebookmark");
                BookmarkManager.deleteBookmarks(getActivity(), this, getSelectedOrSingle(entry));
            } else if (itemId == R.id.convert) {
                Event.create("Convert File - Menu Entry Pressed").send();
                ((FileBrowserActivity) getActivity()).convertFile(entry);
            } else if (itemId == R.id.open_containing_folder) {
                AnalyticsTracker.trackEvent("FB", "context", "containing_folder");
                openEntryUri(entry, null);
            } else if (itemId == R.id.secure) {
                toggleSecure(entry);
            } else if (itemId == R.id.create_shortcut) {
                // Some entries must build their shortcut asynchronously; all others use the base
                // class's synchronous createShortcut.
                if (entry.needsAsyncShortcut()) {
                    createShortcutAsync(entry);
                    return true;
                }
                super.createShortcut(entry);
                return true;
            } else if (itemId == R.id.set_as_wallpaper) {
                WallpaperUtils.setAsWallpaper(this, null, entry);
                return true;
            } else if (itemId == R.id.collaboration_send) {
                sendToContacts(entry);
            }
        }
        return false;
    }

    // Adjusts loaded entries before display. In grid mode, "Folders" and "Files" subheaders are
    // added when folders and files are mixed. A premium card may be put first, entries are enabled
    // or disabled by argument filters, and secured entries may be disabled. Returns true if rows
    // were added.
    @Override
    public boolean decorateEntries(List<EntryHolder> entries, DirViewMode mode) {
        String scheme = getCurrentUri().getScheme();
        boolean changed = false;
        if (mode == DirViewMode.Grid && entries.size() > 0) {
            boolean firstIsDir = entries.get(0).entry.isDirectory();
            // Only the first and last entries are compared, so folders and files are expected to
            // be sorted into two groups; when both ends are of the same kind, no headers are
            // added.
            if (firstIsDir != entries.get(entries.size() - 1).entry.isDirectory()) {
                EntryHolder foldersHeader = new EntryHolder(new SubheaderListGridEntry(
                        BaseApplication.get().getString(R.string.grid_header_folders), 0));
                EntryHolder filesHeader = new EntryHolder(new SubheaderListGridEntry(
                        BaseApplication.get().getString(R.string.grid_header_files), 0));
                // The "templates" listing labels its files as sample templates and has no folders
                // header.
                if (scheme.equals("templates")) {
                    filesHeader = new EntryHolder(new SubheaderListGridEntry(
                            BaseApplication.get().getString(R.string.sampletemplates), 0));
                    foldersHeader = null;
                }
                // index of the first entry of the other kind (folder/file)
                int boundary = -1;
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).entry.isDirectory() != firstIsDir) {
                        boundary = i;
                        break;
                    }
                }
                // The boundary insert happens before the insert at 0, so the boundary index is
                // still correct. For [d, d, f, f], the files header goes at 2, then the folders
                // header at 0, giving [Folders, d, d, Files, f, f].
                if (firstIsDir) {
                    entries.add(boundary, filesHeader);
                    if (foldersHeader != null) {
                        entries.add(0, foldersHeader);
                    }
                } else {
                    if (foldersHeader != null) {
                        entries.add(boundary, foldersHeader);
                    }
                    entries.add(0, filesHeader);
                }
                changed = true;
            }
        }
        // The premium card is added only when the "hideGoPremiumCard" argument is missing or 0,
        // the activity provides one, and search is closed.
        if (getArguments().getInt("hideGoPremiumCard") <= 0
                && getActivity() instanceof GoPremiumCardProvider && getSearchView().getVisibility() == View.GONE) {
            IListEntry card = ((GoPremiumCardProvider) getActivity()).getGoPremiumEntry();
            if (card != null) {
                entries.add(0, new EntryHolder(card));
                changed = true;
            }
        }
        // With a "fileEnableFilter" argument, directories stay enabled and files are enabled only
        // when they match the filter.
        FileExtFilter enableFilter = (FileExtFilter) getArguments().getParcelable("fileEnableFilter");
        if (enableFilter != null) {
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                EntryHolder holder = entries.get(i);
                if (holder.entry.isDirectory()) {
                    holder.entry.setEnabled(true);
                } else {
                    holder.entry.setEnabled(EntryFilter.matches(holder.entry, enableFilter));
                }
            }
        }
        if (getArguments().getInt("disableSecuredEntries", 0) == 1) {
            for (int i = 0; i < entries.size(); i++) {
                EntryHolder holder = entries.get(i);
                if (holder.entry.isSecured()) {
                    holder.entry.setEnabled(false);
                }
            }
        }
        return changed;
    }

    @Override
    public final boolean onEntriesDeleted(IListEntry[] entries) {
        return false;
    }

    // Returns the first loaded entry whose name matches, ignoring case, or null when nothing
    // matches or no list is shown.
    @Override
    public final Uri findUriByName(String name) {
        if (adapters != null && viewMode.isValid) {
            BaseEntryAdapter adapter = getCurrentAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                EntryHolder holder = adapter.getItem(i);
                if (holder != null && holder.entry != null && holder.entry.getName() != null
                        && holder.entry.getName().equalsIgnoreCase(name)) {
                    return holder.entry.getUri();
                }
            }
        }
        return null;
    }

    // Scrolls to and highlights a URI: sets the one-shot fields that the next onDirChanged
    // consumes, tells the loader the target, and reloads.
    public final void scrollToAndHighlight(Uri uri) {
        scrollToUri = uri;
        highlightOnScroll = true;
        getDirLoader().setScrollToUri(uri);
        refresh();
    }

    // With a selection, the toolbar menu is built by the menu handler, for the single selected
    // entry or with no entry for several. Without a selection, the folder-specific actions are
    // hidden and paste is configured.
    @Override
    public void onPrepareMenu(Menu menu) {
        if (hasSelection()) {
            updateMenuItem(menu, R.id.menu_trash_restore_selected, false, false);
            EntryMenuHandler handler = this.menuListener;
            if (selectionCount > 1) {
                if (handler != null) {
                    handler.showContextMenu(menu, null);
                }
            } else {
                IListEntry[] entries = getSelectedEntries();
                if (entries.length == 1 && handler != null) {
                    handler.showContextMenu(menu, entries[0]);
                }
            }
        } else {
            updateMenuItem(menu, R.id.menu_trash_empty, false, false);
            updateMenuItem(menu, R.id.menu_trash_restore_all, false, false);
            updateMenuItem(menu, R.id.menu_trash_restore_selected, false, false);
            updateMenuItem(menu, R.id.menu_clear_recent, false, false);
            updateMenuItem(menu, R.id.menu_add, false, false);
            updateMenuItem(menu, R.id.menu_lan_add, false, false);
            updateMenuItem(menu, R.id.menu_lan_scan, false, false);
            updateMenuItem(menu, R.id.menu_ftp_add, false, false);
            updateMenuItem(menu, R.id.menu_edit, false, false);
            updateMenuItem(menu, R.id.menu_delete, false, false);
            // Paste needs a manager and a non-empty clipboard. Cut items cannot be pasted back
            // into their source folder, and cannot be pasted at all when their source is unknown.
            // Copied items can be pasted anywhere.
            boolean canPaste = true;
            if (container.getPrivoViaManager() != null && !FileClipboard.isEmpty()) {
                if (FileClipboard.isCut()) {
                    // cut items can't be pasted into the folder they came from
                    Uri source = FileClipboard.getSourceDir();
                    if (source != null) {
                        if (UriUtils.sameUri(source, getCurrentUri())) {
                            canPaste = false;
                        }
                    } else {
                        canPaste = false;
                    }
                }
            } else {
                canPaste = false;
            }
            updateMenuItem(menu, R.id.menu_paste, canPaste, canPaste);
        }
    }

    // Ignored when detached or when the filter is unchanged. Otherwise the saved position is
    // dropped, the filter and a cleared scroll target are written under the loader's lock so they
    // change together, the loader reloads, and the controller is told.
    @Override
    public void applyFileFilter(FileExtFilter filter) {
        if (isAdded() && !FileExtFilter.areEqual(this.currentFilter, filter)) {
            savedPosition = -1;
            this.currentFilter = filter;
            DirLoader dirLoader = getDirLoader();
            synchronized (dirLoader) {
                dirLoader.filter = filter;
                dirLoader.setScrollToUri(null);
            }
            dirLoader.onContentChanged();
            if (filesController != null) {
                filesController.setFilter(this.currentFilter, isFileFilterMissing());
            }
        }
    }

    // Same pattern as applyFileFilter: only a real change while attached resets the position,
    // writes sort and direction under the loader's lock, reloads, and informs the controller.
    @Override
    public final void applySort(DirSort sortBy, boolean reverse) {
        if ((sortBy != this.sortMode || reverse != this.sortReverse) && isAdded()) {
            savedPosition = -1;
            this.sortReverse = reverse;
            this.sortMode = sortBy;
            DirLoader dirLoader = getDirLoader();
            DirSort newSort = this.sortMode;
            boolean newReverse = this.sortReverse;
            synchronized (dirLoader) {
                dirLoader.sort = newSort;
                dirLoader.sortReverse = newReverse;
                dirLoader.setScrollToUri(null);
            }
            dirLoader.onContentChanged();
            if (filesController != null) {
                filesController.setSort(this.sortMode, this.sortReverse);
            }
        }
    }

    // Keeps the top item in view across the switch. The URI of the first usable visible entry is
    // captured and handed to the loader with the new mode, which reloads. Does nothing while no
    // list is shown.
    @Override
    public void switchViewMode(DirViewMode newMode) {
        if (!viewMode.isValid) {
            return;
        }
        AbsListView listView = getActiveListView();
        if (listView != null) {
            int pos = listView.getFirstVisiblePosition();
            Uri uri = getUriAtPosition(listView, pos);
            listView.smoothScrollToPosition(pos);
            getDirLoader().setViewMode(newMode, uri);
            notifyViewMode(newMode);
        }
        savedPosition = -1;
    }

    public void navigateToEntry(IListEntry entry) {
        openUri(entry.getUri(), entry, null, false);
    }

    // Reloads loader 0, and restarts a deep search first when this is a DeepSearchFragment. A
    // pull-to-refresh drops the saved position and enters PullToRefresh; a plain reload keeps the
    // first visible row. The work always runs on the UI thread and is skipped if the fragment has
    // been detached.
    public void reloadContent(final boolean refresh) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (refresh) {
                    viewMode = DirViewMode.PullToRefresh;
                }
                if (DirFragment.this instanceof DeepSearchFragment) {
                    DeepSearchLoader deepSearchLoader = (DeepSearchLoader) ((DeepSearchFragment) DirFragment.this).getLoaderManager().getLoader(0);
                    if (deepSearchLoader != null) {
                        deepSearchLoader.restartSearch();
                    }
                }
                getLoaderManager().getLoader(0).onContentChanged();
            }
        };
        if (refresh) {
            savedPosition = -1;
        } else {
            savedPosition = firstVisiblePosition();
        }
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(run);
        } else {
            run.run();
        }
    }

    // Deletion is handed to the manager with this fragment as listener; the selection is cleared
    // straight away, without waiting for the result.
    public void deleteEntries(IListEntry[] entries) {
        container.getPrivoViaManager().delete(entries, getCurrentUri(), true, this);
        clearSelectionAndRefresh();
    }

    // For menu-like keys, opens the entry popup for the focused list item. The popup is anchored
    // to the item's menu button, else the item itself, else the list. Returns false when the list
    // has no focus, nothing is selected, or the row holds no entry.
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (viewMode.isValid && (keyCode == KeyEvent.KEYCODE_MENU || KeyCodes.isMatchingKey(event, keyCode, KeyCodes.menuKey) || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT || keyCode == KeyEvent.KEYCODE_F10 || (keyCode == KeyEvent.KEYCODE_SPACE && !event.isCtrlPressed()))) {
            AbsListView lv = getActiveListView();
            int position;
            View selectedView;

            if (lv instanceof ListView) {
                position = ((ListView) lv).getSelectedItemPosition();
                selectedView = ((ListView) lv).getSelectedView();
            } else if (lv instanceof GridView) {
                position = ((GridView) lv).getSelectedItemPosition();
                selectedView = ((GridView) lv).getSelectedView();
            } else {
                position = AdapterView.INVALID_POSITION;
                selectedView = null;
            }
            if (!lv.hasFocus() || position < 0) {
                return false;
            }
            EntryHolder holder = getCurrentAdapter().getItem(position);
            if (holder == null || holder.entry == null) {
                return false;
            }
            View anchorView = null;
            if (selectedView != null) {
                anchorView = selectedView.findViewById(R.id.entry_item_menu);
            }
            if (anchorView == null) {
                anchorView = (selectedView != null) ? selectedView : lv;
            }

            showPopupMenu(holder.entry, anchorView, 5);
            return true;
        }
        return false;
    }

    // The home button closes an open search. In selection mode, other items go to menuListener
    // with the first selected entry, and the selection is cleared for everything except compress,
    // which still needs it when the name dialog returns.
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == android.R.id.home && getSearchView().getVisibility() == View.VISIBLE) {
            toggleSearch();
            return true;
        } else if (selectionMode) {
            boolean handled = menuListener.onMenuItemSelected(item, getSelectedEntries()[0]);
            if (item.getItemId() != R.id.compress) {
                clearSelectionAndRefresh();
            }
            return handled;
        }
        return false;
    }

    @Override
    public void refresh() {
        if (getActivity() != null) {
            reloadContent(false);
        }
    }

    // Saved arguments override the defaults. "fileSortReverse" is read only when the key exists,
    // so a missing key falls back to useDefaultReverse.
    @Override
    public void updateSort(DirSort defaultSort, boolean useDefaultReverse) {
        DirSort savedSort = (DirSort) getArguments().getSerializable("fileSort");
        if (savedSort == null) {
            savedSort = defaultSort;
        }
        boolean savedReverse = useDefaultReverse;
        if (getArguments().get("fileSortReverse") != null) {
            savedReverse = getArguments().getBoolean("fileSortReverse", useDefaultReverse);
        }
        applySort(savedSort, savedReverse);
    }

    // Reloads and scrolls to the entry, so it is shown with its new state; a null entry only trips
    // the debug check.
    protected final void refreshEntry(IListEntry entry) {
        if (isAdded() && Debug.check(entry != null)) {
            getDirLoader().setScrollToUri(entry.getUri());
            refresh();
        }
    }

    // Adds or removes the entry's URI in the shared selection. dirCount changes for entries that
    // cannot be deleted and rootCount for directories, so these counters stay consistent only if
    // every change goes through here, selectAll or clearSelectionAndRefresh. selectionCount moves
    // by one each time, and selectionMode follows it.
    protected void toggleSelection(IListEntry entry) {
        EntryInfosSelection sel = this.selection;
        boolean added;
        if (sel.selectedUriSet.remove(entry.getUri())) {
            if (!entry.isDeletable()) {
                sel.dirCount--;
            }
            if (entry.isDirectory()) {
                sel.rootCount--;
            }
            added = false;
        } else {
            sel.selectedUriSet.add(entry.getUri());
            if (!entry.isDeletable()) {
                sel.dirCount++;
            }
            if (entry.isDirectory()) {
                sel.rootCount++;
            }
            added = true;
        }
        if (added) {
            selectionCount++;
        } else {
            selectionCount--;
        }
        selectionMode = selectionCount > 0;
        notifyCountChanged();
        if (getActiveListView() != null) {
            getActiveListView().invalidateViews();
        }
    }

    public abstract void createFolder(String name) throws Message;

    // Uses the whole selection when the entry is null or selected, otherwise only the entry. It
    // puts the URIs on the clipboard for the current folder and then clears the selection.
    @Override
    public final void copyEntries(IListEntry entry) {
        Set<Uri> uriset = Collections.unmodifiableSet(selection.selectedUriSet);
        Uri[] uris;
        if (entry == null) {
            uris = uriset.toArray(new Uri[0]);
        } else if (uriset.contains(entry.getUri())) {
            // same entry just selected, therefore selection must be processed
            uris = uriset.toArray(new Uri[0]);
        } else {
            uris = new Uri[]{entry.getUri()};
        }
        container.getPrivoViaManager().copy(uris, getCurrentUri());
        clearSelectionAndRefresh();
        actionListener.clearSelection();
    }

    // The query and a cleared scroll target are written under the loader's lock, then the loader
    // reloads; an empty query returns the full listing.
    public void setSearchQuery(String query) {
        if (getDirLoader() != null) {
            DirLoader dirLoader = getDirLoader();
            synchronized (dirLoader) {
                dirLoader.searchQuery = query;
                dirLoader.setScrollToUri(null);
            }
            dirLoader.onContentChanged();
            dirLoader.reload();
        }
    }

    // Unlike copyEntries, a non-null entry is cut alone even if it is selected. Only a null entry
    // takes the whole selection. CutOp runs the access check before putting the URIs on the
    // clipboard.
    @Override
    public final void cutEntries(IListEntry entry) {
        Uri[] uris;
        if (entry == null) {
            Set<Uri> uriset = Collections.unmodifiableSet(selection.selectedUriSet);
            uris = uriset.toArray(new Uri[uriset.size()]);
        } else {
            uris = new Uri[]{entry.getUri()};
        }
        PrivoViaManager m = container.getPrivoViaManager();
        Uri currentUri = getCurrentUri();

        new PrivoViaManager.CutOp(uris, currentUri).checkAndRequest(m.browserHost);

        clearSelectionAndRefresh();
        actionListener.clearSelection();
    }

    protected final void chooseCopyDestination(IListEntry entry) {
        startChooser(entry, ChooserMode.CopyTo);
    }

    @Override
    public void onRefreshRequested() {
        if (FeatureFlags.isNotFilemanPackageFlag()) {
            refresh();
        }
    }

    @Override
    public final void sendToContacts(IListEntry entry) {
        String myTitle = UriOps.isDorleRiaUri(entry.getUri()) ? "OfficeSuite Drive" : null;
        ContactPickerActivity.start(getActivity(), entry.getUri(), 200, myTitle, entry.getFileName());
    }

    @Override
    public boolean isEntryEnabled(IListEntry entry) {
        return false;
    }

    // Runs on a new thread. Entries already being processed (in SecureFilesTask.secureUris) are
    // skipped. The analytics label ends with the account authority or the scheme, so securing a
    // file with scheme "file" logs "secure_mode_secure_file_file". handleSecureMode may block the
    // operation before the manager secures or unsecures it.
    @Override
    public final void toggleSecure(final IListEntry entry) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Uri uri = entry.getUri();
                if (SecureFilesTask.secureUris != null && SecureFilesTask.secureUris.contains(uri)) {
                    return;
                }
                boolean secure = entry.isSecured();
                String scheme = uri.getScheme();
                String suffix;
                if ("account".equals(scheme)) {
                    suffix = "_" + AccountType.fromUri(uri).authority;
                } else {
                    suffix = "_" + scheme;
                }
                AnalyticsTracker.trackEvent("FB", "secure_mode",
                        secure ? entry.isDirectory() ? "secure_mode_unsecure_dir" + suffix : "secure_mode_unsecure_file" + suffix :
                                entry.isDirectory() ? "secure_mode_secure_dir" + suffix : "secure_mode_secure_file" + suffix);
                // Directories use their own URI and files use their document URI, falling back to
                // the current folder when that is null.
                Uri fileUri = (entry.isDirectory()) ? entry.getUri() : entry.getDocumentUri();
                if (fileUri == null) {
                    fileUri = getCurrentUri();
                }
                if (secure) {
                    if (!handleSecureMode(false, entry)) {
                        container.getPrivoViaManager().secure(false, entry, fileUri, DirFragment.this);
                    }
                } else {
                    if (!handleSecureMode(true, entry)) {
                        container.getPrivoViaManager().secure(true, entry, fileUri, DirFragment.this);
                    }
                }
            }
        };
        new Thread(r).start();
    }

    public final BaseEntryAdapter getCurrentAdapter() {
        return getAdapterFor(viewMode);
    }

    public int getHeaderOffset() {
        return 0;
    }

    // The DirLoader (id 1) starts before the entries loader (id 0), so setEntries always finds a
    // DirLoader to deliver into.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(1, null, dirLoaderCallbacks);
        getLoaderManager().initLoader(0, null, entriesLoaderCallbacks);
    }

    // List padding depends on the configuration, so it is applied again after rotation or a
    // resize.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (viewMode.isValid) {
            applyListPadding(viewMode, getActiveListView());
        }
    }

    // Creates both adapters and restores pending state from saved state, or reads starting hints
    // from arguments. It wires the shared selection into both adapters and defines the callbacks
    // for the two loaders. The soft keyboard starts hidden.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        selectionEnabled = selectionEnabled;
        adapters = new BaseEntryAdapter[]{
                new ListEntryAdapter(getActivity(), !FeatureFlags.isNotFilemanPackageFlag() && getLongPressMode() == LongPressMode.Selection),
                new SubheaderAdapter(new GridEntryAdapter(getActivity()), getActivity())
        };

        // Restores everything written in onSaveInstanceState under the same keys, so a chooser or
        // rename started before recreation can still finish.
        if (savedInstanceState != null) {
            selection = savedInstanceState.getParcelable("selection");
            contextUri = savedInstanceState.getParcelable("context_entry");
            selectionCount = savedInstanceState.getInt("selection_count", 0);
            selectionMode = savedInstanceState.getBoolean("selection_state", selectionCount > 0);
            selectCentered = savedInstanceState.getBoolean("select_centered");
            scrollToUri = savedInstanceState.getParcelable("scrollToUri");
            openContextMenuPending = savedInstanceState.getBoolean("open_context_menu");
            chooserMode = DialogUtils.<ChooserMode>getArgument(savedInstanceState, "operation");
            // getParcelableArray returns Parcelable[], so the elements are copied into a real
            // Uri[] before use.
            Parcelable[] array = savedInstanceState.getParcelableArray("toBeProcessed");
            if (array != null) {
                Uri[] uris = new Uri[array.length];
                System.arraycopy(array, 0, uris, 0, array.length);
                toBeProcessed = uris;
            }
            convertedUri = savedInstanceState.getParcelable("convertedCurrentUri");
            zipUri = savedInstanceState.getParcelable("toBeExtractedZipUri");
            toBeProcessedMap = (Map<Uri, Uri[]>) savedInstanceState.getSerializable("toBeProcessedMap");
            highlightOnScroll = savedInstanceState.getBoolean("highlightWhenScrolledTo");
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            scrollToUri = args.getParcelable("scrollToUri");
            openContextMenuPending = args.getBoolean("open_context_menu");
            highlightOnScroll = args.getBoolean("highlightWhenScrolledTo");
        }
        if (selection == null) {
            selection = new EntryInfosSelection();
        }
        adapters[0].setSelection(selection);
        adapters[0].setViewListener(this);
        adapters[0].setActionListener(this);

        adapters[1].setSelection(selection);
        adapters[1].setViewListener(this);
        adapters[1].setActionListener(this);

        dirLoaderCallbacks = new LoaderManager.LoaderCallbacks<DirState>() {
            @Override
            public Loader<DirState> onCreateLoader(int i, Bundle bundle) {
                // The DirLoader is created with the fragment's current mode, filter and sort. It
                // shares the selection object, so its DirState can report which URIs are selected.
                DirLoader dirLoader = new DirLoader(viewMode, currentFilter, sortMode, sortReverse);
                dirLoader.fragment = DirFragment.this;
                dirLoader.selection = selection;
                dirLoader.headerOffset = getHeaderOffset();
                dirLoader.inSearch = isInSearch();
                return dirLoader;
            }

            @Override
            public void onLoadFinished(Loader<DirState> dirStateLoader, DirState state) {
                onDirChanged(state);
            }

            @Override
            public void onLoaderReset(Loader<DirState> dirStateLoader) {
            }
        };
        entriesLoaderCallbacks = new ListEntryLoader.ListEntryLoaderCallbacks() {
            @Override
            public Loader<ListResult<IListEntry>> onCreateLoader(int i, Bundle bundle) {
                Debug.check(i == 0);
                return createLoader();
            }

            @Override
            public void onLoadFinished(Loader<ListResult<IListEntry>> listResultLoader, ListResult<IListEntry> entryListResult) {
                setEntries(entryListResult);
            }

            @Override
            public void onLoaderReset(Loader<ListResult<IListEntry>> listResultLoader) {
                // When the entries loader is reset, the DirLoader fed by it is destroyed too.
                getLoaderManager().destroyLoader(1);
            }
        };
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Inflates the list and grid, attaches the adapters and click handlers, and picks the
    // in-layout or toolbar search field. It sets up pull-to-refresh and starts in Loading with the
    // delayed spinner.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dir_fragment, container, false);
        separatorView = v.findViewById(R.id.separator_dir_fragment);
        final ListView listview = (ListView) v.findViewById(R.id.files_list);
        listview.setAdapter(getAdapterFor(DirViewMode.List));
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        // With exactly two rows, the second is preselected, unless the package flag is set.
        if (!FeatureFlags.isNotFilemanPackageFlag() && listview.getCount() == 2) {
            listview.setSelection(1);
        }
        // While in grid mode, a list selection that is not on a locked entry other than
        // "gopremium" moves to the first clickable row.
        listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (viewMode == DirViewMode.Grid) {
                    ListEntryAdapter listEntryAdapter = (ListEntryAdapter) parent.getAdapter();
                    EntryHolder holder = listEntryAdapter.getItem(pos);
                    boolean visible = holder != null;
                    if (visible) {
                        visible = holder.entry != null && holder.entry.isLocked() && !holder.entry.getDisplayName().equals("gopremium");
                    }
                    if (!visible) {
                        for (int i = 0; i < listEntryAdapter.getCount(); i++) {
                            holder = listEntryAdapter.getItem(i);
                            if (holder != null && holder.entry != null && holder.entry.isClickable()) {
                                listview.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SlowStuffGridView gridview = (SlowStuffGridView) v.findViewById(R.id.files_grid);

        gridview.setAdapter(getAdapterFor(DirViewMode.Grid));
        gridview.setOnItemClickListener(this);
        gridview.setOnItemLongClickListener(this);
        gridview.setOnItemSelectedListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listview.setNestedScrollingEnabled(true);
            gridview.setNestedScrollingEnabled(true);
        }

        loadingProgress = v.findViewById(R.id.loading_progress);

        //Search views
        int iconId = R.drawable.ic_search_grey600_24dp;
        localSearchLayout = (RelativeLayout) v.findViewById(R.id.localSearch);
        searchProgress = (ProgressBar) v.findViewById(R.id.searchProgress);
        searchEditText = (LocalSearchEditText) v.findViewById(R.id.searchText);
        toolbarSearchEditText = (LocalSearchEditText) getActivity().findViewById(R.id.searchTextToolbar);
        searchToolbarScroll = (HorizontalScrollView) getActivity().findViewById(R.id.searchTextToolbarScroll);
        // The toolbar field replaces the local search bar only when drive search is enabled. It
        // then shows the current folder's name as its hint and uses a white icon. Otherwise it is
        // dropped, and getSearchView falls back to the local bar.
        if (toolbarSearchEditText != null) {
            if (isDriveSearchEnabled()) {
                searchEditText = toolbarSearchEditText;
                localSearchLayout.setVisibility(View.GONE);
                searchResultsText = (TextView) getActivity().findViewById(R.id.searchTextToolbarResults);
                List<LocationInfo> pathKeys = UriOps.getLocationInfo2(getCurrentUri());
                String name = pathKeys.get(pathKeys.size() - 1).name;
                searchEditText.setHint(name);
                iconId = R.drawable.ic_search_white_24dp;
            } else {
                toolbarSearchEditText = null;
            }
        }

        searchEditText.setParent(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0);
        }
        // After clearing the field's watchers, one watcher stores each edit in searchQuery and
        // sends it to the loader.
        searchEditText.clearWatchers();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchQuery = editable.toString();
                setSearchQuery(searchQuery);
            }
        });
        // Same list-then-grid order as adapters, because both are indexed by DirViewMode.arrIndex.
        listViews = new AbsListView[]{listview, gridview};
        viewMode = DirViewMode.Loading;
        loadingProgress.postDelayed(showLoadingRunnable, 500);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);
        if (isPullToRefreshEnabled()) {
            final TypedValue typedValue = new TypedValue();
            // Reads colorAccent from the activity theme, falling back to 0, and recycles the
            // TypedArray straight after reading it.
            TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
            int color = a.getColor(0, 0);
            a.recycle();

            swipeRefreshLayout.setColorSchemeColors(color);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadContent(true);
                }
            });
            listview.setOnScrollListener(scrollListener);
            gridview.setOnScrollListener(scrollListener);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        this.container.onFragmentViewCreated();
        return v;
    }

    // Destroys both loaders and drops the adapters, views and callbacks. After this,
    // getActiveListView returns null, and getAdapterFor must not be called.
    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);

        dirLoaderCallbacks = null;
        entriesLoaderCallbacks = null;
        adapters = null;
        listViews = null;
        super.onDestroy();
        updateNavigationIcon(false);
    }

    // Clicks on rows that are not clickable are ignored, as are all clicks while no list is shown.
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int rawPos, long id) {
        if (viewMode.isValid) {
            EntryHolder entry = getCurrentAdapter().getItem(rawPos);
            if (entry != null && entry.entry != null && entry.entry.isClickable()) {
                onEntryClicked(entry);
            }
        }
    }

    // A long press does nothing when no list is shown, long-press is off, the row is disabled, the
    // entry cannot be selected, or it is a directory in the root. Otherwise it opens the context
    // popup or toggles selection, depending on the long-press mode.
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int rawPos, long id) {
        if (!viewMode.isValid || getLongPressMode() == LongPressMode.Nothing ||
                !getCurrentAdapter().isEnabled(rawPos))
            return false;

        EntryHolder holder = getCurrentAdapter().getItem(rawPos);
        if (!holder.entry.canSelect() || container.isRootDir() && holder.entry.isDirectory()) {
            return false;
        }

        if (getLongPressMode() == LongPressMode.ContextMenu) {
            showPopupMenu(holder.entry, view, 3);
            return true;
        } else {
            toggleSelection(holder.entry);
            return true;
        }
    }

    // In grid mode, when the selected cell is not a locked entry other than "gopremium", the
    // selection moves to the first clickable cell.
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (viewMode == DirViewMode.Grid) {
            SubheaderAdapter adapter = (SubheaderAdapter) parent.getAdapter();
            EntryHolder holder = adapter.getItem(position);
            boolean visible = holder != null;
            if (visible) {
                visible = holder.entry != null && holder.entry.isLocked() && !holder.entry.getDisplayName().equals("gopremium");
            }

            if (!visible) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    holder = adapter.getItem(i);
                    if (holder != null && holder.entry != null && holder.entry.isClickable()) {
                        parent.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // Saves the scroll row for the next load and stops an active refresh spinner, so it is not
    // left running while paused.
    @Override
    public void onPause() {
        super.onPause();
        savedPosition = firstVisiblePosition();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncNavigationIcon();
    }

    // Saves the URI of the first usable visible item as the scroll target, along with every
    // pending-operation field. onCreate reads them back under the same keys.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewMode.isValid) {
            AbsListView listView = getActiveListView();
            if (listView != null) {
                scrollToUri = getUriAtPosition(listView, listView.getFirstVisiblePosition());
            }
        }
        if (scrollToUri != null) {
            outState.putParcelable("scrollToUri", scrollToUri);
        }
        outState.putBoolean("open_context_menu", openContextMenuPending);
        outState.putParcelable("selection", selection);
        outState.putParcelable("context_entry", contextUri);
        outState.putBoolean("selection_state", selectionMode);
        outState.putInt("selection_count", selectionCount);
        outState.putBoolean("select_centered", selectCentered);
        outState.putSerializable("operation", chooserMode);
        outState.putParcelableArray("toBeProcessed", toBeProcessed);
        outState.putParcelable("convertedCurrentUri", convertedUri);
        outState.putParcelable("toBeExtractedZipUri", zipUri);
        outState.putSerializable("toBeProcessedMap", (Serializable) toBeProcessedMap);
        outState.putBoolean("highlightWhenScrolledTo", highlightOnScroll);
    }

    // Releases the current adapter and cancels the delayed spinner, so it cannot fire while
    // stopped.
    @Override
    public void onStop() {
        if (viewMode.isValid) {
            getCurrentAdapter().release();
        }
        loadingProgress.removeCallbacks(showLoadingRunnable);
        super.onStop();
    }

    public boolean isPullToRefreshEnabled() {
        return true;
    }

    public abstract Loader<ListResult<IListEntry>> createLoader();

    // Loader 1 is the DirLoader created in dirLoaderCallbacks; the result is null before
    // onActivityCreated has initialized it.
    protected final DirLoader getDirLoader() {
        return (DirLoader) getLoaderManager().getLoader(1);
    }

    protected final AbsListView getActiveListView() {
        return listViews != null && viewMode.isValid ? getListViewFor(viewMode) : null;
    }

    protected LongPressMode getLongPressMode() {
        return container.getLongPressMode();
    }

    public boolean shouldUseDeepSearch() {
        return true;
    }

    // A cancelled chooser clears the pending inputs and reloads the listing.
    @Override
    public final void onPickerCancelled() {
        toBeProcessed = null;
        zipUri = null;
        refresh();
    }

    public final void syncNavigationIcon() {
        updateNavigationIcon(getSearchView().getVisibility() == View.VISIBLE);
    }

    @Override
    public final void onNavigateUp() {
        if (FeatureFlags.isNotFilemanPackageFlag()) {
            refresh();
        }
    }

    // Opening search either navigates to a deep-search URI, where the whole current URI becomes
    // one encoded path segment, or shows the local field with the keyboard and re-runs the last
    // query. Closing hides the keyboard and the field, clears the text, and resets the loader with
    // an empty query.
    @Override
    public void toggleSearch() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getSearchView().getVisibility() == View.GONE) {
            updateNavigationIcon(true);

            if (shouldUseDeepSearch()) {
                Uri uri = Uri.parse("deepsearch://").buildUpon()
                        .appendPath(getCurrentUri().toString())
                        .build();
                container.navigateTo(uri, null, false, null, null, null);
            } else {
                View searchView = getSearchView();
                searchView.setVisibility(View.VISIBLE);
                if (searchView instanceof LocalSearchEditText) {
                    searchResultsText.setVisibility(View.VISIBLE);
                }
                if (searchToolbarScroll != null) {
                    searchToolbarScroll.setVisibility(View.VISIBLE);
                }

                FragmentActivity fa = getActivity();
                if (fa instanceof FileBrowserActivity) {
                    ((FileBrowserActivity) fa).updateNavigationIcon(true);
                }

                searchEditText.requestFocus();
                inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

                setSearchQuery(searchQuery);
            }
        } else {
            inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            View searchView = getSearchView();
            searchView.setVisibility(View.GONE);
            if (searchView instanceof LocalSearchEditText) {
                ((LocalSearchEditText) searchView).setText("");
                searchResultsText.setVisibility(View.GONE);
            }
            if (searchToolbarScroll != null) {
                searchToolbarScroll.setVisibility(View.GONE);
            }

            FragmentActivity fa = getActivity();
            if (fa instanceof FileBrowserActivity) {
                ((FileBrowserActivity) fa).updateNavigationIcon(false);
            }

            setSearchQuery("");
            updateNavigationIcon(false);
        }

        if (AccountList.hasActiveAccount() && FeatureFlags.isNotFilemanPackageFlag()) {
            View searchView = getSearchView();
            if (searchView != null) {
                searchView.getVisibility();
            }
        }
    }

    // Copies the selectable URI set delivered with the last DirState. selectionCount becomes the
    // adapter's item count, or 0 with selectionMode off when no list is shown.
    @Override
    public void selectAll() {
        EntryInfosSelection sel = this.selection;
        sel.selectedUriSet = (Set<Uri>) sel.selectedUris.clone();
        sel.dirCount = sel.fileCount;
        sel.rootCount = sel.selectedCount;

        selectionCount = 0;
        selectionMode = false;
        if (getActiveListView() != null) {
            getActiveListView().invalidateViews();
            selectionCount = ((BaseEntryAdapter) getActiveListView().getAdapter()).getItemCount();
            selectionMode = true;
        }
        notifyCountChanged();
    }

    // Empties the shared selection and its counters, redraws the rows, and reports a count of 0.
    // It does not reload the listing.
    @Override
    public void clearSelectionAndRefresh() {
        EntryInfosSelection sel = this.selection;
        sel.selectedUriSet.clear();
        sel.dirCount = 0;
        sel.rootCount = 0;

        if (getActiveListView() != null) {
            getActiveListView().invalidateViews();
        }
        selectionCount = 0;
        selectionMode = false;
        notifyCountChanged();
    }

    @Override
    public void pasteHere() {
        container.getPrivoViaManager().paste(getCurrentUri(), false, this);
    }

    // Storage-access step for move and copy-to. It is created with the current folder, and
    // execute4 runs after access has been checked. It works on the host's DirFragment, not on a
    // captured reference, so it still works after the fragment is recreated.
    static class MoveOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 4796457329613542878L;

        private MoveOp(DirFragment dirFragment) {
            this.folder.uri = dirFragment.getCurrentUri();
        }

        /**
         * Stops when the host fragment is not a DirFragment, the pending URIs were cancelled, or
         * the mode is neither Move nor CopyTo. Otherwise it records the folder URI and converts
         * each pending URI to a storage-framework URI when needed, aborting if one conversion
         * fails. Then it opens the destination chooser.
         */
        @Override
        protected final void execute4(PrivoViaHost host) {
            try {
                Fragment fragment = host.getFragment();
                if (!(fragment instanceof DirFragment)) {
                    return;
                }
                DirFragment dirFragment = (DirFragment) fragment;
                if (dirFragment.toBeProcessed == null) {
                    return;
                }
                if (dirFragment.chooserMode != ChooserMode.Move && dirFragment.chooserMode != ChooserMode.CopyTo) {
                    return;
                }
                dirFragment.convertedUri = folder.uri;
                if (needsConversionToSaf) {
                    // Elements are replaced in place in the fragment's array, from last to first,
                    // so onDirectoryChosen later reads the converted URIs.
                    for (int i = dirFragment.toBeProcessed.length; --i >= 0; ) {
                        dirFragment.toBeProcessed[i] = convertToSafUri(dirFragment.toBeProcessed[i]);
                        if (dirFragment.toBeProcessed[i] == null) {
                            //cancel the operation
                            return;
                        }
                    }
                }
                DirectoryChooserFragment.createForFolder(dirFragment.chooserMode, dirFragment.getCurrentUri(), UriOps.isDorleRiaUri(folder.uri), null).showFor(dirFragment);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // Storage-access step for a rename. The new name travels with the op, while the entry comes
    // from the fragment's contextEntry and contextUri at run time.
    static class RenameOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 3745841142875140927L;
        private String _newName;

        private RenameOp(Uri uri, String newName) {
            this.folder.uri = uri;
            _newName = newName;
        }

        @Override
        protected final void execute4(final PrivoViaHost host) {
            Fragment fragment = host.getFragment();
            if (!(fragment instanceof DirFragment)) {
                return;
            }
            final DirFragment dirFragment = (DirFragment) fragment;
            if (dirFragment.contextUri == null) {
                return;
            }
            final IListEntry original = dirFragment.contextEntry;
            if (original == null) {
                return;
            }
            // The list holds the URI the entry had before the rename; it is passed to
            // filesController.setSelection once the rename succeeds.
            final List<Uri> renamedUris = Arrays.asList(new Uri[]{original.getUri()});
            try {
                final IListEntry target;
                // Under storage-framework access, the rename goes through a document entry built
                // from the converted context URI instead of the listed entry.
                if (needsConversionToSaf) {
                    target = new DocumentFileEntry(convertToSafUri(dirFragment.contextUri));
                } else {
                    target = original;
                }

                //encode the name so that it is compatible with the encoded files in protected mode
                if (SecureFileManager.isInitialized() && target.isDirectory()) {
                    String dirName = target.getName();
                    if (dirName.startsWith("_FileCommanderFolder_")
                            && SecureNameCodec.decodeName(dirName) != null) {
                        // rename from user's name to secure name
                        _newName = SecureNameCodec.encodeName(_newName);
                    }
                }

                new ValueTask() {
                    @Override
                    protected Object compute() {
                        Throwable result;
                        try {
                            target.rename(_newName);
                            result = null;
                        } catch (Throwable th) {
                            result = th;
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        Throwable th = (Throwable) object;
                        if (th != null) {
                            ErrorDialogs.showError((Activity) host, th, null);
                        } else {
                            if (needsConversionToSaf) {
                                //the conversion to SAF modified the URI so we have to reload the entry
                                String nativePath = UriOps.getFilePath(original);
                                // The new file is located next to the original's native path,
                                // under the new name. It is refreshed only if EntryFilter accepts
                                // it.
                                File parentDir = new File(nativePath).getParentFile();
                                File file = new File(parentDir, _newName);
                                if (EntryFilter.matchesFile(file)) {
                                    FileListEntry newEntry = new FileListEntry(file);
                                    dirFragment.refreshEntry(newEntry);
                                }
                            } else {
                                dirFragment.refreshEntry(target);
                            }
                            dirFragment.filesController.setSelection(renamedUris);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The context fields are cleared as soon as the task is scheduled. The task keeps
                // its own references to the entries, so a later menu action cannot change what it
                // renames.
                dirFragment.contextUri = null;
                dirFragment.contextEntry = null;
                dirFragment.selectCentered = false;
            } catch (Throwable t) {
                Debug.report(t);
                ErrorDialogs.showError((Activity) host, t, null);
            }
        }
    }
}
