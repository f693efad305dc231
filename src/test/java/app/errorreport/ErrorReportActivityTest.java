package app.errorreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The error report (job 11) as ZipNameReader starts it: the dialog shows the message and the exception class. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportActivityTest {

    @Test
    public void showsTheMessageAndTheExceptionClass() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorReportActivity.class)
                .putExtra("com.fenlerel.office.exceptions.extra.throwable", new IOException("disk broke"));
        ErrorReportActivity a = Robolectric.buildActivity(ErrorReportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(a.getString(R.string.dropbox_stderr), ((TextView) dlg.findViewById(R.id.text)).getText().toString());
        // With details, the exception class shows at once (the button then sends the report or hides)
        TextView details = dlg.findViewById(R.id.detailsText);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(IOException.class.getName(), details.getText().toString());

        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("closing the dialog ends the screen", a.isFinishing());
    }
}
