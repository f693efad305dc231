package app.dialogs.promo;

import android.widget.CompoundButton;

import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;

import java.util.Objects;

/**
 * The new checked state is ignored; showChecked in PromoState is never changed here.
 */
public final class PromoCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MdPromoDialog dialog;

    public PromoCheckChangeListener(MdPromoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        MdPromoDialog dialog = this.dialog;
        // the checked state is not stored; only the state holder is required to exist
        Objects.requireNonNull(dialog.eventHandler);
    }
}
