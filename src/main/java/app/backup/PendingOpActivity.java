/*
 * Activity base that keeps one pending operation through a confirmation round trip and through
 * recreation. A result for request code 3 calls the op's accept or reject handler and then clears
 * it. onSaveInstanceState stores a small op in the bundle; a larger one goes to a cache file along
 * with a marker key. onCreate checks that key to read the file and delete it.
 */
package app.backup;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.PendingOp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;

public class PendingOpActivity extends PermissionRequestActivity {

    /**
     * Null when nothing is pending; cleared after the result for request 3 is handled.
     */
    public PendingOp pendingOp = null;

    /**
     * This base version flags a failed assertion and returns null.
     */
    public Object createRestoredState() {
        Debug.assertFailed();
        return null;
    }

    public Fragment getCurrentFragment() {
        Debug.assertFailed();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (pendingOp != null) {
                // Any result other than RESULT_CANCELED, such as RESULT_OK, counts as acceptance.
                if (resultCode != RESULT_CANCELED)
                    pendingOp.onAccepted(this);
                else pendingOp.onRejected(this);
                pendingOp = null;
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        if (inState != null) {
            // The marker key picks the source: without it the op is read from the bundle, with it
            // from the cache file.
            if (!inState.containsKey("extra_should_read_op_from_file")) {
                Serializable pendingOp = inState.getSerializable("com.fenlerel.libfilemng.pendingopactivity.pendingop");
                this.pendingOp = (PendingOp) pendingOp;
            } else {
                final String OP_FILE_PATH = "op_state.tmp";

                File opFile = new File(BaseApplication.get().getCacheDir(), OP_FILE_PATH);
                // A missing file is flagged, and the op stays null.
                if (!opFile.exists()) {
                    Debug.assertFailed();
                } else {
                    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(opFile))) {
                        pendingOp = (PendingOp) ois.readObject();
                    } catch (Exception e) {
                        Debug.logException(e);
                    } finally {
                        // The file is deleted even when reading fails, so the same state is never
                        // read twice.
                        opFile.delete();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ops that cannot be saved are not stored at all and are gone after recreation.
        if (pendingOp != null && pendingOp.canSave()) {
            PendingOp pendingOp = this.pendingOp;
            // large operations are written to a cache file instead of the bundle
            if (pendingOp.getSizeEstimate() <= 1250) {
                outState.putSerializable("com.fenlerel.libfilemng.pendingopactivity.pendingop", pendingOp);
            } else {
                saveLargePendingOp(pendingOp, outState);
            }
        }
    }

    private void saveLargePendingOp(PendingOp pendingOp, Bundle outState) {
        final String OP_FILE_PATH = "op_state.tmp";

        try {
            File file = new File(BaseApplication.get().getCacheDir(), OP_FILE_PATH);
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(pendingOp);
                oos.flush();
            }

            // The marker is set only after the write completes; if writing fails, neither the
            // bundle nor the marker refers to the op.
            outState.putBoolean("extra_should_read_op_from_file", true);
        } catch (Exception e) {
            Debug.logException(e);
        }
    }
}
