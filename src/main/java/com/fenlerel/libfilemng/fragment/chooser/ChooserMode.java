/*
 * Lists the chooser's modes, each with three fixed flags passed through the constructor: whether a
 * new folder may be created, whether several items may be picked, and whether the mode picks
 * files.
 */
package com.fenlerel.libfilemng.fragment.chooser;

public enum ChooserMode {
    Move(true, false, false),
    Unzip(true, false, false),
    SaveAs(true, false, true),
    PickFolder(true, false, false),
    PickFile(false, false, true),
    /**
     * PickMultipleFiles and PickFilesOrFolders are the only modes that allow multiple picks.
     */
    PickMultipleFiles(false, true, true),
    PickFilesOrFolders(false, true, true),
    UnzipMultiple(true, false, false),
    BrowseArchive(false, false, false),
    BrowseFolder(true, false, false),
    CopyTo(true, false, false),
    PendingUploads(false, false, false),
    ShowVersions(false, false, false),
    OpenFile(false, false, true),
    ;

    public final boolean canCreateNewFolder;
    public final boolean pickMultiple;
    public final boolean filePicker;

    /**
     * Argument order is canCreateNewFolder, pickMultiple, filePicker, matching each constant's
     * three literals.
     */
    ChooserMode(boolean canCreateNewFolder, boolean pickMultiple, boolean filePicker) {
        this.canCreateNewFolder = canCreateNewFolder;
        this.pickMultiple = pickMultiple;
        this.filePicker = filePicker;
    }
}
