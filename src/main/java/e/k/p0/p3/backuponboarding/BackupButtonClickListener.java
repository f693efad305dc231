/*
 * Click handler for the onboarding dialog's backup button. For a FileBrowserHost activity, it
 * turns backup on if the user is signed in, or otherwise flags the request to open the cloud after
 * login. It then opens the image library scoped to external storage and dismisses the dialog. With
 * any other activity the click has no effect and the dialog stays open.
 */
package e.k.p0.p3.backuponboarding;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.entry.FileListEntry;

import app.core2.BaseApplication;
import app.backup.BackupManager;
import app.backup.UriOps;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.FragmentHost;

public final class BackupButtonClickListener implements View.OnClickListener {
    public final BackupOnboardingDialog dialog;
    public final Activity activity;

    @Override
    public final void onClick(View view) {
        BackupOnboardingDialog backupOnboardingDialog = this.dialog;
        Activity activity = this.activity;
        if (activity instanceof FileBrowserHost) {
            Bundle bundle = new Bundle();
            if (BaseApplication.getLoginService().isSignedIn()) {
                BackupManager.INSTANCE.setBackUpOn(true);
            } else {
                // Not signed in: backup stays off, and the flag travels with the navigation bundle
                // instead.
                bundle.putBoolean("open_ms_cloud_on_login_key_backup", true);
            }
            bundle.putBoolean("xargs-shortcut", true);
            FragmentHost host = (FileBrowserHost) activity;
            FileListEntry entry = new FileListEntry(Environment.getExternalStorageDirectory());
            String path = UriOps.getPathFromUri(entry.getUri());
            // Adds a trailing slash when missing, e.g. /sdcard becomes /sdcard/.
            String dirPath = !path.endsWith("/") ? path + "/" : path;
            entry.getName();
            entry.getIcon();
            entry.getUri();
            String localPath = "local:" + dirPath;
            // Opens the image library scoped to the external storage root
            host.openUri(LibraryType.image.uri.buildUpon().appendPath(localPath).build(), null, bundle);
            backupOnboardingDialog.dismiss();
        }
    }

    public BackupButtonClickListener(BackupOnboardingDialog backupOnboardingDialog, Activity activity) {
        this.dialog = backupOnboardingDialog;
        this.activity = activity;
    }
}
