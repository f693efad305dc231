/*
 * Moves file bytes between this program and HTTP URLs that subclass methods supply. Reading goes
 * through CloudReadStream, which downloads in 1 MB Range requests, forward only, as the caller
 * consumes bytes. Writing follows a fixed order in scFileOnly and scThumbOnly: streamCreate
 * returns an upload URL, method and chunk size, upload sends the bytes there, and streamCommit
 * with the id and revision from that response finishes the write. Each step reports through log.
 */
package com.fenlerel.connect.common.files.io;

import com.fenlerel.connect.common.api.Files;

import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.util.StreamUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class FilesIOUtil {
	/**
	 * Holds one chunk in memory at a time; positions are absolute within the file, and the buffer
	 * covers bytes chunk * bufferIdx up to that plus bufferSize.
	 */
	public static class CloudReadStream extends InputStream {
		public static final int HTTP_STATUS_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
		public static final int chunk = 1048576; //1MB

		private byte[] buffer = new byte[chunk];
		private final String url;
		private int bufferIdx = 0;
		private int bufferSize;
		private long currentPos = 0;
		private boolean eos = false;

		private FilesIOUtil ioUtil;
		/** Receives the Content-Type of the first chunk when not null. */
		private final StringBuilder contentType;

		private CloudReadStream(String url, FilesIOUtil ioUtil) throws IOException {
			this(url, ioUtil, null);
		}

		private CloudReadStream(String url, FilesIOUtil ioUtil, StringBuilder contentType) throws IOException {
			this.url = url;
			this.ioUtil = ioUtil;
			this.contentType = contentType;

			ioUtil.log("stream create", url);
			// The first chunk is fetched at once, so a bad URL or network failure is thrown from
			// the constructor, that is from openStream.
			readChunk(0);
			currentPos = 0;
		}

		private void readChunk(int idx) throws IOException {
			long start = (long) idx * chunk;
			long end = start + chunk;

			ioUtil.log("reading chunk", start, end, idx);

			URLConnection c = new URL(url).openConnection();
			c.setRequestProperty("Range", "bytes=" + start + "-" + end);
			c.setDoInput(true);

			InputStream in = null;
			try {
				in = c.getInputStream();
				// The content type is taken from the first chunk only and replaces whatever the
				// builder held.
				if (idx == 0 && contentType != null && c.getContentType() != null) {
					contentType.setLength(0);
					contentType.append(c.getContentType());
				}
				int read = 0;

				while (true) {
					int chunk = in.read(buffer, read, buffer.length - read);
					if (chunk == -1)
						break;
					else
						read += chunk;
					if (read == buffer.length)
						break;
				}

				// A short chunk means the file ends inside it: for a 2.5 MB file, chunks 0 and 1
				// fill the buffer, chunk 2 holds 0.5 MB and sets eos.
				if (read != buffer.length)
					eos = true;

				bufferIdx = idx;
				bufferSize = read;
			} catch (IOException e) {
				// A 416 answer means the range starts past the end, as when the file is exactly 1
				// MB and chunk 1 is requested; it becomes an empty final chunk instead of an
				// error. The cast needs an HTTP or HTTPS URL.
				if (((HttpURLConnection)c).getResponseCode() == HTTP_STATUS_REQUESTED_RANGE_NOT_SATISFIABLE) {
					eos = true;
					bufferIdx = idx;
					bufferSize = 0;
				} else {
					throw new IOException(e);
				}
			} finally {
				if (in != null)
					in.close();
			}
		}

		@Override
		public int available() {
			// Counts only what is left in the buffered chunk: with bufferIdx 1, bufferSize 500 and
			// currentPos 1048676 it gives 1048576 + 500 - 1048676 = 400.
			return (int)((long) chunk * bufferIdx + bufferSize - currentPos);
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			int read = read(b);
			if (read != -1)
				return b[0] & 0xFF;
			else
				return -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {

			int read;

			// Reaching the end of the buffer fetches the next chunk and tries again; if that chunk
			// is empty the retry returns -1.
			if (currentPos >= (long) chunk * bufferIdx + bufferSize) {

				if (eos) {
					read = -1;
				} else {
					readChunk(bufferIdx + 1);
					read = read(b, off, len);
				}
			} else {
				// Copies at most what remains of the current chunk, so one call never spans two
				// chunks and may return fewer than len bytes.
				read = Math.min((int)((long) chunk * bufferIdx + bufferSize - currentPos), len);
				long localPos = currentPos - (long) chunk * bufferIdx;
				System.arraycopy(buffer, (int)localPos, b, off, read);

				currentPos += read;
			}

			return read;
		}

		@Override
		public long skip(long n) {
			long skiped = Math.min(available(), n);
			currentPos += skiped;
			return skiped;
		}
	}

	/**
	 * Both upload connection builders use these; the download connection in readChunk sets no
	 * timeouts.
	 */
	private static final int READ_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(2);
	private static final int CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);

	public abstract void log(Object...args);

	public InputStream openStream(FileId fileId, DataType dataType, String revisionId) throws Exception {
		return new CloudReadStream(url(fileId, dataType, revisionId), this);
	}

	/** As openStream; the content type of the bytes goes to contentType when it is not null. */
	public CloudReadStream openStream(FileId fileId, DataType dataType, String revisionId, StringBuilder contentType) throws Exception {
		return new CloudReadStream(url(fileId, dataType, revisionId), this, contentType);
	}

	public FileResult scFileOnly(FileId dstFileId, String revisionId, UploadEntry uploadEntry) throws Exception {
		return scFileOnly(dstFileId, revisionId, uploadEntry, false);
	}

	/**
	 * Runs create, upload and commit in that order, each using the previous step's response.
	 * allowIdxRename is copied onto the request and is false in the shorter overload. A known
	 * length in uploadEntry sends one request; -1 sends Content-Range pieces of the response's
	 * chunk size.
	 */
	public FileResult scFileOnly(FileId dstFileId, String revisionId, UploadEntry uploadEntry, boolean allowIdxRename) throws Exception {
		log("building stream request");
		StreamCreateRequest streamCreateRequest = StreamCreateRequest.forFile(dstFileId, revisionId, uploadEntry.getContentType(), null);
		streamCreateRequest.setAllowIdxRename(allowIdxRename);

		log("stream request ready", streamCreateRequest);

		log("executing stream create");
		StreamCreateResponse streamCreateResponse = streamCreate(streamCreateRequest);

		log("stream create executed", streamCreateResponse);

		long start = System.currentTimeMillis();
		log("start upload file");
		upload(streamCreateResponse.getChunk(), streamCreateResponse.getUrl(), streamCreateResponse.getMethod(), uploadEntry.getInputStream(), uploadEntry.getLength());
		log("file upload over");
		log("SENDING BYTES TOOK", System.currentTimeMillis() - start);

		log("executing stream commit");
		FileResult fileResult = streamCommit(streamCreateResponse.getId(), streamCreateResponse.getRevisionId(), DataType.file);
		log("stream commit executed", fileResult);

		return fileResult;
	}

	/**
	 * Same sequence as scFileOnly for a thumbnail: the request comes from forThumb and the commit
	 * names DataType.thumb.
	 */
	public FileResult scThumbOnly(FileId dstFileId, String revisionId, UploadEntry uploadEntry) throws Exception {
		log("building stream request");
		StreamCreateRequest request = StreamCreateRequest.forThumb(dstFileId, revisionId, uploadEntry.getContentType());
		log("stream request ready", request);

		log("executing stream create");
		StreamCreateResponse streamCreateResponse = streamCreate(request);
		log("stream create executed", streamCreateResponse);

		log("start upload file");
		upload(streamCreateResponse.getChunk(), streamCreateResponse.getUrl(), streamCreateResponse.getMethod(), uploadEntry.getInputStream(), uploadEntry.getLength());
		log("file upload over");

		log("executing stream commit");
		FileResult fileResult = streamCommit(streamCreateResponse.getId(), streamCreateResponse.getRevisionId(), DataType.thumb);
		log("stream commit executed", fileResult);

		return fileResult;
	}

	public FileResult scThumbOnly(FileResult existingInfo, UploadEntry uploadEntry) throws Exception {
		return scThumbOnly(existingInfo, existingInfo.getHeadRevision(), uploadEntry);
	}

	public abstract FileResult streamCommit(FileId dstFileId, String revisionId, DataType dataType) throws Exception;

	public abstract StreamCreateResponse streamCreate(StreamCreateRequest request) throws Exception;

	/** A new revision of an existing file. */
	public abstract StreamCreateResponse streamCreateVersion(StreamCreateRequest request, String revisionId) throws Exception;

	/** Where to read a revision's bytes (revisionId null: the head). */
	public abstract Files.UrlAndRevision urlAndRevision(FileId fileId, DataType dataType, String revisionId) throws Exception;

	/**
	 * Fills the buffer as far as the stream allows and encodes how it ended in the sign: a full
	 * buffer returns its length, an early end returns minus the bytes read. With a 4-byte buffer
	 * and 3 bytes left it returns -3; with exactly 4 left it returns 4 and the next call returns
	 * 0.
	 */
	private int readBytes(InputStream is, byte[] buffer) throws IOException {
		int read = 0;

		while (true) {
			int toRead = is.read(buffer, read, buffer.length - read);

			if (toRead == -1) {
				read = -read;
				break;
			} else {
				read += toRead;
			}

			if (read == buffer.length)
				break;
		}

		return read;
	}

	private int sendBytes(String url, String method, String range, byte[] buffer, int len) throws IOException {

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Range", range);

		return sendBytes(url, method, headers, buffer, len);
	}

	/**
	 * Opens a new connection per call, sends len bytes of the buffer and returns the HTTP status
	 * without judging it; the caller decides which codes fail. POST bodies are labelled
	 * application/octet-stream.
	 */
	private int sendBytes(String url, String method, Map<String, String> headers, byte[] buffer, int len) throws IOException {

		log("send bytes", method, headers, len, url);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

		for (String headerName : headers.keySet()) {
			String headerValue = headers.get(headerName);
			conn.setRequestProperty(headerName, headerValue);
		}

		conn.setRequestMethod(method);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setDoOutput(true);

		if (method.equals("POST"))
			conn.setRequestProperty("Content-Type", "application/octet-stream");

		OutputStream os = new DataOutputStream(conn.getOutputStream());
		os.write(buffer, 0, len);
		os.flush();
		os.close();

		int responseCode = conn.getResponseCode();
		log("upload response", conn.getResponseMessage());

		conn.disconnect();

		return responseCode;
	}

	/**
	 * Streams the whole input in one request whose Content-Length is contentLength; only status
	 * 200 is accepted. The output is closed before the status is read, and the connection is
	 * released in finally even if the copy fails.
	 */
	private void uploadKnownSize(String url, String method, InputStream inputStream, long contentLength) throws IOException {

		log("send bytes with known length", contentLength, url);

		HttpURLConnection connection = createHttpURLConnection(url, method, contentLength);

		int responseCode;
		try {
			OutputStream os = new DataOutputStream(connection.getOutputStream());
			try {
				log("start copy");
				StreamUtils.copy(inputStream, os);
				log("copy over");
				os.flush();
			} finally {
				os.close();
			}
			log("request stream closed");

			responseCode = connection.getResponseCode();
			log("response code is ", responseCode);
		} finally {
			connection.disconnect();
		}
		log("connection disconnected");

		if (responseCode != 200) {
			log("error sending bytes");
			throw new IOException("Error uploading file: " + responseCode);
		}
	}

	public HttpURLConnection createHttpURLConnection(String url, String method, long contentLength) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Content-Length", String.valueOf(contentLength));

		connection.setRequestMethod(method);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setDoOutput(true);
		return connection;
	}

	protected void upload(long chunk, String url, String method, InputStream uploadStream, long uploadLength) throws IOException {
		// -1 means the length is unknown, so the stream goes out in chunk-sized pieces, each its
		// own request with a Content-Range header.
		if (uploadLength == -1) {
			log("upload stream");
			byte[] buffer = new byte[(int) chunk];
			long totalBytes = 0;
			long uploaded = 0;

			while (true) {
				// a negative count marks the last, partial chunk
				int read = readBytes(uploadStream, buffer);

				String range;
				if (read < 0) {
					// Last, partial piece: with chunk 4, 8 bytes already sent and read -3, the
					// range is "bytes 8-10/11", which also gives the total.
					range = "bytes " + totalBytes + "-" + (totalBytes - read - 1) + "/" + (uploaded - read);
				} else if (read > 0) {
					range = "bytes " + totalBytes + "-" + (totalBytes + read - 1) + "/*";
				} else {
					range = "bytes */" + uploaded;
				}

				log("upload range", range);
				int responseCode = sendBytes(url, method, range, buffer, Math.abs(read));
				// Only codes 400 and above fail; any lower code lets the next piece go.
				if (responseCode >= 400) {
					log("error sending bytes");
					throw new IOException("Error uploading file: " + responseCode);
				}

				totalBytes += read;
				uploaded += read;

				// A full piece continues; a negative or zero count ends the loop, and the counters
				// are not used afterwards.
				if (read < chunk)
					break;
			}
		} else {
			uploadKnownSize(url, method, uploadStream, uploadLength);
		}
	}
	public abstract String url(FileId fileId, DataType dataType, String revisionId) throws Exception;
}
