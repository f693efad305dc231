/*
 * Shows a promotional dialog whose description text and display cycle come from TagManager values
 * and PromoPrefs. The constructor stores in the arguments whether the "don't show" checkbox
 * appears. onCreateDialog only inflates the layout. On each start, onStart wires the close,
 * install and checkbox listeners and fills in the storage-size description. It records the "shown"
 * event once per PromoState. On dismissal, updateCycle saves the checkbox state, resets the
 * display cycle when required and reports how the dialog ended.
 */
package com.fenlerel.libfilemng.fragment.dialog.installMD;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenlerel.filemano.R;

import app.tags.TagManager;

import app.dialogs.promo.PromoCheckChangeListener;
import app.dialogs.promo.PromoDismissClickListener;
import app.dialogs.promo.PromoGetAppClickListener;
import app.dialogs.promo.PromoState;
import app.dialogs.promo.PromoPrefs;

public final class MdPromoDialog extends DialogFragment {
    public static final int INITIAL_POSITION = 0;

    public final boolean showCheckbox;
    public final PromoPrefs storage;
    public final PromoState eventHandler;

    /** Used by the system to re-create the dialog; the checkbox choice comes back with the arguments. */
    public MdPromoDialog() {
        // This path sets the showCheckbox field to false. onStart reads visibility from the
        // arguments instead, so a re-created instance keeps the original choice.
        this(false, new PromoPrefs());
    }

    public MdPromoDialog(boolean showCheckbox, PromoPrefs storage) {
        this.showCheckbox = showCheckbox;
        this.storage = storage;
        // Each instance gets its own PromoState, so the shown, clicked and dismissed flags start
        // fresh, including after the system re-creates the dialog.
        this.eventHandler = new PromoState();
        Bundle args = new Bundle();
        args.putBoolean("showCheckbox", showCheckbox);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireContext(), R.style.MaterialCrossPromoDialogs)
                .setView(R.layout.md_promo_dialog)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The checkbox is read even when it is hidden with GONE, so a hidden, unticked box counts
        // as not opting out.
        updateCycle(((CheckBox) requireDialog().findViewById(R.id.dont_show_checkbox)).isChecked());
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = requireDialog();
        dialog.findViewById(R.id.close_btn).setOnClickListener(new PromoDismissClickListener(this));

        TextView description = (TextView) dialog.findViewById(R.id.description);
        // When the tags are absent, the size defaults to "1" and the unit defaults to the TB
        // string.
        String storageSize = TagManager.getStringWithFallback("md_promo_storage_size", "1");
        String storageUnit;
        if (TagManager.getBoolean("md_promo_storage_type_tb", true)) {
            storageUnit = getString(R.string.file_size_tb);
        } else {
            storageUnit = getString(R.string.file_size_gb);
        }
        description.setText(getString(R.string.md_promo_dialog_description, storageSize, storageUnit));

        dialog.findViewById(R.id.install_btn).setOnClickListener(new PromoGetAppClickListener(this));

        dialog.findViewById(R.id.dont_show_checkbox).setVisibility(
                requireArguments().getBoolean("showCheckbox") ? View.VISIBLE : View.GONE);

        ((CheckBox) dialog.findViewById(R.id.dont_show_checkbox)).setOnCheckedChangeListener(new PromoCheckChangeListener(this));

        // onStart runs again each time the fragment restarts, so this flag stops "shown" from
        // being tracked more than once per instance.
        if (!eventHandler.showChecked) {
            eventHandler.showChecked = true;

            // track dialog is shown
            eventHandler.trackAction("shown");
        }
    }

    private void updateCycle(boolean isChecked) {
        // The opt-out choice is written both to the local prefs and to TagManager.
        storage.prefs.edit().putBoolean("md_promo_do_not_show_checked", isChecked).apply();
        TagManager.putBoolean("md_promo_do_not_show_checked", isChecked);
        // The cycle resets when the user opts out, or when the sequential-display limit (default
        // -1) is at most the stored position. Example: limit 3 and position 3 sets the position
        // back to 0 and records the finish time. With the default -1, any position of 0 or more
        // triggers the reset.
        if (isChecked || TagManager.getInt("md_promo_num_seq_display", -1) <= storage.getPositionInCycle()) {
            storage.prefs.edit().putInt("positionInCycle", 0).apply();
            storage.prefs.edit().putLong("lastCycleFinishTimestamp", System.currentTimeMillis()).apply();
        }
        if (isChecked) {
            eventHandler.trackAction("doNotShow");
        }
        // If the install button was clicked, no further end event is sent; otherwise
        // dismissedByUser chooses between "close" and "dismiss".
        if (!eventHandler.getAppClicked) {
            eventHandler.trackAction(eventHandler.dismissedByUser ? "close" : "dismiss");
        }
    }
}
