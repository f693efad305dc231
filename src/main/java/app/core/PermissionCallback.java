package app.core;

import android.widget.Toast;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;

/**
 * Wraps a dialog result: when the answer is negative and enabled is true, it shows a short
 * permission-denied toast, then always passes the result on to handleResult. Because onResult is
 * final, subclasses cannot skip that toast.
 */
public abstract class PermissionCallback implements DialogCallback {
    public boolean enabled = true;


    public PermissionCallback() {
        enabled = true;
    }

    public PermissionCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleResult(boolean res);

    @Override
    public final void onResult(boolean res) {
        if (!res && enabled) {
            Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
        }
        handleResult(res);
    }
}
