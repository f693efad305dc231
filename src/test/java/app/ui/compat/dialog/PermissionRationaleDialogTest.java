package app.ui.compat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.DialogHandler;
import app.files.PermissionUtils;

/** The storage permission asked for from the browser first shows the rationale with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRationaleDialogTest {
    @Test
    public void storageRequestExplainsFirst() {
        Activity a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // asked once and refused: the app explains before it asks again
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        DialogHandler h = PermissionUtils.requestStorageSetup(a, null);
        h.show(true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof PermissionRationaleDialog);
        assertTrue(d.isShowing());
        TextView msg = ((PermissionRationaleDialog) d).contentView.findViewById(R.id.message);
        assertEquals(a.getString(R.string.permission_storage_pre_request_dlg_msg, a.getString(R.string.app_name)), msg.getText().toString());
    }
}
