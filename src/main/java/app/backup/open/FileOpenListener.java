package app.backup.open;

/**
 * The listener that a file browser creates (FileBrowserActivity.createFileOpenListener) to follow
 * the files it opens; each browser supplies its own.
 */
public interface FileOpenListener {
}
