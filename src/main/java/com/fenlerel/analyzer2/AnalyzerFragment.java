/*
 * Shows the storage analyzer as a vertical list of cards sized to fit the available width.
 * onCreateView measures a sample card to find how many thumbnail columns of cardWidth fit. It then
 * starts an AnalyzerLoader, and each CategoriesModel it delivers replaces the adapter's model.
 * Orientation changes, opening or closing the sliding pane, and an unmeasured container all
 * rebuild the screen through reopen, which pops this fragment and shows a fresh one with the same
 * arguments. The first finished model is sent once as an analytics event, and that fact is kept
 * across saved state. Layout and drawer listeners are added in onResume and removed in onPause.
 */
package com.fenlerel.analyzer2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import analyzer.cards.AnalyzerCardAdapter;
import analyzer.cards.CategoriesModel;
import analyzer.cards.LayoutWidthUpdater;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.util.DensityUtils;
import app.core2.BaseApplication;
import e.k.navigation.open.MenuHost;
import e.k.navigation.open.MenuItemUtils;
import app.navdrawer.NavDrawerActivity;
import app.storage.volumes.StorageVolumeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyzerFragment extends BasicDirFragment implements MenuHost.MenuActionListener,
        SlidingPaneLayout.PanelSlideListener {
    /**
     * 75 dp converted to pixels, used as the divisor that sets how many thumbnail columns fit in a
     * card.
     */
    public static final int cardWidth = DensityUtils.dpToPx(75.0F);
    public int layoutPasses = 0;
    public View cardLayout;
    /**
     * Latest model from the loader, reused as the first adapter model if this instance creates its
     * view again.
     */
    public CategoriesModel categoryData = null;
    public boolean catDataReported;
    /**
     * Zero until the first configuration change, which stops the layout listener from reopening
     * during the first layouts.
     */
    public int previousOrientation;
    public int orientation;
    public AnalyzerCardAdapter adapter;

    @NonNull
    @Override
    public List<LocationInfo> getLocations() {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();

        String name = getArgumentsOrEmpty().getString("storageName");
        locations.add(new LocationInfo(name, getUri2()));
        return locations;
    }

    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // A width update is posted on every layout change of the card layout.
            BaseApplication.mainHandler.post(new LayoutWidthUpdater(AnalyzerFragment.this));

            // Reopens once per orientation change, because setting previousOrientation afterwards
            // makes the two values equal, so later layouts skip this step.
            if (previousOrientation != orientation && previousOrientation != 0) {
                reopen();
                previousOrientation = orientation;
            }
        }
    };

    public final void reopen() {
        if (getFragmentManager().isStateSaved()) {
            // popping the back stack after onSaveInstanceState throws IllegalStateException
            //noinspection UnnecessaryReturnStatement
            return;
        }
        // Pops the top back stack entry before the replacement is shown, so the new fragment takes
        // this one's place.
        getFragmentManager().popBackStack();

        Fragment fragment = new AnalyzerFragment();
        // The same arguments Bundle is handed over, so the new fragment sees the same storage name
        // and settings.
        fragment.setArguments(getArguments());

        container.showFragment(fragment);
    }

    @Override
    public void updateViews() {
        // nothing here
    }

    @Override
    public void reloadContent() {
        // nothing here
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the values are recorded here; the reopen happens in the layout listener once the
        // new layout arrives.
        previousOrientation = orientation;
        orientation = newConfig.orientation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handleNoNetwork())
            return;

        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analyzer2, container, false);

        cardLayout = view.findViewById(R.id.analyzer_card_rec_view_layout);
        // Starting orientation, compared with later configuration values to detect a rotation.
        orientation = BaseApplication.get().getResources().getConfiguration().orientation;

        RecyclerView cardRecyclerView = view.findViewById(R.id.cards_recycler_analyzer);

        // the container is not measured yet: open the fragment again later
        if (container.getMeasuredWidth() == 0) {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reopen();
                }
            });

            // Returning null leaves this fragment without a view until the posted reopen replaces
            // it.
            return null;
        }

        // Example: a 1200 px container with an 800 px tablet maximum gives 800, from which the
        // container and list paddings are then subtracted.
        int maxWidth = container.getMeasuredWidth();
        float maxWidthTablet = getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet);
        if (maxWidth > maxWidthTablet)
            maxWidth = (int) maxWidthTablet;

        int estimatedWidth = maxWidth - container.getPaddingLeft()
                - container.getPaddingRight()
                - cardRecyclerView.getPaddingLeft() - cardRecyclerView.getPaddingRight();

        // The sample card is measured at exactly the estimated width with no height limit, so its
        // measured width follows its own layout rules.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(estimatedWidth, View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View anyCardView = inflater.inflate(R.layout.analyzer2_card_item, container, false);
        anyCardView.measure(measureSpec, unspecified);
        // A card with zero width, or zero columns below, cannot be laid out, so the fragment pops
        // itself off the back stack.
        if (Debug.reportCondition(anyCardView.getMeasuredWidth() == 0)) {
            getFragmentManager().popBackStack();
            return null;
        }

        int cardInnerWidth = anyCardView.getMeasuredWidth()
                - anyCardView.getPaddingLeft()
                - anyCardView.getPaddingRight();
        View thumbnailsView = anyCardView.findViewById(R.id.analyzer_thumbnails_recycler_view);
        cardInnerWidth -= thumbnailsView.getPaddingLeft() + thumbnailsView.getPaddingRight();

        // Integer division: an inner width of 700 px and a cardWidth of 150 px give 4 columns,
        // each image 175 px wide.
        int columns = cardInnerWidth / cardWidth;
        if (Debug.reportCondition(columns == 0)) {
            getFragmentManager().popBackStack();
            return null;
        }
        int imageWidth = cardInnerWidth / columns;

        final AnalyzerLoader analyzerLoader = new AnalyzerLoader(getUri2(), columns, imageWidth);

        CategoriesModel initialModel;

        // A model kept from an earlier view of this instance is shown at once; otherwise the
        // loader's starting result is shown before the loader runs.
        if (categoryData != null) {
            initialModel = categoryData;
        } else {
            Debug.check(!analyzerLoader.isStarted());
            initialModel = analyzerLoader.result;
        }


        adapter = new AnalyzerCardAdapter(initialModel,
                this.container);

        cardRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        cardRecyclerView.setAdapter(adapter);

        if (savedInstanceState != null) {
            // Restores the once-only analytics flag, so a recreated fragment does not send the
            // event again.
            catDataReported = savedInstanceState.getBoolean("catDataReportedOnce");
        }

        // Loader id 0: if this LoaderManager already holds a loader with that id, onCreateLoader
        // is not called and the new analyzerLoader goes unused.
        LoaderManager.getInstance(this).initLoader(0, null, new LoaderManager.LoaderCallbacks<CategoriesModel>() {
            @NonNull
            @Override
            public Loader<CategoriesModel> onCreateLoader(int id, @Nullable Bundle args) {
                return analyzerLoader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<CategoriesModel> loader, CategoriesModel data) {
                // Every non-null delivery, whether still loading or finished, replaces the adapter
                // model; null results are ignored.
                if (data != null) {
                    categoryData = data;
                    // Partial results arrive with loading set, so the analytics report and
                    // stopping the shared blink animation wait for a finished model.
                    if (!categoryData.loading) {
                        // report the data only once, after the categories are loaded
                        if (!catDataReported) {
                            FirebaseEvent firebaseEvent = Analytics.newEvent("analyzer_categories_data");
                            String storagePath = data.uri.getPath();
                            // Removable paths are labeled as SD card, and all others as internal
                            // storage.
                            firebaseEvent.add("storage", StorageVolumeManager.isPathRemovable(storagePath) ? "SD card" : "Internal Storage");
                            // Adds one size field per type name, and below it one count field per
                            // type name with a _files suffix.
                            for (Map.Entry<LibraryType, Long> cSize : data.sizesByType.entrySet()) {
                                firebaseEvent.add(cSize.getKey().name(), cSize.getValue());
                            }

                            for (Map.Entry<LibraryType, Integer> cCount : data.countsByType.entrySet()) {
                                firebaseEvent.add(cCount.getKey().name() + "_files", cCount.getValue());
                            }

                            firebaseEvent.add("vault", data.vaultSize);
                            firebaseEvent.add("vault_files", data.vaultCount);

                            firebaseEvent.add("apk_files_size", data.apkCategorySize);
                            firebaseEvent.add("apk_files_count", data.imageSize);
                            firebaseEvent.add("m3u_files", data.archiveSize);
                            firebaseEvent.add("wpl_files", data.videoSize);
                            firebaseEvent.add("avi_files", data.documentSize);
                            firebaseEvent.add("other", data.getRemainingSize());
                            firebaseEvent.add("storage_total", data.storageInfo.total);
                            firebaseEvent.add("storage_free", data.storageInfo.free);
                            firebaseEvent.send();

                            catDataReported = true;
                        }

                        CategoriesModel.blinkAnimation.cancel();
                    }

                    adapter.model = data;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<CategoriesModel> loader) {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Activity activity = getLifecycleActivity();
        // Restores the default background of the activity's content container, and is skipped when
        // the activity or the container is gone.
        if (activity == null)
            return;

        View rootContainer = activity.findViewById(R.id.content_container);
        if (rootContainer == null)
            return;

        rootContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ms_backgroundColor));
    }

    @Override
    public void onPanelSlide(@NonNull View panel, float slideOffset) {
    }

    /**
     * Opening or closing the pane changes the available width, so the fragment is rebuilt to work
     * out the columns again.
     */
    @Override
    public void onPanelOpened(@NonNull View panel) {
        reopen();
    }

    @Override
    public void onPanelClosed(@NonNull View panel) {
        reopen();
    }

    @Override
    public void onPause() {
        super.onPause();
        cardLayout.removeOnLayoutChangeListener(layoutChangeListener);

        // The cast requires the host activity to be a NavDrawerActivity; removal here uses the
        // same condition under which onResume adds the listener.
        NavDrawerActivity navDrawerActivity = (NavDrawerActivity) getLifecycleActivity();
        if (navDrawerActivity.drawerHost != null
                && !navDrawerActivity.useDrawer) {
            navDrawerActivity
                    .drawerController
                    .getCurrentHost()
                    .listeners
                    .remove(this);
        }

        layoutPasses = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        cardLayout.addOnLayoutChangeListener(layoutChangeListener);

        NavDrawerActivity navDrawerActivity = (NavDrawerActivity) getLifecycleActivity();
        if (navDrawerActivity.drawerHost != null
                && !navDrawerActivity.useDrawer) {
            navDrawerActivity
                    .drawerController
                    .getCurrentHost()
                    .listeners
                    .add(this);
        }

        // A width update is also posted on resume, and not only on later layout changes.
        BaseApplication.mainHandler.post(new LayoutWidthUpdater(this));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the analytics flag is saved, under the key read back in onCreateView.
        outState.putBoolean("catDataReportedOnce", catDataReported);
    }

    @Override
    public int getMenuResId() {
        return MenuItemUtils.getMenuFlags(this);
    }

    @Override
    public boolean isVisible2() {
        return MenuItemUtils.isMenuEnabled(this);
    }

    @Override
    public int getTitleRes() {
        return MenuItemUtils.getMenuGroup(this);
    }

    @Nullable
    @Override
    public String getSubtitle() {
        return "analyzer2.AnalyzerFragment";
    }

    @Override
    public boolean isIgnoreLocationPrefix() {
        return true;
    }

    @Override
    public void attachTo(MenuHost menuHost) {
        MenuItemUtils.attachMenu(this, menuHost);
    }

    @Override
    public void inflateMenu(Menu menu) {
        MenuItemUtils.setupMenu(this, menu);
    }

    @Override
    public void onMenuClosed() {
        MenuItemUtils.onMenuOpened(this);
    }

}
