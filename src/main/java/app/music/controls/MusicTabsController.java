/*
 * Drives the tracks and folders tabs inside the activity's music_tabs_layout. updateTabs records
 * the chosen tab, gives its label the theme accent and shows only its underline. When asked to
 * refresh with a different tab, it also prepares the current DirFragment for reload and posts a
 * refresh task. refreshTitle shows or hides the whole strip for a fragment and passes the folders
 * choice to its loader.
 */
package app.music.controls;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.backup.FileBrowserActivity;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

public class MusicTabsController {

    public FileBrowserActivity host;

    public View tabsLayout;
    public TextView tracksLabel;
    public TextView foldersLabel;
    public View tracksUnderline;
    public View foldersUnderline;
    // 1 = tracks tab, 2 = folders tab
    public int selectedTab;

    public MusicTabsController(FileBrowserActivity host) {
        this.host = host;

        tabsLayout = host.findViewById(R.id.music_tabs_layout);

        View tracksTab = tabsLayout.findViewById(R.id.music_tracks_tab);
        View foldersTab = tabsLayout.findViewById(R.id.music_folders_tab);

        tracksLabel = tabsLayout.findViewById(R.id.music_tracks_tab_label);
        foldersLabel = tabsLayout.findViewById(R.id.music_folders_tab_label);

        tracksUnderline = tabsLayout.findViewById(R.id.music_tracks_tab_underline);
        foldersUnderline = tabsLayout.findViewById(R.id.music_folders_tab_underline);

        selectedTab = 1;

        // The initial styling passes refresh false, so construction never triggers a reload.
        updateTabs(false, selectedTab);

        tracksTab.setOnClickListener(new MusicPanelToggleListener(this));
        foldersTab.setOnClickListener(new MusicPanelRepeatListener(this));
    }

    public final void updateTabs(boolean refresh, int newTab) {

        Fragment fragment = host.getCurrentFragment();

        // A reload happens only when the caller asks for it and the current fragment is a
        // DirFragment; otherwise the tabs are just restyled.
        if (fragment instanceof DirFragment && refresh) {
            DirFragment dirFragment = (DirFragment) fragment;

            // Reselecting the active tab returns before any restyling, so nothing changes on
            // screen.
            if (selectedTab == newTab) {
                return;
            }

            dirFragment.prepareForReload();
            LoadResult loadResult = dirFragment.getDirLoader().getLoadResult();

            // The task is posted rather than run inline, so on the main thread it runs after this
            // method returns, when selectedTab already holds newTab.
            BaseApplication.mainHandler.post(new MusicPanelRefreshTask(this, dirFragment, loadResult));
        }

        selectedTab = newTab;

        final int colorAccent = androidx.appcompat.R.attr.colorAccent;

        TypedValue tvColorAccent = new TypedValue();

        Resources.Theme currentTheme = host.getTheme();
        currentTheme.resolveAttribute(colorAccent, tvColorAccent, true);

        // Any value other than 1 gets the folders styling. For example, with newTab 2 the folders
        // label takes the accent, the tracks label takes music_tabs_text_color, and only the
        // folders underline shows.
        if (selectedTab == 1) {
            tracksLabel.setTextColor(tvColorAccent.data);

            TypedValue tvTextColor = new TypedValue();
            host.getTheme()
                    .resolveAttribute(
                            R.attr.music_tabs_text_color,
                            tvTextColor,
                            true
                    );

            foldersLabel.setTextColor(tvTextColor.data);

            tracksUnderline.setVisibility(View.VISIBLE);
            foldersUnderline.setVisibility(View.GONE);

        } else {

            foldersLabel.setTextColor(tvColorAccent.data);

            TypedValue tvTracksTextColor = new TypedValue();
            host.getTheme()
                    .resolveAttribute(
                            R.attr.music_tabs_text_color,
                            tvTracksTextColor,
                            true
                    );

            tracksLabel.setTextColor(tvTracksTextColor.data);

            foldersUnderline.setVisibility(View.VISIBLE);
            tracksUnderline.setVisibility(View.GONE);
        }
    }

    public void refreshTitle(DirFragment dirFragment){

        // The strip is hidden for a null fragment or for one that disallows file operations.
        if ((dirFragment != null) && dirFragment.isFileOperationsAllowed()) {
            ViewUtils.show2(tabsLayout);

            tracksLabel.setText(dirFragment.getTitleSuffix());
            // Restyling here uses refresh false, so refreshing the title never reloads the list.
            updateTabs(false, selectedTab);

            // Tab 2 means folders; any other value, including the default 1, tells the loader to
            // hide folders.
            boolean showFolders = selectedTab == 2;

            dirFragment.getDirLoader().setShowFolders(showFolders);

        } else {
            ViewUtils.hideGone(tabsLayout);
        }
    }
}
