package com.fenlerel.office.fragment.msgcenter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.fenlerel.libfilemng.DialogController;

/**
 * Listens for the dismissal of the message popup dialog and notifies a registered listener.
 * It can also show and dismiss the dialog.
 */
public final class MessagePopupDismissListener implements DialogController, DialogInterface.OnDismissListener
{
    private DialogFragment fragment;
    private DialogController.DialogListener listener;

    public MessagePopupDismissListener(MessagePopupFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (listener != null) {
            // Dismissal is always reported as a false result.
            listener.onResult(this, false);
            // Cleared after the first call, so the listener is notified at most once and is not
            // kept alive by the dialog.
            listener = null; // break reference
        }
    }

    @Override
    public void dismiss()
    {
        // Allows state loss, so dismissing after the activity has saved its state does not throw.
        if (fragment != null)
            fragment.dismissAllowingStateLoss();
    }

    @Override
    public void show(Activity activity)
    {
        showFragment(activity, fragment);
    }

    public static void showFragment(Activity activity, DialogFragment fragment)
    {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        // Create and show the dialog.
        ft.add(fragment, "dialogMessagePopup");
        // Does not throw if the activity state is already saved. The dialog may then not be
        // restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setListener(DialogListener listener)
    {
        this.listener = listener;
    }
}
