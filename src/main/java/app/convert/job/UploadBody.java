/*
 * Streams a file entry's contents as an HTTP request body, routing the writes through CountingSink
 * so the listener receives progress as the bytes are sent.
 */
package app.convert.job;

import app.accounts.files.FileEntry;
import com.fenlerel.util.IoUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class UploadBody extends RequestBody {
	public final FileEntry entry;
	public final CountingSink.ProgressListener listener;

	public UploadBody(FileEntry entry, CountingSink.ProgressListener listener) {
		super();
		this.entry = entry;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {

		FileEntry file = this.entry;

		String mT = file.getMimeType();

		// The Content-Type comes from the entry's MIME type.
		return MediaType.parse(mT);
	}

	@Override
	public void writeTo(BufferedSink buf) throws IOException {
		CountingSink.ProgressListener listener = this.listener;
		CountingSink sinkCntrl = new CountingSink(buf, listener);
		BufferedSink sink = Okio.buffer(sinkCntrl);
		Source source = null;
		try {
			FileEntry file = this.entry;
			source = Okio.source(file.openInputStream2());
			sink.writeAll(source);
			// Without this flush the bytes still held in the Okio buffer would never reach the
			// request.
			sink.flush();
		} finally {
			// Only the file source is closed; the request sink stays open for the HTTP client to
			// finish.
			IoUtils.closeQuietly(source);
		}
	}
}
