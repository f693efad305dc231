/*
 * Deep-search loader for local locations. The task ignores the query and lists the whole tree
 * under uri. It adds the top level first, then walks folders depth-first, while a self-reposting
 * runnable refreshes the list every 500 ms until the task finishes or is cancelled.
 */
package app.deepsearch;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.backup.FileOps;
import app.tasks.VoidTask;

public class LocalDeepSearchLoader extends DeepSearchLoader {
	public LocalDeepSearchLoader(@NonNull Uri uri, @NonNull DeepSearchFragment fragment, boolean ignoreDirectories) {
		super(uri, fragment, ignoreDirectories, null);
	}

	@NonNull
	@Override
	public VoidTask createTask(@Nullable String query) {
		// The query is not passed to the task; only the shared state reaches loadData2.
		return new LocalSearchTask();
	}

	@SuppressLint("StaticFieldLeak")
	public class LocalSearchTask extends VoidTask {
		@NonNull
		public final Runnable progressRunnable = new Runnable() {
			@Override
			public void run() {
				notifyProgress();
				Handler m = BaseApplication.mainHandler;
				m.removeCallbacks(this);
				m.postDelayed(this, 500L);
			}
		};

		public final void notifyProgress() {
			invalidateData();
			reloadData();
		}

		/**
		 * Recurses into entries reporting isRoot(). bUnfiltered true means the entry was already
		 * added by the first pass, so it is not put again. A folder that fails to list is logged
		 * and skipped, and the search continues. Nested entries are added without the
		 * isHiddenEntry check.
		 */
		public final void addEntry(FileEntry dirEntry, boolean bUnfiltered) throws Throwable {
			if (!bUnfiltered) {
				results.put(dirEntry.getUri(), dirEntry);
			}
			if (dirEntry.isRoot()) {
				if (!isCancelled()) {
					FileEntry [] entries = new FileEntry[0];
					try {
						Uri dirUri = dirEntry.getUri();
						entries = FileOps.enumFolder(dirUri, useLocalCache, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (entries != null) {
						for (FileEntry entry : entries) {
							addEntry(entry, false);
						}
					}
				}
			}
		}

		@Override
		public void doInBackground() {
			// Nothing is listed for content URIs, and results are left as they are.
			if (LocalDeepSearchLoader.this.uri.getScheme().equals("content"))
				return;

			try {
				results.clear();
				FileEntry[] files = FileOps.enumFolder(uri, useLocalCache, null);
				// The periodic refresh starts only after the top-level listing returns.
				BaseApplication.mainHandler.postDelayed(progressRunnable, 500L);
				if (files == null)
					return;

				// The first pass puts the whole top level before any recursion, so the first
				// refresh shows that level complete.
				for (FileEntry file2 : files) {
					if (!isHiddenEntry(file2))
						results.put(file2.getUri(), file2);
				}

				// The second pass recurses into each visible top-level folder in listing order.
				for (FileEntry file1 : files)
					if (!isHiddenEntry(file1))
						addEntry(file1, true);

			} catch (InterruptedException ignored) {

			} catch (Throwable t) {
				pendingError.set(t);
				results.clear();
			}
		}

		@Override
		public void onProgressUpdate(Void[] values) {
			notifyProgress();
		}

		@Override
		public void onPreExecute() {
			fragment.setContextBarVisibleLoading(true);
		}

		@Override
		public void onPostExecute() {
			// A final refresh before the timer stops makes sure the last entries found are shown.
			notifyProgress();
			BaseApplication.mainHandler.removeCallbacks(progressRunnable);
			fragment.setContextBarVisibleLoading(false);
		}

		@Override
		public void onCancelled() {
			BaseApplication.mainHandler.removeCallbacks(progressRunnable);
			fragment.setContextBarVisibleLoading(false);
		}
	}
}
