/*
 * Adds a "delete permanently" checkbox to the delete confirmation and keeps its state in the
 * delete_settings preferences. The constructor shows the checkbox preset to the last saved choice.
 * confirmDelete passes the choice to a CheckboxCallback and then saves it. A plain Callback gets
 * only onConfirmed, and nothing is saved.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;

public class DeleteConfirmationDialogWithCheckbox extends DeleteConfirmationDialog
{
    public static final int defaultFlag = 0;

    /**
     * Opened once per instance through the application object, in private mode (0).
     */
    public final SharedPreferences prefs = BaseApplication.get().getSharedPreferences("delete_settings", 0);

    /**
     * titleId goes to the base constructor, which uses it as the message text resource.
     */
    public DeleteConfirmationDialogWithCheckbox(Context context,
                                                CheckboxCallback callback,
                                                String objectPlaceholdersText,
                                                int titleId,
                                                String checkboxText) {
        super(context, callback, objectPlaceholdersText, titleId);
        // getView returns the inflated layout, so the checkbox is reachable here before the
        // fragment has a view of its own.
        CheckBox deletePermanentlyCb = (CheckBox)getView().findViewById(R.id.delete_permanently_cb);
        deletePermanentlyCb.setVisibility(View.VISIBLE);
        deletePermanentlyCb.setText(checkboxText);
        deletePermanentlyCb.setChecked(prefs.getBoolean("deletePermanently", false));
    }

    @Override
    public void confirmDelete() {
        Callback baseCallback = callback;
        if (!(baseCallback instanceof CheckboxCallback)) {
            baseCallback.onConfirmed();
        } else {
            View view = getView();
            CheckBox deletePermanentlyCb = (CheckBox) view.findViewById(R.id.delete_permanently_cb);
            CheckboxCallback checkboxCallback = (CheckboxCallback) baseCallback;
            // The choice is reported first and then stored, so the next dialog opens with the
            // checkbox as the user left it.
            checkboxCallback.onCheckedConfirmed(deletePermanentlyCb.isChecked());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("deletePermanently", deletePermanentlyCb.isChecked());
            editor.apply();
        }
    }

    public static interface CheckboxCallback extends DeleteConfirmationDialog.Callback {
        void onCheckedConfirmed(boolean b);
    }
}
