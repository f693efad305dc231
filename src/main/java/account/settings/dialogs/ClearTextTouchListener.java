/*
 * Consumes touches on an EditText's right-hand compound drawable and, when the finger lifts there,
 * asks the settings dialog to confirm removing the bound value. Touches elsewhere go back to the
 * field.
 */
package account.settings.dialogs;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

public final class ClearTextTouchListener implements View.OnTouchListener {
    public final AccountSettingsDialog dialog;
    public final TextInputEditText text;
    public final String value;

    public ClearTextTouchListener(AccountSettingsDialog accountSettingsDialog, TextInputEditText textInputEditText, String value) {
        this.dialog = accountSettingsDialog;
        this.text = textInputEditText;
        this.value = value;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        AccountSettingsDialog dialog = this.dialog;
        EditText text = this.text;
        String value = this.value;
        // index 2 is the drawable on the right side
        Drawable drawable = text.getCompoundDrawables()[2];
        // Index 2 of getCompoundDrawables is the right drawable. A touch hits it when x exceeds
        // width minus right padding minus icon width: width 500, padding 20 and icon 48 give 432,
        // so x 450 hits.
        boolean handled = true;
        if (drawable != null && motionEvent.getX()
                > text.getWidth() - text.getPaddingRight() - text.getCompoundDrawables()[2].getIntrinsicWidth()) {
            // Every event inside the icon is consumed, but only ACTION_UP asks for confirmation,
            // always passing false first.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                dialog.confirmRemoveAlias(false, value);
            }
        } else {
            // False lets the EditText handle the touch itself.
            handled = false;
        }
        return handled;
    }
}
