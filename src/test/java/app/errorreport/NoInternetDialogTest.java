package app.errorreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.AppCompatHost;
import com.fenlerel.office.util.NoInternetException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.errors.ErrorUtils;

/** The no-internet prompt (job 12): a NoInternetException shown as an error offers the Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetDialogTest {

    static class Retry implements DialogInterface.OnDismissListener, NetworkRetryListener {
        boolean retried, dismissed;

        @Override public void onRetry() { retried = true; }

        @Override public void onDismiss(DialogInterface d) { dismissed = true; }
    }

    @Test
    public void settingsButtonOpensWifiSettingsAndAsksForARetry() {
        AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();
        Retry listener = new Retry();
        ErrorUtils.showThrowable(host, new NoInternetException(), listener);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(host.getString(R.string.error_no_network),
                ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
        assertFalse(listener.dismissed);

        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
        assertTrue(listener.retried);
        assertTrue(listener.dismissed);
    }
}
