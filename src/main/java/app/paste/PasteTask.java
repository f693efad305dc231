/*
 * Copies or moves a list of items into a target folder on a worker thread, walking the items depth
 * first with an explicit stack of PasteEntry objects held in PasteState. pasteAll resolves the
 * source URIs, builds a PasteSizeNode tree and decides which storage paths may be used. It then
 * repeatedly takes the top entry, sets sourceEntry, parentTask and targetUri from it and the entry
 * below, and calls pasteItem. An entry is popped only when pasteItem reports it done, so a folder
 * stays on the stack while it pushes its children one at a time. Name conflicts, errors and zip
 * passwords block the worker in PasteDialogController.waitForAnswer until the user answers, and
 * setActivityProvider must run first because it stores the host that progress publishing casts and
 * then starts the task.
 */
package app.paste;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.copypaste.OverwriteType;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.exceptions.StringResException;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;
import app.share.callback.ShareCallback;
import app.privovia.ActivityProvider;
import app.privovia.PrivoViaBase;
import app.privovia.PrivoViaService;
import app.privovia.ProgressInfo;
import app.login.ResultHolder;
import files.FileService;
import app.billing.purchase.LicenseManager;
import app.files.FileUtils2;
import app.files.Locations;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultStreamWrapper;
import app.vault.crypto.VaultUtils;
import app.backup.MimeTypeInfo;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.files.saf.SafFiles;
import app.main.filemng.fragment.ftp.FtpApi;
import e.k.p0.p3.smb.SmbFacade;
import app.navdrawer.DriveSpaceCache;
import app.accounts.files.FileEntry;
import app.about.ClipboardUtils;
import app.about.OfflineFiles;
import com.fenlerel.worker.ThreadUtils;
import app.cloud.listing.CloudUris;
import app.analytics.events.Analytics;
import app.errors.ErrorUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class PasteTask extends PrivoViaBase implements ProgressNotificationInputStream.ProgressListener {

    /**
     * Caller's arguments; the constructor sets args.vault on this object when either the base or
     * the target folder is a vault URI.
     */
    public final PasteArgs args;
    /**
     * Holds the depth-first stack plus the state shared across items: title (the visible name),
     * message (the name written to disk, encrypted for vault targets), applyAll, the per-kind
     * overwrite choices, totalBytes and the move flag.
     */
    public final PasteState pasteState;
    /**
     * A single progress object reused for every publishProgress call; pasteAll and onProgress
     * change it in place.
     */
    public final ProgressInfo progress = new ProgressInfo();
    /**
     * Top-level items newly created in the destination, collected by finishItem only while the
     * stack holds the root and exactly one item.
     */
    public final ArrayList<FileEntry> pastedEntries = new ArrayList<FileEntry>();
    /**
     * Top-level items that replaced or merged into an existing target, keyed by their URI so the
     * same target is recorded once.
     */
    public final Map<Uri, FileEntry> pastedByUri = new HashMap<>();
    /**
     * Stack trace of where this task was constructed, passed to the vault analytics assertion so a
     * missing analytics source can be traced back to the code that built the task.
     */
    public final Throwable creationTrace = new Throwable();

    /**
     * The PasteEntry at the top of the stack; pasteAll reassigns it on every pass of its loop.
     */
    public PasteEntry currentTask;
    /**
     * The entry just below currentTask, whose uri is the folder the current item is written into;
     * null while the root is processed.
     */
    public PasteEntry parentTask;
    /**
     * Source of the current item, taken from currentTask.group.file; null for the root entry,
     * which pasteItem treats as a folder with no copy step of its own.
     */
    public FileEntry sourceEntry;
    @Deprecated
    public Object accountRef;

    /**
     * When true, enables the fast paths: File.renameTo for local moves and server-side moves or
     * copies for isDorleRiaUri targets. pasteAll computes it once from the source and the
     * destination.
     */
    public boolean skipOnError;
    /**
     * Time of the last published progress in onProgress, used to throttle updates to at most one
     * per 16 ms.
     */
    public long lastUpdateTime;
    /**
     * Last value received by onProgressUpdate, kept so that resume can publish it again.
     */
    public ProgressInfo lastProgress;
    public CharSequence promptTitle;
    public CharSequence promptMessage;
    /**
     * Folder the current item is written into, copied from parentTask.uri on every pass.
     */
    public Uri targetUri;
    /**
     * Password for the next ZipFileEntry open; handleError sets it after a
     * PasswordInvalidException, and the paste code clears it right after opening one stream with
     * it.
     */
    public String zipPassword;
    @NonNull
    public OverwriteType overwriteType;
    /**
     * True when the item reached its target without a stream copy (a rename, a server move, or a
     * move into its own folder), so the final move step must not delete the source.
     */
    public boolean wasCopied;
    /**
     * Set when a folder on an isDorleRiaUri target is copied or moved as a whole on the server, so
     * pasteItem pushes none of its children.
     */
    public boolean mustCopyOnly;
    public String customTitle;
    public String shareAfterSaveAccess;
    public ShareCallback.Listener shareListener;
    /**
     * String resource id for the preparing message; zero or a negative value falls back to the
     * default text.
     */
    public int customPrepareMsg;
    /**
     * Pass this array to {@link VAsyncKeygen#nestedFlags}.
     */
    public boolean[] vaultFlags;

    @NonNull
    public PasteMarker listener = new PasteDialogController();
    /**
     * Looks up existing names in the current target folder for non-File destinations; it is also
     * the matcher handed to uniqueName there.
     */
    public final ExistingEntryFinder existingFinder = new ExistingEntryFinder();

    public PasteTask(@NonNull PasteArgs args) {
        // A vault on either side turns this into a vault paste and allocates the one-element flag
        // array that cancel raises to stop waiting on key generation.
        this.args = args;
        if (VaultState.isVaultUri(args.base.uri) || VaultState.isVaultUri(args.targetFolder.uri)) {
            args.vault = true;
            vaultFlags = new boolean[1]; // canceled vault task flag
        }
        pasteState = new PasteState(args.base.uri, args.filesToPaste.arr, args.isCut, args.targetFolder.uri);
        customTitle = args.customTitle;
        shareAfterSaveAccess = args.shareAfterSaveAccess;
        shareListener = args.progressListener;
        customPrepareMsg = args.customPrepareMsg;
    }

    /**
     * preconditions: uri can hold as source or as target
     */

    @Nullable
    public static String getPasteTitle(Uri uri) {
        // Builds a short folder name for dialogs. Vault URIs and the backups root get fixed
        // titles; otherwise the last path segment of the location summary is used, with the
        // location label as the fallback.
        if (VaultState.isVaultUri(uri))
            return BaseApplication.get().getString(R.string.fc_vault_title);

        if (FileOps.isDorleRiaRoot(uri))  {
            return BaseApplication.getStringRes(R.string.fc_drive_backups_entry_title);
        }

        MimeTypeInfo mi = FileOps.buildLocationInfo(uri);

        if (mi == null)
            return null;

        String res = mi.summary;

        if (res != null) {
            // lastSlash is moved back over trailing slashes so that it ends just after the last
            // non-slash character, and firstSlash then walks back to just after the previous
            // slash.
            int lastSlash  = res.length();
            while (lastSlash > 0 && res.charAt(lastSlash-1) == '/')
                --lastSlash;

            int firstSlash = lastSlash-1;
            while (firstSlash > 0 && res.charAt(firstSlash-1) != '/')
                --firstSlash;

            // Example: the summary "a/b//" gives lastSlash 3 and firstSlash 2, so the result is
            // "b". A summary made only of slashes leaves lastSlash at 0 and falls back to the
            // label.
            if (lastSlash > 0)
                res = res.substring(firstSlash, lastSlash);
            else res = null;
        }

        if (res == null)
            res = mi.getLabel();

        return res;
    }

    /**
     * Keeps adding or raising a counter in parentheses before the extension until the matcher
     * reports the name as free; folders keep their whole name as the prefix. Example, with the
     * extension part ".pdf" and "report.pdf" and "report (1).pdf" both taken: the prefix "report"
     * becomes "report (1)", then its trailing ")" is found, "1" parses, and the result is "report
     * (2).pdf".
     */
    public static String uniqueName(String name, NameMatcher nm, boolean isDir) {
        String prefix = name;
        String extension;
        if (!isDir) {
            extension = FileUtils2.getExtensionWithDot(name);
            prefix = name.substring(0, name.length() - extension.length());
        } else
            extension = "";

        while (nm.matchesName(name)) {
            int op = prefix.lastIndexOf('(');
            int ep = prefix.lastIndexOf(')');

            // A prefix counts as already numbered only when it ends in ")" and the text after the
            // last "(" parses as an int. Otherwise " (1)" is appended, so "a(b)" becomes "a(b)
            // (1)". With no "(" at all, op is -1 and all the text before ")" is parsed.
            if (ep == prefix.length()-1) {
                int n = 2;
                boolean ok = true;
                try {
                    n = Integer.parseInt(prefix.substring(op + 1, ep));
                    prefix = prefix.substring(0, op + 1) + Integer.toString(n + 1) + ")";
                } catch (NumberFormatException e) {
                    ok = false;
                }
                if (!ok)
                    prefix = prefix + " (1)";
            } else {
                prefix = prefix + " (1)";
            }
            name = prefix + extension;
        }
        return name;

    }

    @Override
    public boolean isCancelled2() {
        return isCancelled();
    }

    @Override
    public void resume() {
        // Publishes again the value stored by onProgressUpdate; before the first update there is
        // nothing to show.
        if (lastProgress == null)
            return;
        // update the notification with the current progress
        PrivoViaService.TaskNotification n = (PrivoViaService.TaskNotification) ((PasteDialogController)listener).host;
        n.publishProgress(lastProgress);
    }

    @Override
    public void onProgress(long progress) {
        // The count received is divided by 1024 and added to totalBytes, and the sum is capped at
        // the size of the node on top of the stack. Example: totalBytes 500 and 204800 reported
        // gives 700; with a top node of size 600, the value shown is 600.
        long max = pasteState.totalBytes +  progress / 1024;
        long size = pasteState.stack.get(pasteState.stack.size() - 1).size;
        this.progress.progress = max > size ? size : max ;

        long now = System.currentTimeMillis();
        // Updates are throttled to one per more than 16 ms, and the account check runs on the same
        // throttle. The thrown exception leaves through whichever caller reported progress (the
        // stream read or the server folder-copy poll) and ends the item with an error.
        if (now - lastUpdateTime > 16) { // 60 fps == 16
            lastUpdateTime = now;
            publishProgress(this.progress);
            if (FileOps.isOtherDorleRiaAccount(pasteState.destination)) {
                throw new StringResException(R.string.ms_cloud_paste_error_logged_out_v2);
            }
        }
    }

    @Override
    public void cancel() {
        // A vault paste can be waiting on key generation. Under VAsyncKeygen.lock, the shared flag
        // is raised and the condition signalled so that waiting threads wake up and can see it;
        // runTask then catches BlockCancelled.
        cancel(true);
        if (args.vault) {
            ReentrantLock lock = VAsyncKeygen.lock;
            lock.lock();
            try {
                VAsyncKeygen keygen = VAsyncKeygen.instance;
                if (keygen != null) {
                    vaultFlags[0] = true;
                    keygen.condition.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public final void runTask() {
        // Worker entry point. A vault paste shows an indeterminate "creating vault" progress,
        // hands vaultFlags to VAsyncKeygen.nestedFlags and runs pasteAll inside
        // VaultUtils.runWithKey. Any throwable is shown through handleError unless the task was
        // cancelled.
        Thread.currentThread().setName("PasteTask");
        Throwable throwable = null;
        try {
            if (args.vault) {
                progress.indeterminate = true;
                progress.message = BaseApplication.getStringRes(R.string.fc_creating_vault);
                publishProgress(progress);
                VAsyncKeygen.nestedFlags.set(vaultFlags);
                try {
                    //noinspection Convert2MethodRef
                    VaultUtils.runWithKey(() -> pasteAll());
                } catch (VAsyncKeygen.BlockCancelled ignore) {
                    Debug.check(isCancelled());
                }
            } else {
                pasteAll();
            }
        } catch (Throwable th) {
            throwable = th;
        }
        if (throwable != null && (!isCancelled()))
            handleError(throwable, false, null, null);
        // After a cancel, notifyFinished is also posted to the main thread here, because
        // onCancelled may have run earlier and returned while finished was still false.
        finished = true; // used to send finished message to listener, even if it arrives late
        if (isCancelled()) {
            BaseApplication.mainHandler.post(this::notifyFinished);
        }
    }

    /**
     * Callback pair carrying the top-level entry list and URI map that finishItem fills, together
     * with the original arguments.
     */
    public static interface PasteListener {
        void onPasteStarted(@NonNull List<FileEntry> entries,
                                 @NonNull Map<Uri, FileEntry> byUri,
                                 @NonNull PasteArgs args);

        void onPasteFinished(@NonNull List<FileEntry> entries,
                                  @NonNull Map<Uri, FileEntry> byUri,
                                  @NonNull PasteArgs args);
    }

    @Override
    public void onTaskFinished() {
        // After a cut, the clipboard is cleared so the same cut cannot be pasted a second time.
        // The controller then gets the result with false as the flag that notifyFinished passes as
        // true.
        if (ClipboardUtils.isCutInClipboard()) {
            ClipboardUtils.clearClipboard();
        }
        ((PasteDialogController) listener).notifyResult(false, pastedEntries, pastedByUri, args);
        // The share listener receives the first newly created item, or else any overwritten item
        // from the map. Pastes with skipOnError set are left out here; on isDorleRiaUri targets
        // their copy-and-share path reports to shareListener by itself.
        if (shareListener != null && !skipOnError &&
                Debug.check(pastedEntries.size() > 0 || pastedByUri.size() > 0)) {
            if (pastedEntries.size() > 0) {
                shareListener.onEntryReady(pastedEntries.get(0));
            } else if (pastedByUri.size() > 0) {
                FileEntry fileEntry = pastedByUri.values().iterator().next();
                shareListener.onEntryReady(fileEntry);
            }
        }
    }

    /**
     * Set by runTask once the work is over and cleared by notifyFinished, so the cancel-time
     * result is not delivered twice, whichever of onCancelled and the posted call runs last.
     */
    public volatile boolean finished = false;

    @Nullable
    public BaseAccount getAccount() {
        // Only account destinations store a BaseAccount; the scheme strings stored for ftp, smb
        // and storage give null here.
        if (accountRef instanceof BaseAccount)
            return (BaseAccount)accountRef;
        return null;
    }

    @Override
    public void onActivityReady() {
        // If any dialog is both present and flagged as shown in the first element of its flag
        // array, every thread waiting on the controller's monitor is woken. The worker makes its
        // waitForAnswer calls while holding that monitor.
        PasteDialogController pc = (PasteDialogController)listener;
        synchronized (pc) {
            if (
                (pc.overwriteDialog != null && pc.overwriteShown[0]) ||
                (pc.mergeDialog != null && pc.mergeShown[0]) ||
                (pc.errorDialog != null && pc.errorShown[0]) ||
                (pc.firstPromptDialog != null && pc.firstPromptShown[0]) ||
                (pc.secondPromptDialog != null && pc.secondPromptShown[0]))
                pc.notifyAll();
        }
    }

    @Override
    public void setActivityProvider(ActivityProvider host) {
        // The host must be stored before execution starts, because progress publishing and the
        // dialogs cast it. This call is what launches the paste on the cached thread pool.
        PasteDialogController pdc = (PasteDialogController)listener;
        pdc.host = host;
        executeOnExecutor(ThreadUtils.CACHED_THREAD_POOL);
    }

    @Override
    public String getNotificationText() {
        // A title supplied by the caller in the arguments replaces the default pasting text.
        return customTitle != null
                ? customTitle
                : BaseApplication.get().getString(R.string.pasting_notification_title);
    }

    @Override
    public void onCancelled() {
        // Dismisses the overwrite, merge and error dialogs. notifyFinished does nothing here
        // unless runTask has already set finished.
        PasteDialogController pdc = (PasteDialogController)listener;
        PasteDialogController.dismissSafely(pdc.overwriteDialog);
        PasteDialogController.dismissSafely(pdc.mergeDialog);
        PasteDialogController.dismissSafely(pdc.errorDialog);
        notifyFinished();
    }

    @Override
    public void onProgressUpdate(ProgressInfo[] values) {
        // Only the first element is used. A null is stored but not shown, so resume will also skip
        // it.
        lastProgress = values[0];
        if (lastProgress != null) {
            PrivoViaService.TaskNotification n = (PrivoViaService.TaskNotification) ((PasteDialogController) listener).host;
            n.publishProgress(lastProgress);
        }
    }

    /**
     * Shows an error and blocks until the user answers; the return value tells the caller whether
     * to retry the failed step. A wrong zip password instead asks for a new password: a given one
     * retries, and a dismissed prompt (null) cancels the task.
     */
    public final boolean handleError(@NonNull Throwable throwable, boolean isDir, String title1, String title2) {
        if (throwable instanceof PasswordInvalidException) {
            PasteDialogController pdc = (PasteDialogController) listener;
            String password;
            synchronized (pdc) {
                pdc.waitForAnswer(this, pdc.passwordShown,
                        BaseApplication.get().getString(R.string.extract_password_prompt));
                password = pdc.password;
            }
            zipPassword = password;

            if (zipPassword == null) {
                cancel(true);
            }

            return zipPassword != null;
        }

        // An isDorleRiaUri destination with no signed-in user gets the logged-out text, whatever
        // the actual throwable was.
        String msg;
        if (FileOps.isDorleRiaUri(pasteState.destination) &&
                !BaseApplication.getLoginService().isSignedIn())
            msg = BaseApplication.get().getString(R.string.ms_cloud_paste_error_logged_out_v2);
        else
            msg = ErrorUtils.getErrorMessage(throwable, null, null);

        // Out of storage while a premium upgrade is possible: the message goes to
        // CloudUris.checkFeaturesPurchased with a ConflictCallback instead of a blocking dialog,
        // and the task is cancelled instead of retried.
        if (throwable instanceof NotEnoughStorageException && LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium()) {
            PasteDialogController pdc = (PasteDialogController) listener;
            synchronized (pdc) {
                CharSequence message = pdc.buildMessage(this, msg, isDir, title1, title2);
                CloudUris.checkFeaturesPurchased(new ConflictCallback(pdc, this, message));
            }
            cancel(true);
            return false;
        }

        PasteDialogController pdc = (PasteDialogController) listener;
        int choice;
        synchronized (pdc) {
            CharSequence message = pdc.buildMessage(this, msg, isDir, title1, title2);
            pdc.waitForAnswer(this, pdc.errorShown, message);
            choice = pdc.choice;
        }
        // Choice -1 means retry and -2 cancels the whole task. Any other answer also returns
        // false, so the caller drops the item and goes on.
        if (choice == -2) {
            cancel(true);
        }
        return choice == -1;
    }

    public boolean hasNoAccount() {
        // True selects the java.io.File code paths in pasteItem.
        return accountRef == null;
    }

    /**
     * Decides what to do when the current item's name already exists in the target. It returns
     * true only when the item is skipped: the entry is then marked with overwrite and popped here,
     * so callers must report it as not done to keep pasteAll from popping again. Overwrite and
     * Duplicate return false.
     */
    public boolean resolveOverwrite(boolean isDir, NameMatcher matcher) throws Message {
        // If the source is folder, the target cannot be non-folder file
        if (currentTask.file != null) {
            if (isDir && !currentTask.file.isDirectory()) {
                throw new Message(BaseApplication.get().getString(R.string.folder_over_file_msg), false, false);
            } else if (!isDir && currentTask.file.isDirectory()) {
                throw new Message(BaseApplication.get().getString(R.string.file_over_folder_msg), false, false);
            }
        }

        boolean sameFolder = false;
        String title = pasteState.title;
        Uri srcUri = sourceEntry.getParentUri();

        // For storage destinations, the source parent is converted to its SAF form first, so that
        // comparing it with the destination can detect a paste into the same folder.
        if ("storage".equals(pasteState.destination.getScheme())) {
            Uri converted = SafRequestOp.convertToSafUri(sourceEntry.getParentUri());
            if (converted != null)
                srcUri = converted;
        }

        // A paste into the source's own folder, or one with forceDuplicate set, always duplicates
        // without asking. Otherwise the stored apply-to-all choice for this kind of item is used,
        // and null means the user must be asked.
        if (srcUri.equals(pasteState.destination) || args.forceDuplicate) {
            sameFolder = true;
            overwriteType = OverwriteType.Duplicate;
        } else {
            overwriteType = isDir ?
                pasteState.dirOverwrite :
                pasteState.fileOverwrite;
        }

        String folderTitle = null;
        // The dialog answer maps -1 to Overwrite, -2 to Skip and -3 to Duplicate. With
        // apply-to-all, the choice is stored in pasteState.dirOverwrite or fileOverwrite, and
        // Duplicate is stored only in fileOverwrite.
        if (!sameFolder && overwriteType == null) {
            folderTitle = getPasteTitle(targetUri);
            PasteDialogController pdc = (PasteDialogController) listener;
            int choice;
            boolean applyToAll;
            synchronized (pdc) {
                pdc.hasSkipOption = true;
                CharSequence message = pdc.errorMessage = TextUtils.replace(
                        isDir ? PasteDialogController.mergeMessage : PasteDialogController.overwriteTitle,
                        PasteDialogController.placeholders, new String[]{title, folderTitle});
                pdc.waitForAnswer(this, isDir ? pdc.mergeShown : pdc.overwriteShown, message);
                choice = pdc.choice;
                applyToAll = pdc.applyToAll;
            }
            switch (choice) {
                case -1:
                    overwriteType = OverwriteType.Overwrite;
                    if (applyToAll) {
                        if (isDir)
                            pasteState.dirOverwrite = OverwriteType.Overwrite;
                        else pasteState.fileOverwrite = OverwriteType.Overwrite;
                    }
                    break;
                case -2:
                    overwriteType = OverwriteType.Skip;
                    if (applyToAll) {
                        if (isDir)
                            pasteState.dirOverwrite = OverwriteType.Skip;
                        else pasteState.fileOverwrite =  OverwriteType.Skip;
                    }
                    break;
                case -3:
                    overwriteType = OverwriteType.Duplicate;
                    if (applyToAll) {
                        pasteState.fileOverwrite = OverwriteType.Duplicate;
                    }
                    break;
                default:
                    Debug.assertFailed();
            }
        }

        // Overwrite and Duplicate both set applyAll to true so the caller goes on copying.
        // Duplicate renames title and message through uniqueName, using the same matcher that
        // found the conflict; vault targets then get the encrypted title as message.
        if (overwriteType == OverwriteType.Overwrite) {
            pasteState.applyAll = true;
        } else if (overwriteType == OverwriteType.Duplicate){
            pasteState.applyAll = true;
            pasteState.message = pasteState.title = uniqueName(pasteState.title, matcher, isDir);
            if (VaultState.isVaultUri(targetUri)) {
                pasteState.message = VaultUtils.encryptName(pasteState.title);
            }
        } else {
            // Skip path: the entry is popped here, and after a cancel it returns false without
            // touching the stack.
            if (isCancelled())
                return false;
            currentTask.overwrite =  true;
            pasteState.pop();
            return true;
        }
        return false;
    }

    // true if the current stack entry is done
    public boolean pasteItem() throws Throwable {
        // Handles one visit of the top stack entry. A file is written in one visit. A folder is
        // created on its first visit and then stays on the stack: each visit pushes its last
        // remaining child and returns false, and it reports done only when no children are left.
        // The root entry has no sourceEntry and only walks its children.
        boolean result = true;

        if (sourceEntry != null && !sourceEntry.isDirectory()) {
            // Saved here and put back after the file branch, so this branch leaves both fields as
            // pasteAll set them.
            PasteEntry lastParentTask = parentTask;
            Uri lastTargetUri = targetUri;

            // title is the visible name and message is the name written to disk; in a vault,
            // message is the encrypted title.
            if (VaultState.isVaultUri(targetUri)) {
                pasteState.message = VaultUtils.encryptName(pasteState.title);
            }

            // applyAll null means the conflict check has not yet run for this item, and true means
            // it was resolved. A visit with false, as set by finishItem, does no copy work here.
            if (pasteState.applyAll == null || pasteState.applyAll) {
                // Moving an item into the folder it already lives in needs no work; setting
                // wasCopied keeps the move step at the end from deleting the source.
                if (pasteState.move && targetUri.equals(sourceEntry.getParentUri())) {
                    wasCopied = true;
                } else {
                    // The source extension is appended when the title does not end with it, so the
                    // title "notes" with the extension "txt" becomes "notes.txt", and the vault
                    // name is encrypted again.
                    String ext = sourceEntry.getExtension();
                    if (ext != null && ext.length() > 0 &&
                        !pasteState.title.toLowerCase(Locale.ENGLISH).endsWith("." + ext))
                    {
                        pasteState.message = pasteState.title =
                            pasteState.title + "." + ext;
                        if (VaultState.isVaultUri(targetUri)) {
                            pasteState.message = VaultUtils.encryptName(pasteState.title);
                        }
                    }
                    if (hasNoAccount()) {
                        // Local target: an existing folder of that name is an error, while an
                        // existing file turns the item into an overwrite and is logged with that
                        // file's length.
                        File f = new File(targetUri.getPath(), pasteState.message);
                        currentTask.overwrite = false;
                        currentTask.skip = false;
                        if (f.isDirectory()) {
                            throw new Message(BaseApplication.get().getString(R.string.file_over_folder_msg), false, false);
                        }
                        if (f.isFile()) {
                            overwriteType = OverwriteType.Overwrite;
                            logOverwrite(f.length());
                        }

                        // resolveOverwrite returning true means it already popped the entry, so
                        // result becomes false to keep pasteAll from popping it again.
                        if (pasteState.applyAll == null) {
                            if (overwriteType == OverwriteType.Overwrite &&
                                resolveOverwrite(false, new LocalNameChecker(targetUri.getPath())))
                                result = false;
                            else
                                pasteState.applyAll = true;
                        }

                        if (result) {
                            f = new File(targetUri.getPath(), pasteState.message);
                            boolean targetVault = VaultState.isVaultUri(targetUri);
                            boolean sourceVault = VaultState.isVaultUri(sourceEntry.getUri());
                            boolean copied;
                            // The rename fast path is used only for a cut (move) with
                            // skipOnError set, and only when source and target are both inside or
                            // both outside the vault. When overwriting, the existing target must
                            // be deleted first; if that delete fails, the stream copy below is
                            // used instead.
                            if (skipOnError && pasteState.move && (targetVault == sourceVault)) {
                                copied = (overwriteType != OverwriteType.Overwrite || f.delete());
                            } else {
                                copied = false;
                            }
                            wasCopied = copied;
                            // A rename is not started after a cancel; the item is left not done.
                            if (copied && isCancelled()) {
                                result = false;
                            } else {
                                if (copied) {
                                    // renameTo is only tried for FileListEntry sources. A false
                                    // result, or any other kind of entry, falls back to the stream
                                    // copy below. After a successful rename, both the old path and
                                    // the new path are rescanned.
                                    if (sourceEntry instanceof FileListEntry &&
                                        (wasCopied = ((FileListEntry) sourceEntry)._file.renameTo(f)))
                                    {
                                        FileOps.scanFileAsync(((FileListEntry) sourceEntry)._file);
                                        FileOps.scanFileAsync(f);

                                        currentTask.file = new FileListEntry(f);
                                    } else {
                                        wasCopied = false;
                                    }
                                }
                                if (!wasCopied) {
                                    InputStream is = null;

                                    try {
                                        // A zip entry is opened with the password obtained by
                                        // handleError, which is cleared right away so that it is
                                        // used for a single open.
                                        if (zipPassword != null && sourceEntry instanceof ZipFileEntry) {
                                            is = ((ZipFileEntry) sourceEntry).openStream(zipPassword);
                                            zipPassword = null;
                                        }
                                        // Into a vault: a vault source that keeps its name is
                                        // copied with openContent, without wrapping it again. Any
                                        // other source is read with openInputStream2 and encrypted
                                        // under the title by the vault stream wrapper, and sources
                                        // from outside the vault also send an add event. A source
                                        // marked available offline is unmarked.
                                        if (targetVault) {
                                            String title = pasteState.title;
                                            if (sourceVault && pasteState.title.equals(sourceEntry.getName())) {
                                                is = sourceEntry.openContent();
                                            }
                                            else {
                                                is = sourceEntry.openInputStream2();
                                                VaultStreamWrapper wrapper = VaultState.getStreamWrapper();
                                                is = wrapper == null ? null : wrapper.wrap(title, is);
                                                if (!sourceVault) {
                                                    if (!Debug.isTestRunner) {
                                                        String sourceStr = args.vaultAddAnalyticsSource;
                                                        Debug.handleAssert(sourceStr != null && !"null".equals(sourceStr), true, creationTrace, "FC-6114");
                                                    }
                                                    Debug.checkSilently(sourceEntry.getExtension() == null);
                                                    Analytics.sendNamedEventQuad("vault_add_file",
                                                        "storage",
                                                        VaultUtils.getStorageLabel(false),
                                                        "file_extension",
                                                        sourceEntry.getExtension(),
                                                        "source",
                                                        args.vaultAddAnalyticsSource,
                                                        "depth", VaultUtils.getVaultPathDepth(targetUri));
                                                }
                                            }
                                            if (sourceEntry.isAvailableOffline()) {
                                                OfflineFiles.setAvailableOffline(sourceEntry, false, false, false, null, false);
                                            }
                                        }
                                        else if (is == null) {
                                            // Out of a vault, the source is read with
                                            // openInputStream2 and a remove event is sent; a plain
                                            // source uses openContent.
                                            if (sourceVault) {
                                                is = sourceEntry.openInputStream2();
                                                Analytics.sendNamedEventPair("vault_remove_file",
                                                    "storage",
                                                    VaultUtils.getStorageLabel(false),
                                                    "file_extension",
                                                    sourceEntry.getExtension());
                                            } else {
                                                is = sourceEntry.openContent();
                                            }
                                        }

                                        is = new ProgressNotificationInputStream(is, this);
                                        try {
                                            // Every stream is wrapped first so that reads call
                                            // onProgress. If uploadFile2 throws, the partly
                                            // written local file is deleted before the rethrow. A
                                            // null result becomes a RuntimeException so that
                                            // pasteAll shows the error dialog.
                                            currentTask.file = FileOps.uploadFile2(targetUri, pasteState.message, is, null, sourceEntry, null);
                                        } catch (Throwable t) {
                                            f.delete();
                                            throw t;
                                        }
                                        if (currentTask.file == null)
                                            throw new RuntimeException();
                                        FileOps.scanFileAsync(f);
                                    } finally {
                                        IoUtils.closeQuietly(is);
                                    }
                                }

                                // Records the result, points currentTask.uri at the new file and
                                // sets applyAll to false.
                                finishItem();
                            }
                        }
                    } else {
                        // Non-File destination: existence is checked through existingFinder by
                        // title. The found entry stays in currentTask.file, so both
                        // resolveOverwrite and uploadFile2 see the existing target.
                        currentTask.overwrite = false;
                        currentTask.skip = false;

                        currentTask.file = existingFinder.findEntry(pasteState.title);
                        if (currentTask.file != null) {
                            overwriteType = OverwriteType.Overwrite;
                            logOverwrite(currentTask.file.getFileSize());
                        }
                        // Unlike the local branch, a cancel during the dialog also stops the item
                        // here.
                        if (pasteState.applyAll == null) {
                            if ((overwriteType == OverwriteType.Overwrite &&
                                resolveOverwrite(false, existingFinder)) || isCancelled())
                                result = false;
                            else
                                pasteState.applyAll = true;
                        }

                        if (result) {
                            boolean targetVault = VaultState.isVaultUri(targetUri);
                            boolean sourceVault = VaultState.isVaultUri(sourceEntry.getUri());
                            boolean targetMs = FileOps.isBackupsFolder(targetUri);
                            boolean sourceMs = FileOps.isBackupsFolder(sourceEntry.getUri());
                            // Streams are used unless the target is an isDorleRiaUri location,
                            // skipOnError is set, and source and target agree on isBackupsFolder.
                            // In that case the server moves or copies the file instead.
                            if (!FileOps.isDorleRiaUri(targetUri) || !skipOnError || sourceMs != targetMs) {
                                InputStream is = null;
                                try {
                                    // A zip source is always opened with zipPassword, which may be
                                    // null, and the password is then cleared.
                                    if (sourceEntry instanceof ZipFileEntry) {
                                        is = ((ZipFileEntry) sourceEntry).openStream(zipPassword);
                                        zipPassword = null;
                                    } else if (!targetVault) {
                                        if (sourceVault) {
                                            is = sourceEntry.openInputStream2();
                                            Analytics.sendNamedEventPair("vault_remove_file",
                                                "storage",
                                                VaultUtils.getStorageLabel(false),
                                                "file_extension",
                                                sourceEntry.getExtension());
                                        } else {
                                            is = sourceEntry.openContent();
                                        }
                                    } else {
                                        String title = pasteState.title;
                                        if (sourceVault && pasteState.title.equals(sourceEntry.getName())) {
                                            is = sourceEntry.openContent();
                                        } else {
                                            is = sourceEntry.openInputStream2();
                                            VaultStreamWrapper wrapper = VaultState.getStreamWrapper();
                                            is = wrapper == null ? null : wrapper.wrap(title, is);
                                            if (!sourceVault) {
                                                if (!Debug.isTestRunner) {
                                                    String sourceStr = args.vaultAddAnalyticsSource;
                                                    Debug.handleAssert(sourceStr != null && !"null".equals(sourceStr), true, creationTrace, "FC-6114");
                                                }
                                                Debug.checkSilently(sourceEntry.getExtension() == null);
                                                Analytics.sendNamedEventQuad("vault_add_file",
                                                    "storage",
                                                    VaultUtils.getStorageLabel(false),
                                                    "file_extension",
                                                    sourceEntry.getExtension(),
                                                    "source",
                                                    args.vaultAddAnalyticsSource,
                                                    "depth", VaultUtils.getVaultPathDepth(targetUri));
                                            }
                                        }
                                        if (sourceEntry.isAvailableOffline()) {
                                            OfflineFiles.setAvailableOffline(sourceEntry, false, false, false, null, false);
                                        }
                                    }

                                    is = new ProgressNotificationInputStream(is, this);
                                    // The account and any existing entry found above are passed to
                                    // uploadFile2 together with the progress-wrapped stream.
                                    currentTask.file = FileOps.uploadFile2(targetUri, pasteState.message, is, getAccount(), sourceEntry, currentTask.file);
                                    if (currentTask.file == null)
                                        throw new RuntimeException();
                                } finally {
                                    IoUtils.closeQuietly(is);
                                }
                                finishItem();
                            } else {
                                Uri srcUri = sourceEntry.getUri();
                                // Server path: the clash handling comes from
                                // overwriteType.msStrategy, so the user's Overwrite or Duplicate
                                // choice is applied by the server call.
                                Files.DeduplicateStrategy strategy = overwriteType.msStrategy;

                                if (pasteState.move) {
                                    // move
                                    wasCopied = true;
                                    // A server move leaves nothing to delete on the device, hence
                                    // wasCopied; listeners get the old and the new URI through
                                    // notifyFileMoved.
                                    currentTask.file = FileOps.moveDorleRiaFile(srcUri, targetUri, strategy, false);
                                    FileOps.notifyFileMoved(sourceEntry.getUri(), currentTask.file.getUri(), null);
                                } else if (shareListener == null && TextUtils.isEmpty(shareAfterSaveAccess)) {
                                    // copy
                                    ILogin logins = BaseApplication.getLoginService();
                                    // Plain copy, used when no sharing was asked for: both keys
                                    // become FileIds under the signed-in user name, and copyNow
                                    // runs through execute before the result is read.
                                    String backendId = logins.getUserName();
                                    FileService fs = logins.getLocalStore();
                                    String srcEncodedKey = CloudUris.getEncodedKey(srcUri);
                                    String targetEncodedKey = CloudUris.getEncodedKey(targetUri);
                                    ResultHolder<FileResult> holder = fs.copyNow(CloudUris.toFileId(srcEncodedKey, backendId),
                                            CloudUris.toFileId(targetEncodedKey, backendId), strategy);
                                    FileInfo info;
                                    try {
                                        info = holder.execute();
                                    } catch (ApiException e) {
                                        // translateApiException is called on the failure, and the
                                        // original exception is then rethrown to pasteAll.
                                        ErrorUtils.translateApiException(e);
                                        throw e;
                                    }
                                    // The cached free space is lowered by the size of the
                                    // copied file.
                                    DriveSpaceCache.updateSpeculative("copy-file", info.getSize());
                                    currentTask.file = FileOps.getDorleRiaEntry(info);
                                } else {
                                    // copy and share
                                    ILogin logins = BaseApplication.getLoginService();
                                    // Copy and share: the source FileId is built with the source
                                    // URI's root segment instead of the user name, and the space
                                    // cache is invalidated up front instead of being lowered by a
                                    // size.
                                    String backendId = logins.getUserName();
                                    FileService fs = logins.getLocalStore();
                                    String targetEncodedKey = CloudUris.getEncodedKey(targetUri);
                                    ResultHolder<CopyNowAndSharedLink> holder = fs.copyNowAndShare(
                                            CloudUris.toFileId(CloudUris.getEncodedKey(srcUri), CloudUris.getRootSegment(srcUri)),
                                            CloudUris.toFileId(targetEncodedKey, backendId), strategy, shareAfterSaveAccess);
                                    DriveSpaceCache.invalidate("copy-and-share");
                                    CopyNowAndSharedLink link;
                                    try {
                                        link = holder.execute();
                                    } catch (ApiException e) {
                                        // The share listener hears about the failure before the
                                        // exception goes up to pasteAll.
                                        shareListener.onFailed(e);
                                        ErrorUtils.translateApiException(e);
                                        throw e;
                                    }
                                    FileEntry sharedEntry = null;
                                    // On success, the public link goes to the share listener and
                                    // the copied entry becomes the item's result.
                                    if (link != null) {
                                        String publicShareLink = link.getPublicShareLink();
                                        link.getFileResult();
                                        shareListener.onSuccess(publicShareLink);
                                        sharedEntry = FileOps.getDorleRiaEntry(link.getFileResult());
                                    }
                                    currentTask.file = sharedEntry;
                                }
                                finishItem();
                            }
                        }
                    }
                }
            }

            // Restores the saved fields and resets message to the plain title for the next item.
            parentTask = lastParentTask;
            targetUri = lastTargetUri;

            pasteState.message = pasteState.title;
        } else {
            // Folder or root. oldTime carries the source timestamp so that the folder's result can
            // get it as last access time at the end; -1 marks the root, which has no source.
            long oldTime;
            boolean folderDone;
            if (sourceEntry != null) {
                oldTime = sourceEntry.getTimestamp();
                // Outside vaults, a source with a custom name is created under its getFileName
                // value instead of the display title.
                if (!VaultState.isVaultUri(sourceEntry.getUri()) && !VaultState.isVaultUri(targetUri)
                        && sourceEntry.hasCustomName()) {
                    pasteState.message = sourceEntry.getFileName();
                }
                folderDone = true;
                // A visit after finishItem has set applyAll to false skips this whole block and
                // only handles the children below.
                if (pasteState.applyAll == null || pasteState.applyAll) {
                    if (hasNoAccount()) {
                        boolean targetVault = VaultState.isVaultUri(targetUri);
                        boolean sourceVault = VaultState.isVaultUri(sourceEntry.getUri());
                        // Local folder: an existing file of that name is an error, while an
                        // existing folder means the paste merges into it as an Overwrite.
                        File dir = new File(targetUri.getPath());
                        File f = new File(dir, pasteState.message);
                        if (f.isFile()) {
                            throw new Message(BaseApplication.get().getString(R.string.folder_over_file_msg), false, false);
                        }
                        if (f.isDirectory()) {
                            overwriteType = OverwriteType.Overwrite;
                        }
                        if (pasteState.applyAll == null) {
                            if (overwriteType == OverwriteType.Overwrite &&
                                resolveOverwrite(true, new LocalNameChecker(dir)))
                                folderDone = false;
                            else
                                pasteState.applyAll = true;
                        }

                        if (folderDone) {
                            File newDir = new File(dir, pasteState.message);
                            // A whole-folder rename is tried only for a move with skipOnError set,
                            // with both sides on the same side of the vault and no existing folder
                            // to merge into.
                            wasCopied = skipOnError && pasteState.move && targetVault == sourceVault
                                    && overwriteType != OverwriteType.Overwrite;
                            if (wasCopied && isCancelled()) {
                                folderDone = false;
                            } else {
                                if (wasCopied) {
                                    if (sourceEntry instanceof FileListEntry &&
                                        (wasCopied = ((FileListEntry) sourceEntry)._file.renameTo(newDir)))
                                    {
                                        currentTask.file = new FileListEntry(newDir);
                                        FileOps.scanFileAsync(((FileListEntry) sourceEntry)._file);
                                        FileOps.scanFileAsync(newDir);
                                        // After a successful rename the contents moved with the
                                        // folder, so children is cleared and none are pushed.
                                        currentTask.group.children = null;
                                    } else {
                                        wasCopied = false;
                                    }
                                }
                                if (!wasCopied) {
                                    boolean created;
                                    // In a vault the folder is created as a meta file named from
                                    // the title; elsewhere it is created with mkdir. A failed
                                    // create counts as an error only when not merging, because a
                                    // merge target already exists.
                                    if (targetVault) {
                                        File meta = VaultUtils.createMetaFile(dir, pasteState.title);
                                        if (meta != null) {
                                            Debug.check(meta.equals(newDir));
                                            Analytics.sendNamedEventTriple("vault_mkdir",
                                                "storage",
                                                VaultUtils.getStorageLabel(false),
                                                "source",
                                                args.vaultAddAnalyticsSource,
                                                "depth", VaultUtils.getVaultPathDepth(targetUri));
                                            created = true;
                                        } else {
                                            created = false;
                                        }
                                    } else {
                                        created = newDir.mkdir();
                                    }
                                    if (overwriteType != OverwriteType.Overwrite && !created) {
                                        throw new IOException();
                                    }
                                    // The folder becomes the item's file; finishItem copies its
                                    // URI into currentTask.uri, which the children later use as
                                    // their targetUri.
                                    currentTask.file = new FileListEntry(newDir);
                                    FileOps.scanFileAsync(newDir);
                                }
                                finishItem();
                            }
                        }
                    } else {
                        // Non-File destination: an entry with the same name means a merge, and
                        // that existing entry stays in currentTask.file so the children go into
                        // it.
                        currentTask.file = existingFinder.findEntry(pasteState.title);
                        if (currentTask.file != null) {
                            overwriteType = OverwriteType.Overwrite;
                        }
                        if (pasteState.applyAll == null) {
                            if ((overwriteType == OverwriteType.Overwrite &&
                                resolveOverwrite(true, existingFinder)) || isCancelled())
                                folderDone = false;
                            else
                                pasteState.applyAll = true;
                        }

                        if (folderDone) {
                            boolean targetVault = VaultState.isVaultUri(targetUri);
                            // On an isDorleRiaUri target with skipOnError set, a folder with no
                            // existing target is moved or copied as a whole on the server, and
                            // mustCopyOnly stops its children from being pushed. When merging,
                            // mustCopyOnly is false and the children are pasted one by one.
                            if (FileOps.isDorleRiaUri(targetUri) && skipOnError) {
                                mustCopyOnly = overwriteType != OverwriteType.Overwrite;
                                if (mustCopyOnly) {
                                    Uri srcUri = sourceEntry.getUri();
                                    Files.DeduplicateStrategy strategy = overwriteType.msStrategy;

                                    if (pasteState.move) {
                                        // move
                                        wasCopied = true;
                                        currentTask.file = FileOps.moveDorleRiaFile(srcUri, targetUri, strategy,
                                                true);
                                    } else {
                                        // copy
                                        ILogin logins = BaseApplication.getLoginService();
                                        String backendId = logins.getUserName();
                                        FileService fs = logins.getLocalStore();
                                        String srcEncodedKey = CloudUris.getEncodedKey(srcUri);
                                        String targetEncodedKey = CloudUris.getEncodedKey(targetUri);
                                        FileId fileId = CloudUris.toFileId(srcEncodedKey, backendId);
                                        FileId folderId = CloudUris.toFileId(targetEncodedKey, backendId);
                                        // A folder copy runs as a server operation. copy returns
                                        // an operation id, and progress is then polled once a
                                        // second, feeding getBytesTransaction into onProgress,
                                        // until the operation reports completion or the task is
                                        // cancelled.
                                        DriveSpaceCache.invalidate("copy-dir");
                                        long opid;
                                        try {
                                            opid = fs.copy(fileId, folderId, strategy).execute();
                                        } catch (ApiException e) {
                                            ErrorUtils.translateApiException(e);
                                            throw e;
                                        }
                                        ResultHolder<FileOpProgress> holder;
                                        FileOpProgress s;
                                        boolean completed = false;
                                        FileService lc = BaseApplication.getLoginService().getLocalStore();
                                        do {
                                            holder = lc.progress(opid);
                                            s = holder.execute();
                                            // A completed operation with an error code becomes a
                                            // translated ApiException. Leaving the loop through a
                                            // cancel throws CanceledException, which pasteAll
                                            // ignores once cancelled. An interrupt during the
                                            // sleep is swallowed and polling goes on.
                                            if (s.getCompleted() != null) {
                                                if (s.getErrorCode() != null) {
                                                    ApiException e = new ApiException(s.getErrorCode());
                                                    ErrorUtils.translateApiException(e);
                                                    throw e;
                                                }
                                                completed = true;
                                                currentTask.file = FileOps.getDorleRiaEntry(s.getRootResult());
                                                break;
                                            }
                                            onProgress(s.getBytesTransaction());
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException ignored) {
                                            }
                                        } while (!isCancelled());

                                        if (!completed)
                                            throw new CanceledException();
                                    }
                                }
                            } else if (overwriteType != OverwriteType.Overwrite) {
                                // A new folder, not a merge. Vault targets get a meta file under
                                // the path of a storage or file URI and a DocumentFileEntry
                                // wrapping it.
                                if (targetVault) {
                                    Uri u = targetUri;
                                    String newFolderName = pasteState.title;
                                    File meta = null;
                                    if ("storage".equals(u.getScheme())) {
                                        String path = FileManagerUtils.getDisplayPath(u);
                                        File dir = new File(path);
                                        meta = VaultUtils.createMetaFile(dir, newFolderName);
                                    }
                                    else if ("file".equals(u.getScheme())) {
                                        File dir = new File(u.getPath());
                                        meta = VaultUtils.createMetaFile(dir, newFolderName);
                                    }
                                    else {
                                        Debug.fail(u);
                                    }

                                    if (meta != null) {
                                        DocumentFile df = SafFiles.getDocumentFile(meta);
                                        currentTask.file = new DocumentFileEntry(df);
                                        Analytics.sendNamedEventTriple("vault_mkdir",
                                            "storage",
                                            VaultUtils.getStorageLabel(false),
                                            "source",
                                            args.vaultAddAnalyticsSource,
                                            "depth", VaultUtils.getVaultPathDepth(targetUri));
                                    }
                                }
                                else {
                                    Uri u = targetUri;
                                    String newFolderName = pasteState.title;
                                    BaseAccount account = getAccount();
                                    // Each scheme uses its own creator. ftp and smb go through
                                    // their facades, with smb taking the folder URI with a
                                    // trailing slash; storage uses SAF createDirectory; account
                                    // URIs use the account methods and look up the account when
                                    // none was found. For file, an existing folder is reused and
                                    // otherwise created with mkdirs. Any other scheme throws
                                    // IllegalArgumentException.
                                    String scheme = u.getScheme();
                                    FileEntry folder;
                                    if (scheme.equals("ftp")) {
                                        folder = FtpApi.INST.createFolder(null, u, newFolderName);
                                    } else if (scheme.equals("smb")) {
                                        Uri folderUri = u.buildUpon().appendEncodedPath(newFolderName + "/").build();
                                        folder = SmbFacade.INST.createFolder(folderUri);
                                    } else if (scheme.equals("storage")) {
                                        DocumentFile df = FileManagerUtils.getSafDocumentFile(u, null).createDirectory(newFolderName);
                                        DocumentFileEntry entry = df != null ? new DocumentFileEntry(df, u) : null;
                                        folder = entry;
                                        if (folder != null) {
                                            FileOps.scanPathAsync(FileManagerUtils.getDisplayPath(entry.getUri()));
                                        }
                                    } else if (scheme.equals("account")) {
                                        BaseAccount folderAccount = account == null ? OfflineFiles.findAccount(u) : account;
                                        folder = (FileEntry) FileOps.accountMethods.createNewFolderSyncImpl(u, folderAccount, newFolderName);
                                    } else {
                                        if (!scheme.equals("file")) {
                                            throw new IllegalArgumentException(u.toString());
                                        }
                                        File file = new File(u.getPath(), newFolderName);
                                        if (file.exists()) {
                                            folder = new FileListEntry(file);
                                        } else {
                                            file.mkdirs();
                                            if (!file.exists()) {
                                                folder = null;
                                            } else {
                                                FileOps.scanFileAsync(file);
                                                folder = new FileListEntry(file);
                                            }
                                        }
                                    }
                                    currentTask.file = folder;
                                }
                            }
                            if (Debug.checkWithDetails(currentTask.file == null, getAccount()))
                                throw new RuntimeException();

                            finishItem();
                        }
                    }
                }
                pasteState.message = pasteState.title;
            } else {
                folderDone = true;
                oldTime = -1;
            }

            // Children are taken from the end of the list, so they are pasted in reverse list
            // order, one push per visit of this folder.
            if (folderDone) {
                if (isCancelled())
                    return false;
                PasteSizeNode group = currentTask.group;
                ArrayList<PasteSizeNode> children;
                // An empty children list is set to null so later visits treat the folder as having
                // no children.
                if (group.children != null) {
                    if (!group.children.isEmpty()) {
                        FileEntry first = group.children.get(0).file;
                        children = group.children;
                    } else {
                        group.children = null;
                        children = null;
                    }
                } else {
                    children = null;
                }
                if (children != null && children.size() > 0) {
                    // On a later visit (finished is set once the last child was popped; the
                    // folder's first visit, after finishItem, still has it clear from the push), that
                    // child is removed before the next one is picked. This can empty the list and
                    // let the folder finish on this visit.
                    if (pasteState.finished)
                        children.remove(children.size() - 1);
                    // Pushing makes the child the new top entry, and returning false keeps this
                    // folder on the stack until the child is popped and the folder is visited
                    // again.
                    if (!mustCopyOnly && children.size() > 0) {
                        PasteSizeNode child = children.get(children.size() - 1);
                        PasteEntry pt = new PasteEntry(child);
                        pasteState.push(pt);
                        return false;
                    }
                }
                // Cleared once the folder is done, so the next folder starts with the flag off.
                mustCopyOnly = false;
            }

            // A finished folder's result gets the source's timestamp as its last access time; the
            // root, with oldTime -1, has no source and is excluded by the null check.
            if (sourceEntry != null && currentTask.file != null) {
                if (Debug.check(oldTime != -1))
                    currentTask.file.setLastAccessTime(oldTime);
            }
            result = folderDone;
        }

        // A moved item that is done gets its source deleted unless it already arrived without a
        // copy (wasCopied) or its entry is marked overwrite. For a folder, this runs on its last
        // visit, after all of its children.
        if (result && sourceEntry != null && pasteState.move && !currentTask.overwrite) {
            if (!wasCopied)
                sourceEntry.deleteSync();
            if (currentTask.group != null && currentTask.file != null)
                FileOps.notifyFileMoved(currentTask.group.uri, currentTask.file.getUri(), null);
        }

        return result;
    }

    public boolean finishItem() {
        // skip is true when no existing target was replaced, and uri is what the children of a
        // folder use as their target.
        currentTask.skip = overwriteType != OverwriteType.Overwrite;
        currentTask.uri = currentTask.file.getUri();

        // Stack size 2 means the root plus one top-level item. Overwrites go into pastedByUri and
        // new items into pastedEntries.
        if (pasteState.stack.size() == 2) {
            // only collect the files that we create in the current folder
            if (overwriteType == OverwriteType.Overwrite)
                pastedByUri.put(currentTask.file.getUri(), currentTask.file);
            else pastedEntries.add(currentTask.file);
        }

        // false makes any later visit of this entry skip the copy and create steps in pasteItem.
        pasteState.applyAll = false;

        return true;
    }

    public final void notifyFinished() {
        // Delivers the cancel-time result only after runTask has set finished, and clears the flag
        // so the result is not sent twice.
        if (!finished)
            return;
        finished = false;
        ((PasteDialogController) listener).notifyResult(true, pastedEntries, pastedByUri, args);
    }

    @Nullable
    public final FileEntry resolveEntry(@NonNull Uri uri) {
        // For a cut, a URI that SafFiles reports as needing conversion is swapped for its SAF
        // form. When lookup fails, the user gets a not-found error and may retry any number of
        // times; any other answer returns null, and pasteAll then drops the item.
        Uri u = uri;
        if (args.isCut) {
            Uri converted = null;
            if (SafFiles.resolveStatus(u, null) == SafStatus.CONVERSION_NEEDED)
                converted = SafRequestOp.convertToSafUri(u);
            if (converted != null)
                u = converted;
        }
        FileEntry entry = FileOps.getEntry(u, "");
        if (entry != null)
            return entry;
        String name = FileOps.getFileName(u);
        while (entry == null &&
                handleError(new FileNotFoundException(name), false, name, getPasteTitle(pasteState.destination)))
            entry = FileOps.getEntry(u, "");
        return entry;
    }

    public final void logOverwrite(long size2) {
        // Sends an analytics record of an overwrite with the target's location label, the source's
        // size and extension, and size2, the existing target's size as given by the caller.
        String storage = Locations.getLocationLabel(targetUri, false);
        Long size1 = sourceEntry.getFileSize();
        String ext = sourceEntry.getExtension();
        Analytics.logParams("msexperiment", "name", "paste_overwrite",
                "storage", storage,
                "size1", size1,
                "size2", size2,
                "ext", ext);
    }

    /**
     * Looks up names in the target of the item being pasted by reading the enclosing task's
     * targetUri and parentTask. matchesName logs any failure and reports no match, so uniqueName
     * can still settle on a name.
     */
    public class ExistingEntryFinder implements NameMatcher {
        @Override
        public boolean matchesName(String name) {
            try {
                FileEntry entry = findEntry(name);
                return entry != null;

            } catch (Throwable t) {
                Debug.logException(t);
            }
            return false;
        }

        @Nullable
        public final FileEntry findEntry(String name) throws Throwable {
            // Vault folders are checked on disk under the encrypted name, at the display path of
            // the target.
            if (VaultState.isVaultUri(targetUri)) {
                String encryptedName = VaultUtils.encryptName(name);
                String baseDir = FileManagerUtils.getDisplayPath(targetUri);
                File dstFile = new File(baseDir, encryptedName);
                if (!dstFile.exists()) {
                    return null;
                }
                DocumentFile df = SafFiles.getDocumentFile(dstFile);
                return new DocumentFileEntry(df);
            } else {
                // Other folders are listed through FileOps.enumFolder on first use and the list is
                // cached in parentTask.children. Names match ignoring case, so "A.txt" finds
                // "a.txt".
                PasteEntry parentTask = PasteTask.this.parentTask;
                ArrayList<FileEntry> children = parentTask.children;
                if (children == null) {
                    Uri u = parentTask.uri;
                    FileEntry[] entries = FileOps.enumFolder(u, true, null);
                    parentTask.children = children = new ArrayList<>(entries.length);
                    children.addAll(Arrays.asList(entries));
                }
                for (FileEntry fileEntry : children) {
                    if (fileEntry.getFileName().equalsIgnoreCase(name))
                        return fileEntry;
                }
            }

            return null;

        }
    }

    public void pasteAll() throws Throwable {
        progress.indeterminate = true;
        // Runs with an indeterminate preparing message until the size tree is built and
        // progress.max is known.
        progress.message = BaseApplication.get().getString(customPrepareMsg > 0 ? customPrepareMsg
                : R.string.paste_prep_msg);
        publishProgress(progress);

        ArrayList<FileEntry> items = new ArrayList<>(pasteState.items.size());
        // Content URIs that map to a file go through resolveEntry, and the others become a
        // ContentEntry. URIs that stay unresolved after the user's answers are left out.
        for (Uri u : pasteState.items) {
            FileEntry entry = null;
            if (u.getScheme().equals("content")) {
                Uri fileUri = FileOps.getFileUriForContent(u);
                if (fileUri == null)
                    entry = new ContentEntry(u);
                else entry = resolveEntry(fileUri);
            } else {
                entry = resolveEntry(u);
            }
            if (entry != null)
                items.add(entry);
        }

        // Any item for which Locations.isSameOrChildOf holds against the destination stops the
        // whole paste with a Message before anything is copied.
        for(FileEntry fe :  items){
            if(Locations.isSameOrChildOf(fe.getUri(), pasteState.destination)){
                throw new Message(BaseApplication.get().getString(R.string.incest_err), false, false);
            }
        }

        // The root entry's uri is the destination, so top-level items target it; the size of the
        // whole tree becomes progress.max.
        PasteSizeNode rootSize = new PasteSizeNode(this, pasteState.source, items);
        PasteEntry root = new PasteEntry(rootSize);
        root.uri = pasteState.destination;
        pasteState.push(root);

        progress.indeterminate =  false;
        progress.max = rootSize.size;

        // accountRef is whatever OfflineFiles.findAccount returns for account URIs and the scheme
        // string for ftp, smb and storage; other schemes keep it null.
        if (pasteState.destination.getScheme().equals("account")) {
            accountRef = OfflineFiles.findAccount(pasteState.destination);
        } else if (pasteState.destination.getScheme().equals("ftp")) {
            accountRef = pasteState.destination.getScheme();
        } else if (pasteState.destination.getScheme().equals("smb")) {
            accountRef = pasteState.destination.getScheme();
        } else if (pasteState.destination.getScheme().equals("storage")) {
            accountRef = pasteState.destination.getScheme();
        }

        // skipOnError is never set for vault destinations. For File destinations, the source must
        // not be ftp, smb or storage, nor an account URI for which an account is found. For two
        // accounts it follows the rule below; in any other case it is the equals result. The
        // SLOW_PASTE debug flag turns it off.
        if (VaultState.isVaultUri(pasteState.destination)) {
            skipOnError = false;
        } else {
            BaseAccount dstAccount = null;
            if (pasteState.source.getScheme().equals("account")) {
                dstAccount = OfflineFiles.findAccount(pasteState.source);
            }
            if (hasNoAccount()) {
                skipOnError =
                    dstAccount == null &&
                    !pasteState.source.getScheme().equals("ftp") &&
                    !pasteState.source.getScheme().equals("smb") &&
                    !pasteState.source.getScheme().equals("storage");
            } else {
                if (accountRef instanceof BaseAccount && dstAccount != null) {
                    BaseAccount srcAccount = (BaseAccount) accountRef;
                    // Two isDorleRiaUri accounts count as matching when both or neither path is a
                    // backups folder. Other account pairs must be equal.
                    skipOnError = srcAccount.getType() == AccountType.DorleRia && dstAccount.getType() == AccountType.DorleRia ? FileOps.isBackupsFolder(pasteState.source) == FileOps.isBackupsFolder(pasteState.destination) :
                        srcAccount.equals(dstAccount);
                } else {
                    skipOnError = accountRef.equals(dstAccount);
                }
            }

            if (DebugFlags.SLOW_PASTE.on) {
                skipOnError = false;
            }
        }

        // Each pass takes the top entry and resets the per-item fields; overwriteType starts as
        // Skip, meaning no existing target until pasteItem finds one.
        do {
            currentTask = pasteState.stack.get(pasteState.stack.size() - 1);

            parentTask = null;
            targetUri = null;
            sourceEntry = null;
            wasCopied = false;

            overwriteType = OverwriteType.Skip;

            try {
                // Below the root, the item's source is the group's file and its target is the uri
                // of the entry beneath it. Names are taken from the source only while applyAll is
                // null, so a name chosen by uniqueName or by the extension fix survives later
                // visits.
                if (pasteState.stack.size() > 1) {
                    Debug.checkSilently(currentTask.group.file == null);
                    Debug.checkSilently(!currentTask.selected);
                    sourceEntry = currentTask.group.file;

                    parentTask = pasteState.stack.get(pasteState.stack.size() - 2);
                    targetUri = parentTask.uri;
                    if (pasteState.applyAll == null) {
                        pasteState.title = pasteState.message =
                                currentTask.group.file.getName();
                        if (VaultState.isVaultUri(targetUri)) {
                            pasteState.message = VaultUtils.encryptName(pasteState.title);
                        }
                    }
                }

                progress.title = pasteState.title;
                progress.progress = pasteState.totalBytes;
                publishProgress(progress);
                // The entry is popped only when pasteItem reports it done; a folder that pushed a
                // child, or an item that resolveOverwrite already popped, returns false.
                if (pasteItem() && !isCancelled()) {
                    pasteState.pop();
                }
            } catch(Throwable th) {
                // Exceptions after a cancel are dropped. Otherwise, handleError returning true
                // retries the same entry on the next pass, and false marks the entry overwrite and
                // pops it, so the paste goes on with the next item.
                if (!isCancelled()) { // ignore exceptions if the task is canceled
                    if (!handleError(th,
                        currentTask.group.directory, pasteState.title, getPasteTitle(targetUri)))
                    {
                        currentTask.overwrite =  true;
                        pasteState.pop();
                    }
                }
            }
        } while (!isCancelled() && !pasteState.stack.isEmpty());
    }
}
