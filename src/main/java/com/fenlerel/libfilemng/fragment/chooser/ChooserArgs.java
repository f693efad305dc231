/*
 * Holds the settings a chooser screen is opened with: its start, save-as and fallback directories,
 * file filters, labels and behaviour flags, added to the root-fragment arguments it extends. All
 * fields are public and set directly by whoever builds the arguments.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;

import java.util.List;

public class ChooserArgs extends RootFragmentArgs {
    /**
     * These three holders are final, so each instance keeps the same holder objects and only their
     * contents can change.
     */
    public final UriHolder initialDir = new UriHolder();
    public final UriHolder saveAsDir = new UriHolder();
    public final UriHolder msDocsBackOff = new UriHolder();
    public boolean onlyDorleRia;
    public UriHolder scrollToUri;
    public boolean highlightScrollTo;
    /**
     * Archives can be browsed unless a caller turns this off, unlike the other flags, which start
     * false.
     */
    public boolean browseArchives = true;
    public boolean isVault;
    public boolean isSaveToDrive;
    public String title;
    public List<String> extArr;
    public String extOriginal;
    public String fileName;
    public String confirmButtonText;
    public boolean openFilesWithPerformSelect;
    public FileExtFilter enabledFilter;
    public FileExtFilter visibilityFilter;
    public boolean createNewFolder;
    public boolean disableBackupToRootCross;
    public boolean showFcIcon;
    public String subtitle;
    public boolean isMobiDriveDownloadPicker;

    {
        includeAddCloud = true;
        showLinkArrows = false;
    }
}
