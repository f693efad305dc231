/*
 * Reacts to a choice in the public link's access spinner: picking the no-access item asks the file
 * service to stop sharing the file publicly. While the request runs, the spinner is hidden and the
 * progress view is shown. An AccessChangeCallback then redraws the dialog's share link row, which
 * hides the progress again. A missing network or file service is reported through the same
 * callback, and no request is made.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

import com.fenlerel.android.ui.SpinnerProUIOnlyNotify;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.api.ApiCall;
import app.core2.BaseApplication;
import app.login.ResultHolder;
import net.ixrino.NetworkUtils;
import app.share.picker.ViewUtils;
import files.FileService;

public class AccessSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SpinnerProUIOnlyNotify accessSpinner;
    public final View progressView;
    public final Details details;
    public final FilePropertiesDialog dialog;

    public AccessSpinnerListener(FilePropertiesDialog dialog, SpinnerProUIOnlyNotify accessSpinner, View progressView, Details details) {
        this.dialog = dialog;
        this.accessSpinner = accessSpinner;
        this.progressView = progressView;
        this.details = details;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The check uses the item id, not the position, so the adapter ids must be resource
        // ids such as R.id.no_access. Other selections do nothing.
        if (id == R.id.no_access) {
            ViewUtils.hideGone(accessSpinner);
            ViewUtils.show2(progressView);
            AccessChangeCallback accessChangeCallback = new AccessChangeCallback(this);
            // With no network no request is made, and the callback shows the no-network dialog and
            // restores the row straight away.
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                accessChangeCallback.onNoNetwork();
            } else {
                FileService fileService = BaseApplication.getLoginService().getFileService();
                if (fileService == null) {
                    // Without a file service the failure goes through onFailed, so the user sees a
                    // toast for the no-access error code and the row is redrawn as it was.
                    accessChangeCallback.onFailed(new ApiException(ApiErrorCode.faeNoAccessGranted));
                } else {
                    // The false argument asks for public sharing to be turned off. The request is
                    // only started by execute, with the callback wrapped in an ApiCallbackAdapter.
                    final ResultHolder<String> share = fileService.sharePublicly(details, false);
                    ApiCallbackAdapter decorator = new ApiCallbackAdapter(accessChangeCallback);
                    share.execute(decorator);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
