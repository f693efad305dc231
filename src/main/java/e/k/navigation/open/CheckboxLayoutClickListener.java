package e.k.navigation.open;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

/**
 * Clicks on the checkbox row toggle the checkbox while the typed password is valid; otherwise the
 * input bounces and the checkbox stays as it is.
 */
public final class CheckboxLayoutClickListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final Animation animation;

    public CheckboxLayoutClickListener(VaultLoginFullScreenDialog dialog, EditText input, Animation animation) {
        this.dialog = dialog;
        this.input = input;
        this.animation = animation;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.isValidPassword(input.getText().toString())) {
            dialog.fingerprintCheckbox.toggle();
        } else {
            input.startAnimation(animation);
        }
    }
}
