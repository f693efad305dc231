/*
 * One page of results together with the cursor for the next page. browseAll fetches pages through
 * a PageLoader, printing each to standard output, until a page comes back with a null cursor.
 */
package com.fenlerel.connect.common.files;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Pager<T> {

	private List<T> items;
	private String cursor;

	public Pager() {
	}

	public Pager(List<T> items, String cursor) {
		this.items = items;
		this.cursor = cursor;
	}

	/**
	 * Sample page of ten FileResult entries; the unchecked cast stores FileResults whatever T is.
	 */
	public Pager(String user) {
		cursor = "encodedCursorString";
		items = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			items.add((T) new FileResult("test" + i));
		}
	}

	public static void browseAll(PageLoader pageLoader) {

		String cursor = null;
		// Starts from a null cursor for the first page, and the do-while always loads at least
		// once.
		do {
			Pager pager = pageLoader.load(cursor);
			pager.print(System.out);
			cursor = pager.getCursor();
		} while (cursor != null);
	}

	public String getCursor() {
		return cursor;
	}

	public List<T> getItems() {
		return items;
	}

	public void print(PrintStream s) {

		// Throws NullPointerException when items was never set, as after the no-argument
		// constructor; toString behaves the same.
		for (T i : items) {
			s.println(String.valueOf(i));
		}
		s.println("cursor = " + cursor);
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (T i : items) {
			b.append(i).append("\n");
		}
		b.append("cursor = ").append(cursor);
		return b.toString();
	}

	public interface PageLoader {

		Pager load(String cursor);
	}
}
