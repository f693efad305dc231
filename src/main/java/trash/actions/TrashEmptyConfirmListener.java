/*
 * Once the requested permission is granted, restores every entry in the trash and reloads the
 * trash view. A refusal does nothing. A name clash or a cancellation is shown as an error, and in
 * both cases the reload runnable is still posted to the UI thread.
 */
package trash.actions;

import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.core.PermissionCallback;
import net.ixrino.NetworkUtils;
import app.errors.ErrorUtils;
import e.k.p0.trash.TrashManager;

import java.util.ArrayList;

public class TrashEmptyConfirmListener extends PermissionCallback {

    public final TrashFragment trashFragment;

    public TrashEmptyConfirmListener(TrashFragment trashFragment) {
        this.trashFragment = trashFragment;
    }

    @Override
    public void handleResult(boolean success) {
        if(!success)
            return;

        try {
            TrashManager manager = trashFragment.trashManager;
            TrashFragment.DefaultOperationListener listener = new TrashFragment.DefaultOperationListener();
            ArrayList<String> arrayList = new ArrayList<>();

            // The same list passed here is handed to restoreEntries together with the listed
            // entries.
            TrashFileEntry[] trashFiles = manager.listTrashFiles(arrayList);

            manager.restoreEntries(trashFiles, arrayList, listener);
            // This point is reached only when the restore completes without throwing.
            trashFragment.reloadContent();
        } catch (FileAlreadyExistsException e2) {
            ErrorUtils.showThrowable(trashFragment.getLifecycleActivity(), e2, null);
        } catch (CanceledException e3) {
            ErrorUtils.showThrowable(trashFragment.getLifecycleActivity(), e3, null);
        }
        // This runs after success or after a handled error; any other exception skips it.
        NetworkUtils.runOnUiThread(trashFragment.reloadRunnable);
    }
}
