/*
 * Deferred action that opens one account in the directory chooser. When run, it opens the
 * account's URI with the xargs-shortcut flag set. The chooser and the account are fixed at
 * construction.
 */
package app.chooser.actions;

import android.os.Bundle;

import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import e.k.navigation.open.FragmentHost;

public final class OpenAccountRunnable implements Runnable {

    public final DirectoryChooserFragment fragment;
    public final BaseAccount account;

    public OpenAccountRunnable(DirectoryChooserFragment chooser, BaseAccount newAccount) {
        this.fragment = chooser;
        this.account = newAccount;
    }

    @Override
    public final void run() {
        // openUri is reached through the chooser's FragmentHost type.
        FragmentHost host = fragment;
        BaseAccount target = account;
        Bundle bundle = new Bundle();
        bundle.putBoolean("xargs-shortcut", true);
        host.openUri(target.toUri(), null, bundle);
    }
}
