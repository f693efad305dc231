package com.fenlerel.libfilemng.fragment.dialog;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

public abstract class TransactionDialogFragment extends BaseDialogFragment {

    /**
     * Shows the dialog over the listing; the listing receives its result as host.
     */
    public void showInFragment(DirFragment fragment) {
        showFromFragment(fragment);
    }

    /**
     * Being final, every subclass reports this same tag.
     */
    @Override
    public final String getDialogTag() {
        return "com.fenlerel.libfilemng.fragment.TransactionDialogFragment";
    }

}
