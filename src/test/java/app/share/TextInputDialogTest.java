/*
 * Exercises the text input dialog through the activation controller's code check and directly. In
 * the first test OK stays disabled for empty and short input, turns on for a 13-digit code, and
 * clicking it closes the dialog and stores the code. In the second, a plain dialog opened with
 * empty text enables OK once any text is typed.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.activation.ActivationCodeDialog;
import app.activation.ActivationController;
import app.connect.api.ConnectServerRule;

/**
 * The text input dialogs (job 21) as the activation-code check uses them: OK stays off until the
 * validator takes the text, and the confirmed text goes to the listener, which starts the check.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputDialogTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void okWaitsForAValidCodeThenHandsItOver() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat dialogs need an AppCompat theme on their
        // activity.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        ActivationController activation = new ActivationController(activity, ok -> { }, 2);

        // Idling afterwards lets the code dialog appear, so it can be read as the latest dialog.
        activation.runCodeCheck(2);
        ShadowLooper.idleMainLooper();
        ActivationCodeDialog dialog = (ActivationCodeDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        dialog.getEditText().setText("12345");
        // Five digits still leave OK disabled, while the 13-digit code enables it.
        assertFalse(ok.isEnabled());
        dialog.getEditText().setText("1234567890123");
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The confirmed text reaches the controller's licence code field.
        assertEquals("1234567890123", activation.licenseCode);
    }

    /** The plain dialog opened with no text: OK starts off and comes on once a name is typed. */
    @Test
    public void plainDialogEnablesOkOnceTextIsTyped() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // The last argument is the starting text, empty here, so OK must begin disabled.
        TextInputDialog dialog = new TextInputDialog(controller.setup().get(), 1, null, null, com.fenlerel.filemano.R.string.ok, com.fenlerel.filemano.R.string.ok, "");
        dialog.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());

        dialog.getEditText().setText("Notes");

        assertTrue(ok.isEnabled());
    }
}
