/*
 * Wraps one Dropbox item's metadata as a file entry of a Dropbox account, and turns entry calls
 * into Dropbox API requests made through the account's withClient. The constructor copies the
 * modified time and byte size from file metadata, and refreshPaths derives the display path, name
 * and content URI from the current metadata; the other methods work from those cached fields.
 * Renaming runs a MoveTask, which replaces the metadata with the server's result and calls
 * refreshPaths again, so later deletes, downloads and thumbnails target the new path. The static
 * accessors give MoveTask access to the private path, account and metadata.
 */
package com.fenlerel.dropbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;

import app.dropbox.DropboxMover;
import cloud.zalneren.tasks.ThrowingFunction;
import app.accounts.files.AccountFileEntry;
import app.about.util.MimeUtils;
import e.k.remotefiles.ThreadedCallable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class DropboxListEntry extends BaseLockableEntry implements AccountFileEntry
{
	/**
	 * Latest server metadata; FolderMetadata makes the entry a directory, and it is replaced after
	 * a rename.
	 */
	private Metadata md;
	private DropBoxAcc2 acc;

	/**
	 * The account URI plus each segment of path, rebuilt by refreshPaths whenever the metadata
	 * changes.
	 */
	private Uri realUri;
	private Uri accountUri;
	private long timeStamp;
	private long size = 0;  // size in raw bytes
	private String path;
    private String fileName;

	public DropboxListEntry(Metadata md , DropBoxAcc2 acc)
	{
		// Only file metadata carries a server modification time and size; folders leave timeStamp
		// and size at 0, so isFavorite's size limit never rejects them.
		if (md instanceof FileMetadata) {
			FileMetadata fmd = (FileMetadata)md;
			timeStamp = fmd.getServerModified().getTime();
			size = fmd.getSize();
		}
		// accountUri must be set before refreshPaths, which builds realUri from it.
		accountUri = acc.toUri();
		this.md = md;
		this.acc = acc;
        refreshPaths();
	}

    public static String getPath(DropboxListEntry je)
    {
        return je.path;
    }

    /**
     * Replaces the metadata without touching path, fileName or realUri; those stay stale until
     * refreshPaths runs, as MoveTask does next. The argument is returned unchanged.
     */
    public static Metadata setMetadata(DropboxListEntry je, Metadata md) {
        je.md = md;
        return md;
    }

    /**
     * Keeps everything before the last '/' of path and appends fileName: "/Docs/a.txt" with
     * "b.txt" gives "/Docs/b.txt", and "/a.txt" gives "/b.txt". A path with no '/' makes
     * substring(0, -1) throw.
     */
    public static String resolveSiblingPath(DropboxListEntry je, String fileName) {
        int loc = je.path.lastIndexOf('/');
        String parent = je.path.substring(0, loc);
        String fullPath = parent + '/' + fileName;
        return fullPath;
    }

    public static DropBoxAcc2 getAcc(DropboxListEntry je)
	{
		return je.acc;
	}
	
	@Override
	public boolean isDirectory()
	{
		return md instanceof FolderMetadata;
	}

	// FileEntry asks isRoot whether an entry is a folder.
	@Override
	public boolean isRoot()
	{
		return isDirectory();
	}
	
	/**
	 * Must run after every metadata change, since path, fileName and realUri are copies of md's
	 * values; Debug.check flags metadata without a display path.
	 */
	public final void refreshPaths()
	{
		path = md.getPathDisplay();
        fileName = md.getName();
        Debug.check(path != null);
		realUri = buildRealUri(accountUri, path);
	}

    @NonNull
    public static Uri buildRealUri(
            @NonNull Uri accountUri, @NonNull String path)
    {
        // Drops the leading slash so split does not yield an empty first segment: "/Docs/a.txt"
        // becomes "Docs" and "a.txt", each appended and encoded as its own URI path segment.
        if (path.startsWith("/"))
            path = path.substring(1);
        String[] paths = path.split("/");

        Uri.Builder uriBuilder = accountUri.buildUpon();
        for (String p : paths)
            uriBuilder.appendPath(p);
        return uriBuilder.build();
    }

	/**
	 * Sends a delete request for path through the account's client; nothing is loaded into this
	 * entry, and failures surface as the IOException withClient declares.
	 */
	@Override
	public void loadEntry() throws IOException
	{
		acc.withClient(true, new ThrowingFunction<DbxClientV2, Object>() {
			@Override
			public Object apply(DbxClientV2 client) throws Throwable {
				client.files().delete(path);
				return null;
			}
		});
	}

	@Override
	public Bitmap loadThumbnail(int w, int h)
	{
        try {
            final ThumbnailSize dBoxSize;
            // Picks the smallest Dropbox thumbnail size covering both dimensions: 100x50 gives
            // W128H128, 200x100 gives W640H480, and 700x100 falls through to W1024H768.
            if (w <= 32 && h <= 32)
                dBoxSize = ThumbnailSize.W32H32;
            else if (w <= 64 && h <= 64)
                dBoxSize = ThumbnailSize.W64H64;
            else if (w <= 128 && h <= 128)
                dBoxSize = ThumbnailSize.W128H128;
            else if (w <= 640 && h <= 480)
                dBoxSize = ThumbnailSize.W640H480;
            else
                dBoxSize = ThumbnailSize.W1024H768;

            return acc.withClient(true,
                    new ThrowingFunction<DbxClientV2, Bitmap>() {
                        @Override
                        public Bitmap apply(DbxClientV2 client) throws Throwable {
                            DbxDownloader<FileMetadata> downloader =
                                    client.files().getThumbnailBuilder(path)
                                            .withSize(dBoxSize)
                                            .start();
                            // The downloader is closed in finally, whether decodeStream returns a
                            // bitmap, returns null for undecodable data, or throws.
                            try {
                                return BitmapFactory.decodeStream(downloader.getInputStream());
                            } finally {
                                downloader.close();
                            }
                        }
                    });
        } catch (IOException e) {
            // An IOException from the request becomes a null thumbnail instead of an error.
            return null;
        }
    }

	/**
     * @return the name of the file or folder
     */
	@Override
	public String getFileName() {
		return fileName;
	}

	// FileEntry's name for the stored file name.
	@Override
	public String getParentId() {
		return getFileName();
	}

	@Override
	public InputStream openContent() throws IOException {
		return getContentStream();
	}

	@Override
	public InputStream getContentStream() throws IOException {
		// Folders have no content, so null is returned without a server call.
		if (isDirectory())
			return null;

		return acc.withClient(true, new ThrowingFunction<DbxClientV2, InputStream>() {
			@Override
			public InputStream apply(DbxClientV2 client) throws Throwable {
				// Returns the live download stream; the caller reads the file body from it.
				DbxDownloader<FileMetadata> downloader = client.files().download(path);
				return downloader.getInputStream();
			}
		});
	}

	@Override
	public BaseAccount getAccount() {
		return acc;
	}

	@Override
	public long getTimestamp()
	{
		return timeStamp;
	}
	
	@NonNull
	@Override
	public Uri getUri()
	{
		return realUri;
	}

	// FileEntry's name: isFavorite is "can load a thumbnail".
	@Override
	public boolean isFavorite() {
		// A file over 20,000,000 bytes fails regardless of extension; one within the limit passes
		// only when its extension maps to an image/ MIME type.
		return (size <= 20000000L &&
				getExtension() != null &&
				MimeUtils.getMimeType(getExtension()).startsWith("image/"));
	}
	
	// FileEntry's names: isSelected is "can rename", isTrashed is "can copy" (as BoxAccountEntry).
	@Override
	public boolean isSelected() {
		return true;
	}
	
	@Override
	public boolean isTrashed() {
		return true;
	}
	
	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public void applyRename(String newName) throws Throwable {
		Debug.check(true);
		// The same name means no server call; otherwise a MoveTask carrying this entry and the new
		// name is handed to ThreadedCallable.runAndWait.
		if (fileName.equals(newName))
			 return;
		ThreadedCallable.runAndWait(new MoveTask(this, newName));
	}

	/**
	 * Renames owner to target, a sibling name, on the Dropbox server.
	 */
	public static final class MoveTask implements Callable<Object> {
		public final DropboxListEntry owner;
		public final String target;

		public MoveTask(DropboxListEntry owner, String target) {
			this.owner = owner;
			this.target = target;
		}

		@Override
		public Object call() throws Exception {
			DropboxListEntry je = owner;

			DropBoxAcc2 acc = getAcc(je);
            // DropboxMover receives this task, so it sees owner and target; the metadata
            // withClient returns becomes the entry's metadata, and refreshPaths then brings path,
            // fileName and realUri in line with it.
            setMetadata(je, acc.withClient(true, new DropboxMover(this)));
			je.refreshPaths();
			return null;
		}
	}

	@Override
	public long getLastUsedTime() {
		return size;
	}
}
