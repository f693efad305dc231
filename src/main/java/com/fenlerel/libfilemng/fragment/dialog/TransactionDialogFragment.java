package com.fenlerel.libfilemng.fragment.dialog;

public abstract class TransactionDialogFragment extends BaseDialogFragment {

    /**
     * Being final, every subclass reports this same tag.
     */
    @Override
    public final String getDialogTag() {
        return "com.fenlerel.libfilemng.fragment.TransactionDialogFragment";
    }

}
