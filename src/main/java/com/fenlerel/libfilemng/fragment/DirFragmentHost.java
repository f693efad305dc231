/*
 * Declares what a host must offer to directory fragments: navigation to a Uri or an entry, showing
 * fragments, selection mode, busy state, picker and save modes, messages by resource id and host
 * flags. It also extends a host-callbacks listener and an account listener, so an implementation
 * must answer those callbacks as well.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.host.HostCallbacks;
import com.fenlerel.office.AccountHandler;
import com.fenlerel.office.filesList.IListEntry;

import java.util.List;

public interface DirFragmentHost extends HostCallbacks.Listener, AccountHandler.AccountListener {
    void showDefaultState();

    LongPressMode getLongPressMode();

    PrivoViaManager getPrivoViaManager();

    boolean isEmpty();

    void updateView();

    boolean isSelectionMode();

    void exitSelectionMode();

    boolean isRootDir();

    void navigateTo(Uri uri, Uri selectUri,
                    boolean useAnimation, Bundle extras,
                    String statDir, String statFile);

    void openEntry(Uri toBrowse, IListEntry current,
                   String statDir, Bundle args);

    void showFragment(Fragment f);

    void showFragments(List<LocationInfo> uris, Fragment f);

    void setBusy(boolean value);

    void showMessageRes(int resId);

    boolean isPickerMode();

    boolean isSaveMode();

    boolean isBusy();

    void refreshHost();

    int getHostFlags();
}
