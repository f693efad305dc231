/*
 * Opens a converted file. For anything but the video player, it first asks whether onboarding
 * should show; if so, the onboarding fragment gets the file's URI and name and nothing else is
 * opened. Otherwise the default viewer is started for a result, and the host may be finished after
 * it.
 */
package app.convert.job;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.accounts.files.FileEntry;

import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;

public final class OpenResultTask implements Runnable {
    public final boolean videoPlayer;
    public final FileEntry file;
    public final AppCompatActivity host;
    public final boolean finishAfter;

    public final void run() {
        // Video results always skip onboarding and go straight to the viewer.
        if (ConverterOnboardingFragment.shouldShowOnboarding() && !this.videoPlayer) {
            ConverterOnboardingFragment fragment = new ConverterOnboardingFragment();
            fragment.convertedFileUri = this.file.getUri();
            fragment.convertedFileName = this.file.getName();
            fragment.showFromActivity(this.host);
            return;
        }
        Intent intent = new Intent(this.host, FileOpener.defaultViewerClass);
        if (this.videoPlayer) {
            intent.putExtra("video_player", true);
        }
        // The viewer gets the file's URI and its name, the keys ConverterActivity reads.
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, this.file.getUri().toString());
        intent.putExtra("converted_file_name", this.file.getName());
        // Request code 5 is what the host's onActivityResult receives when this viewer returns.
        this.host.startActivityForResult(intent, 5);
        // finish() runs only after the viewer has been launched, and any exception it throws is
        // dropped.
        if (this.finishAfter) {
            try {
                this.host.finish();
            } catch (Exception e) {
            }
        }
    }

    public OpenResultTask(boolean videoPlayer, FileEntry file, AppCompatActivity host, boolean finishAfter) {
        this.videoPlayer = videoPlayer;
        this.file = file;
        this.host = host;
        this.finishAfter = finishAfter;
    }
}
