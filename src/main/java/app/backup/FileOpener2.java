/*
 * Opens a remote file by id. openFileWithLogin may first register an account from the request's
 * login info, then loadFileDetails shows a spinner that cannot be cancelled, arms a timeout timer
 * and dispatches a details call to the file service. The static errorShown flag is reset for each
 * load and claimed through the synchronized markErrorShown, so the timer, a failed response and a
 * late response do not each report a timeout for the same load. On success the entry is built from
 * the details, optionally added to recents, and its download URI is resolved asynchronously before
 * OpenEntryCallback takes over.
 */
package app.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.accounts.files.FileEntry;
import com.fenlerel.office.util.DialogUtils;
import app.connect.api.ApiCall;
import app.core2.BaseApplication;
import app.core2.SharedServices;
import app.errors.ErrorUtils;
import app.login.ApiCallback;
import app.login.LoginUtils;
import app.login.ResultHolder;
import files.FileService;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.exceptions.DummyMessageThrowable;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class FileOpener2 {
    /**
     * Shared by every request; loadFileDetails resets it, and markErrorShown or the access-denied
     * path sets it.
     */
    public static volatile boolean errorShown = false;

    /**
     * Credentials that openFileWithLogin uses to register an account, but only when token and
     * accountId are both non-empty.
     */
    public static class LoginInfo {
        public String accountId;
        public String displayName;
        public String email;
        public String token;

        public LoginInfo(String accountId, String email, String displayName, String token) {
            this.accountId = accountId;
            this.email = email;
            this.displayName = displayName;
            this.token = token;
        }
    }

    /**
     * Input and output of one open; onSuccess writes the resolved entry back into it.
     */
    public static class OpenRequest {
        public Activity activity;
        public boolean addToRecent;
        public ApiCallback<OpenRequest> callback;
        public FileEntry entry;
        public FileId fileId;
        public String fileTitle;
        public Fragment fragment;
        public LoginInfo loginInfo;
        /**
         * When set, this URI is opened instead of the entry's own URI.
         */
        public String overrideUri;
        /**
         * When true, onSuccess hands the request with its entry to the callback and opens nothing.
         */
        public boolean resultOnly;
        public boolean silent;
        /**
         * Limit in ms for the details call; zero or less means no timer and no timeout check.
         */
        public long timeoutMillis = 10000;

        public OpenRequest(FileId fileId) {
            this.fileId = fileId;
        }
    }

    /**
     * Always cancels the timer. Returns true when more than limitMillis ms have passed since startMillis, and
     * reports the timeout at most once. Example: startMillis = 1000, now = 12000, limitMillis = 10000 gives 11000 >
     * 10000, so it returns true.
     */
    public static boolean checkTimeout(long startMillis, long limitMillis, ApiCallback<?> apiCallback, Timer timer) {
        long currentTimeMillis = System.currentTimeMillis();
        // Cancelling first stops a pending timer task from also reporting once a response has
        // arrived.
        timer.cancel();
        if (currentTimeMillis - startMillis <= limitMillis) {
            return false;
        }
        // Only the caller that wins the flag reports, so a timer that already fired is not echoed.
        if (markErrorShown()) {
            reportTimeout(apiCallback);
        }
        return true;
    }

    /**
     * Test-and-set under the class lock: returns true to the first caller after a reset and false
     * to every later caller.
     */
    private static synchronized boolean markErrorShown() {
        if (errorShown) {
            return false;
        }
        errorShown = true;
        return true;
    }

    public static void openFileWithLogin(OpenRequest openRequest) {
        LoginInfo loginInfo = openRequest.loginInfo;
        // Skips registration when login info is absent or incomplete, or when someone is already
        // signed in.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.token) || TextUtils.isEmpty(loginInfo.accountId) || BaseApplication.getLoginService().isSignedIn()) {
            loadFileDetails(openRequest);
            return;
        }
        ILogin loginService = BaseApplication.getLoginService();
        // Loading continues through LoginListener, which receives the request, instead of here.
        loginService.registerAccount(loginInfo.accountId, loginInfo.token, new LoginListener(openRequest), null);
    }

    /**
     * A null callback means nothing is reported; otherwise the localized timeout text becomes the
     * cause of a clientError ApiException.
     */
    public static void reportTimeout(ApiCallback<?> apiCallback) {
        if (apiCallback != null) {
            ApiException apiException = new ApiException(ApiErrorCode.clientError);
            apiException.initCause(new DummyMessageThrowable(BaseApplication.get().getString(R.string.timeout_error)));
            apiCallback.onError(apiException);
        }
    }

    /**
     * Receives the details of the file of a request, then opens it.
     */
    public static abstract class OpenTask implements ApiCallback<Details> {
        public final OpenRequest request;

        public OpenTask(OpenRequest request) {
            this.request = request;
        }
    }

    public static void loadFileDetails(final OpenRequest openRequest) {
        final FileService fileService = LoginUtils.getFileService();
        // Without a file service it returns before any dialog or timer exists, so the callback is
        // never called.
        if (fileService == null) {
            return;
        }
        Activity activity = openRequest.activity;
        String message = BaseApplication.get().getString(R.string.excel_opening_link);
        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // With back and outside touches both disabled, only the timer, error, success or exception
        // paths below close the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        DialogUtils.showDialog(progressDialog);
        // Reset before the timer is armed so a report from an earlier load does not block this
        // one.
        errorShown = false;
        final long currentTimeMillis = System.currentTimeMillis();
        // The timer is created only for a positive limit; later code checks it for null.
        final Timer timer = openRequest.timeoutMillis > 0 ? new Timer() : null;
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer gives way if a response or error has already claimed the flag.
                    if (!FileOpener2.markErrorShown()) {
                        return;
                    }
                    progressDialog.dismiss();
                    FileOpener2.reportTimeout(openRequest.callback);
                }
            }, openRequest.timeoutMillis);
        }
        try {
            // Cast to ApiCall to reach its dispatcher; the task delivers the result to the
            // OpenTask below.
            ApiCall apiCall = (ApiCall) fileService.details(openRequest.fileId);
            apiCall.dispatcher.dispatch(new ApiCall.Task(apiCall, new OpenTask(openRequest) {
                @Override
                public void onError(ApiException apiException) {
                    new StringBuilder("file details onError: ").append(apiException);
                    progressDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                    // With login info present, any details failure is shown as access denied for
                    // the wrong account, and the callback gets onError(null) only after the user
                    // dismisses that dialog.
                    if (openRequest.loginInfo != null) {
                        // Setting the flag directly keeps any later markErrorShown caller from
                        // reporting again.
                        FileOpener2.errorShown = true;
                        ErrorUtils.showThrowable(openRequest.activity, new DummyMessageThrowable(BaseApplication.get().getString(R.string.box_net_err_access_denied) + BaseApplication.get().getString(R.string.access_denied_wrong_account)), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                openRequest.callback.onError(null);
                            }
                        });
                        return;
                    }
                    long timeoutMillis = openRequest.timeoutMillis;
                    // Once the limit has passed, checkTimeout reports the timeout once and the
                    // original error is not passed on.
                    if (openRequest.callback != null && timeoutMillis >= 0 && timer != null && FileOpener2.checkTimeout(currentTimeMillis, timeoutMillis, openRequest.callback, timer)) {
                        return;
                    } else if (openRequest.callback != null) {
                        openRequest.callback.onError(apiException);
                    }
                }

                @Override
                public void onSuccess(Details details) {
                    new StringBuilder("file details onSuccess: ").append(details);
                    // Marking the file recent is started but its result is not awaited.
                    ResultHolder<Void> makeRecent = fileService.makeRecent(details, null);
                    if (makeRecent != null) {
                        ((ApiCall) makeRecent).execute(null);
                    }
                    progressDialog.dismiss();
                    Objects.requireNonNull(openRequest);
                    long timeoutMillis = openRequest.timeoutMillis;
                    // A late success becomes a timeout report and the file is not opened; for
                    // example a limit of 10000 with the response after 12000 ms makes checkTimeout
                    // return true.
                    if (timeoutMillis <= 0 || !FileOpener2.checkTimeout(currentTimeMillis, timeoutMillis, openRequest.callback, timer)) {
                        FileEntry dorleRiaEntry = UriOps.getDorleRiaEntry(details);
                        openRequest.entry = dorleRiaEntry;
                        if (openRequest.resultOnly) {
                            // In this mode the callback must be non-null, since it is called
                            // without a check.
                            openRequest.callback.onSuccess(openRequest);
                            return;
                        }
                        String overrideUri = openRequest.overrideUri;
                        // The override changes only the URI to open; the download URI below still
                        // comes from the entry itself.
                        Uri openUri = overrideUri != null ? Uri.parse(overrideUri) : dorleRiaEntry.getUri();
                        if (openRequest.addToRecent) {
                            SharedServices.recents.addRecent(dorleRiaEntry);
                        }
                        // The resolved download URI and openUri are passed on through
                        // OpenEntryCallback.
                        UriOps.resolveDownloadUriAsync(dorleRiaEntry.getUri(), dorleRiaEntry, new OpenEntryCallback(this, dorleRiaEntry, openUri), null);
                    }
                }
            }));
        } catch (Throwable th) {
            // The callback hears of this failure as a client error, unless an error was already
            // reported.
            progressDialog.dismiss();
            Debug.logException(th);
            if (timer != null) {
                timer.cancel();
            }
            if (openRequest.callback != null && FileOpener2.markErrorShown()) {
                ApiException apiException = new ApiException(ApiErrorCode.clientError);
                apiException.initCause(th);
                openRequest.callback.onError(apiException);
            }
        }
    }
}
