/*
 * Starts restoring one version when a dialog button is clicked. After an analytics event, it
 * checks the network, shows the fragment's progress layout and asks the file service to restore
 * the version. RestoreCallback then either hides the progress and shows a toast that matches the
 * error, or continues on a background thread with RestoreRevisionRunnable. That runnable posts
 * RestoreCompleteRunnable back to the main thread. The progress layout is hidden again when no
 * service is found, on error, or after the file is opened.
 */
package app.vault.versions;

import android.content.DialogInterface;
import android.widget.Toast;

import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.analytics.events.Analytics;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.login.ResultHolder;
import app.login.ApiCallback;
import files.FileService;
import app.storage.locations.ui.DeviceUtils;
import app.tasks.BgThread;

public class RestoreVersionClick implements DialogInterface.OnClickListener {
    public final VersionsFragment fragment;
    public final FileEntry version;

    public RestoreVersionClick(VersionsFragment fragment, FileEntry version) {
        this.fragment = fragment;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event is sent on every click before the network check, so attempts that fail are
        // counted too.
        Analytics.newEvent("event_drive_restore_version")
                .send();

        // The which argument is not checked, so any button wired to this listener starts the
        // restore.
        if (NetworkUtils.isStrictNetworkAvailable()) {
            //progress spinner
            fragment.progressText.setText(R.string.restore_version_progress_text);
            ViewUtils.show2(fragment.progressLayout);

            // With no file service, the spinner that was just shown is hidden again and no message
            // appears.
            final FileService fileService = BaseApplication.getLoginService().getFileService();
            if (fileService != null) {
                // The version's file id and its display path identify the revision to restore.
                ResultHolder<FileResult> call = fileService.restoreRevision(version.getFileId(), version.getDisplayPath(false));

                ApiCallback<FileResult> callback = new RestoreCallback(this);
                // execute delivers the result to the callback asynchronously.
                call.execute(callback);
            }
            else {
                ViewUtils.hideGone(fragment.progressLayout);
            }
        }
        else {
            // A click while offline gets an error dialog, whereas a network failure after the
            // request gets a toast in onError.
            DeviceUtils.showErrorDialog(fragment.getContext(), 0, R.string.error_no_network, null);
        }
    }

    /**
     * Reaches the fragment through the click listener it holds; being static, it keeps no implicit
     * outer reference.
     */
    static final class RestoreCallback implements ApiCallback<FileResult> {
        final RestoreVersionClick owner;

        RestoreCallback(RestoreVersionClick owner) {
            this.owner = owner;
        }

        @Override
        public void onError(ApiException e) {
            //progress spinner
            ViewUtils.hideGone(owner.fragment.progressLayout);

            // The network is checked again when the error arrives, so a connection lost during the
            // call is reported as no network whatever the error code.
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                Toast.makeText(owner.fragment.getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
            }
            else {
                // Write-access and out-of-storage errors get their own messages; any other code
                // gets the generic restore failure text.
                if (e.getApiErrorCode().equals(ApiErrorCode.faeNoWriteAccess)) {
                    Toast.makeText(owner.fragment.getContext(), R.string.box_net_err_access_denied, Toast.LENGTH_SHORT).show();
                }
                else if (e.getApiErrorCode().equals(ApiErrorCode.faeOutOfStorage)) {
                    Toast.makeText(owner.fragment.getContext(), R.string.not_enought_storage_for_temp_files_title, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(owner.fragment.getContext(), R.string.version_restoring_fail_error_text, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSuccess(FileResult result) {
            // The rest of the restore, including its database update, runs on a new BgThread; UI
            // changes come back through the main handler.
            new BgThread(new RestoreRevisionRunnable(this, result)).start();
        }
    }
}
