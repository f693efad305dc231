package e.k.navigation.open;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

/**
 * A click on the checkbox itself is undone while the typed password is not valid, and the input
 * bounces.
 */
public final class CheckboxClickListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final Animation animation;

    public CheckboxClickListener(VaultLoginFullScreenDialog dialog, EditText input, Animation animation) {
        this.dialog = dialog;
        this.input = input;
        this.animation = animation;
    }

    @Override
    public final void onClick(View view) {
        if (!dialog.isValidPassword(input.getText().toString())) {
            dialog.fingerprintCheckbox.setChecked(false);
            input.startAnimation(animation);
        }
    }
}
