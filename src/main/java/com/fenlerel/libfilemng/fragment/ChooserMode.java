/*
 * Lists the operations a chooser screen can be opened for.
 */
package com.fenlerel.libfilemng.fragment;

public enum ChooserMode {
    Move, Unzip, SaveAs, PickFolder, PickFile, PickMultipleFiles, UnzipMultiple, BrowseArchive, BrowseFolder, CopyTo
}
