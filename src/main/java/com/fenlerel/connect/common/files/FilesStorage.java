/*
 * A storage pair of a maximum and a current size, with no check that size stays within maximum.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.util.SizeUnit;

public class FilesStorage {

	private long maximum;

	private long size;

	public FilesStorage() {
	}

	public FilesStorage(long maximum, long size) {
		this.maximum = maximum;
		this.size = size;
	}

	public FilesStorage(String user) {
		// Sample: maximum from SizeUnit.mb.toBytes(1024), and size exactly half of it.
		maximum = SizeUnit.mb.toBytes(1024);
		size = maximum / 2;
	}

	public long getMaximum() {
		return maximum;
	}

	public long getSize() {
		return size;
	}

	public void setMaximum(long maximum) {
		this.maximum = maximum;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String toString() {
		// Labels itself Storage rather than FilesStorage.
		return "Storage{" +
			   "maximum=" + maximum +
			   ", size=" + size +
			   '}';
	}
}
