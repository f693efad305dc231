/*
 * Dialog callback that, on a positive result, moves files into the vault, and otherwise cancels
 * the fragment. The files come from a single entry, else the fragment's pending URI, else the
 * current selection. If the strict network check fails, any account URI stops the flow with an
 * error dialog. When the vault is not ready, it starts key generation and hands the URIs to an
 * onboarding or login dialog. Once the vault is ready, it pastes the files into the vault URI
 * through the container's task manager and then refreshes the fragment.
 */
package app.ribbon.viewoptions;

import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;

import app.core.DialogCallback;
import app.about.ClipboardUtils;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;
import app.vault.versions.VaultOnboardingDialog;
import app.vault.crypto.VaultUtils;

import java.util.Objects;

public final class VaultMoveCallback implements DialogCallback {
    public final String analyticsSource;
    public final boolean checkLock;
    public final boolean cut;
    public final DirFragment fragment;
    public final int pasteFlags;
    public final FileEntry sourceEntry;

    @Override
    public final void onResult(boolean success) {
        DirFragment fragment = this.fragment;
        int pasteFlags = this.pasteFlags;
        boolean checkLock = this.checkLock;
        FileEntry sourceEntry = this.sourceEntry;
        String analyticsSource = this.analyticsSource;
        boolean cut = this.cut;
        // A declined dialog only cancels the fragment.
        if (!success) {
            fragment.cancel();
        } else if (!VaultUtils.canMoveFilesToVault(fragment.getLifecycleActivity(), pasteFlags, checkLock, null)) {
            Uri[] uriArr;
            // One source entry takes priority over the pending URI, and the pending URI over the
            // whole selection.
            if (sourceEntry != null) {
                uriArr = new Uri[]{sourceEntry.getUri()};
            } else if (fragment.toBeProcessedUri != null) {
                uriArr = new Uri[]{fragment.toBeProcessedUri};
            } else {
                uriArr = fragment.selection.getUris();
            }
            // Account entries need a network connection to be moved
            for (Uri uri : uriArr) {
                // A single account URI without a strict network connection aborts the whole batch
                // before any vault work, even if the other URIs are local.
                if (uri.getScheme().equals("account") && !NetworkUtils.isStrictNetworkAvailable()) {
                    ErrorUtils.showDismissableDialog(fragment.getLifecycleActivity(), null);
                    return;
                }
            }
            // Falls back to the context menu as the analytics source when the caller passed none.
            if (analyticsSource == null) {
                analyticsSource = "context_menu";
            }
            // No move happens here: the URIs and analytics source are handed to whichever dialog
            // is shown, and the callback returns.
            if (!VaultUtils.isVaultReady()) {
                VAsyncKeygen.createInstance();
                if (VaultOnboardingDialog.shouldShowOnboarding()) {
                    new VaultOnboardingDialog(fragment.getLifecycleActivity(), 0, R.layout.vault_onboarding_dialog_layout, uriArr, analyticsSource).show();
                    return;
                }
                VaultLoginFullScreenDialog vaultLoginFullScreenDialog = new VaultLoginFullScreenDialog();
                Bundle bundle = new Bundle();
                // The URIs and source travel in the dialog's arguments under these two keys.
                bundle.putParcelableArray("vault_entries_to_be_moved", uriArr);
                bundle.putString("vault_move_analytics_src", analyticsSource);
                vaultLoginFullScreenDialog.setArguments(bundle);
                vaultLoginFullScreenDialog.showFromFragment(fragment);
                return;
            }
            // A null vault URI skips the paste, the refresh and the selection update entirely.
            Uri vaultUri = VaultUtils.getVaultUri();
            if (vaultUri != null) {
                // Cut mode saves the URIs as a cut with a plural-count message, then pastes into
                // the vault, then clears the clipboard.
                if (cut) {
                    PrivoViaManager taskManager = fragment.container.getTaskManager();
                    Uri uri2 = fragment.getUri2();
                    boolean moveHasDir = fragment.moveHasDir;
                    Objects.requireNonNull(taskManager);
                    PasteArgs createArgs = new PasteArgs();
                    taskManager.saveClipboard(false, R.plurals.number_cut_items, uriArr, uri2, true, moveHasDir);
                    createArgs.targetFolder.uri = vaultUri;
                    createArgs.vaultAddAnalyticsSource = analyticsSource;
                    taskManager.pasteFromClipboard(createArgs, fragment);
                    ClipboardUtils.clearClipboard();
                } else {
                    // Otherwise the URIs are cut silently from the current folder and pasted into
                    // the vault, and the clipboard is not cleared afterward.
                    fragment.container.getTaskManager().cutSilently(uriArr, fragment.getUri2());
                    PasteArgs createArgs2 = new PasteArgs();
                    createArgs2.targetFolder.uri = vaultUri;
                    createArgs2.vaultAddAnalyticsSource = analyticsSource;
                    fragment.container.getTaskManager().pasteFromClipboard(createArgs2, fragment);
                }
                // Both branches refresh the fragment and notify the selection listener after the
                // paste call.
                fragment.refreshAfterMove();
                fragment.selectionListener.onSelectionChanged();
            }
        } else {
            fragment.cancel();
        }
    }

    public VaultMoveCallback(DirFragment fragment2, int pasteFlags2, boolean checkLock2, FileEntry sourceEntry2, String analyticsSource2, boolean cut2) {
        this.fragment = fragment2;
        this.pasteFlags = pasteFlags2;
        this.checkLock = checkLock2;
        this.sourceEntry = sourceEntry2;
        this.analyticsSource = analyticsSource2;
        this.cut = cut2;
    }
}
