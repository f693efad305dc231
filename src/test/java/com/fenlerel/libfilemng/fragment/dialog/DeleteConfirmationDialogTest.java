package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Delete confirmation: the name goes into the message, OK confirms and closes, Cancel only cancels, Enter closes silently. */
@RunWith(RobolectricTestRunner.class)
public class DeleteConfirmationDialogTest {

    static class Host extends androidx.appcompat.app.AppCompatActivity {
        @Override protected void onCreate(android.os.Bundle b) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }
    }

    static class Calls implements DeleteConfirmationDialog.Callback {
        int confirmed, cancelled;
        public void onConfirmed() { confirmed++; }
        public void onCancelled() { cancelled++; }
    }

    private DeleteConfirmationDialog show(Activity a, Calls calls, String name) {
        DeleteConfirmationDialog d = new DeleteConfirmationDialog(a, calls, name, R.string.confirm_delete);
        Dialog dialog = DeleteConfirmationDialog.buildDialog(new AlertDialog.Builder(a), d, R.string.delete);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return d;
    }

    @Test
    public void confirmAndCancelReachTheCallerOnce() {
        Activity a = Robolectric.buildActivity(Host.class).setup().get();
        Calls calls = new Calls();
        DeleteConfirmationDialog d = show(a, calls, "report.pdf");
        String text = ((TextView) d.view.findViewById(R.id.delete_conf_text)).getText().toString();
        assertTrue(text, text.contains("report.pdf"));
        assertFalse(text, text.contains("%"));

        ((AlertDialog) d.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.confirmed);
        assertEquals(0, calls.cancelled);
        assertFalse(d.dialog.isShowing());

        Calls calls2 = new Calls();
        DeleteConfirmationDialog d2 = show(a, calls2, "x");
        ((AlertDialog) d2.dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, calls2.confirmed);
        assertEquals(1, calls2.cancelled);
    }

    @Test
    public void enterClosesWithoutCallingBack() {
        Activity a = Robolectric.buildActivity(Host.class).setup().get();
        Calls calls = new Calls();
        DeleteConfirmationDialog d = show(a, calls, "x");
        assertTrue(d.onKey(d.view, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(d.dialog.isShowing());
        assertEquals(0, calls.confirmed + calls.cancelled);
        assertFalse(d.onKey(d.view, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
