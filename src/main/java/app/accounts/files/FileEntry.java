/*
 * Declares what every file, folder or virtual location in a listing must provide, together with a
 * set of scheme-only URIs that name the app's virtual locations. Implementations supply names,
 * sizes, times, state flags, streams and setters. The default methods at the end only route to
 * those abstract members under other names, so overriding a member changes every alias built on
 * it. isSameAs combines getUri, getName, getTimestamp and getSize2 to decide whether a listing
 * changed, and deleteSync hands the entry to UriOps on the caller's thread.
 */
package app.accounts.files;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;

import java.io.IOException;
import java.io.InputStream;

public interface FileEntry {
    /**
     * Interface fields are implicitly public static final. Each of these is a single Uri, parsed
     * once when the interface is initialized and shared by every caller.
     */
    Uri rootUri = Uri.parse("root://");
    Uri osHomeUri = Uri.parse("os_home://");
    Uri accountUri = Uri.parse("account://");
    Uri remoteFilesUri = Uri.parse("remotefiles://");
    Uri remoteResourcesPromptUri = Uri.parse("remote_resources_prompt://");
    Uri templatesUri = Uri.parse("templates://");
    Uri bookmarksUri = Uri.parse("bookmarks://");
    Uri trashUri = Uri.parse("trash://");
    Uri settingsUri = Uri.parse("settings://");
    Uri helpFeedbackUri = Uri.parse("helpfeedback://");
    /**
     * The same object as helpFeedbackUri, so equality and identity checks against either name
     * match.
     */
    Uri HELP_FEEDBACK_URI = helpFeedbackUri;
    /**
     * The music player screen (MusicController opens it) and the shortcuts folder (PrivoViaManager
     * pastes a converted cut there). No screen answers these schemes yet.
     */
    Uri PLAYER_URI = Uri.parse("player://");
    Uri SHORTCUTS_DIR_URI = Uri.parse("shortcuts://");
    Uri rsharesUri = Uri.parse("rshares://");
    Uri smbUri = Uri.parse("smb://");
    Uri ftpUri = Uri.parse("ftp://");
    Uri libUri = Uri.parse("lib://");
    Uri srfUri = Uri.parse("srf://");
    Uri externalHttpServerUri = Uri.parse("external_http_server://");
    Uri zamzarUri = Uri.parse("zamzar://");
    Uri chatsUri = Uri.parse("chats://");
    Uri loginUri = Uri.parse("login://");
    Uri versionsUri = Uri.parse("versions://");
    Uri backupUri = Uri.parse("backup://");
    Uri backupFoldersUri = Uri.parse("backup_folders://");
    Uri backupCardUri = Uri.parse("backup_card://");
    Uri deviceUri = Uri.parse("device://");
    Uri offlineUri = Uri.parse("offline://");
    Uri kddiUserExchangeUri = Uri.parse("kddi_user_exchange://");
    Uri osHomeModuleUri = Uri.parse("os_home_module://");
    Uri pendingUploadsUri = Uri.parse("pending_uploads://");
    Uri vaultUri = Uri.parse("vault://");
    Uri screenshotsUri = Uri.parse("screenshots://");
    /**
     * The four win-back schemes differ only in their prefix. Their spelling is part of the value,
     * so any string compared with them must match it exactly as written.
     */
    Uri subKeyWinBackUri = Uri.parse("sub_key_notificaiton_win_back_customer://");
    Uri voluntaryWinBackUri = Uri.parse("voluntary_notificaiton_win_back_customer://");
    Uri involuntaryRegularWinBackUri = Uri.parse("involuntary_regular_notificaiton_win_back_customer://");
    Uri involuntaryPromoWinBackUri = Uri.parse("involuntary_promo_notificaiton_win_back_customer://");

    /**
     * The stored name must not be null. getFileName, hasCustomName and isSameAs read it, and
     * FileEntries.getNameWithoutExtension strips its extension.
     */
    @NonNull
    String getName();

    /**
     * The shown name must not be null, because hasCustomName calls equals on it directly.
     */
    @NonNull
    String getDisplayName();

    int getIcon();

    @Nullable
    String getAccountId();

    boolean isContainer();

    boolean isSharedRoot();

    String getSummary();

    FileId getFileId();

    String getParentId();

    String getDetail();

    String getDisplayPath(boolean lastDir);

    boolean isShared();

    /**
     * getFileSize and isSameAs both read this size, so its value helps decide whether a listing
     * reloads.
     */
    long getSize2();

    long getModifiedTime();

    /**
     * isSameAs compares this time. getModifiedTime, getCreationTime and getUpdatedTime are
     * separate values and play no part in that check.
     */
    long getTimestamp();

    long getCreationTime();

    boolean isSynced();

    boolean isCached();

    @Nullable
    String getCachePath();

    CharSequence getDescription();

    @Nullable
    String getTitle();

    InputStream openContent() throws IOException;

    @Nullable
    InputStream openLocalContent() throws IOException;

    String getLocalPath();

    @Nullable
    InputStream openStreamFor(@Nullable String mode) throws IOException;

    boolean isDownloaded();

    boolean isUploading();

    boolean isTrashed();

    int getChildCount();

    int getPriority();

    int getFileType();

    int getIconResource(boolean large);

    Uri getParentUri();

    /**
     * isSameAs calls equals on this URI before checking anything else, so it must not be null.
     */
    @NonNull
    Uri getUri();

    boolean isLocalFile();

    InputStream openStream(@Nullable String traceScenario,
                           @Nullable StringBuilder notifyMessage) throws IOException, CanceledException;

    @Nullable
    ParcelFileDescriptor openDescriptor(@Nullable String mode) throws IOException;

    String getOwner();

    void download2() throws CanceledException, IOException;

    boolean isHiddenItem();

    boolean isCloud();

    boolean isReadable();

    boolean isDirectory();

    /**
     * Also answers isDeletable and, through it, canDelete, unless isDeletable is overridden.
     */
    boolean isEditable();

    boolean isOffline();

    boolean isOfflineAvailable();

    boolean isDirty();

    void resetState();

    boolean isOpenable();

    boolean isChildOf(FileEntry other);

    @Nullable
    Boolean getPremiumState();

    long getLastUsedTime();

    long getDuration();

    long getUpdatedTime();

    boolean isFavorite();

    boolean isPinned();

    @NonNull
    Bundle getExtras();

    /**
     * May return null, unlike getExtras, which is declared non-null. getMetadata passes this null
     * straight through.
     */
    @Nullable
    Bundle getOptionalExtras();

    void setExtras(Bundle extras);

    boolean isHidden();

    @NonNull
    String getFileKey();

    long getQuotaUsed();

    long getAvailableSpace();

    int getAccessLevel();

    @NonNull
    FileEntry getChild(int idx);

    boolean isValid();

    void invalidate();

    void updateInfo(String displayName, String eTag, long timestamp);

    String getTag2();

    boolean matchesFilter(@Nullable Boolean localOnly,
                          @Nullable Boolean fileOnly);

    void setInfo(@Nullable ItemInfo itemInfo);

    void clearCache();

    void setTimestamp(long timestamp);

    boolean isRoot();

    boolean isEmpty2();

    void refresh();

    @Deprecated
    void reloadLegacy();

    void setDisplayName(@Nullable String displayName);

    void setName(String name);

    void rename(String toName) throws Throwable;

    void setIcon(int icon);

    void setSize(long size);

    void setHidden(boolean isHidden);

    void setReadOnly(boolean isReadOnly);

    void setWritable(boolean isWritable);

    void setSortOrder(int sortOrder);

    void setPinned(boolean pinned);

    void setExtension(String extension);

    void setStarred(boolean starred);

    void setVisible(boolean visible);

    void setPermissions(int permissions);

    void setLastAccessTime(long lastAccessTime);

    void setEnabled(boolean enabled);

    @NonNull
    String getExtension();

    @Nullable
    String getMimeType();

    @Nullable
    Bitmap getThumbnail(int size, int flags);

    @Nullable
    Uri getRetryUri(@Nullable Throwable e) throws DownloadQuotaExceededException;

    int getSortOrder();

    boolean isSelected();

    // ---- the same members under the names other callers use ----

    /** The stored name. */
    default String getFileName() {
        return getName();
    }

    default long getFileSize() {
        return getSize2();
    }

    /**
     * Overriding this also changes canDelete, which calls it. Left alone, it ties deletion rights
     * to isEditable.
     */
    default boolean isDeletable() {
        return isEditable();
    }

    default boolean canDelete() {
        return isDeletable();
    }

    default boolean isAvailableOffline() {
        return isOfflineAvailable();
    }

    /**
     * Reads through openContent, not openStream, so no trace scenario or notify message is passed
     * and CanceledException cannot surface here.
     */
    default InputStream openInputStream2() throws IOException {
        return openContent();
    }

    default Bundle getMetadata() {
        return getOptionalExtras();
    }

    /** Whether the entry can be selected in a list; kinds that cannot say so. */
    default boolean isSelectable() {
        return true;
    }

    /** The first selectable entry of a listing is the one moved to the top. */
    default boolean shouldMoveToTop() {
        // An entry whose isSelectable returns false is also never moved to the top.
        return isSelectable();
    }

    /** The shown name differs from the stored one (a vault file whose name was decrypted). */
    default boolean hasCustomName() {
        // Returns false when the two names are equal strings.
        return !getDisplayName().equals(getName());
    }

    /** Deletes the entry now, on the calling thread. */
    default void deleteSync() throws Throwable {
        // Blocks until UriOps.deleteFile returns, and lets any of its exceptions reach the caller.
        app.backup.UriOps.deleteFile(this);
    }

    /** The revision this entry shows; null for the head revision or kinds without revisions. */
    @Nullable
    default String getRevision() {
        return null;
    }

    /**
     * Whether two listings show the same entry unchanged: same location, name, time and size. A
     * difference makes the listing reload.
     */
    default boolean isSameAs(@Nullable FileEntry other) {
        // A null other gives false. Timestamps and sizes must match exactly: the same URI and name
        // with timestamps 1000 and 1001 count as different. The display name is not compared, so a
        // change to it alone does not mark the entry as changed.
        return other != null && getUri().equals(other.getUri()) && getName().equals(other.getName())
                && getTimestamp() == other.getTimestamp() && getSize2() == other.getSize2();
    }
}
