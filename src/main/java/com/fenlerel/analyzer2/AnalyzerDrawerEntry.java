/*
 * Navigation drawer row for a storage location that opens the storage analyzer. It copies the
 * name, icon and URI from a FileEntry. On bind it draws a fixed analyzer icon tinted to suit the
 * theme, turning it red when the storage is more than 90 percent full. A click logs the location,
 * then runs the permission dialog with a DrawerClickListener that wraps the click listener. The
 * selected state shown on the row comes from setPinned.
 */
package com.fenlerel.analyzer2;

import android.view.View;
import android.widget.ImageView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.SpecialEntry;

import analyzer.cards.DrawerClickListener;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import e.k.navigation.open.FileBrowserHost;
import app.ribbon.viewoptions.EntryViewHolder;
import app.navdrawer.NavDrawerHost;
import app.files.Locations;
import app.files.PermissionUtils;
import app.storage.volumes.SpaceInfo;

public class AnalyzerDrawerEntry extends SpecialEntry {
    private FileBrowserHost container;
    /**
     * Set only through setPinned, and applied to the row view on the next bindViews.
     */
    private boolean analyzerSelected;

    public AnalyzerDrawerEntry(FileEntry file, FileBrowserHost container) {
        super(file.getName(), file.getIcon(), file.getUri(), null, R.layout.navigation_list_item_storage);

        this.container = container;
    }

    public static FileBrowserHost getContainer(AnalyzerDrawerEntry drawerEntry) {
        return drawerEntry.container;
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);
        // The outer item is made non-focusable, and selection and clicks are handled on the inner
        // analyzer view instead.
        holder.itemView.setFocusable(false);
        (holder.getView(R.id.list_item_analyzer)).setSelected(analyzerSelected);

        ImageView iconView = (ImageView) holder.getView(R.id.analyzer_nav_drawer_icon);
        iconView.setImageResource(R.drawable.ic_storage_clean);

        View leftBorderView = holder.getView(R.id.border_left_analyzer_icon);
        SpaceInfo info = UriOps.getStorageSpace(uri);
        // Missing space info, or a percent of 90 or less, takes the normal branch: 91 turns the
        // icon red, while 90 does not.
        if (info != null && info.percent > 90) {
            iconView.setColorFilter(0xFFFF0000);
            if (ThemeHelper.isLightTheme(holder.getView(R.id.list_item_analyzer).getContext())) {
                leftBorderView.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.analyzer_border_color));
            } else {
                leftBorderView.setBackgroundColor(0xFFFFFFFF);
            }
        } else {
            if (ThemeHelper.isLightTheme(holder.getView(R.id.list_item_analyzer).getContext())) {
                iconView.setColorFilter(BaseApplication.get().getResources().getColor(R.color.analyzer_category_documents));
                leftBorderView.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.analyzer_border_color));
            } else {
                iconView.setColorFilter(0xFFFFFFFF);
                leftBorderView.setBackgroundColor(0xFFFFFFFF);
            }
        }

        // A new listener is created and set on every bind.
        holder.getView(R.id.list_item_analyzer).setOnClickListener(new EntryClickListener());
    }

    /** Click on the analyzer row: asks for storage access, then opens the analyzer. */
    public final class EntryClickListener implements View.OnClickListener {
        /**
         * Gives the enclosing entry to the code that receives this listener through
         * DrawerClickListener.
         */
        public final AnalyzerDrawerEntry owner = AnalyzerDrawerEntry.this;

        @Override
        public void onClick(View v) {
            NavDrawerHost.logExperiment(Locations.getLocationLabel(uri, false), true, false);

            // The cast requires the container to be an NorveTroBrowserWithDrawer; any other host
            // throws ClassCastException on click.
            PermissionUtils.showDialog((NorveTroBrowserWithDrawer) container, new DrawerClickListener(this)).run(true);
        }
    }

    @Override
    public void setPinned(boolean pinned) {
        analyzerSelected = pinned;
    }
}
