/*
 * Describes one stored revision of a file: id, creation time, creator, size, MIME type, thumbnail
 * flag, index and a RevisionMetadata. It has plain getters and setters; no constructor takes idx
 * or metadata, so those come only from setIdx and setMetadata.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.util.SizeUnit;

import java.util.Date;
import java.util.UUID;

public class Revision {

	private String id; // unique ID

	private Date created; // revision as timestamp
	private String creator; // account key - can be null

	private long size; // file size

	private String contentType; // MIME type string

	private boolean hasThumb;
	private Long idx; // 0 for the first revision of the file
	private RevisionMetadata metadata;


	public Revision() {

	}

	/**
	 * Sample revision; the argument is ignored, and idx and metadata stay null.
	 */
	public Revision(String userKey) {
		id = UUID.randomUUID().toString();
		created = new Date();
		creator = "user@test.com";
		size = SizeUnit.mb.toBytes(1);
		contentType = "image/jpg";
		hasThumb = false;
	}

	public Revision(String id, Date created, String creator, long size, String contentType, boolean hasThumb) {
		this.id = id;
		this.created = created;
		this.creator = creator;
		this.size = size;
		this.contentType = contentType;
		this.hasThumb = hasThumb;
	}

	public String getContentType() {
		return contentType;
	}

	public Date getCreated() {
		return created;
	}

	public String getCreator() {
		return creator;
	}

	public String getId() {
		return id;
	}

	public long getSize() {
		return size;
	}

	public boolean isHasThumb() {
		return hasThumb;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setHasThumb(boolean hasThumb) {
		this.hasThumb = hasThumb;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * A Long rather than long, so it is null while setIdx has never been called.
	 */
	public Long getIdx() {
		return idx;
	}

	public void setIdx(Long idx) {
		this.idx = idx;
	}

	public RevisionMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(RevisionMetadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public String toString() {
		// Leaves out idx and metadata, and prints the thumbnail flag inside quotes.
		return "Revision{" +
			   "id='" + id + '\'' +
			   ", created=" + created +
			   ", creator='" + creator + '\'' +
			   ", size=" + size +
			   ", contentType='" + contentType + '\'' +
			   ", thumbnail='" + hasThumb + '\'' +
			   '}';
	}
}
