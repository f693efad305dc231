/*
 * Builds a full-screen "secure mode" dialog, paints its content layout with a theme-defined
 * background color, and reports a yes/no outcome to a host listener after the dialog is dismissed.
 * The protected dismissResult field decides whether that report happens at all. The close control
 * routes through dismiss(), so every close ends in the same onDismiss path.
 */
package com.fenlerel.libfilemng.fragment.secure;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;

import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

import app.share.FullscreenDialog;

public class SecureModeBaseDialog extends BaseDialogFragment implements FullscreenDialog.CloseListener {

    public static interface SecureModeListener {
        void onResult(boolean isYes);
    }

    /**
     * Null means no answer was chosen, and no listener is called; TRUE or FALSE is unboxed and
     * passed to onResult.
     */
    protected Boolean dismissResult;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FullscreenDialog dialog = new FullscreenDialog(getActivity());
        dialog.setTitle(AppResources.StringIds.secure_mode);
        dialog.setCloseListener(this);

        ConfigurationHandlingLinearLayout relativeLayout = (ConfigurationHandlingLinearLayout)
                dialog.findViewById(AppResources.MenuIds.orientation_handling_linear_layout);
        // The layout may be missing from the dialog, in which case its background is left
        // unchanged.
        if (relativeLayout != null) {
            TypedValue tv = new TypedValue();
            TypedArray a = getActivity().obtainStyledAttributes(tv.data, new int[]{AppResources.Attrs.fb_secure_background});
            // Falls back to 0 (fully transparent) when the attribute is not defined in the theme;
            // recycle() returns the TypedArray to the framework pool.
            int backgroundColor = a.getColor(0, 0);
            a.recycle();
            relativeLayout.setBackgroundColor(backgroundColor);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissResult != null) {
            // If no host implements SecureModeListener, the result is silently dropped.
            SecureModeListener listener = super.findHost(SecureModeListener.class, true);
            if (listener != null) {
                listener.onResult(dismissResult);
            }
        }
    }

    @Override
    public final void onCloseRequested() {
        // Declared final so a close request always triggers onDismiss and its result delivery.
        dismiss();
    }
}
