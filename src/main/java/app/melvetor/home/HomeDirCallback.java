/*
 * Dialog callback bound to a home fragment and one home item. On a positive result, it opens the
 * analyzer for that item's resolved URI and title inside the fragment's container, labelled as
 * coming from "Home".
 */
package app.melvetor.home;

import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.core.DialogCallback;
import e.k.navigation.open.FileBrowserHost;

import java.util.Objects;

public final class HomeDirCallback implements DialogCallback {
    public final MelveTorFragment homeFragment;
    public final HomeItem homeEntry;

    @Override
    public final void onResult(boolean result) {
        BasicDirFragment fragment = this.homeFragment;
        HomeItem entry = homeEntry;
        // Throws a NullPointerException when no fragment was given, whatever the result.
        Objects.requireNonNull(fragment);
        if (result) {
            FileBrowserHost host = fragment.container;
            MelveTorFragment.openAnalyzer(entry.resolveUri(), entry.title, host, "Home");
        }
    }

    public HomeDirCallback(MelveTorFragment melveTorFragment, HomeItem homeItem) {
        homeFragment = melveTorFragment;
        homeEntry = homeItem;
    }
}
