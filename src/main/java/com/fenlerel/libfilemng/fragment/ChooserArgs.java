/*
 * Holds the options of a file chooser screen on top of RootFragmentArgs: its mode, starting
 * folder, default save-as folder, title, suggested file name and extension filters.
 */
package com.fenlerel.libfilemng.fragment;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;
import com.fenlerel.settings.flags.FeatureFlags;

import java.util.List;

public class ChooserArgs extends RootFragmentArgs {

    public final UriHolder initialDir = new UriHolder();

    public final UriHolder saveAsDir = new UriHolder();

    public String title;

    public String fileName;
    public FileExtFilter filter;
    public String extOriginal;
    public List<String> extArr;
    public boolean onlyDorleRia;
    public boolean showFcIcon;

    private ChooserMode chooserMode;
    public boolean isGetContent;
    /**
     * Read from the feature flag each time an instance is constructed.
     */
    public boolean isOffice = FeatureFlags.isNotFilemanPackageFlag();

    public ChooserMode getChooserMode() {
        return chooserMode;
    }

    public void setChooserMode(ChooserMode chooserMode) {
        this.chooserMode = chooserMode;
    }

    /**
     * Changes two inherited defaults: the add-cloud entry is shown and the link arrow is hidden.
     */
    public ChooserArgs() {
        super();
        includeAddCloud = true;
        showLinkArrow = false;
    }
}
