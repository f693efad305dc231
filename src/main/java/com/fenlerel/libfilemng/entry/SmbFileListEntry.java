/*
 * Presents one SMB file or directory as a list entry. The constructor reads the directory flag,
 * size, modification time and write permission once and keeps them, and later getters return these
 * cached values instead of querying the share. The uri is built lazily from the file path plus any
 * credentials, and setCredentials resets that cache so the next getUri picks up the new user info.
 * applyRename and loadEntry change the file on the share. A successful rename swaps _file, clears
 * the cached uri and rereads the modification time.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.jcifs.smb.SmbException;
import com.fenlerel.office.exceptions.AccessDeniedException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import com.fenlerel.util.IoUtils;
import app.backup.FileManagerUtils;
import app.favorites.BookmarkManager;
import e.k.p0.p3.smb.SmbCredentials;
import e.k.m0.smb.SmbFileOutputStreamWrapper;
import e.k.m0.smb.SmbFileWrapper;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class SmbFileListEntry extends BaseLockableEntry {
    private SmbFileWrapper _file;

    private boolean _isDirectory;

    private long _size;

    private long _lastModified;

    private boolean _canWrite;
    private Drawable _iconDrawable;

    private String _user;

    private String _pass;

    private Uri _uri; // cached URI

    private String _mimeType;

    /**
     * Each failed read is logged and leaves its field at the default. An unreachable file
     * therefore looks like a zero-size, non-writable, non-directory entry with time 0.
     */
    public SmbFileListEntry(SmbFileWrapper file) {
        boolean isDir = false;
        boolean canWrite = false;

        _file = file;

        try {
            isDir = file.isDirectory();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        _isDirectory = isDir;

        if (!isDir) {
            try {
                _size = file.length();
            } catch (SmbException e) {
                e.printStackTrace();
            }
        }

        try {
            _lastModified = file.lastModified();
        } catch (SmbException e) {
            e.printStackTrace();
        }

        // the wrapped SMB file is reached through reflection
        try {
            // A null result keeps canWrite false. A failure goes to SmbException.logOrRethrow, and
            // any SmbException it rethrows is only printed.
            Boolean value = (Boolean) file.smbFileClass.getMethod("canWrite").invoke(file.smbFile);
            if (value != null) {
                canWrite = value;
            }
        } catch (Exception e) {
            try {
                SmbException.logOrRethrow(e);
            } catch (SmbException e1) {
                e1.printStackTrace();
            }
        }

        _canWrite = canWrite;
    }

    @Override
    public boolean isRoot() {
        return _isDirectory;
    }

    @Override
    public boolean isWritable() {
        return _canWrite;
    }

    @Override
    public boolean isTrashed() {
        return true;
    }

    public void setCredentials(SmbCredentials cred) {
        // A null cred is ignored and keeps any earlier user and password.
        if (cred != null) {
            _user = cred.username;
            _pass = cred.password;
            _uri = null; // reset of URI cache
        }
    }

    /**
     * To delete a file or directory
     * @param file or directory
     * @return is deleted successfully
     */
    public static boolean deleteRecursively(SmbFileWrapper file) {
        // Returns true or throws: if the file still exists after delete, AccessDeniedException
        // names it. A failing child throws inside the loop and the catch logs it. The parent is
        // then never deleted and fails too, so the caller sees the top-level file's name.
        boolean isDeleted = false;

        try {
            boolean isDirectory = file.isDirectory();
            if (isDirectory)
            {
                SmbFileWrapper[] files = file.listFiles();
                for (SmbFileWrapper f : files) {
                    deleteRecursively(f);
                }
            }
            file.delete();
            isDeleted = !file.exists();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (!isDeleted) {
            throw new AccessDeniedException(file.getName());
        }
        return isDeleted;
    }

    @Override
    public void loadEntry() {
        try {
            // Only runtime exceptions reach the caller; any other exception is dropped.
            deleteRecursively(_file);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
        }
    }

    @Override
    public Bitmap loadThumbnail(int width, int height) {
        InputStream is = null;
        Bitmap bmp = null;

        // Decodes twice: first only the bounds, then the pixels with a sample size from
        // FileListEntry.calculateInSampleSize. The stream is reopened for the second pass because
        // the first pass has read it.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            is = new BufferedInputStream(_file.getInputStream());
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int bmpWidth = options.outWidth;
            int bmpHeight = options.outHeight;

            // BitmapFactory leaves non-positive bounds when the data is not a decodable image, and
            // null is returned.
            if (bmpHeight > 0 && bmpWidth > 0) {
                options.inSampleSize = FileListEntry.calculateInSampleSize(width, height, bmpWidth, bmpHeight);
                options.inJustDecodeBounds = false;
                is = new BufferedInputStream(_file.getInputStream());

                bmp = BitmapFactory.decodeStream(is, null, options);

                // in case decodeStream does not close the stream
                is.close();
            }

        } catch (Exception ignore) {
        } finally {
            // Closes a stream left open when an exception cut a pass short. Exceptions are
            // swallowed, and whatever bitmap was decoded so far is returned, or null if none was.
            IoUtils.closeQuietly(is);
        }

        return bmp;
    }

    @Override
    public String getParentId() {
        String name = _file.getName();
        // Example: the directory name "docs/" becomes "docs"; file names are returned as they are.
        return (_isDirectory && name.endsWith("/")) ? name.substring(0, name.length() - 1) : name;
    }

    @Override
    public Drawable getIconDrawable() {
        return _iconDrawable;
    }

    @Override
    public long getLastUsedTime() {
        return _size;
    }

    @Override
    public InputStream openContent() throws FileNotFoundException {
        // Directories return null. A file that cannot be opened is logged and reported as
        // FileNotFoundException with its path.
        if (_isDirectory)
            return null;

        try {
            return new BufferedInputStream(_file.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }

        throw new FileNotFoundException(new StringBuilder("Can't read ").append(_file.getPath()).toString());
    }

    public void writeStream(InputStream inputStream) throws Exception {
        OutputStream os = null;
        try {
            os = new SmbFileOutputStreamWrapper(_file, false);
            IoUtils.copy(inputStream, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    @Override
    public String getMimeType() {
        return _mimeType != null ? _mimeType : super.getMimeType();
    }

    @Override
    public long getTimestamp() {
        return _lastModified;
    }

    @Override
    public Uri getUri() {
        // Built once and reused until setCredentials or a rename clears it.
        if (_uri == null)
            _uri = FileManagerUtils.withUserInfo(_user, _pass, Uri.parse(_file.getPath()));
        return _uri;
    }

    @Override
    public boolean isFavorite() {
        return getIcon() == R.drawable.ic_mime_image;
    }

    @Override
    public void applyRename(String newName) throws Exception {
        Debug.check(_canWrite);
        // Example: with tag "txt", "notes" becomes "notes.txt" while "notes.txt" is kept;
        // directories get no suffix.
        if (!_isDirectory) {
            String postfix = new StringBuilder(".").append(getTag2()).toString();
            if (!newName.endsWith(postfix)) {
                newName = newName + postfix;
            }
        }

        // Renaming to the current name is a no-op, compared after the suffix is added.
        if (getParentId().equals(newName))
            return;

        String parentPath;

        SmbFileWrapper file = _file;
        try {
            // The parent path comes from the wrapped class by reflection. A null result or a
            // failure gives an empty string, which then becomes "/".
            parentPath = (String) file.smbFileClass.getMethod("getParent").invoke(file.smbFile);
            if(parentPath == null) {
                parentPath = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            parentPath = "";
        }

        if (!parentPath.endsWith("/")) {
            parentPath = parentPath + "/";
        }

        try {
            SmbFileWrapper newFile = new SmbFileWrapper(parentPath + newName);
            boolean isRenamed;

            // a change of letter case only goes through a temporary name
            if (_file.getName().equalsIgnoreCase(newFile.getName())) {
                // If the second step does not produce newFile, the file is moved back from the
                // temporary name and isRenamed stays false, so bookmarks and fields stay
                // unchanged.
                SmbFileWrapper tempFile = new SmbFileWrapper(parentPath + newName + "djf2934h5h4fn9h4");
                _file.renameTo(tempFile);
                isRenamed = tempFile.exists();

                if (isRenamed) {
                    tempFile.renameTo(newFile);
                    isRenamed = newFile.exists();

                    if (!isRenamed) {
                        tempFile.renameTo(_file);
                    }
                }
            }
            else {
                // Every exception in this block, this one included, is logged by the catch
                // below and passed on to the caller.
                if (newFile.exists()) {
                    FileAlreadyExistsException e = new FileAlreadyExistsException(_isDirectory);
                    e.setPath(newFile.getPath());
                    throw e;
                }
                _file.renameTo(newFile);
                isRenamed = newFile.exists();
            }

            if (isRenamed) {
                String newPath = newFile.getPath();
                if (_isDirectory) {
                    // getUri still returns the old address here because _uri is cleared only
                    // afterwards, so the bookmarks are matched by the old location.
                    BookmarkManager.renameBookmarks(getUri().toString(), newPath, newFile.getName());
                } else {
                    BookmarkManager.updateBookmarkData(getUri().toString(), newPath, newFile.getName(),
                            newFile.lastModified(), newFile.length());
                }

                // update fields
                _file = newFile;
                _uri = null;// reset to rebuild it again
                _lastModified = newFile.lastModified();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isSelected() {
        // Returns the write permission read in the constructor.
        return _canWrite;
    }
}
