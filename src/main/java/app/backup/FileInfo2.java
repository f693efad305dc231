/*
 * Plain mutable holder for a file with its size, flags and hidden state.
 */
package app.backup;

import java.io.File;

public final class FileInfo2 {
	public boolean hidden;
	public int flags;
	public long size;
	public File file;
}
