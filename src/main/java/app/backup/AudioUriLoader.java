/*
 * Resolves a file Uri to its audio media-store Uri off the main thread through ResultTask, then
 * passes any non-null result to the callback. A lookup that throws yields null, so the callback is
 * skipped.
 */
package app.backup;

import android.net.Uri;

import app.tasks.ResultTask;

public final class AudioUriLoader extends ResultTask {
	public final Uri uri;
	public final Boolean flag;
	public final FileOps.UriHandler callback;

	public AudioUriLoader(Uri uri, Boolean flag, FileOps.UriHandler callback) {
		super();
		this.uri = uri;
		this.flag = flag;
		this.callback = callback;
	}

	@Override
	public Object compute() {
		Uri uri = this.uri;
		Uri result = null;
		try {
			result = FileOps.getMediaUri(uri.getPath(), flag, "audio");
		} catch (Throwable e) {
		}
		return result;
	}

	@Override
	public void onPostExecute(Object result) {
		Uri uri = (Uri) result;
		if (uri != null)
			callback.onUriResolved(uri);
	}
}
