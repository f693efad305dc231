/*
 * Lets a thread waiting on lock learn that a scan finished. The result uri's last segment is
 * appended to builder, which stays unchanged when the scan gives no uri, and then all waiters
 * wake.
 */
package app.backup;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanCompletionWaiter implements MediaScannerConnection.OnScanCompletedListener {
	public final StringBuilder builder;
	public final Object lock;

	public ScanCompletionWaiter(StringBuilder builder, Object lock) {
		this.builder = builder;
		this.lock = lock;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (uri != null) {
			builder.append(uri.getLastPathSegment());
		}
		Object lock = this.lock;
		synchronized (lock) {
			// notifyAll must hold the lock's monitor, or it throws IllegalMonitorStateException.
			lock.notifyAll();
		}
	}
}
