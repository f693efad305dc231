package app.actions;

import android.widget.Toast;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroSaver;

import app.core.DialogCallback;
import app.core2.BaseApplication;

/**
 * Callback for the permission request result.
 * Shows a toast and finishes the saver if the permission was not granted.
 */
public final class PermissionDeniedFinisher implements DialogCallback {
  public final NorveTroSaver dialog;

  /**
   * Construct a permission result callback for a specific saver
   * @param dialog saver to finish in case the permission is not granted
   */
  public PermissionDeniedFinisher(NorveTroSaver dialog) {
    super();

    this.dialog = dialog;
  }

  /**
   * Method invoked when permission request result obtained. Result is boolean
   * @param result whether the permission was granted
   *
   */
  @Override
  public void onResult(boolean result) {
    if (!result) {
      Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
      dialog.finish();
    }
  }
}
