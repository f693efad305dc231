/*
 * Value type for a slash-separated path below an implicit root: the empty string is root, a
 * trailing slash marks a directory, and no leading slash is stored. The navigation methods
 * (getParent, child, getName, getAncestors, topDir) derive new Paths from that string. rename,
 * relativePath and isParentOf build on them to relate two paths.
 */
package com.fenlerel.connect.common.files;

import java.util.ArrayList;
import java.util.List;

public class Path {

	private String path; // forward slash separators, trailing slash if directory, leading slash removed

	public Path(String path) {

		// Both null and "/" become root; only one leading slash is stripped, so "//a" is stored as
		// "/a".
		if (path == null) {
			path = "";
		}
		if (path.equals("/")) {
			path = "";
		}

		this.path = path.startsWith("/") ? path.substring(1) : path;
	}

	private String noTrailingSlash() {
		// Example: "a/b/" gives "a/b", "a/b.txt" stays as it is, and root gives "".
		return isRoot() ? "" : isFile() ? path : path.substring(0, path.length() - 1);
	}

	private String[] norm() {
		return noTrailingSlash().split("/");
	}


	/**
	 * Example: ("x", true) gives "x/" and ("x/", false) throws; a null name throws
	 * NullPointerException.
	 */
	public static String normalizeName(String name, boolean dir) {
		if (!dir && name.endsWith("/"))
			throw new RuntimeException("Invalid file name");

		if (dir && !name.endsWith("/")) {
			name = name + "/";
		}

		return name;
	}

	public Path child(String name) {

		Path p = this;

		// From root, the name becomes the whole path and the constructor strips a leading slash. A
		// file cannot take children, and a null name returns this directory unchanged.
		if (isRoot()) {
			p = new Path(name);

		} else {
			if (isFile()) {
				throw new RuntimeException("not a dir");
			} else {
				if (name != null) {
					name = name.startsWith("/") ? name.substring(1) : name;
					// Example: "a/" plus "b.txt" gives "a/b.txt"; the name is appended as given,
					// so "b/c" descends two levels at once.
					p = new Path(path + name);
				}
			}
		}

		return p;
	}

	public Path convertToDir(boolean newDir) {

		if (isRoot() && !newDir)
			throw new RuntimeException("cannot convert root to file");

		Path p = this;

		if (newDir != isDir()) {
			// Example: "a/b" to a directory gives "a/b/"; "a/b/" to a file goes through parent
			// "a/" and name "b" to "a/b".
			p = newDir ? new Path(path + "/") : getParent().child(getName().replace("/", ""));
		}
		return p;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Path) && ((Path) o).getPath().equals(getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	public List<Path> getAncestors() {

		// Example: "a/b/c" gives [a/, a/b/], outermost first, with root left out.
		List<Path> pp = new ArrayList<>();
		if (!isRoot()) {
			pp.addAll(getParent().getAncestors());
			if (!getParent().isRoot()) {
				pp.add(getParent());
			}
		}

		return pp;
	}

	public String getName() {
		String name = "";

		if (isRoot()) {
			name = "";
		} else {
			// Example: "a/b/" gives "b/", and "a/b.txt" gives "b.txt".
			String[] norm = norm();
			name = norm[norm.length - 1];
			if (isDir()) {
				name += "/";
			}
		}

		return name;
	}

	public Path getParent() {

		Path p = this;

		if (!isRoot()) {
			// not root - has a parent
			String noTrailingSlash = noTrailingSlash();
			int i = noTrailingSlash.lastIndexOf("/"); // first char cannot be slash
			// Example: "a/b/c" cuts at index 3 to "a/b/"; "a" has no slash and goes to root.
			p = i < 0 ? new Path("") : new Path(path.substring(0, i) + "/");
		}

		return p;
	}

	public String getPath() {
		return path;
	}

	public boolean isDir() {
		return isRoot() || path.endsWith("/");
	}

	public boolean isFile() {
		return !isDir();
	}


	public boolean isParentOf(Path p) {

		// Strict ancestry found by walking up p's parents: a path is not its own parent, and root
		// is parent of every non-root path.
		return !p.isRoot() && (p.getParent().equals(this) || isParentOf(p.getParent()));
	}

	public boolean isRoot() {

		return path.equals("");
	}

	public String relativePath(Path p) {

		if (!isParentOf(p)) {
			throw new RuntimeException("not a child of");
		} else {
			// Example: "a/" and "a/b/c" give "b/c".
			return p.getPath().substring(getPath().length());
		}
	}

	public Path rename(Path from, Path to) {
		Path p = null;
		// Returns null when this is neither from nor below it. Example: "a/b/c" with from "a/" and
		// to "x/" rebuilds as "x/", then "x/b/", then "x/b/c".
		if (from.equals(this)) {
			p = to;
		} else if (from.isParentOf(this)) {
			p = getParent().rename(from, to).child(getName());
		}
		return p;
	}


	@Override
	public String toString() {
		return path;
	}

	// path up to first level - e.g. abc or abc/
	public Path topDir() {
		// Example: "a/b/c" gives "a/"; root returns itself.
		return (isRoot() || getParent().isRoot()) ? this : getParent().topDir();
	}
}
