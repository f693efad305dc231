/*
 * Reply to a stream creation request: the file id, revision id, chunk size, and the URL and method
 * to send data with, plus pending-id, head-changed and public-link fields.
 */
package com.fenlerel.connect.common.files;

public class StreamCreateResponse {

	/**
	 * 4 × 1024 × 1024 = 4,194,304, computed in int and then widened to long; no constructor
	 * applies it.
	 */
	public final static long defaultChunkSize = 4 * 1024 * 1024;

	private FileId id;

	private String revisionId;

	private long chunk;

	private String url;
	private String method;
	/** The id the file will have once committed (a new file), or null. */
	private FileId pendingFileId;
	/** Whether the file's head revision changed since the version the upload started from. */
	private boolean headChanged;
	private String publicShareLink;


	public StreamCreateResponse() {
	}

	public StreamCreateResponse(FileId id, String revisionId, long chunk, String url, String method) {
		this.id = id;
		this.revisionId = revisionId;
		this.chunk = chunk;
		this.url = url;
		this.method = method;
	}

	/**
	 * The argument is ignored; every field keeps its default, so chunk is 0 rather than
	 * defaultChunkSize.
	 */
	public StreamCreateResponse(String user) {
	}

	public long getChunk() {
		return chunk;
	}

	public FileId getId() {
		return id;
	}

	public String getMethod() {
		return method;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public String getUrl() {
		return url;
	}

	public void setChunk(long chunk) {
		this.chunk = chunk;
	}

	public void setId(FileId id) {
		this.id = id;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public FileId getPendingFileId() {
		return pendingFileId;
	}

	public boolean isHeadChanged() {
		return headChanged;
	}

	public String getPublicShareLink() {
		return publicShareLink;
	}
}
