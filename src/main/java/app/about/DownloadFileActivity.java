package app.about;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerel.filemano.R;

/**
 * The screen an http(s) file opens in (a VIEW intent, a download's notification): BaseFileActivity hands
 * the link to FileDownloadService, this shows the file's name and the download's progress, and closes
 * when the download ends (the service then opens the file).
 */
public class DownloadFileActivity extends BaseFileActivity {
	public ProgressBar progressBar;
	public TextView percentView;

	@Override
	public int getLayoutId() {
		return R.layout.megabytes_progress_dialog;
	}

	@Override
	public void initViews() {
		progressBar = findViewById(R.id.progress_bar);
		percentView = findViewById(R.id.progress_percent);
	}

	@Override
	public void updateTitle(String filePath, String uri) {
		setTitle(filePath);
	}

	/** Bytes done of the total (0 or less: not known). */
	@Override
	public void onResultReceived(int done, int total, String uri) {
		progressBar.setIndeterminate(total <= 0);
		if (total > 0) {
			progressBar.setMax(total);
			progressBar.setProgress(done);
			percentView.setText((int) (100L * done / total) + "%");
		}
	}
}
