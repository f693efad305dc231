/*
 * Clears an EditText's text on a long press and reports the event as handled, so no other
 * long-press handling follows.
 */
package e.k.navigation.open;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class ClearTextLongClickListener implements View.OnLongClickListener {

    public final EditText input;

    /**
     * The same EditText is cleared on every long press, whichever view this listener is attached
     * to.
     */
    public ClearTextLongClickListener(EditText editText) {
        this.input = editText;
    }

    @Override
    public final boolean onLongClick(View view) {
        EditText editText = this.input;
        SharedPreferences prefs = VaultLoginFullScreenDialog.PREFS;
        editText.getText().clear();
        return true;
    }
}
