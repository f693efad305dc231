/*
 * Paging options for a listing call: a cursor to resume from, a page size and an order string.
 */
package com.fenlerel.connect.common.files;

public class ListOptions {

	private String cursor;
	private int size;
	private String order;

	public ListOptions() {
	}

	/**
	 * Sample values; the argument is ignored.
	 */
	public ListOptions(String user) {
		cursor = "nextCursor";
		order = null;
		size = 100;
	}

	public ListOptions(String cursor, int size) {
		this.cursor = cursor;
		this.size = size;
	}

	/**
	 * Returns non-null options unchanged, ignoring the size argument; for null it makes a
	 * first-page request with a null cursor and the given size.
	 */
	public static ListOptions normalize(ListOptions options, int size) {

		if (options == null) {
			options = new ListOptions(null, size);
		}
		return options;
	}

	public String getCursor() {
		return cursor;
	}

	public String getOrder() {
		return order;
	}

	public int getSize() {
		return size;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
