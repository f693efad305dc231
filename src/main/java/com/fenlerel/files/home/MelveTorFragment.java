/*
 * Shows the home screen as a staggered grid of tiles: an optional premium card, editable library,
 * default and named tiles, and cloud storage tiles. A LocationsLoader (id 0) supplies every
 * available tile, and populateItems merges that list with the order saved in the shared
 * "filebrowser_settings" preferences. Dragging a tile and editing through AddHomeItemsDialog both
 * write the new order back through persistItems. Storage, content and unread-count callbacks post
 * reloadRunnable. The loader is created in onStart and destroyed in onStop, so each start loads
 * the tiles again.
 */
package com.fenlerel.files.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.fenlerel.analyzer2.AnalyzerFragment;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.libfilemng.StorageRootConvertOp;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;
import com.fenlerel.monetization.OurAppsActivity;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.updatemanager.DirUpdateManager;
import com.fenlerel.util.sdenv.SdEnvironmentPoll;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.backup.FileOps;
import app.backup.PopupManager;
import app.backup.StorageReceiver;
import app.navdrawer.NavDrawerActivity;
import app.navdrawer.NavDrawerHost;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.VaultDialogHost;
import app.chooser.actions.ChooserCallbacks;
import app.dialogs.promo.PromoDialogPolicy;
import app.dialogs.promo.PromoPrefs;
import app.vault.crypto.VaultUtils;
import app.about.FragmentDialogHost;
import agitation.AgitationBarController;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.chat.UnreadCountListener;
import app.chat.UnseenEventsManager;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;
import app.melvetor.home.AnalyzerRefreshTask;
import app.melvetor.home.CloudLocationItem;
import app.melvetor.home.DefaultHomeEntry;
import app.melvetor.home.MelveTorFlags;
import app.melvetor.home.HomeAdapter;
import app.melvetor.home.HomeFragmentObserver;
import app.melvetor.home.HomeItem;
import app.melvetor.home.HomeRefreshTask;
import app.melvetor.home.LibraryHomeEntry;
import app.melvetor.home.LocationsLoader;
import app.melvetor.home.NamedHomeEntry;
import app.melvetor.home.PremiumHomeEntry;
import app.prinevan.FileHelpers;
import app.billing.purchase.LicenseManager;
import app.anon.OurAppsManager;
import prefs.sync.PrefsUtil;
import ui.showcase.ShowcasePresenter;
import app.files.Locations;
import app.storage.volumes.StorageChangeListener;
import app.storage.volumes.StorageVolumeManager;
import app.tags.TagManager;
import app.helpers.AppHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MelveTorFragment extends BasicDirFragment implements AddHomeItemsDialog.OnItemsSelectedListener,
        HomeAdapter.HomeListener, LoaderManager.LoaderCallbacks,
        FileBrowserActivity.ContentChangeListener, VaultDialogHost, StorageChangeListener, DirectoryChooserFragment.SaveTarget, UnreadCountListener {
    /**
     * Multi-process preferences shared by every instance. They hold the editable tile order
     * (savedItemsCount, savedItem0..n-1), storage tile positions (savedStorageItem_ keys) and the
     * one-time promotion flags read by populateItems.
     */
    public static final SharedPreferences settings = BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_MULTI_PROCESS);
    public RecyclerView recyclerView;
    /**
     * Set from outside and consumed by handlePendingAction, which populateItems posts only after
     * the item list has been rebuilt.
     */
    public String pendingAction = null;

    /**
     * Drag-only touch callback. It reorders items while the finger moves, persists after every
     * move, and rebinds once when the drag ends.
     */
    public final ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        // True while no lift animation is applied. onChildDraw flips it on the first active frame
        // and back on release, so each animation starts once per drag rather than on every frame.
        private boolean enabled = true;
        // Set by onMove and cleared by clearView, so a full rebind happens only when the drag
        // actually moved something.
        private boolean changed;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the helper asks for movement flags, which happens as a drag begins, so the
            // user gets a long-press buzz.
            recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // The premium card gets no drag directions and so cannot be picked up. All other
            // holders may move in any of the four directions.
            if (viewHolder instanceof HomeAdapter.GoPremiumViewHolder) {
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, 0);
            }
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.START | ItemTouchHelper.UP | ItemTouchHelper.END | ItemTouchHelper.DOWN);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Adapter positions are used directly as indexes into items, because the adapter is
            // backed by that same list.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            HomeItem homeItem = items.get(from);
            // Cloud tiles get an adjusted target. An even target that is not the last index moves
            // back by one, unless that lands on the source. Example: from 5 to 2 with 8 items
            // gives 1; from 3 to 4 gives 3, which equals from, so it goes back to 4.
            if (homeItem instanceof CloudLocationItem) {
                if (to % 2 == 0 && to != items.size() - 1 && to != items.size() - 1) {
                    to--;
                    if (to == from) {
                        to++;
                    }
                }
                // A target of 0 is even, so the step above can turn it into -1; this clamps it
                // back to the first slot.
                if (to < 0) {
                    to = 0;
                }
            }
            // Removing first and then inserting at the target shifts the tiles in between. This
            // matches what notifyItemMoved expects for a single moved item.
            items.remove(from);
            items.add(to, homeItem);
            adapter.notifyItemMoved(from, to);
            if (MelveTorFlags.analyticsEnabled) {
                List<HomeItem> movedItems = items;
            }
            // Saving on every move keeps the stored order current even if the drag never reaches
            // clearView.
            persistItems(items);
            changed = true;
            return true;
        }


        // Left empty because isItemViewSwipeEnabled returns false, so no swipe can reach this
        // method.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean canDropOver(final RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Only item, category and storage holders accept a drop; a holder of any other type is
            // rejected as a target.
            return target instanceof HomeAdapter.ItemViewHolder
                    || target instanceof HomeAdapter.CategoryViewHolder
                    || target instanceof HomeAdapter.StorageViewHolder;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(@NonNull RecyclerView.ViewHolder selected, @NonNull List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
            // The current right and bottom edges of the dragged view, used for the rightward and
            // downward comparisons.
            float _dX = curX;
            float _dY = curY;
            _dX += selected.itemView.getWidth();
            _dY += selected.itemView.getHeight();
            RecyclerView.ViewHolder winner = null;
            int bestScore = -1;
            int collisionScore;
            RecyclerView.ViewHolder curTarget;
            int numDropTargets = dropTargets.size();
            // Displacement from the view's laid-out position. Its sign picks which edges are
            // compared, and a zero on an axis leaves that axis out of the scoring.
            int dx = curX - selected.itemView.getLeft();
            int dy = curY - selected.itemView.getTop();
            for (int i = 0; i < numDropTargets; ++i) {
                curTarget = dropTargets.get(i);
                if (dx > 0) {
                    collisionScore = curTarget.itemView.getRight() - (int) _dX;
                    // A candidate counts only if it reaches beyond the selected view in the drag
                    // direction; a score of exactly zero is skipped.
                    if (collisionScore != 0 && curTarget.itemView.getRight() > selected.itemView.getRight()) {
                        collisionScore = Math.abs(collisionScore);
                        if (collisionScore > bestScore) {
                            bestScore = collisionScore;
                            winner = curTarget;
                        }
                    }
                }

                if (dx < 0) {
                    collisionScore = curTarget.itemView.getLeft() - curX;
                    if (collisionScore != 0 && curTarget.itemView.getLeft() < selected.itemView.getLeft()) {
                        collisionScore = Math.abs(collisionScore);
                        if (collisionScore > bestScore) {
                            bestScore = collisionScore;
                            winner = curTarget;
                        }
                    }
                }

                if (dy < 0) {
                    collisionScore = curTarget.itemView.getTop() - curY;
                    if (collisionScore != 0 && curTarget.itemView.getTop() < selected.itemView.getTop()) {
                        collisionScore = Math.abs(collisionScore);
                        if (collisionScore > bestScore) {
                            bestScore = collisionScore;
                            winner = curTarget;
                        }
                    }
                }

                if (dy > 0) {
                    collisionScore = curTarget.itemView.getBottom() - (int) _dY;
                    if (collisionScore != 0 && curTarget.itemView.getBottom() > selected.itemView.getBottom()) {
                        collisionScore = Math.abs(collisionScore);
                        if (collisionScore > bestScore) {
                            bestScore = collisionScore;
                            winner = curTarget;
                        }
                    }
                }
            }
            return winner;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // After a drop that moved tiles, a full rebind refreshes every holder at its new
            // position. RecyclerView throws IllegalStateException when it is notified during
            // layout or scrolling, so that case is swallowed.
            super.clearView(recyclerView, viewHolder);
            if (changed) {
                try {
                    adapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    // ignored
                }
                changed = false;
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            // translationZ needs API 21, so older devices just get the default drag drawing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                return;
            }

            // On the first active frame the card rises over 200 ms and is marked as dragged. The
            // enabled flag stops the animation from being restarted on each frame.
            if (isCurrentlyActive) {
                if (this.enabled) {
                    ViewPropertyAnimator animator = viewHolder.itemView.animate();
                    animator.translationZ(20f);
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    if (viewHolder.itemView instanceof MaterialCardView) {
                        ((MaterialCardView) viewHolder.itemView).setDragged(true);
                    }
                    this.enabled = false;
                }
            }

            // On release the elevation eases back to zero and the dragged state is cleared, which
            // rearms the lift for the next drag.
            if (!isCurrentlyActive) {
                if (!this.enabled) {
                    ViewPropertyAnimator animator = viewHolder.itemView.animate();
                    animator.translationZ(0f);
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.start();
                    if (viewHolder.itemView instanceof MaterialCardView) {
                        ((MaterialCardView) viewHolder.itemView).setDragged(false);
                    }
                    this.enabled = true;
                }
            }
            // The base class applies the finger translation itself, so it runs after the elevation
            // handling on every path.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };
    /**
     * The list is handed to the adapter, so every change must be followed by an adapter
     * notification. When the premium card is shown it is at index 0.
     */
    public final List<HomeItem> items = new ArrayList<>();
    public final HomeAdapter adapter = new HomeAdapter(items, this, this);
    /**
     * Added in onResume only on wide layouts. It caps the width of the content container so tiles
     * do not stretch across very wide screens.
     */
    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        // The last width that was handled. Layout params change only when the measured width
        // changes, so the new params do not set off further work on every layout pass.
        int lastWidth;

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (VersionCompatibilityUtils.isPremiumOverlay()) {
                return;
            }
            if (lastWidth != getView().getMeasuredWidth()) {
                View v = getView().findViewById(R.id.dummy_swipe_refresh_layout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                int maxWidth = (int) BaseApplication.get().getResources().getDimension(R.dimen.fb_home_content_width_fixed);
                // Below the fixed width dimension the container fills its parent; otherwise it is
                // pinned to that width. Example: with a fixed width of 600 px and a root 1200 px
                // wide, the container becomes 600 px.
                if (getView().getMeasuredWidth() < maxWidth) {
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.width = maxWidth;
                }
                v.setLayoutParams(layoutParams);
                lastWidth = getView().getMeasuredWidth();
            }
        }
    };

    /**
     * If the current fragment is already an analyzer whose first location name contains the first
     * location name of path, only the drawer is closed. Otherwise an analytics event records the
     * storage kind and source, and a new analyzer is built and posted to the main handler.
     */
    public static void openAnalyzer(Uri path, String displayName, FileBrowserHost host, String source) {
        if (Debug.check(host instanceof NorveTroBrowserWithDrawer)) {
            Fragment fragment = host.getCurrentFragment();
            if (fragment instanceof AnalyzerFragment && ((LocationInfo) ((AnalyzerFragment) fragment).getLocations().get(0)).name.contains(((LocationInfo) FileOps.getLocationInfo2(path).get(0)).name)) {
                if (Debug.check(host instanceof NavDrawerActivity)) {
                    ((NavDrawerActivity) host).closeDrawers();
                }
            } else {
                AnalyzerFragment analyzerFragment = new AnalyzerFragment();
                Bundle bundle = new Bundle();

                FirebaseEvent event = Analytics.newEvent("analyzer_opened_from");
                event.putParam("storage",
                        StorageVolumeManager.isPathRemovable(path.getPath())
                                ? "SD card" : "Internal Storage");
                event.putParam("source", source);
                event.send();

                // The clearBackStack query parameter is removed from the URI and passed as a
                // separate boolean argument.
                bundle.putParcelable("folder_uri", Locations.normalizeUri(Locations.removeQueryParams(path, "clearBackStack")));
                bundle.putString("storageName", BaseApplication.get().getString(R.string.analyzer_title_prefix, displayName));
                bundle.putBoolean("clearBackStack", true);
                analyzerFragment.setArguments(bundle);

                BaseApplication.mainHandler.post(new AnalyzerRefreshTask(host, analyzerFragment));
            }
        }
    }

    /**
     * Builds the key suffix for a storage tile's saved position. Every URI for which
     * isDorleRiaHome is true shares one fixed suffix; any other URI uses its string form.
     */
    public static String toStorageKey(Uri uri) {
        return FileOps.isDorleRiaHome(uri) ? "ms_cloud_home_storage" : uri.toString();
    }

    /**
     * Returns null when no order has ever been saved, and populateItems treats that as a first
     * run. Otherwise it returns the saved URIs in order without duplicates, leaving out DorleRia
     * home URIs.
     */
    public static Uri[] loadSavedItems() {
        Set<Uri> list = new LinkedHashSet<>();
        // The -1 default tells "never saved" apart from a saved empty list, which has count 0 and
        // yields an empty array.
        int count = settings.getInt("savedItemsCount", -1);
        if (count == -1) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            Uri uri = Uri.parse(settings.getString("savedItem" + i, null));
            if (!FileOps.isDorleRiaHome(uri)) {
                list.add(uri);
            }
        }
        return list.toArray(new Uri[list.size()]);
    }

    /**
     * Removes duplicates while keeping order, then writes the count and the indexed entries. Keys
     * above the new count from an earlier save stay behind, but readers stop at the count.
     */
    public static void saveItems(List<Uri> items) {
        Set<Uri> set = new LinkedHashSet<>(items);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("savedItemsCount", set.size());
        int i = 0;
        for (Uri uri : set) {
            editor.putString(AppHelpers.newBuilder("savedItem").append(i).toString(), uri.toString());
            i++;
        }
        editor.apply();
    }

    /**
     * Splits the tiles into two stores. Editable tiles go to the ordered savedItem list, and cloud
     * tiles go to savedStorageItem_ positions counted over both kinds. Example: [Premium, CloudA,
     * LibL, CloudB, NamedN] stores [LibL, NamedN], A=0 and B=2. The premium card is not counted,
     * which is why populateItems adds one when it is shown.
     */
    public static void persistItems(List<HomeItem> storageItems) {
        ArrayList<HomeItem> items = new ArrayList<>();
        Map<Uri, Integer> toStorageItems = new HashMap<>();
        // Starts at -1 so the first counted tile gets position 0.
        int i = -1;
        for (HomeItem item : storageItems) {
            if (item instanceof LibraryHomeEntry || item instanceof DefaultHomeEntry || item instanceof NamedHomeEntry) {
                items.add(item);
                i++;
            } else if (item instanceof CloudLocationItem) {
                i++;
                toStorageItems.put(item.resolveUri(), i);
            }
        }

        List<Uri> uris = new ArrayList<>(items.size());
        for (HomeItem item : items) {
            uris.add(item.resolveUri());
        }
        saveItems(uris);

        // Every earlier storage position is removed in the same batch as the new ones, so storages
        // that are no longer present lose their saved slot.
        SharedPreferences.Editor editor = settings.edit();
        Map<String, ?> all = settings.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().startsWith("savedStorageItem_")) {
                editor.remove(entry.getKey());
            }
        }
        for (Uri uri : toStorageItems.keySet()) {
            editor.putInt(AppHelpers.newBuilder("savedStorageItem_").append(toStorageKey(uri)).toString(), toStorageItems.get(uri));
        }
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is rebuilt on configuration changes instead of being retained, so its
        // fields start fresh each time.
        setRetainInstance(false);
        setHasOptionsMenu(true);
        // Assumes the host is a FileBrowserActivity. The listener added here is removed in
        // onDestroy.
        FileBrowserActivity activity = (FileBrowserActivity) getLifecycleActivity();
        activity.contentListeners.add(this);

        // Only on Chromebooks does an observer follow SD environment changes.
        if (DeviceUtils.isChromebook()) {
            SdEnvironmentPoll.INSTANCE.register(this, new HomeFragmentObserver(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home, container, false);
        recyclerView = rootView.findViewById(R.id.container_view);

        // The span count comes from a resource so it can differ per configuration;
        // onConfigurationChanged reapplies it.
        HomeLayoutManager layoutManager = new HomeLayoutManager(getResources().getInteger(R.integer.fb_home_spanCount),
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(recyclerView);

        // The refresh layout is never allowed to refresh. It serves only as the container whose
        // width layoutChangeListener limits.
        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.dummy_swipe_refresh_layout);
        refreshLayout.setEnabled(false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_screen_menu, menu);

        final MenuItem ourAppsItem = menu.findItem(R.id.menu_our_apps);
        // Visibility is set at once from the current flag. The runnable below repeats the check
        // and sets the badge icon once TagManager is ready.
        ourAppsItem.setVisible(OurAppsManager.isEnabled());

        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (!OurAppsManager.isEnabled())
                    return;

                if (ourAppsItem != null) {
                    ourAppsItem.setIcon(OurAppsManager.currentBadge);
                    ourAppsItem.setVisible(true);
                }
            }
        }, getContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog receives the URIs of the editable tiles only. Storage and premium tiles are
        // not offered, and the choice comes back through onItemsSelected.
        if (item.getItemId() == R.id.menu_edit) {
            AddHomeItemsDialog dialog = new AddHomeItemsDialog();
            ArrayList<Uri> visibleItems = new ArrayList<>(items.size());
            for (HomeItem item1 : items) {
                if (item1 instanceof LibraryHomeEntry || item1 instanceof DefaultHomeEntry || item1 instanceof NamedHomeEntry) {
                    visibleItems.add(item1.resolveUri());
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("visibleItems", visibleItems);
            dialog.setArguments(bundle);
            dialog.show(getChildFragmentManager(), null);
        } else if (item.getItemId() == R.id.menu_our_apps) {
            // Debug.check gates the launch, so nothing starts when the feature is off; tracking is
            // sent only if its remote flag is on.
            if (Debug.check(OurAppsManager.isEnabled())) {
                Context context = getLifecycleActivity();
                context.startActivity(new Intent(context, OurAppsActivity.class));

                if (TagManager.getBooleanOrDefault("enable_our_apps_tracking", false)) {
                    Analytics.newEvent("our_apps_icon_tapped").send();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemsSelected(List<HomeItem> selectedItems) {
        boolean[] toRemove;
        HashSet<Uri> prevItems = new HashSet<>(items.size());
        for (HomeItem item : items) {
            prevItems.add(item.resolveUri());
        }

        HashSet<Uri> selectedUris = new HashSet<>(selectedItems.size());
        for (HomeItem item : selectedItems) {
            selectedUris.add(item.resolveUri());
        }

        int sz = items.size();
        toRemove = new boolean[sz];
        for (int i = 0; i < items.size(); ++i) {
            HomeItem item = items.get(i);
            toRemove[i] = !selectedUris.contains(item.resolveUri()) && (item instanceof LibraryHomeEntry || item instanceof NamedHomeEntry || item instanceof DefaultHomeEntry);
        }

        // Removes from the end so taking out index i does not shift the indexes still to be
        // checked.
        for (int i = sz - 1; i >= 0; --i) {
            if (toRemove[i]) {
                items.remove(i);
            }
        }

        for (HomeItem item : selectedItems) {
            if (!prevItems.contains(item.resolveUri())) {
                items.add(item);
            }
        }

        persistItems(items);
        NetworkUtils.runOnUiThread(reloadRunnable);
    }

    /**
     * Must only run when pendingAction is set; populateItems checks this before posting. The field
     * is cleared before dispatching, so a reload started by the action does not run it again.
     */
    public final void handlePendingAction() {
        String action = new String(pendingAction);
        pendingAction = null;

        if (action.equals(NorveTroBrowserWithDrawer.GO_TO_INTERNAL_ANALYZER_ACTION)) {
            // Opens the analyzer for the tile whose URI equals the default storage entry's URI; if
            // no tile matches, nothing happens.
            FileEntry defaultEntry = StorageReceiver.getInstance().findDefaultEntry();
            for (HomeItem item : items) {
                if (item.resolveUri() != null && item.resolveUri().equals(((FixedPathEntry) defaultEntry).getUri())) {
                    openAnalyzer(item.resolveUri(), item.title, container, "Home");
                    return;
                }
            }
        }
        if (action.equals(NorveTroBrowserWithDrawer.GO_TO_RECYCLE_BIN_ACTION)) {
            // When the license can still be upgraded, the feature check runs instead of opening
            // the recycle bin; the same pattern is used for favorites below.
            if (LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium()) {
                PremiumFeatures.checkFeature(getLifecycleActivity(), PremiumFeatures.RECYCLE_BIN);
            } else {
                container.openUri(FileEntry.trashUri, null, null);
            }
        }
        if (action.equals(NorveTroBrowserWithDrawer.GO_TO_FAVORITES_ACTION)) {
            if (LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium()) {
                PremiumFeatures.checkFeature(getLifecycleActivity(), PremiumFeatures.FAVORITES);
            } else {
                container.openUri(FileEntry.bookmarksUri, null, null);
            }
        }
    }

    /**
     * The premium card is ignored, favorites are gated by a feature check, and the screenshots
     * placeholder is resolved to the real folder. The click is then routed by URI. Cloud tiles go
     * through StorageRootConvertOp on API 23 and above and use the plain openUri branch below
     * that.
     */
    public void onItemClicked(HomeItem item) {
        NavDrawerHost.logExperiment(item.tag, false, true);

        if (item instanceof PremiumHomeEntry) {
            return;
        }

        if (FileEntry.bookmarksUri.equals(item.resolveUri())) {
            if (!PremiumFeatures.checkFeature(getLifecycleActivity(), PremiumFeatures.FAVORITES)) {
                return;
            }
        }

        Uri uri = item.resolveUri();
        if (uri.equals(FileEntry.screenshotsUri)) {
            uri = Locations.getScreenshotsUri();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && item instanceof CloudLocationItem) {
            FileBrowserActivity activity = (FileBrowserActivity) getLifecycleActivity();
            new StorageRootConvertOp(uri, activity).start2(activity);
        } else if (FileEntry.externalHttpServerUri.equals(item.resolveUri())) {
            Context context = getLifecycleActivity();
            startActivity(new Intent(context, PcftActivity.class));
        } else if (FileEntry.zamzarUri.equals(item.resolveUri())) {
            // A remote flag can turn conversion off. The update dialog is shown and the method
            // returns early, so no promo is queued.
            if (TagManager.getBoolean("clientConvertDisabled")) {
                FileOpener.showUpdateDialog(getLifecycleActivity());
                return;
            } else {
                FirebaseEvent event = Analytics.newEvent("convert_file_tapped");
                event.putParam("source", "convert_from_home_tile");
                event.send();

                // First-time users see onboarding; otherwise a file picker opens at rootUri and
                // the picked file comes back through saveTo.
                if (ConverterOnboardingFragment.shouldShowOnboarding()) {
                    ConverterOnboardingFragment fragment = new ConverterOnboardingFragment();
                    fragment.showFromFragment(this);
                } else {
                    DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFile,
                            FileEntry.rootUri).showFromFragment(this);
                }
            }
        } else {
            container.openUri(uri, null, item.extras);
        }

        // After the click, a promo dialog may be queued, but only when a popup manager exists, the
        // URI is a DorleRia home and the policy allows it.
        PopupManager popupManager = FileHelpers.toMediaItem(requireActivity());
        if (popupManager != null) {
            if (FileOps.isDorleRiaHome(uri)) {
                if (new PromoDialogPolicy().shouldShow()) {
                    PromoPrefs promoPrefs = new PromoPrefs();
                    // Moves the promo cycle position forward by one before the dialog is built.
                    int positionInCycle = promoPrefs.getPositionInCycle() + 1;
                    promoPrefs.prefs.edit().putInt("positionInCycle", positionInCycle).apply();
                    promoPrefs.getPositionInCycle();
                    SharedPreferences prefs = PrefsUtil.getPrefs("promo_md_dialog");
                    TagManager.pushBoolean("md_promo_do_not_show_checked", prefs.getBoolean("md_promo_do_not_show_checked", false));
                    int promoPos = prefs.getInt("positionInCycle", 0);
                    int doNotShowDisplayPos = TagManager.getInt("md_promo_do_not_show_check_display", -1);
                    // The checkbox appears only when the remote display position is zero or more
                    // and not above the stored position. Example: remote 2 and stored 3 show it,
                    // and remote -1 hides it.
                    boolean showCheckbox = (doNotShowDisplayPos >= 0 && doNotShowDisplayPos <= promoPos);
                    MdPromoDialog dialog = new MdPromoDialog(showCheckbox, promoPrefs);
                    popupManager.enqueue(new FragmentDialogHost(dialog, "PromoMdDialog"));
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof NorveTroBrowserWithDrawer) {
            AgitationBarController controller = ((NorveTroBrowserWithDrawer) activity).browserController;
            if (controller != null && controller.getCurrentHint() != null) {
                ShowcasePresenter showcase = controller.getCurrentHint();
                if (showcase.isShowing()) {
                    showcase.dismissShowcase(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the span count because the integer resource can change with the new
        // configuration.
        recyclerView = getView().findViewById(R.id.container_view);
        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(getResources().getInteger(R.integer.fb_home_spanCount));
    }

    @Override
    public void onContentChanged() {
        // Reloads only while attached and visible; otherwise the next start loads fresh data
        // anyway.
        if (isAdded() && isVisible()) {
            NetworkUtils.runOnUiThread(reloadRunnable);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the listener registration made in onCreate.
        FileBrowserActivity activity = (FileBrowserActivity) getLifecycleActivity();
        activity.contentListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public List<LocationInfo> getLocations() {
        ArrayList<LocationInfo> locations = new ArrayList<>();
        locations.add(new LocationInfo(BaseApplication.get().getString(R.string.home), FileEntry.rootUri));
        return locations;
    }

    @Override
    public void updateViews() {
        @SuppressWarnings("unchecked")
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader != null) {
            loader.onContentChanged();
        } else {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
    }

    @Override
    public Loader<List<HomeItem>> onCreateLoader(int id, Bundle args) {
        return new LocationsLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateItems((List<HomeItem>) data);
    }

    @Override
    public void onAnimationEnd2() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds items from scratch. The premium card goes first when the host wants it, then the
     * editable tiles in saved or default order, then the storage tiles at their saved positions,
     * and the result is saved back.
     */
    public void populateItems(List<HomeItem> allAvailableItems) {
        items.clear();
        boolean shouldShowPremiumCard = true;
        FragmentActivity activity = getLifecycleActivity();
        if (Debug.check(activity instanceof NorveTroBrowserWithDrawer)) {
            shouldShowPremiumCard = ((NorveTroBrowserWithDrawer) activity).shouldShowGoPremiumCard();
        }
        if (shouldShowPremiumCard) {
            items.add(new PremiumHomeEntry());
        }

        ArrayList<HomeItem> toShow = new ArrayList<>();
        ArrayList<HomeItem> storageItems = new ArrayList<>();
        boolean needSave = false;
        // A null result means a first run and leads to the default layout in the else branch.
        Uri[] savedItems = loadSavedItems();
        if (savedItems != null) {
            // The saved order decides the editable tiles. Saved URIs that no longer appear among
            // the available tiles are dropped.
            for (int i = 0; i < savedItems.length; i++) {
                Uri currItem = savedItems[i];
                for (HomeItem item : allAvailableItems) {
                    if (item.resolveUri().equals(currItem)) {
                        toShow.add(item);
                        break;
                    }
                }
            }

            // One-time promotions: recent files goes to the front, vault to index 1 (or 0 if the
            // list is empty), PC transfer is appended, and convert is appended unless already
            // present. Each flag is set afterwards so its tile is added only once.
            if (!settings.getBoolean("recent_files_shown_once", false)) {
                for (HomeItem item : allAvailableItems) {
                    if (item.resolveUri().equals(FileEntry.srfUri)) {
                        toShow.add(0, item);
                    }
                }
                settings.edit().putBoolean("recent_files_shown_once", true).apply();
                needSave = true;
            }


            if(VaultUtils.isVaultPremium()){
                if (!settings.getBoolean("vault_shown_once", false)) {
                    for (HomeItem item : allAvailableItems) {
                        if (item.resolveUri().equals(FileEntry.vaultUri)) {
                            if(toShow.isEmpty()) {
                                toShow.add(item);
                            }
                            else {
                                toShow.add(1, item);
                            }
                        }
                    }
                    settings.edit().putBoolean("vault_shown_once", true).apply();
                    needSave = true;
                }
            }
            else{
                // While the vault is not premium the flag is reset, so the vault tile is promoted
                // again once it becomes premium.
                settings.edit().putBoolean("vault_shown_once", false).apply();
            }

            if (!settings.getBoolean("PCFileTransferAndScreenShareShownOnce", false)) {
                for (HomeItem item : allAvailableItems) {
                    if (item.resolveUri().equals(FileEntry.externalHttpServerUri)) {
                        toShow.add(item);
                    }
                }
                settings.edit().putBoolean("PCFileTransferAndScreenShareShownOnce", true).apply();
                needSave = true;
            }

            if (!settings.getBoolean("CONVERT_SHOWN_ONCE", false)) {
                for (HomeItem item : allAvailableItems) {
                    if (item.resolveUri().equals(FileEntry.zamzarUri) && !toShow.contains(item)) {
                        toShow.add(item);
                    }
                }
                settings.edit().putBoolean("CONVERT_SHOWN_ONCE", true).apply();
                needSave = true;
            }
        } else {
            // Defaults for a first run: every available tile except cloud tiles, which are placed
            // later, the apk and archive libraries, and on TV also downloads, trash and documents.
            for (HomeItem item : allAvailableItems) {
                boolean hide = item instanceof CloudLocationItem
                        || item.resolveUri().equals(LibraryType.apk.uri)
                        || item.resolveUri().equals(LibraryType.archive.uri)
                        || (DeviceUtils.isTelevisionMode()
                        && (item.iconResId == R.drawable.h_downloads
                        || item.resolveUri().equals(FileEntry.trashUri)
                        || item.resolveUri().equals(LibraryType.document.uri)));
                if (!hide) {
                    toShow.add(item);
                }
            }
            // A first run marks every promotion as done so the next load does not add those tiles
            // again.
            settings.edit().putBoolean("PCFileTransferAndScreenShareShownOnce", true).
                    putBoolean("CONVERT_SHOWN_ONCE", true).
                    putBoolean("vault_shown_once", true).
                    putBoolean("recent_files_shown_once", true).
                    apply();

            needSave = true;
        }
        if (needSave) {
            persistItems(toShow);
        }

        for (HomeItem item : allAvailableItems) {
            if (item instanceof CloudLocationItem) {
                storageItems.add(item);
            }
        }

        items.addAll(toShow);
        // On the first pass the storage tiles are inserted at the top, right after the premium
        // card, in loader order, and that order is saved.
        boolean needInit = !settings.getBoolean("STORAGE_TILES_MOVED_TO_TOP_ONCE", false);
        if (needInit) {
            int i = 0;
            for (; i < storageItems.size(); i++) {
                int pos = shouldShowPremiumCard ? i + 1 : i;
                items.add(pos, storageItems.get(i));
            }
            persistItems(items);
            settings.edit().putBoolean("STORAGE_TILES_MOVED_TO_TOP_ONCE", true).apply();
        } else {
            Map<Integer, HomeItem> map = new HashMap<>(storageItems.size());
            Map<String, ?> all = settings.getAll();
            // Collects every saved storage key. Keys for storages found below are removed, leaving
            // only those for storages that have disappeared.
            Map<String, Integer> savedPrevStorages = new HashMap<>();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getKey().startsWith("savedStorageItem_")) {
                    savedPrevStorages.put(entry.getKey(), (Integer) entry.getValue());
                }
            }

            for (int i = 0; i < storageItems.size(); i++) {
                HomeItem item = storageItems.get(i);
                Uri uri = item.resolveUri();
                int savedPos = settings.getInt(AppHelpers.newBuilder("savedStorageItem_").append(toStorageKey(uri)).toString(), -1);
                savedPrevStorages.remove(AppHelpers.newBuilder("savedStorageItem_").append(toStorageKey(item.resolveUri())).toString());

                // A DorleRia home tile without a saved position defaults to slot 0.
                if (savedPos == -1) {
                    if (FileOps.isDorleRiaHome(item.resolveUri())) {
                        savedPos = 0;
                    }
                }

                if (savedPos >= 0) {

                    // On a collision the next free slot is taken. Example: two tiles both saved at
                    // 2 end up at 2 and 3.
                    while (map.containsKey(savedPos)) {
                        savedPos++;
                    }

                    map.put(savedPos, item);
                    storageItems.remove(item);
                    /*
                     * Decrement counter, otherwise there is risk to skip item in
                     * for-cycle, while list of items is modified
                     */
                    i--;
                }
            }

            // Takes the first leftover entry in HashMap order; when several storages disappeared,
            // only one of them is used.
            int removedPos = -1;
            if (!savedPrevStorages.isEmpty()) {
                for (Map.Entry<String, Integer> entry : savedPrevStorages.entrySet()) { // get 1st removed storage
                    removedPos = entry.getValue();
                    break;
                }
            }

            // Closes the gap left by a removed storage by moving later positions down one.
            // Example: A=0, removed=2, C=3 gives C=2. A removed position at or above the highest
            // one changes nothing.
            Map<Integer, HomeItem> map2 = new HashMap<>();
            int maxPos = map.keySet().isEmpty() ? -1 : Collections.max(map.keySet());
            if (removedPos != -1) {
                if (removedPos < maxPos) {
                    for (Map.Entry<Integer, HomeItem> e : map.entrySet()) {
                        int pos = e.getKey();
                        if (removedPos < pos) {
                            map2.put(pos - 1, e.getValue());
                        } else {
                            map2.put(pos, e.getValue());
                        }
                    }
                } else {
                    map2 = map;
                }
            } else {
                map2 = map;
            }

            // Inserts in ascending key order, shifted by one when the premium card is shown; keys
            // past the end append. Example: with [P, L1, L2], key 0 goes to index 1, and key 5
            // maps to 6, which is past the end, so it is appended.
            Object[] keys = map2.keySet().toArray();
            Arrays.sort(keys);
            int lastAddedPosition = -1;
            for (int i = 0; i < keys.length; i++) {
                Integer key = (Integer) keys[i];
                HomeItem item = map2.get(key);
                int pos = shouldShowPremiumCard ? key + 1 : key;
                if (pos > items.size()) {
                    items.add(item);
                    lastAddedPosition = items.size() - 1;
                } else {
                    items.add(pos, item);
                    lastAddedPosition = pos;
                }
            }

            // With nothing placed, the counter starts just before the first free slot, so the
            // increment below yields 1 after the premium card or 0 without it.
            if (lastAddedPosition == -1) {
                lastAddedPosition = shouldShowPremiumCard ? 0 : -1;
            }

            // Storages without a saved position are inserted one after another, right after the
            // last placed tile.
            for (HomeItem item : storageItems) {
                ++lastAddedPosition;
                if (lastAddedPosition > items.size()) {
                    items.add(item);
                } else {
                    items.add(lastAddedPosition, item);
                }
            }
            // Saves the final mix so newly placed storages get recorded positions.
            persistItems(items);
        }
        adapter.notifyDataSetChanged();

        // Posted so the action runs after this rebuild and its adapter notification have finished.
        if (pendingAction != null) {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePendingAction();
                }
            });
        }

        boolean analyticsEnabled = MelveTorFlags.analyticsEnabled;
    }

    @Override
    public void onResume() {
        super.onResume();
        OurAppsManager.refreshBadge();

        container.setMode(R.drawable.ic_menu);

        if (getAppCompatActivity().getSupportActionBar() instanceof WindowDecorActionBar) {
            getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getAppCompatActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        if (DialogUtils.isWideLayout(getLifecycleActivity(), false)) {
            getView().addOnLayoutChangeListener(layoutChangeListener);
        }

        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof FileBrowserActivity) {
            ((FileBrowserActivity) activity).setDrawerLocked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-evaluates the wide-layout check, so removal matches the addition made in onResume.
        if (DialogUtils.isWideLayout(getLifecycleActivity(), false)) {
            getView().removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LoaderManager.getInstance(this).initLoader(0, null, this);
        StorageVolumeManager.addListener(this);
        Uri[] uris = {FileEntry.backupCardUri, CloudUris.STATFS_URI};
        Lifecycle lifecycle = getLifecycle();
        lifecycle.addObserver(new DirUpdateManager.Observer(adapter, lifecycle, uris));
        // The listener list is shared with other code, so it is changed only while holding its
        // lock.
        synchronized (UnseenEventsManager.listeners) {
            UnseenEventsManager.listeners.add(this);
        }
        BaseApplication.mainHandler.post(HomeRefreshTask.INSTANCE);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageVolumeManager.removeListener(this);
        synchronized (UnseenEventsManager.listeners) {
            UnseenEventsManager.listeners.remove(this);
        }
        LoaderManager.getInstance(this).destroyLoader(0);
    }

    @Override
    public boolean onFolderSelected(Uri uri) {
        Debug.check(false);
        return false;
    }

    @Override
    public void onStorageChanged() {
        NetworkUtils.runOnUiThread(reloadRunnable);
    }

    @Override
    public void setSaveEnabled(boolean b) {
        ChooserCallbacks.showDebugInfo(this, b);
    }

    @Override
    public boolean saveEntries(FileEntry[] entries) {
        Debug.check(false);
        return false;
    }

    @Override
    public boolean saveTo(Uri dir, Uri uri, @Nullable FileEntry dirEntry, String filename, String subpath, String szExt) {
        if (!Debug.check(dirEntry != null)) {
            return true;
        }
        ConverterActivity.convertFile(dirEntry, getAppCompatActivity(), false);
        return true;
    }

    @Override
    public void cancelPick() {

    }

    @Override
    public void reloadContent() {
        updateViews();
    }

    @Override
    public boolean supportsSorting() {
        return false;
    }

    @Override
    public boolean isIgnoreLocationPrefix() {
        return true;
    }


    @Override
    public void onDismiss2() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            HomeItem item = items.get(i);
            if (item instanceof PremiumHomeEntry) {
                items.remove(i);
                if (adapter != null) {
                    adapter.notifyItemRemoved(i);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    @Override
    public void onUnreadCountChanged(final int unseenNum) {
        NetworkUtils.runOnUiThread(reloadRunnable);
    }

}
