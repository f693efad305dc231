package e.k.navigation.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vault PIN screen with no vault yet: the keypad types at the cursor, backspace deletes one
 * digit and hides itself on empty, a long press clears, and a new PIN must be entered twice alike,
 * then the labelled check box (files can't be recovered without the PIN) must be ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultPinTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VaultLoginFullScreenDialog open() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        idle();
        VaultLoginFullScreenDialog dialog = new VaultLoginFullScreenDialog();
        dialog.showFromActivity(host);
        idle();
        return dialog;
    }

    private static void type(VaultLoginFullScreenDialog d, int... keys) {
        for (int k : keys)
            d.rootView.findViewById(k).performClick();
    }

    @Test
    public void keypadBackspaceAndClear() {
        VaultLoginFullScreenDialog d = open();
        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3);
        assertEquals("123", d.passwordField.getText().toString());
        assertEquals(View.VISIBLE, d.backspaceButton.getVisibility());
        assertFalse(d.continueButton.isEnabled());

        d.passwordField.setSelection(1);
        type(d, R.id.vault_key9);
        assertEquals("1923", d.passwordField.getText().toString());
        assertTrue(d.continueButton.isEnabled());

        d.backspaceButton.performClick();
        assertEquals("123", d.passwordField.getText().toString());
        assertEquals(1, d.passwordField.getSelectionEnd());
        assertFalse(d.continueButton.isEnabled());

        d.backspaceButton.performLongClick();
        assertEquals("", d.passwordField.getText().toString());

        type(d, R.id.vault_key5);
        d.backspaceButton.performClick();
        assertEquals("", d.passwordField.getText().toString());
        assertEquals(View.GONE, d.backspaceButton.getVisibility());
        assertFalse(d.continueButton.isEnabled());
    }

    @Test
    public void aNewPinMustBeConfirmedAlike() {
        VaultLoginFullScreenDialog d = open();
        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.continue_btn), d.continueButton.getText().toString());
        d.continueButton.performClick();
        assertEquals("1234", d.enteredPassword);
        assertEquals("", d.passwordField.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fc_vault_pin_confirm_hint),
                d.hintView.getText().toString());

        type(d, R.id.vault_key5, R.id.vault_key6, R.id.vault_key7, R.id.vault_key8);
        d.continueButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fc_vault_wrong_pin_confirm_hint),
                ((TextView) d.wrongPasswordHint).getText().toString());
        assertEquals("1234", d.enteredPassword);
    }

    @Test
    public void aConfirmedPinWaitsForTheLabelledBox() {
        VaultLoginFullScreenDialog d = open();
        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4);
        d.continueButton.performClick();
        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4);
        d.continueButton.performClick(); // the box is not ticked: its text turns to the error colour
        TextView label = d.rootView.findViewById(R.id.fc_vault_checkbox_text);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fc_vault_checkbox_text), label.getText().toString());
        assertEquals(ContextCompat.getColor(d.requireContext(), R.color.ms_errorColor), label.getCurrentTextColor());
        assertFalse(d.continueButton.isEnabled());

        d.rootView.findViewById(R.id.fc_vault_checkbox_layout).performClick();
        assertTrue(d.fingerprintCheckbox.isChecked());
        assertTrue(d.continueButton.isEnabled());
    }
}
