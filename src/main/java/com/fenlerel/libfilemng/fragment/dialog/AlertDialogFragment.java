/*
 * Builds a plain alert dialog from the fragment's argument bundle, which supplies an optional
 * title, a message and up to three button labels. onCreateDialog turns the builder into the
 * dialog. show skips showing once the fragment manager has saved its state.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AlertDialogFragment extends DialogFragment {
    public static final int defaultId = 0;

    /**
     * Arguments must have been set, or reading them fails. A missing string key gives null, so
     * that button is left off, while a missing id reads as 0.
     */
    public AlertDialog.Builder createBuilder(){
        Bundle args = getArguments();

        String positive = args.getString("positive");
        String negative = args.getString("negative");
        String neutral  = args.getString("neutral");

        String title   = args.getString("title");
        String message = args.getString("message");

        int id = args.getInt("id");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // a button click only closes the dialog
            }
        };

        if(positive != null)
            b.setPositiveButton(positive, onClick);

        if(negative != null)
            b.setNegativeButton(negative, onClick);

        if(neutral != null)
            b.setNeutralButton(neutral, onClick);

        b.setMessage(message);
        b.setTitle(title);

        return b;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Committing a fragment after its state is saved throws IllegalStateException, so in that
        // case the call is dropped without any effect.
        if(!manager.isStateSaved())
            super.show(manager, tag);
    }
}
