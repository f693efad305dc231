package com.fenlerel.connect.common.files;

/**
 * Reply to a stream create: the file id, the new revision id, the chunk size, and the url and
 * method to send data with.
 */
public class StreamCreateResponse {

	/**
	 * 4 * 1024 * 1024 = 4,194,304.
	 */
	public final static long defaultChunkSize = 4 * 1024 * 1024;

	private FileId id;

	private String revisionId;

	private long chunk;

	private String url;
	private String method;


	public StreamCreateResponse() {
	}

	public StreamCreateResponse(FileId id, String revisionId, long chunk, String url, String method) {
		this.id = id;
		this.revisionId = revisionId;
		this.chunk = chunk;
		this.url = url;
		this.method = method;
	}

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
}
