package app.actions;

import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroSaver;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;

import app.backup.FileOps;
import app.paste.PasteOpListener;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;

import java.util.List;

/**
 * Handler for copy-paste result. Invoked to provide the result of the operation.
 */
public final class PasteResultHandler implements PasteOpListener {
  /**
   * Saver which started the operation
   */
  public final NorveTroSaver dlg;
  /**
   * Uri of parent targeted for paste
   */
  public final Uri parent;

  /**
   * Construct a handler for the result of the paste operation. Accept the saver
   * for which the handler is, and the operation target.
   * @param dlg saver to finish when the operation completes
   * @param parent Uri of the target for the paste operation
   *
   */
  public PasteResultHandler(NorveTroSaver dlg, Uri parent) {
    super();

    this.dlg = dlg;
    this.parent = parent;
  }

  /**
   * This method is invoked when the operation is completed. Finishes the saver and
   * shows a toast with the result of the operation and the target location
   *
   * @param type             operation type performed
   * @param result           result of the operation status
   * @param pasted           pasted entries
   * @param args             parameters of paste operation
   *
   */
  @Override
  public void onOpCompleted(
      PrivoViaManager.OpType type,
      PrivoViaManager.OpResult result,
      List pasted,
      PasteArgs args) {
    dlg.finish();
    if (result != PrivoViaManager.OpResult.Success) {
      if (!dlg.isStopped()) {
        AppHelpers.showToast(R.string.dropbox_stderr, 1);
      }
    }
    else {
      String navigationTitle = FileOps.getNavigationTitle(parent);

      String msgmessage = BaseApplication.get().getResources().getQuantityString(
          R.plurals.files_saved_to, pasted.size(),
          pasted.size(), navigationTitle);

      AppHelpers.showToastMessage(msgmessage, 1);
    }

  }
}
