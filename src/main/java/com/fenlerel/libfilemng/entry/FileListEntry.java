package com.fenlerel.libfilemng.entry;

import androidx.annotation.Nullable;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.system.Os;
import android.system.StructStat;
import android.text.TextUtils;
import android.util.Log;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;
import app.actions.OverlayManager;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.favorites.BookmarkManager;
import app.files.saf.SafFiles;
import app.vault.crypto.SmallStringCache;
import app.vault.crypto.VaultCipher;
import app.vault.crypto.VaultKeys;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import app.accounts.files.FileCache;
import app.about.utils.ActivityUtils;
import app.logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class FileListEntry extends BaseLockableEntry implements FileCache {
    /**
     * Column read for audio rows; its value becomes _id and is appended to the album art Uri.
     */
    public static final String[] ALBUM_PROJECTION = {"album_id"};
    /**
     * MediaStore row id of this file; -1 until getMediaStoreThumbnail finds exactly one row that
     * is not stale, and an earlier match is kept even if a later query finds none.
     */
    private volatile long _id = -1;
    /**
     * Passed as the group id to the MediaStore thumbnail calls; loadThumbnail sets it to the
     * application's hash code before querying.
     */
    private int _groupId;
    /**
     * Rotation in degrees from the MediaStore image row, applied to thumbnails only below Android
     * Q.
     */
    private int _orientation;
    /**
     * Image size from MediaStore; an image not larger than the request on both axes gets no
     * MediaStore thumbnail.
     */
    private int imgWidth;
    private int imgHeight;
    private boolean _isDirectory;
    private boolean _canWrite;
    private long _size;
    private long _lastModified;
    /**
     * Path of a thumbnail file on disk, decoded into _recentBitmap on first use by loadThumbnail.
     */
    private String _thumb_uri;
    /**
     * Last decoded thumbnail, refit to each requested size instead of being reloaded.
     */
    private Bitmap _recentBitmap;
    public File _file;
    /**
     * Built lazily from getFileKey; it must be reset to null whenever _file changes.
     */
    private Uri _uri;
    /**
     * Extensions for which loadThumbnail reads the EXIF orientation; matched exactly against
     * getExtension().
     */
    public static final Collection<String> EXIF_EXTENSIONS = Collections.unmodifiableList(
            Arrays.asList("jpeg", "dng", "cr2", "nef", "nrw", "arw", "rw2", "orf", "pef",
                    "srw", "raf", "heif"));

    /**
     * Reads the directory flag, the length (files only) and the modification time once from disk,
     * and marks the entry writable.
     */
    public FileListEntry(File file) {
        _file = file.getAbsoluteFile();
        _isDirectory = file.isDirectory();
        if (!_isDirectory)
            _size = file.length();
        _lastModified = file.lastModified();
        _canWrite = true;
    }

    /**
     * Skips all disk reads except resolving the absolute path, so size and time stay 0 and the
     * writable flag stays false.
     */
    public FileListEntry(File file, boolean isDirectory) {
        _file = file.getAbsoluteFile();
        _isDirectory = isDirectory;
    }

    /**
     * Halving factor for BitmapFactory subsampling. Example: a 100x100 request for an 800x600
     * image gives halves of 400 and 300; the loop passes at 1 (300>100) and at 2 (150>100), then
     * stops at 4 (75), so it returns 4. An image within the request on both axes keeps 1.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, int width, int height) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions above the requested size.
            while ( (heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Deletes the children before the directory itself, because a directory that still has entries
     * can't be deleted; listFiles gives null for plain files. Only the result for the top file is
     * returned, and each deleted path is queued for a media scan.
     */
    public static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }

        boolean result = file.delete();
        if (result) {
            UriOps.scanFileAsync(file);
        }

        return result;
    }

    @Override
    public boolean isTrashed() {
        return !(this instanceof TrashFileEntry);
    }

    @Override
    public void setLastAccessTime(long lastAccessTime) {
        // Negative times are ignored because File.setLastModified rejects them; any other failure
        // is swallowed.
        if (lastAccessTime < 0) {
            return;
        }
        try {
            _file.setLastModified(lastAccessTime);
        } catch (Throwable ignored) {}
    }

    /**
     * The bitmap scaled down to fit width x height, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmap(int width, int height, Bitmap bitmap) {
        return CommonUtils.fitBitmap(width, height, bitmap, "FLE", null);
    }

    /**
     * Returns null after logging any failure. With inJustDecodeBounds set it also returns null,
     * but it fills the options' outWidth and outHeight.
     */
    public final Bitmap decodeBitmap(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = openDefaultStream();
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e("BitmapFactory", "Unable to decode stream: " + e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return bitmap;
    }

    @Override
    public boolean isRoot() {
        return _isDirectory;
    }

    /**
     * The media type comes from the icon resource that getIcon returns, not from the file content.
     */
    public final boolean isAudio() {
        return getIcon() == R.drawable.ic_mime_audio;
    }

    public final boolean isImage() {
        return getIcon() == R.drawable.ic_mime_image;
    }

    public final boolean isVideo() {
        return getIcon() == R.drawable.ic_mime_video;
    }

    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    /**
     * Looks up the file's MediaStore row by its DATA path for an image, video or audio file,
     * records an image's orientation and size, then fetches the system thumbnail (album art for
     * audio). A request over 96 pixels on either side uses MINI_KIND, otherwise MICRO_KIND; for
     * example, 128x64 gives MINI_KIND. Returns null for other types, when there is no single fresh
     * row, or when an image is not larger than the request.
     */
    public final Bitmap getMediaStoreThumbnail(final int maxWidth, final int maxHeight) {
        Uri contentUri;
        if (isImage())
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else if (isVideo())
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        else if (isAudio())
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        else
            return null;
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = {_file.getPath()};
        String[] projection = null;
        if (isImage())
            projection = IMAGE_PROJECTION;
        else if (isVideo())
            projection = ID_PROJECTION;
        else if (isAudio())
            projection = ALBUM_PROJECTION;
        else
            return null;
        Cursor query = BaseApplication.get().getContentResolver().query(contentUri, projection,
                where, selectionArgs, null);
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    int id = query.getInt(0);
                    if (isImage()) {
                        _orientation = query.getInt(1);
                        imgWidth = query.getInt(2);
                        imgHeight = query.getInt(3);
                    }
                    // Multiple entries with the same file path are rejected.
                    if (!query.moveToNext() && !isThumbObsolete(id)) {
                        _id = id;
                    }
                }
            } finally {
                IoUtils.closeCursor(query);
            }
        }

        if (_id < 0)
            return null;

        Bitmap ret = null;
        int kind = ((maxWidth > 96 ||
                maxHeight > 96) ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND);
        if (isImage()) {
            // An image not bigger than the request on at least one axis returns null, so
            // loadThumbnail decodes the file itself.
            if (imgWidth <= maxWidth || imgHeight <= maxHeight) {
                return null;
            }
            ret = MediaStore.Images.Thumbnails.getThumbnail(BaseApplication.get().getContentResolver(), _id, _groupId, kind, null);
            // Reject the thumbnail if it's too small for the requested size.
            int thumbWidth = ret.getWidth();
            int thumbHeight = ret.getHeight();
            // From Android Q on, a thumbnail smaller than the request on both axes that
            // CommonUtils judges too small is dropped, so the caller decodes the full image
            // instead.
            boolean reject = (thumbWidth < maxWidth && thumbHeight < maxHeight &&
                    CommonUtils.isThumbTooSmall(maxWidth, maxHeight, thumbWidth, thumbHeight)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (reject) {
                ret.recycle();
                return null;
            }
        } else if (isVideo()) {
            ret = MediaStore.Video.Thumbnails.getThumbnail(BaseApplication.get().getContentResolver(), _id, _groupId, kind, null);
        } else if (isAudio()) {
            // For audio, _id holds the album id read through ALBUM_PROJECTION, so this builds the
            // album art Uri.
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), _id);
            try {
                ret = MediaStore.Images.Media.getBitmap(BaseApplication.get().getContentResolver(), uri);
            } catch (IOException e) {
                ret = null;
            }
        }
        if (ret == null)
            return null;
        // Q and later return the thumbnail unrotated; earlier versions rotate it by the MediaStore
        // orientation and recycle the unrotated copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return ret;
        if (_orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(_orientation);
            Bitmap b = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix,
                    false);
            ret.recycle();
            ret = b;
        }
        return ret;
    }

    /**
     * Checks whether the main content was modified after the thumbnail was created or not.
     */
    public final boolean isThumbObsolete(int thumbId) {
        // Os.stat needs API 21, so older versions treat every thumbnail as current.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        Uri contentUri; String thumbIdKey;
        if (isImage()) {
            contentUri = MediaStore.Images.Thumbnails.getContentUri("external");
            thumbIdKey = MediaStore.Images.Thumbnails.IMAGE_ID;
        } else if (isVideo()) {
            contentUri = MediaStore.Video.Thumbnails.getContentUri("external");
            thumbIdKey = MediaStore.Video.Thumbnails.VIDEO_ID;
        } else {
            // Audio has no thumbnail table here, so it is never treated as obsolete.
            return false;
        }
        String[] projection = DATA_PROJECTION;
        String where = thumbIdKey + "=?";
        String[] selectionArgs = new String[]{"" + thumbId};
        try (Cursor query = BaseApplication.get().getContentResolver().query(
                contentUri, projection, where, selectionArgs, null)) {
            String path;
            // Only the first thumbnail row is checked; a stat failure, such as a missing thumbnail
            // file, counts as not obsolete.
            if (query.moveToNext() && (path = query.getString(0)) != null) {
                try {
                    StructStat thumbStat = Os.stat(path);
                    StructStat contentStat = Os.stat(_file.getPath());
                    // A thumbnail older than the content's last status change is stale.
                    if (thumbStat.st_ctime < contentStat.st_ctime) {
                        Logger2.log(-1,
                                "FileListEntry", "Rejected obsolete thumb for: " + _file);
                        return true;
                    }
                } catch (Throwable ignored) {}
            }
        }

        return false;
    }

    public static final String[] ID_PROJECTION = {MediaStore.MediaColumns._ID};
    public static final String[] DATA_PROJECTION = {MediaStore.MediaColumns.DATA};

    /**
     * Clears both cached thumbnail sources, so the next loadThumbnail goes through the full
     * lookup; the arguments are not stored.
     */
    public void resetThumbnail(Bitmap bmp, String _thumb_uri) {
        _recentBitmap = null;
        this._thumb_uri = null;
    }

    @Override
    public File getCacheFile() {
        return _file;
    }

    @Override
    public void setCacheFile(File file) {
        // Resets the cached Uri and name so they are rebuilt from the new path.
        _file = file.getAbsoluteFile();
        _uri = null;
        clearCachedName();
    }

    @Override
    public boolean isWritable() {
        return _canWrite;
    }

    @Override
    public void loadEntry() {
        deleteRecursive(_file);
    }

    @Override
    public Bitmap loadThumbnail(int thumbW, int thumbH) {
        // Lookup order: cached bitmap, then thumbnail file, then APK icon, MediaStore thumbnail or
        // direct decode.
        if (_recentBitmap != null)
            return CommonUtils.fitBitmap(thumbW, thumbH, _recentBitmap, "FLE1", getFileKey());
        else if (!TextUtils.isEmpty(_thumb_uri)) {
            File thumb = new File(_thumb_uri);
            if (thumb.exists()) {
                try {

                    // The decoded file is kept in _recentBitmap, so later calls skip the disk
                    // read.
                    _recentBitmap = BitmapFactory.decodeFile(thumb.getPath());
                    return CommonUtils.fitBitmap(thumbW, thumbH, _recentBitmap, "FLE2", getFileKey());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        Bitmap bitmap = null;
        {
            BaseApplication app = BaseApplication.get();
            // Throws NullPointerException before any loading when the overlay is null.
            Objects.requireNonNull(((OverlayManager)
                    FileManagerUtils.featureConfig).currentOverlay);
            // This value becomes the group id in the thumbnail calls of getMediaStoreThumbnail.
            _groupId = app.hashCode();
        }

        final String absolutePath = _file.getPath();
        int icon = getIcon();

        boolean isApk = icon == R.drawable.ic_ext_apk;
        final PackageManager manager;

        if (isApk) {
            try{
                // The icon is read from the APK archive; setting both source dirs to the file path
                // lets loadIcon find resources in a package that is not installed.
                final PackageInfo packageInfo = BaseApplication.get().getPackageManager().getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        appInfo.sourceDir = absolutePath;
                        appInfo.publicSourceDir = absolutePath;
                        manager = BaseApplication.get().getPackageManager();
                        Drawable drawable = appInfo.loadIcon(manager);
                        bitmap = ActivityUtils.scaleIcon(drawable, thumbW, thumbH);
                    }
                }
            } catch (Exception e) {
                Debug.logException(e, absolutePath);
            }
        } else {
            try {
                bitmap = getMediaStoreThumbnail(thumbW, thumbH);
            } catch (Exception exc) {
                Log.w("FLE", "Can't load system icon for: " + absolutePath +
                        " - " + exc.getMessage());
            }

            // Fallback decode: a bounds-only pass gives the size, then a subsampled pass decodes
            // close to the thumbnail size.
            if (isImage() && bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    decodeBitmap(options);

                    if (options.outWidth > 0 && options.outHeight > 0) {
                        options.inSampleSize = calculateInSampleSize(thumbW, thumbH, options.outWidth, options.outHeight);
                        options.inJustDecodeBounds = false;
                        bitmap = decodeBitmap(options);
                    }

                    // Vault files are read through a decrypting stream, which ExifInterface
                    // accepts only from Android N; below that no rotation is applied.
                    Uri uri = getUri();
                    String path = uri.getPath();
                    ExifInterface exif = null;
                    if (EXIF_EXTENSIONS.contains(getExtension())) {
                        if (!VaultState.isVaultUri(uri)) {
                            exif = new ExifInterface(path);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try (InputStream vaultIn = VaultUtils.openVaultStream(uri)) {
                                exif = new ExifInterface(vaultIn);
                            }
                        }
                    }

                    if (exif == null) {
                        return bitmap;
                    }

                    // Only 90, 180 and 270 map to angles; any other defined value, mirrored ones
                    // included, rotates by 0 but still makes a copied bitmap.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotationAngle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationAngle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationAngle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationAngle = 270;
                    }
                    Matrix matrix = new Matrix();
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(rotationAngle);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }

                } catch (Exception e) {
                    String msg = "while decoding: " + e;
                    Log.w("FLE", msg);
                    return bitmap;
                }
            }
        }

        return bitmap;
    }

    @Override
    public String getParentId() {
        return _file.getName();
    }

    /** Marks the file as shared (it has a share token); rootType says by or with whom, if known. */
    public void setShareInfo(@Nullable com.fenlerel.libfilemng.SharedType rootType, @Nullable app.sharing.ShareToken token) {
        isShared = true;
        sharedRootType = rootType;
    }

    @Override
    public String getFileKey() {
        return "file://" + Uri.encode(_file.getAbsolutePath(), "/");
    }

    @Override
    public InputStream openContent() throws FileNotFoundException {
        // A directory has no content stream and gives null.
        if (_isDirectory) {
            return null;
        } else
            return new BufferedInputStream(new FileInputStream(_file));
    }

    @Override
    public long getTimestamp() {
        return _lastModified;
    }

    @Override
    public long getLastUsedTime() {
        return _size;
    }

    @Override
    public void applyRename(String name) throws Exception {
        Debug.check(isSelected());

        boolean success;

        // Inside the vault the target name is the encrypted form, so both the no-op check and the
        // plain rename below use it.
        String newName = VaultState.isVaultUri(getUri()) ? VaultUtils.encryptName(name) : name;
        // getParentId gives the current file name, so renaming to the same name returns without
        // touching disk.
        if (getParentId().equals(newName)) {
            return;
        }

        File dest = null;
        if (_isDirectory && VaultState.isVaultUri(getUri())) {
            // Rename encrypted dir and store its plain name in a meta file.
            File src = _file;
            VaultCipher cipher = VaultState.getSession();
            if (cipher != null && Debug.check(cipher.isReady)) {
                if (Debug.check(src.isDirectory())) {
                    String encryptedName = cipher.encryptName(name);
                    File tmpFile;
                    try {
                        // The meta file is created inside the directory first, so it moves along
                        // with the rename. It holds a zero byte, the encrypted name's length and
                        // bytes, then the plain name encrypted with the session key.
                        tmpFile = SafFiles.createTempFile("meta_", ".tmp", src);
                        try (DataOutputStream out = new DataOutputStream(
                                new BufferedOutputStream(SafFiles.openOutputStream(tmpFile)))) {
                            out.write(0);
                            byte[] name1 = encryptedName.getBytes();
                            out.writeInt(name1.length);
                            out.write(name1);
                            VaultKeys.writeEncrypted(name, cipher.getKeys().key, out);
                        }
                    } catch (IOException ignored) {
                        tmpFile = null;
                    }
                    if (tmpFile != null) {
                        dest = new File(src.getParentFile(), encryptedName);
                        if (dest.exists()) {
                            // An existing target with the same encrypted name stops the rename
                            // before anything is moved.
                            throw new FileAlreadyExistsException(true);
                        }
                        // After the directory rename the temp file lives under dest, so it is
                        // looked up there and renamed to name.meta, and the plain name is then
                        // cached under the encrypted one. If either step fails, dest becomes null
                        // and the rename is reported as failed.
                        if (SafFiles.renameFile(src, encryptedName)
                                && SafFiles.renameFile(new File(dest, tmpFile.getName()), "name.meta")) {
                            SmallStringCache.putCached(encryptedName, name);
                        } else {
                            dest = null;
                        }
                    }
                }
            }
            success = dest != null;
        } else {
            dest = new File(_file.getParentFile(), newName);
            if (dest.exists()) {
                FileAlreadyExistsException e = new FileAlreadyExistsException(_isDirectory);
                e.setPath(dest.getPath());
                throw e;
            }

            success = _file.renameTo(dest);
        }

        // A failure surfaces as a localized Message that names the plain target name.
        if (!success) {
            Context context = BaseApplication.get();
            String errMsg = context.getString(R.string.cannot_rename_to, name);
            throw new Message(errMsg, false, true);
        }

        // Read before _file and _uri change, so this is still the old Uri.
        String origUri = getUri().toString();
        String destUri = Uri.fromFile(dest).toString();
        // A directory rename moves every bookmark under the old Uri; a file rename updates its own
        // bookmark with the new name, time and size.
        if (_isDirectory) {
            BookmarkManager.renameBookmarks(origUri, destUri, dest.getName());
        } else {
            BookmarkManager.updateBookmarkData(origUri, destUri, dest.getName(),
                    dest.lastModified(), dest.length());
        }

        // Both paths are rescanned so the media index drops the old path and picks up the new one.
        UriOps.scanFileAsync(_file);
        UriOps.scanFileAsync(dest);

        // The entry's state is updated last, so an exception above leaves it pointing at the
        // original file.
        _file = dest;
        _uri = null;
        clearCachedName();
        _lastModified = dest.lastModified();
    }

    @Override
    public boolean isSelected() {
        return _canWrite;
    }

    @Override
    public boolean hasLargeIcon() {
        // True for any media or APK type even when no thumbnail can be made, and also whenever a
        // cached thumbnail exists.
        return isImage() || isVideo() || getIcon() == R.drawable.ic_ext_apk || isAudio() || _recentBitmap != null || !TextUtils.isEmpty(_thumb_uri);
    }

    /** The listing, properties and shortcuts read this as "has a thumbnail". */
    @Override
    public boolean isFavorite() {
        return hasLargeIcon();
    }

    @Override
    public Uri getUri() {
        // Built once from getFileKey; setCacheFile and applyRename reset it.
        if (_uri == null) {
            _uri = Uri.parse(getFileKey());
        }
        return _uri;
    }
}
