/*
 * Bundles the content type, source stream and length that FilesIOUtil's upload methods take; a
 * length of -1 means unknown and makes them send the stream in chunks.
 */
package com.fenlerel.connect.common.files.io;

import java.io.InputStream;

public class UploadEntry {
	private String contentType;
	private InputStream inputStream;
	private long length;

	public UploadEntry() {
	}

	public UploadEntry(String contentType, InputStream inputStream) {
		this(contentType, inputStream, -1);
	}

	public UploadEntry(String contentType, InputStream inputStream, long length) {
		this.contentType = contentType;
		this.inputStream = inputStream;
		this.length = length;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public long getLength() {
		return length;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * Keeps contentLength in its own field while the inherited length stays -1, so FilesIOUtil,
	 * which reads getLength, still uploads it in chunks.
	 */
	public static class WithLength extends UploadEntry {
		private long contentLength;

		public WithLength() {
		}

		public WithLength(String contentType, InputStream inputStream, long contentLength) {
			super(contentType, inputStream);
			this.contentLength = contentLength;
		}

		public long getContentLength() {
			return contentLength;
		}

		/**
		 * Takes a boxed Long, so null throws NullPointerException when unboxed.
		 */
		public void setContentLength(Long contentLength) {
			this.contentLength = contentLength;
		}
	}
}
