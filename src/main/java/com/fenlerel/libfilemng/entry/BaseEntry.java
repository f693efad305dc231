/*
 * Represents one row of a file listing. It holds per-row flags for bookmark, offline copy,
 * download and upload state, enabled state and premium marker, plus the row's layout resource ids
 * and lazily filled caches for extension, MIME type, lowercase name, file id, description text and
 * the decrypted vault name and size. Most IListEntry methods either read or write these fields or
 * pass the entry to helper classes. bindViews copies that state into an EntryViewHolder: animated
 * indicator, thumbnail or type icon, label, date, size, status indicators, menu icon and enabled
 * state. Icon setup runs once through clearCache, and isPinned fills the vault name from a
 * process-wide cache keyed by file and modification time.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.backup.FileManagerUtils;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import e.k.navigation.open.FileBrowserHost;
import app.ribbon.viewoptions.EntryAdapter;
import app.ribbon.viewoptions.EntryViewHolder;
import app.ribbon.viewoptions.ThumbnailCache;
import e.k.p0.callbacks2.EntryPredicates;
import e.k.p0.callbacks2.TouchDelegateClearer;
import e.k.p0.callbacks2.TouchDelegateExpander;
import app.vault.crypto.SmallStringCache;
import app.vault.crypto.VaultCipher;
import app.vault.crypto.VaultFileInput;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntries;
import app.accounts.files.FileEntry;
import app.accounts.files.ItemInfo;
import app.util.DensityUtils;
import app.about.util.MimeUtils;
import app.prinevan.FileHelpers;
import app.files.FileUtils2;
import app.uri.ZipUris;
import com.fenlerel.util.IoUtils;
import app.helpers.AppHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.util.Locale;

public abstract class BaseEntry implements IListEntry, Serializable {
    /**
     * Sentinel kept in fileId once resolution found no id, so getFileId does not resolve the URI
     * again; it is compared by identity and reported to callers as null.
     */
    public static final FileId NO_FILE_ID = new FileId("no-id", "no-id");
    /**
     * Row layout resource, returned by getChildCount and getLayoutResId; replaced by the int
     * constructor, setPermissions, setLayoutResId and setLayoutResource.
     */
    private int _layoutResId = R.layout.file_list_item_two_rows;
    /**
     * Returned by getIconResource for every non-root entry, and for roots when useGridLayout is
     * true.
     */
    private int _gridLayoutResId = R.layout.file_grid_item;
    /**
     * Returned by getIconResource only for roots when useGridLayout is false.
     */
    private int _gridDirectoryLayoutResId = R.layout.file_grid_item_directory;
    /**
     * Icon resource, 0 until initIcon or setIconResId sets it; initIcon keeps any positive value
     * already here.
     */
    private int _icon = 0;
    /**
     * Written by setWritable, setBookmarked and matchesFilter; read by isEditable, isSameEntry and
     * the bookmark indicator in bindViews.
     */
    public boolean _isBookmark;
    /**
     * Set to true by setInfo, and set either way by setStarred; read by isReadable and by the
     * status icon, which then shows the offline or failed icon.
     */
    public boolean _isAvailableOffline;
    /**
     * Taken from the item info's enabled flag or from setReadOnly; isIconLoadable returns it and
     * bindViews shows the downloading icon while it is set.
     */
    public boolean _isWaitingForDownload;
    /**
     * Backs isEnabled, which isOffline, isDirty, isClickable and canSelect all return; false dims
     * the row's views in bindViews.
     */
    public boolean _isEnabled = true;
    public String _availableOfflineFilePath;
    public String _availableOfflineRevision;
    /**
     * Shared slot written by setInfo (the info's count) and by setIcon, and returned by
     * getFileType.
     */
    public int _downloadingTaskId = 0;
    /**
     * Storage behind setSortOrder and getSortOrder.
     */
    public int _uploadingTaskId = 0;

    /**
     * Together with pendingErrorStatus picks the upload icon: pending with a null status shows
     * uploading, pending with any status shows failed.
     */
    private boolean _isPendingUpload;
    /**
     * Written by setExtension; only its null or non-null state is read, by bindViews.
     */
    private String pendingErrorStatus;

    /**
     * Written by setHidden; bindViews shows the entry_premium_item view while it is true.
     */
    private boolean _isPremium;


    /**
     * Written by setTimestamp and returned by getAvailableSpace.
     */
    public long positionInQueue;
    /**
     * Set by the first clearCache call so initIcon runs at most once per instance; getIcon's
     * main-thread check reads it.
     */
    private boolean setupDone;
    /**
     * Extras bundle, created on demand by getExtras; getExtrasOrNull and getOptionalExtras never
     * create it.
     */
    public Bundle xargs;


    /**
     * Must be true before writeReplace, checked through Debug.check; only reloadLegacy sets it.
     */
    private boolean allowSerialization;

    /**
     * Filled by isPinned from the vault cache or a decryption, and cleared by clearCachedName so a
     * rename decrypts again.
     */
    private String decryptedName;
    /**
     * Lowercase caches for getLocalPath, one for the plain name and one for the decrypted name, so
     * each is built once.
     */
    private String nameToLower;
    private String decryptedNameToLower;

    /**
     * Cached result of getFileId; null means not yet resolved, NO_FILE_ID means resolved without
     * an id.
     */
    private FileId fileId;
    /**
     * Extension cached by getTag2; cleared by clearCachedName.
     */
    private String ext;
    /**
     * Last formatted date text and the timestamp it was built from; getDescription formats again
     * only when the timestamp changes.
     */
    private String desc;
    private long descMtime;
    /**
     * -1 means unknown; set by isPinned and setSize; getQuotaUsed reports it only while it is above
     * -1.
     */
    private long decryptedSize = -1;
    /**
     * MIME type cached by getMimeType from the extension; cleared by clearCachedName.
     */
    private String _resolvedMimeType;

    /**
     * Static and replaceable hook set used by bindViews and isCached to choose the animated
     * indicator.
     */
    public static EntryActions actions = EntryActions.INSTANCE;
    /**
     * Date skeletons for row descriptions: with the year for dates outside the current year,
     * without it otherwise.
     */
    public static final String MEDIUM_DATE_PATTERN = "MMM d, yyyy";
    public static final String SHORT_DATE_PATTERN = "MMM d";
    @Nullable
    public SharedType sharedRootType;
    /**
     * Read by isSynced and written by matchesFilter.
     */
    public boolean isShared;

    /**
     * getBestDateTimePattern reorders the skeleton's fields as English expects, adding separators,
     * and DateFormat.format then fills in the time in milliseconds.
     */
    public static String formatDate(String format, long t) {
        final String pattern = DateFormat.getBestDateTimePattern(Locale.ENGLISH, format);
        return DateFormat.format(pattern, t).toString();
    }

    /**
     * getDescription uses this skeleton, with the year and a 24-hour clock.
     */
    public static String formatDateTime(long t) {
        return formatDate("MMM d, yyyy, HH:mm", t);
    }

    /**
     * The name is lowercased with Locale.US, so a name ending in ".RAR" also matches; isDirectory
     * queries the file system, and a directory with that suffix is rejected.
     */
    public static boolean isRarFile(File file) {
        return file.getName().toLowerCase(Locale.US).endsWith(".rar") && !file.isDirectory();
    }

    /**
     * Relies on the entry's extension from getTag2 instead of a file check; roots never count,
     * even if their name ends in the extension.
     */
    public static boolean isRarEntry(FileEntry e) {
        return !e.isRoot() && "rar".equalsIgnoreCase(e.getTag2());
    }

    public static boolean isRarExtension(@Nullable String ext) {
        return "rar".equalsIgnoreCase(ext);
    }

    public static boolean isZipFile(File file) {
        return file.getName().toLowerCase(Locale.US).endsWith(".zip") && !file.isDirectory();
    }

    public static boolean isZipEntry(FileEntry e) {
        return !e.isRoot() && "zip".equalsIgnoreCase(e.getTag2());
    }

    public static boolean isZipExtension(@Nullable String ext) {
        return "zip".equalsIgnoreCase(ext);
    }

    /**
     * An entry counts as an archive when either the zip test or the rar test accepts its
     * extension.
     */
    public static boolean isArchiveEntry(FileEntry e) {
        return isZipEntry(e) || isRarEntry(e);
    }

    /**
     * Checks are ordered: isDirty false rejects first (in this class isDirty returns isEnabled),
     * roots are then always browsable, archives only when not decrypted from the vault (isPinned)
     * and when there is no host or the host has a filter; every other file is rejected.
     */
    public static boolean canBrowse(@NonNull FileEntry entry, @Nullable FileBrowserHost host) {
        if (!entry.isDirty())
            return false;
        if (entry.isRoot())
            return true;
        if (isArchiveEntry(entry))
            return !entry.isPinned() && (host == null || host.hasFilter());
        return false;
    }

    @Override
    @NonNull
    public Bundle getExtras() {
        // Created on first request so entries without extras keep no bundle.
        if (xargs == null) {
            xargs = new Bundle();
        }
        return xargs;
    }

    @Override
    @Nullable
    public Bundle getExtrasOrNull() {
        return xargs;
    }

    @Override
    public boolean isCloud() {
        // True when UriOps recognises the entry's URI as the backups folder; isDownloaded builds
        // on this.
        return UriOps.isBackupsFolder(getUri());
    }

    /**
     * Returns a string resource naming the entry's type: the folder string for roots, otherwise a
     * label chosen from the lowercase extension, falling back to audio, image or video by MIME
     * prefix and finally to unknow_type.
     */
    @Override
    public int getAccessLevel() {
        if (this.isRoot()) {
            return R.string.folder;
        } else {
            final String ext = getTag2();
            // mime keeps this initial value unless the chain reaches the audio test, which looks
            // the MIME type up once; the image and video tests reuse that value.
            String mime = FileUtils2.androidDir;
            int cookie = R.string.unknow_type;
            // The mapping runs only when Debug.assrt on ext == null returns false; otherwise the
            // result stays unknow_type.
            if (!Debug.assrt(ext == null)) {
                // Matching uses the lowercased extension, so "DOCX" and "docx" both give
                // docx_document.
                String lc = ext.toLowerCase(Locale.ENGLISH);
                if (lc.equals("doc") || lc.equals("dot")) {
                    cookie = R.string.doc_document;
                } else if (lc.equals("docx") || lc.equals("dotx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.docx_document;
                } else if (lc.equals("txt") || lc.equals("log")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.txt_document;
                } else if (lc.equals("html")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.html_document;
                } else if (lc.equals("rtf")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.rtf_document;
                } else if (lc.equals("xls") || lc.equals("xlt")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.xls_document;
                } else if (lc.equals("xlsx") || lc.equals("xltx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.xlsx_document;
                } else if (lc.equals("xltm")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.xltm_document;
                } else if (lc.equals("csv")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.csv_document;
                } else if (lc.equals("ppt") || lc.equals("pot")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.ppt_document;
                } else if (lc.equals("pps")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.pps_document;
                } else if (lc.equals("pptx") || lc.equals("potx") || lc.equals("ppsx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.pptx_document;
                } else if (lc.equals("pdf")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cookie = R.string.pdf_document;
                } else if (FileUtils2.ARCHIVE_EXTENSIONS.contains(lc)) {
                    cookie = R.string.archive_label;
                } else if (lc.equals("eml")) { //$NON-NLS-1$
                    cookie = R.string.eml_document;
                } else if (lc.equals("apk") || lc.equals("xapk")) { //$NON-NLS-1$ //$NON-NLS-2$
                    cookie = R.string.apk_file;
                } else if (lc.equals("epub")) { //$NON-NLS-1$
                    cookie = R.string.epub_file;
                } else if (lc.equals("odt")) { //$NON-NLS-1$
                    cookie = R.string.odt_document;
                } else if (lc.equals("ott")) { //$NON-NLS-1$
                    cookie = R.string.ott_document;
                } else if (lc.equals("odp")) { //$NON-NLS-1$
                    cookie = R.string.odp_document;
                } else if (lc.equals("otp")) { //$NON-NLS-1$
                    cookie = R.string.otp_document;
                } else if (lc.equals("ods")) { //$NON-NLS-1$
                    cookie = R.string.ods_document;
                } else if (lc.equals("ots")) { //$NON-NLS-1$
                    cookie = R.string.ots_document;
                } else if (lc.equals("pages")) { //$NON-NLS-1$
                    cookie = R.string.apple_pages_document;
                } else if (lc.equals("numbers")) { //$NON-NLS-1$
                    cookie = R.string.apple_numbers_document;
                } else if (lc.equals("key")) { //$NON-NLS-1$
                    cookie = R.string.apple_key_document;
                } else if ((mime = MimeUtils.getMimeType(lc)).startsWith("audio")) { //$NON-NLS-1$
                    cookie = R.string.audio_file;
                } else if (mime.startsWith("image")) { //$NON-NLS-1$
                    cookie = R.string.image_file;
                } else if (mime.startsWith("video")) { //$NON-NLS-1$
                    cookie = R.string.video_file;
                }
            }
            return cookie;
        }
    }

    @Override
    public void setDisplayName(@Nullable String name) {
        // The name argument is not stored; only the offline revision is cleared. setName routes
        // here as well.
        _availableOfflineRevision = null;
    }

    @Override
    public boolean isDirectory() {
        // In this class only roots count as directories.
        return isRoot();
    }

    public BaseEntry() {
    }

    public BaseEntry(int layoutResId) {
        _layoutResId = layoutResId;
    }

    public boolean isBookmarkAccount() {
        return this instanceof BookmarkAccountListEntry;
    }

    public boolean isSmbRoot() {
        return this instanceof SmbServerListEntry;
    }

    public boolean isSideBarHeader() {
        return this instanceof SideBarHeaderEntry;
    }

    @Override
    public boolean isOfflineAvailable() {
        // True only for SMB server rows.
        return this instanceof SmbServerListEntry;
    }

    @Override
    public boolean isSharedRoot() {
        return false;
    }

    @Override
    public int getChildCount() {
        // Returns the row layout resource id, the value held in _layoutResId.
        return _layoutResId;
    }

    @Override
    public void setExtras(Bundle bundle) {
        xargs = bundle;
    }

    @Override
    public void setHidden(boolean v) {
        // The flag lands in _isPremium, which shows the premium marker in bindViews.
        _isPremium = v;
    }

    @Override
    public boolean isSynced() {
        // True for entries owned by another account (isContainer) or explicitly flagged as shared.
        return isContainer() || isShared;
    }

    @Override
    @Nullable
    public final InputStream openDefaultStream() throws IOException {
        // Goes through openStreamFor, so vault entries come back decrypted and roots throw
        // IOException.
        return openStreamFor(null);
    }

    @Override
    public Boolean getPremiumState() {
        return null;
    }

    @Override
    public void setPermissions(int layoutResId) {
        // Replaces the row layout, like setLayoutResId.
        _layoutResId = layoutResId;
    }

    @Override
    public int getFileType() {
        return _downloadingTaskId;
    }

    @Override
    public boolean isContainer() {
        // Compares the account in the entry's file id with the logged-in account: without a file
        // id, or when both are empty, the result is false; otherwise it is true when they differ,
        // for example file account "b" against current account "a".
        FileId fileId = getFileId();
        if (fileId == null)
            return false;

        final String currentAccount = BaseApplication.getLoginService().getCurrentAccount();
        if (TextUtils.isEmpty(currentAccount) && TextUtils.isEmpty(fileId.getAccount()))
            return false;

        return !fileId.getAccount().equals(currentAccount);
    }

    @Override
    public boolean isEditable() {
        return _isBookmark;
    }

    @Override
    public int getIconResource(final boolean useGridLayout) {
        // Returns layout ids from the fields above, not drawables: roots choose between the two
        // grid layouts by useGridLayout, files always get _gridLayoutResId.
        if (this.isRoot()) {
            return useGridLayout ? _gridLayoutResId : _gridDirectoryLayoutResId;
        } else {
            return _gridLayoutResId;
        }
    }

    @Override
    public void setInfo(@Nullable ItemInfo info) {
        // A null info leaves every flag unchanged; any non-null info marks the entry available
        // offline and copies path, waiting flag, count and revision from it.
        if (null == info) {
            return;
        }

        _isAvailableOffline = true;
        _isWaitingForDownload = info.isEnabled();
        _availableOfflineFilePath = info.getKey();
        _downloadingTaskId = info.getCount();
        _availableOfflineRevision = info.getSubtitle();
    }

    @Override
    public InputStream openStream(@Nullable String itemType, @Nullable StringBuilder wrongItemType) throws IOException, CanceledException {
        // Both arguments are ignored and the raw stream is opened directly, without the vault
        // decryption done by openStreamFor.
        return openRawStream(null);
    }

    @Override
    public void setWritable(boolean v) {
        // Writes the bookmark flag, which isEditable then reports.
        _isBookmark = v;
    }

    @Override
    public void setIcon(int iconId) {
        // Writes _downloadingTaskId, the value getFileType returns, not _icon.
        _downloadingTaskId = iconId;
    }

    /**
     * Fills a recycled holder from this entry's state. Each part first checks that its view
     * exists, so one method serves list, grid and sidebar layouts, and every view is set to a
     * definite visible or gone state so that nothing carries over from a previously bound entry.
     */
    public void bindViews(final EntryViewHolder holder) {
        final EntryAdapter owner = holder.owner;
        holder.itemView.setEnabled(isEnabled());
        holder.itemView.setFocusable(isEnabled());
        // The row shows as activated when the adapter's selection holds this entry's URI.
        holder.itemView.setActivated(owner.selection.selectedEntries.containsKey(getUri()));

        boolean iconSetByImageLoader = false;
        boolean iconSetByLottie = false;
        // Drawable level for type icons: 0 in list mode, 1 in every other mode.
        int imageLevel = owner.viewMode == DirViewMode.List ? 0 : 1;
        if (holder.getAnimatedIcon() != null) {
            // matchesEntry picks the m3u animation without padding; otherwise isCached alone
            // selects the other animation with 6dp padding on every side.
            boolean activateLottie = actions.matchesEntry(this);
            final LottieAnimationView lavIcon = holder.getAnimatedIcon();
            if (isCached() || activateLottie) {
                holder.getListIcon().setVisibility(View.GONE);
                lavIcon.setVisibility(View.VISIBLE);
                lavIcon.setRepeatCount(LottieDrawable.INFINITE);
                lavIcon.setRepeatMode(LottieDrawable.RESTART);
                int lottieRaw;
                if (activateLottie) {
                    lottieRaw = R.raw.player_indicator_m3u;
                    lavIcon.setPadding(0, 0, 0, 0);
                } else {
                    lottieRaw = R.raw.player_indicator;
                    final int pad = DensityUtils.dpToPx(6.0F);
                    lavIcon.setPadding(pad, pad, pad, pad);
                }
                // The animation is set only when the view has none, so a view that already holds
                // one keeps it.
                if (lavIcon.getAnimation() == null)
                    lavIcon.setAnimation(lottieRaw);

                // Play or pause is posted to the main handler so it runs after this bind returns.
                if (!actions.isEnabledCheck()) {
                    BaseApplication.mainHandler.post(lavIcon::pauseAnimation);
                } else {
                    BaseApplication.mainHandler.post(lavIcon::playAnimation);
                }
                iconSetByLottie = true;
            } else {
                holder.getAnimatedIcon().setVisibility(View.GONE);
                holder.getListIcon().setVisibility(View.VISIBLE);
            }
        }
        ImageView iconView = holder.getListIcon();
        // In list mode folders and documents known to DocumentsFilter keep their type icon; other
        // entries try a thumbnail only when isFavorite is true, which it never is in this class.
        if (owner.viewMode == DirViewMode.List && (
                holder.entry.isRoot() ||
                        DocumentsFilter.INSTANCE.getMatchIndex(holder.entry.getTag2()) != -1)) {
            // folders and documents keep their type icon in list mode
        } else if (holder.entry.isFavorite()) {
            final int w = iconView.getWidth();
            final int h = iconView.getHeight();
            // A measured size is stored on the adapter (pendingCount as width, spanCount as
            // height) so rows not yet laid out can reuse the last known size.
            if (w != 0 && h != 0) {
                owner.pendingCount = w;
                owner.spanCount = h;
            }
            final ThumbnailCache tc = EntryAdapter.thumbnailCache;
            // The layout-change listener is added once per holder, tracked by listenerAdded, so
            // repeated binds do not stack listeners.
            if (!holder.listenerAdded) {
                iconView.addOnLayoutChangeListener(holder);
                holder.listenerAdded = true;
            }
            holder.thumbnailView = iconView;
            boolean hasSize = true;
            // Size choice: the view's own measured size, else the adapter's last size (an
            // unmeasured view with a stored 96 by 96 gets 96 by 96), else no size and no thumbnail
            // lookup.
            if (w != 0 && h != 0) {
                holder.thumbWidth = w;
                holder.thumbHeight = h;
            } else if (owner.pendingCount == 0 || owner.spanCount == 0) {
                // no size known yet, keep the plain icon
                hasSize = false;
            } else {
                holder.thumbWidth = owner.pendingCount;
                holder.thumbHeight = owner.spanCount;
            }

            if (hasSize) {
                // The plain key names the entry; the sized key adds the width and height, so each
                // size is cached and loaded separately.
                final String key = ThumbnailCache.keyOf(holder.entry);
                final String sizedKey = ThumbnailCache.sizedKey(holder.thumbWidth, holder.thumbHeight, key);
                ThumbnailCache.logEvent("request", holder, -1, sizedKey);
                final Object cached = tc.lruCache.get(sizedKey);
                // missingMarker records that this entry has no thumbnail; iconSetByImageLoader
                // stays false and the type icon is set further down.
                if (cached == ThumbnailCache.missingMarker) {
                    // known to have no thumbnail
                } else if (cached != null) {
                    // A cached bitmap of the right size is shown at once, and any task still
                    // attached to the holder is detached so it cannot overwrite it.
                    iconSetByImageLoader = true;
                    tc.setThumbnail(iconView, (Bitmap) cached);
                    if (holder.thumbnailTask != null) {
                        holder.thumbnailTask.setHolder(null);
                    }
                } else {
                    // 1) show a bitmap stored under the plain key, if any
                    final Bitmap bmp = tc.bitmapsByKey.get(key);
                    ThumbnailCache.logEvent(bmp != null ? "reuse" : "no-reuse", holder, -1, key);
                    if (bmp != null) {
                        iconSetByImageLoader = true;
                        tc.setThumbnail(iconView, bmp);
                    }

                    // 2) start a load task or hand the existing one to this holder
                    final ThumbnailCache.ThumbnailTask task = tc.tasksByKey.get(sizedKey);

                    // A load already running for this sized key is kept; when it serves another
                    // holder it is retargeted to this one instead of starting a second load.
                    if (task != null) {
                        if (task.holder == holder)
                            Debug.check(holder.thumbnailTask == task);
                        else
                            task.setHolder(holder);
                    } else {
                        // The holder's previous task is detached first, because the recycled
                        // holder may still be referenced by a load for another entry.
                        if (holder.thumbnailTask != null) {
                            holder.thumbnailTask.setHolder(null);
                        }

                        holder.thumbnailTask = tc.new ThumbnailTask(holder, holder.entry, sizedKey, key);
                    }

                }
            }
        }

        // Runs only when neither the animation nor a bitmap filled the icon: a drawable from
        // getIconDrawable wins, otherwise the thumbnail-variant resource is used unless getIcon is
        // -1.
        if (!iconSetByLottie && holder.getListIcon() != null && !iconSetByImageLoader) {
            ThumbnailCache.logEvent("set-icon", holder, -1, getUri().toString());
            if (holder.getListIcon() instanceof ImageViewThemed)
                ((ImageViewThemed) holder.getListIcon()).setMakeWhite(isSideBarHeader());

            if (getIconDrawable() != null) {
                holder.getListIcon().setImageDrawable(getIconDrawable());
            } else if (getIcon() != -1) {
                holder.getListIcon().setImageResource(getThumbnailIconId());
                holder.getListIcon().setImageLevel(imageLevel);
            }
        }

        if (getIcon() > 0) {
            getThumbnailIconId();
        }
        // In grid mode the label icon shows the plain type icon at the same level as the list
        // icon.
        if (owner.viewMode == DirViewMode.Grid && getIcon() != -1 && holder.getLabelIcon() != null) {
            holder.getLabelIcon().setImageResource(getIcon());
            holder.getLabelIcon().setImageLevel(imageLevel);
        }

        // update and apply the entry's label
        if (holder.getLabel() != null) {
            String useStr = getName();
            // Names over 256 characters keep the first and last 128 with an ellipsis between, so a
            // 300-character name shows as 257 characters.
            if (useStr.length() > 256) {
                useStr = AppHelpers.concatThreeStrings(
                        useStr.substring(0, 128),
                        "\u2026",
                        useStr.substring(useStr.length() - 128, useStr.length()));
            }

            // The content description uses the same shortened text as the label.
            holder.itemView.setContentDescription(useStr);
            holder.getLabel().setText(useStr);
        }

        // update the entry's label description
        if (!isSmbRoot() && holder.getDescription() != null) {
            CharSequence charSequence = getDescription();

            if (!TextUtils.isEmpty(charSequence)) {
                holder.getDescription().setVisibility(View.VISIBLE);
                holder.getDescription().setText(charSequence);
            } else {
                holder.getDescription().setVisibility(View.GONE);
            }
        }

        // update and apply the entry's label secondary description
        if (holder.getFileSize() != null) {
            // Size slot text: the description for SMB roots, the formatted size when hasKnownSize
            // is true, otherwise empty, which hides the slot and its divider.
            CharSequence sizeDescription;
            if (isSmbRoot())
                sizeDescription = getDescription();
            else if (this.hasKnownSize())
                sizeDescription = getSizeDescription();
            else {
                sizeDescription = "";
            }

            // The divider shows only when a non-empty description is visible next to the size, so
            // it always separates two texts.
            boolean condition = (holder.getDescription() != null && holder.getDescription().getVisibility() == View.VISIBLE) && (holder.getDescription().getText().length() > 0);

            if (TextUtils.isEmpty(sizeDescription)) {
                holder.getFileSize().setVisibility(View.GONE);
                ViewUtils.hideGone(holder.getSizeDivider());
            } else {

                ViewUtils.setVisible(holder.getSizeDivider(), condition);
                holder.getFileSize().setVisibility(View.VISIBLE);
                holder.getFileSize().setText(sizeDescription);
            }
        }

        // hasAnyIndicator collects whether any indicator below became visible; the whole
        // indicators layout is hidden when none did.
        if (holder.getIndicatorsLayout() != null) {
            boolean hasAnyIndicator = false;

            final ImageView bookmarkImage = (ImageView) holder.getView(R.id.is_bookmark_imageview);
            final DirViewMode viewMode = holder.owner.viewMode;

            if (bookmarkImage != null) {
                if (_isBookmark) {
                    hasAnyIndicator = true;
                    bookmarkImage.setVisibility(View.VISIBLE);
                    bookmarkImage.setImageResource(R.drawable.ic_favs_grey);
                } else {
                    bookmarkImage.setVisibility(View.GONE);
                }
            }

            if (holder.getLocationImage() != null) {
                // Only bookmark accounts show a location icon, and only outside grid mode; in grid
                // mode its visibility is left as it is.
                if (isBookmarkAccount()) {
                    hasAnyIndicator = true;
                    final ImageView uriI = holder.getLocationImage();
                    if (holder.owner.viewMode != DirViewMode.Grid) {
                        boolean needConnection = true;
                        // The URI is resolved, and archive URIs with an account are unwrapped (zip
                        // and rar each by their own helper) so the icon reflects the storage
                        // holding the archive; a null unwrap keeps the resolved URI.
                        Uri _uri = UriOps.resolveContentUriOrSelf(getUri(), needConnection);
                        if (UriOps.isArchiveWithAccount(_uri)) {
                            Uri tmpI = null;
                            if (_uri.getScheme().equals("zip")) {
                                tmpI = ZipUris.unwrapZipUri(_uri);
                            } else if (_uri.getScheme().equals("rar")) {
                                tmpI = FileHelpers.toStorageUri(_uri);
                            }
                            if (tmpI != null) {
                                _uri = tmpI;
                            }
                        }
                        // An icon id of 0 hides the view; every other icon is tinted for the light
                        // or dark theme except one drawable, whose filter is cleared.
                        final int iconResId = UriOps.getIconResId(_uri);
                        if (iconResId != 0) {
                            uriI.setVisibility(View.VISIBLE);
                            uriI.setImageResource(iconResId);
                            boolean isLight = ThemeHelper.isLightTheme(holder.itemView.getContext());
                            if (iconResId != R.drawable.ic_mobidrive) {
                                int color = BaseApplication.get().getResources().getColor(isLight ? R.color.fb_list_item_indicator_color_dark : R.color.white);
                                uriI.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            } else {
                                uriI.setColorFilter(null);
                            }
                        } else {
                            uriI.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.getLocationImage().setVisibility(View.GONE);
                }
            }

            if (holder.getSharedIcon() != null) {
                // Entries of another account (isContainer) get the shared-with-me icon, other
                // shared entries the shared-files icon.
                if (isSynced()) {
                    hasAnyIndicator = true;
                    holder.getSharedIcon().setVisibility(View.VISIBLE);
                    int res = R.drawable.ic_shared_files;
                    if (isContainer()) {
                        res = R.drawable.ic_shared_with_me;
                    }
                    holder.getSharedIcon().setImageResource(res);
                } else {
                    holder.getSharedIcon().setVisibility(View.GONE);

                }
            }

            ImageView uploadStatusIcon = holder.getUploadStatusIcon();
            // One status icon at a time, in priority order: pending upload, then waiting for
            // download, then available offline, where a missing cache path shows the failed icon;
            // otherwise it is hidden.
            if (uploadStatusIcon != null) {
                if (_isPendingUpload) {
                    hasAnyIndicator = true;
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                    int iconRes = R.drawable.ic_upload_failed;
                    if (pendingErrorStatus == null) {
                        iconRes = R.drawable.ic_uploading;
                    }
                    uploadStatusIcon.setImageResource(iconRes);
                } else if (_isWaitingForDownload) {
                    hasAnyIndicator = true;
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                    uploadStatusIcon.setImageResource(R.drawable.ic_downloading);
                } else if (!_isAvailableOffline) {
                    uploadStatusIcon.setVisibility(View.GONE);
                } else {
                    hasAnyIndicator = true;
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                    int iconRes = getCachePath() != null ? R.drawable.ic_avail_offline : R.drawable.ic_upload_failed;
                    uploadStatusIcon.setImageResource(iconRes);
                }
            }

            holder.getIndicatorsLayout().setVisibility(hasAnyIndicator ? View.VISIBLE : View.GONE);
        }
        // The enabled state is pushed to every child view so disabled rows look disabled
        // throughout.
        if (holder.getLabel() != null) {
            holder.getLabel().setEnabled(isEnabled());
        }
        if (holder.getFileSize() != null) {
            holder.getFileSize().setEnabled(isEnabled());
        }
        if (holder.getDescription() != null) {
            holder.getDescription().setEnabled(isEnabled());
        }
        EntryViewHolder.setEnabledState(holder.getListIcon(), isEnabled());
        EntryViewHolder.setEnabledState(holder.getMenuIcon(), isEnabled());
        EntryViewHolder.setEnabledState(holder.getSharedIcon(), isEnabled());
        EntryViewHolder.setEnabledState((ImageView) holder.getView(R.id.is_bookmark_imageview), isEnabled());
        EntryViewHolder.setEnabledState(holder.getUploadStatusIcon(), isEnabled());
        if (holder.getSizeDivider() != null) {
            holder.getSizeDivider().setEnabled(isEnabled());
        }
        EntryViewHolder.setEnabledState(holder.getLocationImageView(), isEnabled());
        if (holder.getMusicDivider() != null) {
            holder.getMusicDivider().setEnabled(isEnabled());
        }
        if (holder.getView(R.id.file_location_description_divider) != null) {
            holder.getView(R.id.file_location_description_divider).setEnabled(isEnabled());
        }
        holder.getSharedIcon();
        holder.getUploadStatusIcon();

        if (holder.getMenuIcon() != null) {
            final ImageView mi = holder.getMenuIcon();
            mi.setOnClickListener(holder);
            // Shown while nothing is selected (the selection bar then holds the entry menu) in a
            // listing whose adapter allows the entry menu. The menu icon's touch area is enlarged
            // only while it is visible; otherwise the delegate is cleared on the parent. Both are
            // posted to run after layout.
            if (owner.allowFocus && owner.selection.isEmpty()) {
                mi.setVisibility(View.VISIBLE);
                mi.setEnabled(isEnabled());
                mi.post(new TouchDelegateExpander(mi));
            } else {
                ViewUtils.hideGone(mi);
                ((View) mi.getParent()).post(new TouchDelegateClearer(mi));
            }
        }

        if (holder.getArrow() != null) {
            // The arrow follows the adapter's checkable flag.
            if (owner.checkable) {
                holder.getArrow().setVisibility(View.VISIBLE);
            } else {
                holder.getArrow().setVisibility(View.GONE);
            }
        }

        final View premiumItem = holder.getView(R.id.entry_premium_item);
        if (premiumItem != null) {
            if (_isPremium)
                premiumItem.setVisibility(View.VISIBLE);
            else
                premiumItem.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook in this class.
     */
    public void onBindViewHolder(EntryViewHolder holder) {
    }

    @Override
    public final void rename(String newName) throws Throwable {
        // The old URI is captured before applyRename changes it; the cached extension, names and
        // MIME type are then dropped so getUri and getTag2 reflect the new name before moveEntry
        // reports old and new URI. The base applyRename throws UnsupportedOperationException, so
        // nothing is cleared or reported for subclasses that do not override it.
        final Uri prevUri = getUri();
        applyRename(newName);
        clearCachedName();
        moveEntry(prevUri, getUri(), newName);
    }

    /**
     * Runs once through clearCache: a positive icon already set is kept, roots get the folder
     * icon, files an icon chosen by their extension; the getFileId call fills the file id cache as
     * part of the setup.
     */
    public void initIcon() {
        if (getIcon() > 0)
            return;
        if (this.isRoot()) {
            _icon = R.drawable.ic_folder;
        } else {
            _icon = FileUtils2.getMimeIcon(getTag2());
        }
        getFileId();
    }

    @Override
    public boolean isIconLoadable() {
        return _isWaitingForDownload;
    }

    @Override
    public final void invalidate() {
        // Reloads the entry, logging cancellation or I/O failure instead of passing it to the
        // caller.
        try {
            loadEntry();
        } catch (CanceledException | IOException e) {
            Debug.logException(e);
        }
    }

    @Override
    public long getQuotaUsed() {
        // Vault-decrypted entries report their decrypted size once known; everything else reports
        // getLastUsedTime, which is -1 in this class.
        if (isPinned() && decryptedSize > -1) {
            return decryptedSize;
        }
        return getLastUsedTime();
    }

    @Override
    public final void clearCache() {
        // Guarded by setupDone so repeated calls from getIcon and prepare do no further work.
        if (setupDone)
            return;
        setupDone = true;
        initIcon();
    }

    @Override
    @NonNull
    public final String getName() {
        final String str = getDisplayName2();
        // Never null: a null display name becomes the empty string.
        return str != null ? str : "";
    }

    /**
     * Looks for a drawable named after the icon's resource entry name plus a fixed suffix; when
     * the lookup finds none (id 0) the plain icon is returned.
     */
    public int getThumbnailIconId() {
        final String nameStr = AppHelpers.concatStrings(
                BaseApplication.get().getResources().getResourceEntryName(getIcon()),
                "_thumb_osandr6975");
        int thumbId = BaseApplication.get().getResources().getIdentifier(nameStr, "drawable", BaseApplication.get().getPackageName());
        if (thumbId != 0)
            return thumbId;
        return getIcon();
    }

    @Override
    @Nullable
    public FileId getFileId() {
        Uri uri;
        // A cached id returns at once; the sentinel turns into null.
        if (fileId != null) {
            return fileId == NO_FILE_ID ? null : fileId;
        }
        FileId resolvedFileId = null;
        uri = getUri();
        // Content URIs from the remote-files provider are resolved first, so they can yield the
        // same id as the account URI they stand for.
        if ("content".equals(uri.getScheme()) && uri.getAuthority().endsWith(".RemoteFiles")) {
            uri = UriOps.resolveContentUriFull(uri, true, true);
        }
        // Only account URIs with the dorleria authority and at least one path segment give a file
        // id.
        if (uri != null && !uri.getPathSegments().isEmpty() && "account".equals(uri.getScheme())
                && "dorleria".equals(uri.getAuthority())) {
            String key = CloudUris.getEncodedKey(uri);
            String account = CloudUris.getRootSegment(uri);
            // The encoded key and the root segment (the account) of the URI form the file id.
            resolvedFileId = CloudUris.toFileId(key, account);
        }
        fileId = resolvedFileId;
        if (resolvedFileId != null) {
            return resolvedFileId;
        }
        // Caching the sentinel makes later calls skip resolution when no id was found.
        fileId = NO_FILE_ID;
        return null;
    }

    /**
     * The stored file name, which entries give as getParentId; not getName, which is built from
     * this through getDisplayName2.
     */
    @Override
    public String getFileName() {
        return getParentId();
    }

    /**
     * For vault-decrypted entries this returns the decrypted name, and calling isPinned may
     * perform the decryption; otherwise it is the stored file name.
     */
    public String getDisplayName2() {
        if (isPinned()) {
            if (decryptedName != null) {
                return decryptedName;
            }
        }
        return getFileName();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public final void download2() throws CanceledException, IOException {
        loadEntry();
    }

    @Override
    @NonNull
    public String getFileKey() {
        return getUri().toString();
    }

    @Override
    public CharSequence getDescription() {
        // A timestamp of 0 means none is known and gives an empty description, which bindViews
        // hides.
        long mtime = getTimestamp();
        if (mtime == 0)
            return "";

        if (mtime != descMtime) {
            descMtime = mtime;
            desc = formatDateTime(mtime);
        }

        return desc;
    }

    @Override
    public int getIcon() {
        // Off the main thread the one-time setup runs here; on the main thread it only checks that
        // setup already happened or was not needed, and isIconLoadableFlag is false in this class,
        // so that check always passes here.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            clearCache();
        } else {
            Debug.check(setupDone || !isIconLoadableFlag() || !isEmpty2());
        }
        return _icon;
    }

    @Override
    public String getAccountId() {
        return FileEntries.getOwnerName(this);
    }


    @Override
    public void setStarred(boolean starred) {
        _isAvailableOffline = starred;
    }

    @Override
    @Nullable
    public final InputStream openStreamFor(@Nullable String itemType) throws IOException {
        // Roots have no content and always throw.
        if (isRoot())
            throw new IOException();

        if (!isPinned())
            return openRawStream(itemType);

        // Vault entries accept no item type and are opened as a decrypting stream over the entry's
        // URI.
        Debug.check(itemType == null);
        return VaultUtils.openVaultStream(getUri());
    }

    public InputStream openRawStream(@Nullable String itemType) throws IOException {
        Debug.check(itemType == null);
        // Accepts only a null item type and returns the subclass's content stream.
        return openContent();
    }

    @Override
    public boolean isReadable() {
        return _isAvailableOffline;
    }

    public String getSizeDescription() {
        // getLastUsedTime serves as the size here, formatted for the row's size slot.
        long lastUsedTime = getLastUsedTime();
        String stringSize = FileUtils2.formatFileSize(lastUsedTime);
        return stringSize;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    @Override
    public long getAvailableSpace() {
        return positionInQueue;
    }

    @Override
    public Uri getParentUri() {
        return UriOps.getNavParent(getUri());
    }

    /**
     * Subclass hook that reloads the entry's state; invalidate and download2 call it.
     */
    public abstract void loadEntry() throws CanceledException, IOException;

    public void setIconResId(int iconId) {
        _icon = iconId;
    }

    @Override
    public void setExtension(String ext) {
        pendingErrorStatus = ext;
    }

    /**
     * Java serialization writes a SerializedEntry holding only the URI instead of this object;
     * Debug.check requires reloadLegacy to have enabled it first.
     */
    public final Object writeReplace() throws ObjectStreamException {
        Debug.check(allowSerialization);
        return new SerializedEntry(getUri());
    }

    public Bitmap loadThumbnail(int widthPx, int heightPx) {
        return null;
    }

    @Override
    @Nullable
    public final Bitmap getThumbnail(int widthPx, int heightPx) {
        // loadThumbnail returns null in this class; a bitmap from a subclass is passed through
        // CommonUtils.tintBitmap with the file key before it is returned.
        Bitmap result = loadThumbnail(widthPx, heightPx);
        if (result != null) {
            String branding = "base";
            result = CommonUtils.tintBitmap(widthPx, heightPx, result, branding, getFileKey());
        }
        return result;
    }

    @Override
    public int getPropertiesTitle() {
        if (isRoot()) {
            return R.string.properties_title_folder;
        }
        return R.string.properties_title;
    }

    /**
     * Equal when class, name, file key, description and the bookmark, waiting and offline flags
     * all match; the class check makes other the same class as this, so the IListEntry cast refers
     * to a BaseEntry subclass.
     */
    @Override
    public boolean isSameEntry(FileEntry other) {
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        if (!TextUtils.equals(getName(), other.getName()))
            return false;
        if (!TextUtils.equals(getFileKey(), other.getFileKey()))
            return false;
        if (!TextUtils.equals(getDescription(), other.getDescription()))
            return false;
        if (_isBookmark != other.isEditable())
            return false;
        if (_isWaitingForDownload != ((IListEntry) other).isIconLoadable())
            return false;
        return _isAvailableOffline == other.isReadable();
    }

    @Override
    public int getEntryIcon() {
        return getIcon();
    }

    @Override
    public String getTag2() {
        // The extension is cached on first use; roots return null without caching, so each call on
        // a root checks isRoot again.
        if (ext != null)
            return ext;
        if (this.isRoot()) {
            return null;
        }
        // Taken from getName, so for vault files it comes from the decrypted name.
        final String name = getName();
        return ext = FileUtils2.getFileExtension(name);
    }

    @Override
    public boolean isOffline() {
        return isEnabled();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        _isWaitingForDownload = readOnly;
    }

    public boolean hasKnownSize() {
        // -1 from getLastUsedTime means the size is unknown, and roots never show a size.
        return !isRoot() && getLastUsedTime() != -1;
    }

    @Override
    public String getDisplayPath(boolean anotherName) {
        return null;
    }

    @Override
    public boolean isDownloaded() {
        // Only the backups folder URI whose last segment equals one fixed name counts.
        return isCloud() && "BA__CK__UPS".equals(getUri().getLastPathSegment());
    }

    @Override
    public String getLocalPath() {
        // Sort and filter key: the decrypted name of vault entries, otherwise the display name,
        // lowercased in the default locale and cached in separate fields.
        if (isPinned() && decryptedName != null) {
            if (decryptedNameToLower == null) {
                decryptedNameToLower = decryptedName.toLowerCase();
            }
            return decryptedNameToLower;
        }
        if (nameToLower == null) {
            nameToLower = getName().toLowerCase();
        }
        return nameToLower;
    }

    @Override
    public boolean matchesFilter(@Nullable Boolean withBookmarks, @Nullable Boolean withNetworkServers) {
        // Each non-null argument sets its flag, and the result says whether anything changed, so
        // callers can skip a refresh when it is false.
        boolean changed = false;
        if (withBookmarks != null) {
            if (_isBookmark != withBookmarks) {
                _isBookmark = withBookmarks;
                changed = true;
            }
        }
        if (withNetworkServers != null) {
            // The comparison uses isSynced, which also counts other-account entries, while only
            // isShared is written.
            if (isSynced() != withNetworkServers) {
                isShared = withNetworkServers;
                changed = true;
            }
        }

        return changed;
    }


    public void setGridDirectoryLayoutResId(int gridDirectoryLayoutResId) {
        _gridDirectoryLayoutResId = gridDirectoryLayoutResId;
    }

    public void setGridLayoutResId(int gridLayoutResId) {
        _gridLayoutResId = gridLayoutResId;
    }

    @NonNull
    @Override
    public String toString() {
        return AppHelpers.newBuilder("")
                .append(getUri())
                .toString();
    }

    @Override
    public boolean isPinned() {
        // Requires a vault URI and a flagged stored name; after that a cached decrypted name
        // answers at once.
        if (!VaultState.isVaultUri(getUri())) {
            return false;
        }
        if (!VaultUtils.isFlaggedName(getFileName())) {
            return false;
        }
        if (decryptedName != null) {
            return true;
        }
        // A vault root takes its name from the vault's display-name record instead of a
        // decryption.
        if (isRoot()) {
            decryptedName = VaultUtils.readDisplayName(getUri());
            return decryptedName != null;
        }
        VaultFileInput vfInput = null;
        Uri fileUri = getUri();
        // Storage URIs are turned into file URIs so the path can be matched against the session
        // and used as a File.
        if ("storage".equals(fileUri.getScheme())) {
            fileUri = AppHelpers.fileUri(FileManagerUtils.getDisplayPath(fileUri));
        }
        VaultCipher vc = VaultState.getSession();
        // Decryption needs an open session whose paths cover this file and a private key; without
        // either the entry is not treated as decrypted.
        if (vc == null || !vc.paths.matches(fileUri)) {
            return false;
        }
        PrivateKey pk = vc.getPrivateKey();
        if (pk == null) {
            return false;
        }
        File f = new File(fileUri.getPath());
        vfInput = SmallStringCache.sessionsByFile.get(f);
        if (vfInput != null) {
            // position holds the modification time recorded at caching; a file modified since then
            // drops its stale entry.
            if (vfInput.position < f.lastModified()) {
                SmallStringCache.sessionsByFile.remove(f);
                vfInput = null;
            }
        }
        if (vfInput == null) {
            try {
                vfInput = vc.openDecryptedFile(pk, fileUri);
                // rough memory estimate of the cached entry
                final int count = (f.getPath().length() + vfInput.name.length()) * 2 + 4 + 4 + 8;
                final int newCount = SmallStringCache.sessionCount.addAndGet(count);
                if (newCount > 5242880) {
                    SmallStringCache.sessionsByFile.clear();
                    SmallStringCache.sessionCount.set(0);
                }
                vfInput.position = f.lastModified();
                SmallStringCache.sessionsByFile.put(f, vfInput);
                // The input is closed at once; only its name and totalLength are read afterwards.
                IoUtils.close(vfInput);
            } catch (Throwable e) {
                // fall back to a placeholder name on any failure
                VaultFileInput fallback;
                // Any failure is logged, the input is closed if openDecryptedFile returned one,
                // and a placeholder title is used so the entry still counts as decrypted.
                try {
                    Debug.logException(e, fileUri);
                    fallback = new VaultFileInput(VaultCipher.wrappedTitle);
                } finally {
                    IoUtils.close(vfInput);
                }
                vfInput = fallback;
            }
        }
        if (vfInput != null) {
            decryptedName = vfInput.name;
            // The decrypted size is the stored size minus totalLength: 1000 and 64 give 936. In
            // this class getLastUsedTime is -1, giving -65, which getQuotaUsed ignores because it
            // is not above -1.
            decryptedSize = getLastUsedTime() - vfInput.totalLength;
        }
        return decryptedName != null;
    }

    @Override
    public boolean isUploading() {
        return _isPendingUpload;
    }

    @Override
    public void setIsUploading(boolean pendingUpload) {
        _isPendingUpload = pendingUpload;
    }

    @Override
    public void setVisible(boolean pendingUpload) {
        // Sets the pending-upload flag, like setIsUploading.
        setIsUploading(pendingUpload);
    }

    @Override
    @Nullable
    public Bundle getOptionalExtras() {
        return getExtrasOrNull();
    }

    /**
     * The icon resource (callers load the row's bitmap from it).
     */
    @Override
    public int getPriority() {
        return getIcon();
    }

    /**
     * Same entry as other (see isSameEntry); subclasses compare their own fields on top.
     */
    @Override
    public boolean isChildOf(FileEntry other) {
        return isSameEntry(other);
    }

    @Override
    public boolean isHidden() {
        // Uses the displayed name, so vault files are judged by their decrypted names.
        return getName().startsWith(".");
    }

    @Override
    public boolean isHiddenItem() {
        return isHidden();
    }

    @Override
    public boolean isValid() {
        return getUri() != null;
    }

    /**
     * The offline copy, if there is one; null otherwise.
     */
    @Override
    @Nullable
    public InputStream openLocalContent() throws IOException {
        String path = getCachePath();
        return path != null ? new java.io.FileInputStream(path) : null;
    }

    @Override
    @Nullable
    public ParcelFileDescriptor openDescriptor(@Nullable String mode) throws IOException {
        return openFileDescriptor(mode);
    }

    @Override
    public void setName(String name) {
        setDisplayName(name);
    }

    @Override
    public void setSize(long size) {
        // getQuotaUsed reports this value for vault-decrypted entries.
        decryptedSize = size;
    }

    /**
     * Pinning follows the vault (see isPinned), so nothing is stored here.
     */
    @Override
    public void setPinned(boolean pinned) {
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public boolean isDirty() {
        // Returns isEnabled, which canBrowse tests first.
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        _isEnabled = enabled;
    }

    @Override
    public void updateInfo(String fileName, String filePath, long sizeBytes) {
        FileEntries.updateFileInfo(this, fileName, filePath, sizeBytes);
    }

    @Override
    public void refresh() {
        FileEntries.onRefresh(this);
    }

    @Override
    public void resetState() {
    }

    @Override
    public FileEntry getChild(int pos) {
        return FileEntries.withIndex(this, pos);
    }

    @Override
    public void setLastAccessTime(long lastAccessTime) {
        FileEntries.setDuration(this, lastAccessTime);
    }

    @Override
    public long getCreationTime() {
        return FileEntries.getTotalSpace(this);
    }

    @Override
    public long getLastUsedTime() {
        // -1 (unknown) in this class; it doubles as the size for getSize2, getSizeDescription,
        // hasKnownSize and the vault size calculation.
        return -1;
    }

    @Override
    public long getDuration() {
        return FileEntries.getSize(this);
    }

    @Override
    public long getUpdatedTime() {
        return FileEntries.getUsedSpace(this);
    }

    @Override
    public long getModifiedTime() {
        return FileEntries.getLastModified(this);
    }

    @Override
    public void setModifiedTime(long mTime) {
        FileEntries.setTimestamp(this, mTime);
    }

    @Override
    public boolean isLocalFile() {
        return FileEntries.isHidden(this);
    }

    @Override
    public boolean isOpenable() {
        return FileEntries.isLocked(this);
    }

    @Override
    public void setOpenable(boolean openable) {
    }

    @Override
    public boolean isShared() {
        return FileEntries.isReadOnly(this);
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public String getExtension() {
        // Not cached, unlike getTag2; it is derived from getName on each call.
        return FileUtils2.getExtension(getName());
    }

    public boolean isIconLoadableFlag() {
        return false;
    }

    /**
     * The grid shows a large preview (thumbnail) instead of a small type icon; entries with
     * previews override this.
     */
    public boolean hasLargeIcon() {
        return false;
    }

    @Nullable
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return FileEntries.getTypeName(this);
    }

    @Override
    public String getMimeType() {
        // Roots have no MIME type; files look it up once from the extension and cache it.
        if (isRoot())
            return null;
        if (_resolvedMimeType == null) {
            _resolvedMimeType = MimeUtils.getMimeType(getTag2());
        }
        return _resolvedMimeType;
    }

    @Override
    public String getDetail() {
        return null;
    }

    @Override
    public void setDetail(String detail) {
    }

    @Override
    public boolean isEmpty2() {
        // True for the vault marker file name and for any URI inside the vault.
        String title = getFileName();
        if (".file_commander_vault".equals(title)) {
            return true;
        }
        return VaultState.isVaultUri(getUri());
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Stored in positionInQueue, which getAvailableSpace returns.
        this.positionInQueue = timestamp;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this._uploadingTaskId = sortOrder;
    }

    /**
     * Read back from where setSortOrder keeps it.
     */
    @Override
    public int getSortOrder() {
        return this._uploadingTaskId;
    }

    /**
     * The base row answers with its write flag; kinds that track a selection override it.
     */
    @Override
    public boolean isSelected() {
        return isWritable();
    }

    @Override
    public long getSize2() {
        return getLastUsedTime();
    }

    /**
     * Failures from the helper, checked ones included, are rethrown unchanged through sneakyThrow
     * although this method declares none.
     */
    @Override
    public ParcelFileDescriptor openFileDescriptor(String mode) {
        try {
            return FileEntries.openFileDescriptor(this, mode);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    @Deprecated
    public void reloadLegacy() {
        // Only file URIs are expected here; the call unlocks writeReplace.
        Debug.check("file".equals(getUri().getScheme()));
        allowSerialization = true;
    }

    @Override
    @Nullable
    public String getCachePath() {
        return _availableOfflineFilePath;
    }

    public void clearCachedName() {
        // fileId and the description text are kept; only name-derived caches are reset.
        ext = decryptedName = null;
        nameToLower = decryptedNameToLower = _resolvedMimeType = null;
    }

    public void moveEntry(Uri from, Uri dest, String preferredName) {
        // The extension comes from getTag2 after rename cleared the caches, so it belongs to the
        // new name.
        UriOps.notifyFileMoved(from, dest, getTag2());
    }

    public void applyRename(String preferredName) throws Throwable {
        // Subclasses that support renaming override this; the base version makes rename fail.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCached() {
        // The strict hook decides whether bindViews shows the animated indicator.
        return actions.matchesEntryStrict(this);
    }

    @Override
    public Uri getRetryUri(Throwable e) {
        try {
            return FileEntries.resolveRetryUri(this, e);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Replaceable predicate set behind the static actions field; the default delegates each check
     * to EntryPredicates, passing itself along.
     */
    public interface EntryActions {
        boolean isEnabledCheck();

        boolean matchesEntry(FileEntry e);

        boolean matchesEntryStrict(FileEntry e);

        EntryActions INSTANCE = new EntryActions() {
            @Override
            public boolean isEnabledCheck() {
                return EntryPredicates.isHidden(this);
            }

            @Override
            public boolean matchesEntry(FileEntry e) {
                return EntryPredicates.canOpen(this, e);
            }

            @Override
            public boolean matchesEntryStrict(FileEntry e) {
                return EntryPredicates.isSelectable(this, e);
            }
        };
    }

    /**
     * Written by setOpenAs and requestOpenWith, read by isOpenAs.
     */
    private boolean openAs;

    // ---- IListEntry: the old names of the list-row contract ----

    /**
     * Disabled rows (setEnabled(false)) neither open nor take a selection.
     */
    @Override
    public boolean isClickable() {
        return isEnabled();
    }

    @Override
    public boolean canSelect() {
        return isEnabled();
    }

    public boolean isSelectable() {
        return canSelect();
    }

    /**
     * Only kinds that can change their location say so; the base row cannot.
     */
    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * A vault file whose name cannot be decrypted in the open vault session.
     */
    @Override
    public boolean isLocked() {
        return VaultState.isVaultUri(getUri()) && !isPinned();
    }

    /**
     * The storage-access document of a local file, or the entry's own uri.
     */
    @Override
    @Nullable
    public Uri getDocumentUri() {
        Uri uri = getUri();
        // Only file URIs with a path are looked up; a null document from SafFiles falls back to
        // the entry's own URI.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            androidx.documentfile.provider.DocumentFile doc = app.files.saf.SafFiles.getDocumentFile(new File(uri.getPath()));
            if (doc != null) {
                return doc.getUri();
            }
        }
        return uri;
    }

    @Override
    public void delete() throws Throwable {
        // UriOps deletes the entry; any failure propagates to the caller.
        UriOps.deleteFile(this);
    }

    @Override
    public void setBookmarked(boolean bookmarked) {
        _isBookmark = bookmarked;
    }

    @Override
    public void setLayoutResId(int layoutResId) {
        _layoutResId = layoutResId;
    }

    /**
     * Same as setLayoutResId.
     */
    public void setLayoutResource(int layoutResId) {
        setLayoutResId(layoutResId);
    }

    /**
     * Same as setGridLayoutResId.
     */
    public void setGridLayoutResource(int gridLayoutResId) {
        setGridLayoutResId(gridLayoutResId);
    }

    public int getLayoutResId() {
        return _layoutResId;
    }

    public int getGridLayoutResId() {
        return _gridLayoutResId;
    }

    public int getGridDirectoryLayoutResId() {
        return _gridDirectoryLayoutResId;
    }

    @Override
    public void setOpenAs(boolean openAs) {
        this.openAs = openAs;
    }

    public boolean isOpenAs() {
        return openAs;
    }

    /**
     * The next open of this entry goes through the app chooser.
     */
    @Override
    public void requestOpenWith() {
        openAs = true;
    }

    /**
     * A shortcut's icon is the entry's thumbnail, which loads in the background.
     */
    @Override
    public boolean needsAsyncShortcut() {
        return isIconLoadable();
    }

    /**
     * Sets up the icon once (see clearCache).
     */
    @Override
    public void prepare() {
        clearCache();
    }
}
