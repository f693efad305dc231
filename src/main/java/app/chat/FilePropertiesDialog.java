/*
 * Builds a full-screen properties sheet for a file or folder, showing its icon, type, size, dates,
 * location, who has access, public link and versions. The constructor binds the views and then
 * picks a path. A given FileEntry goes to bindFileEntry; a cloud account uri built from a FileId
 * goes straight to loadDetails; any other case runs FileEntryTask. loadDetails fetches the server
 * Details and on success fills the dates, the people list and the share link row through
 * updateShareLink. The link and access callbacks call updateShareLink again after each change, and
 * dismiss cancels the pending preview task.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.ui.SpinnerProUIOnlyNotify;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.connect.api.ApiCall;
import app.core2.BaseApplication;
import app.backup.UriOps;
import app.chat.ChatHelper;
import app.files.FileUtils2;
import app.files.Locations;
import app.share.picker.ViewUtils;
import app.about.OfflineFiles;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.prinevan.FileHelpers;
import app.uri.ZipUris;
import app.tasks.ResultTask;
import app.login.LoginUtils;
import app.login.ApiCallback;
import app.login.ResultHolder;
import app.share.FullscreenDialog;
import files.FileService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("staticFieldLeak")
public class FilePropertiesDialog extends FullscreenDialog {

    /**
     * Taken from the FileEntry, or built from the FileId when there is no entry. loadDetails'
     * error path and updateShareLink read it.
     */
    public final Uri fileUri;
    public Activity activity;

    public ImageView thumbnailImage;
    public TextView locationText;
    public ImageView locationImage;
    public final TextView typeText;
    public final TextView sizeText;
    public final TextView createdText;
    public final TextView modifiedText;
    public final TextView lastBackupText;
    public final TextView titleText;
    public final TextView accessText;
    public final ImageView smallIcon;
    public final ProgressBar progressBar;
    public final TextView errorText;
    public final RecyclerView peopleRecycler;
    public FileEntry fileEntry;

    /**
     * Server details, assigned only in loadDetails' success callback. While it is set, later
     * loadDetails calls return at once.
     */
    public Details details;

    /**
     * The FilePreviewTask last started by bindFileEntry. It is cancelled before a new one starts
     * and when the dialog is dismissed.
     */
    public ResultTask<?> pendingTask;
    public final String currentUserId;
    public final AppBarLayout appBar;
    /** The app bar's scroll range, negated; Integer.MAX_VALUE until first known. */
    public int scrollRange = Integer.MAX_VALUE;
    public final View separator;
    public View shareLinkView;
    public final View createdLayout;
    public final View lastBackupLayout;
    public final View modifiedLayout;
    public final View sizeLayout;
    public final View locationLayout;
    public PermissionsAdapter permissionsAdapter;
    /**
     * String forms of the ShareAccess values, computed once when the class loads.
     */
    final static public String READ_ACCESS = ShareAccess.read.toString();
    final static public String WRITE_ACCESS = ShareAccess.write.toString();
    private final static String NONE_ACCESS = ShareAccess.none.toString();
    public int maxValue = Integer.MAX_VALUE;
    /**
     * True when the bound FileEntry's updated time is above zero. loadDetails then skips the
     * people list, and updateShareLink and bindFileEntry hide the link row and the versions entry.
     */
    public boolean hasUpdateTime = false;
    /**
     * Set from the entry's isRoot in bindFileEntry and handed to PermissionsAdapter in
     * loadDetails.
     */
    public boolean isFolder = false;
    public final View shareSeparator;
    public final View versionsLayout;

    public FilePropertiesDialog(Activity activity, @Nullable FileEntry fileEntry, @Nullable FileId fileId) {
        super(activity, 0, R.layout.file_properties_layout, false);
        this.setCanceledOnTouchOutside(true);
        this.activity = activity;
        thumbnailImage = findViewById(R.id.thumbnail_image);
        typeText = findViewById(R.id.file_type_text);
        sizeText = findViewById(R.id.file_size_text);
        createdText = findViewById(R.id.file_created_text);
        modifiedText = findViewById(R.id.file_modified_text);
        locationText = findViewById(R.id.file_location_text);
        lastBackupText = findViewById(R.id.file_last_backup_text);
        modifiedLayout  =  findViewById( R.id.file_modified_layout);
        createdLayout =  findViewById(R.id.created_layout);
        lastBackupLayout =  findViewById(R.id.file_last_backup_layout);
        locationLayout =  findViewById(R.id.location_layout);
        sizeLayout = findViewById(R.id.size_layout);
        locationImage = findViewById(R.id.location_image);
        progressBar = findViewById(R.id.progress_bar);
        errorText = findViewById(R.id.error_loading_people);
        smallIcon = findViewById(R.id.small_icon);
        titleText = findViewById(R.id.title_file);
        accessText = findViewById(R.id.who_has_access_field);
        separator = findViewById(R.id.separator);
        versionsLayout = findViewById(R.id.versions_layout);
        peopleRecycler = findViewById(R.id.recycler_people_access);

        // Read once; it is compared with the owner's id to decide on the location row and is
        // passed to PermissionsAdapter.
        currentUserId = BaseApplication.getLoginService().getUserId();
        shareSeparator = findViewById(R.id.separator_share_link);
        shareLinkView = findViewById(R.id.share_link);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), "");

        appBar = findViewById(R.id.app_bar_layout);
        appBar.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        if (fileEntry != null) {
            this.fileEntry = fileEntry;
            fileUri = fileEntry.getUri();
            // bindFileEntry also calls loadDetails when fileId is not null.
            bindFileEntry(fileEntry, fileId);
        } else {
            // Without an entry, the uri comes from the FileId. Only cloud account uris load
            // details directly; anything else hides the access label and fills the sheet through
            // FileEntryTask.
            fileUri = fileId != null ? CloudUris.toUri(fileId) : null;
            if (UriOps.isCloudAccountUri(fileUri)) {
                loadDetails(fileId, null, true);
            } else {
                ViewUtils.hideGone(accessText);
                new FileEntryTask(this).execute2();
            }
        }
    }

    /**
     * Fallback for content uris whose details request fails: it fills the title, icon, type, size
     * and modified date straight from the uri and the content resolver.
     */
    public static void fillFromUri(final FilePropertiesDialog dialog, final Uri uri, FileEntry fileEntry) {
        // A null FileId makes hideSharingViews hide the access label, separator, error text and
        // progress bar unconditionally.
        dialog.hideSharingViews(null);

        final String fileName = UriOps.getFileName(uri);
        dialog.titleText.setText(fileName);

        // Entries whose isFavorite is true keep their current image, since bindFileEntry loads a
        // real thumbnail for them.
        if (fileEntry == null || fileEntry.isFavorite() == false) {
            String extension = UriOps.getMimeExtension(uri);
           final int iconRes = FileUtils2.getFileThumbnailIcon(extension, false);
            dialog.thumbnailImage.setImageResource(iconRes);
        }

        // getAccessLevel returns a string resource id. unknow_type means no type is known, so the
        // content resolver's MIME type is shown instead.
        if (fileEntry != null && fileEntry.getAccessLevel() != R.string.unknow_type) {
            dialog.typeText.setText(fileEntry.getAccessLevel());
        } else {
            dialog.typeText.setText(BaseApplication.get().getContentResolver().getType(uri));
        }

        final long fileSize = UriOps.getContentSize(uri);
        dialog.sizeText.setText(FileUtils2.formatFileSize(fileSize));

        long time = UriOps.getDateModified(uri);
        // A modified time of zero or less leaves the modified text unchanged.
        if (time > 0) {
            dialog.modifiedText.setText(formatDate(UriOps.getDateModified(uri)));
        }
    }

    /**
     * Called from loadDetails with the caller's entry and the entry chosen from the details. When
     * their uris differ and resolve to different roots, the location and size text come from the
     * resolved entry and CopyFileTask starts. After that, backup uris show the last backup and
     * location rows, and other uris show the resolved entry's modified date. A null fileEntry
     * changes nothing.
     */
    public static void updateLocationAndDates(final FilePropertiesDialog filePropertiesDialog, FileEntry fileEntry, FileEntry resolvedEntry) {
        if (fileEntry != null) {
            // The uris are compared as strings, so the same entry reached twice skips the root
            // lookup.
            if (!resolvedEntry.getUri().toString().equals(fileEntry.getUri().toString())) {
                Uri oldRootUri = UriOps.resolveContentUriOrSelf(resolvedEntry.getUri(), true);
                String oldRootString = oldRootUri != null ? oldRootUri.toString() : null;

                Uri newRootUri = UriOps.resolveContentUriOrSelf(fileEntry.getUri(), true);
                String newRootString = newRootUri != null ? newRootUri.toString() : null;

                boolean rootUrisAreEqual = ObjectsCompat.equals(oldRootString, newRootString);
                if (!rootUrisAreEqual) {
                    List<LocationInfo> la = UriOps.getLocationInfo2(resolvedEntry.getUri());
                    // The last LocationInfo is the entry itself, so dropping it leaves the parent
                    // path, e.g. [Storage, Docs, a.txt] joins Storage and Docs. A non-null list
                    // must hold at least one item, or subList throws.
                    if (la != null) {
                        String locationName = Locations.joinLocationNames(la.subList(0, la.size() - 1));
                        filePropertiesDialog.locationText.setText(locationName);
                    }
                    filePropertiesDialog.sizeText.setText(FileUtils2.formatFileSize(resolvedEntry.getLastUsedTime()));

                    new CopyFileTask(filePropertiesDialog, fileEntry, resolvedEntry).executeOnExecutor(ActivityUtils.executor);
                }
            }
            if (CloudUris.isBackupUri(resolvedEntry.getUri())) {
                // The last backup row is only shown when the caller's entry has a positive
                // timestamp.
                if (fileEntry.getTimestamp() > 0) {
                    ViewUtils.show2(filePropertiesDialog.lastBackupLayout);
                }
                ViewUtils.show2(filePropertiesDialog.locationLayout);
            } else {
                filePropertiesDialog.modifiedText.setText(formatDate(resolvedEntry.getTimestamp()));
                ViewUtils.show2(filePropertiesDialog.modifiedLayout);
            }
        }
    }

    /**
     * Formats epoch milliseconds in the default time zone with US month names; for example, 0 in
     * UTC gives "Jan 01, 1970, 12:00 AM". A new SimpleDateFormat per call avoids sharing that
     * class's mutable state between callers.
     */
    public static String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.US);
        return sdf.format(new Date(timestamp));
    }

    @Override
    public void dismiss() {
        // Any preview task still pending is cancelled before the dialog closes.
        if (pendingTask != null)
            pendingTask.cancel(true);
        super.dismiss();

    }

    /**
     * Requests the Details for fileId and delivers them to the callback below. Meanwhile the
     * progress bar shows and the location row stays hidden until the owner is known. It returns
     * early once a previous call has succeeded, so one dialog fetches details at most once after
     * success. The constructor passes updatePreview true so the entry built from the details gets
     * bound; bindFileEntry passes false because it has already bound its entry.
     */
    public final void loadDetails(FileId fileId, @Nullable FileEntry fileEntry, boolean updatePreview) {
        if (details != null)
            return;

        ViewUtils.hideGone(locationLayout);
        ViewUtils.show2(progressBar);
        ViewUtils.hideGone(errorText);


        FileService fs = LoginUtils.getCurrentLogin();
        // With no current login only the sharing views are hidden, and only when fileId is null or
        // sharing is disabled.
        if (fs == null) {
            hideSharingViews(fileId);
            return;
        }

        ResultHolder<Details> detailsResultHolder = fs.details(fileId);
        ApiCallback updateDetailsCallback = new ApiCallback() {
            @Override
            public void onError(ApiException e) {
                // For content uris, any error other than no read access falls back to filling the
                // sheet from the uri itself.
                if ("content".equals(fileUri.getScheme()) && (ApiErrorCode.faeNoReadAccess != e.getApiErrorCode())) {
                    fillFromUri(FilePropertiesDialog.this, fileUri, fileEntry);
                } else {
                    ViewUtils.hideGone(progressBar);
                    ViewUtils.show2(errorText);
                    String errorMessage;
                    // Not found reads as a deleted account folder for root entries, and otherwise
                    // as file not found with the entry's name, or an empty name when there is no
                    // entry. No read access reads as access denied. Any other error is shown as a
                    // connectivity hint in the default text color.
                    if (ApiErrorCode.faeEntryNotFound == e.getApiErrorCode()) {
                        if (fileEntry != null && fileEntry.isRoot())
                            errorMessage = getContext().getString(R.string.error_text_while_cannot_access_deleted_account_folder);
                        else
                            errorMessage = getContext().getString(R.string.file_not_found,  fileEntry != null ? fileEntry.getName() : "");
                        errorText.setTextColor(getContext().getResources().getColor(R.color.ms_errorColor));
                    } else if (ApiErrorCode.faeNoReadAccess == e.getApiErrorCode()){
                        errorMessage = getContext().getString(R.string.box_net_err_access_denied);
                        errorText.setTextColor(getContext().getResources().getColor(R.color.ms_errorColor));
                    } else {
                        errorMessage = getContext().getString(R.string.check_internet_connectivity);
                    }
                    errorText.setText(errorMessage);
                }
            }

            @Override
            public void onSuccess(Object result) {
                Details details1 = (Details) result;
                // details is assigned before bindFileEntry runs below, so the loadDetails call
                // inside bindFileEntry returns at once instead of fetching again.
                details = details1;
                ViewUtils.hideGone(progressBar);
                // The location row is shown only when the current user owns the file.
                if (ObjectsCompat.equals(details1.getOwnerProfile().getId(), currentUserId)) {
                    ViewUtils.show2(locationLayout);
                }

                FileEntry fileEntryToUse;
                // A downloaded entry passed by the caller is kept; otherwise an entry is built
                // from the details.
                if (fileEntry != null && fileEntry.isDownloaded()) {
                    fileEntryToUse = fileEntry;
                } else {
                    fileEntryToUse = UriOps.getDorleRiaEntry(details1);
                }
                if (updatePreview) {
                    bindFileEntry(fileEntryToUse, fileId);
                }

                FilePropertiesDialog.updateLocationAndDates(FilePropertiesDialog.this, fileEntry , fileEntryToUse);

                // Local files show the last backup time and hide the created and modified rows;
                // other files show the server's created and modified dates.
                if (fileEntryToUse.isLocalFile()) {
                    setLastBackupText(FilePropertiesDialog.this, fileEntryToUse.getTimestamp());

                    ViewUtils.hideGone(createdLayout);
                    ViewUtils.hideGone(modifiedLayout);
                } else {
                    createdText.setText(formatDate(details1.getCreated().getTime()));
                    createdLayout.setVisibility(View.VISIBLE);

                    modifiedText.setText(formatDate(details1.getModified().getTime()));
                    modifiedLayout.setVisibility(View.VISIBLE);
                }

                details1.getDeleted();

                // With an updated time, the people list is not built and the sharing views are
                // hidden, since a null id always hides them.
                if (hasUpdateTime) {
                    hideSharingViews(null);
                } else {
                    permissionsAdapter = new PermissionsAdapter(details1, getContext(), currentUserId, fileId, isFolder);
                    peopleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                    peopleRecycler.setAdapter(permissionsAdapter);
                    updateShareLink(details1);
                }
            }
        };

        // The cast requires that the holder returned by details() is an ApiCall; enqueue hands the
        // outcome to the callback above.
        ApiCall<Details> call1 = (ApiCall<Details>) detailsResultHolder;
        call1.enqueue(updateDetailsCallback);
    }

    /**
     * Zero hides the row, a positive timestamp shows its date, and a negative one shows the
     * backup_empty_state_title text; for example, -1 shows that text.
     */
    static void setLastBackupText(FilePropertiesDialog dialog, long timestamp) {
        if (timestamp == 0) {
            dialog.lastBackupLayout.setVisibility(View.GONE);
        } else {
            final String text = timestamp > 0 ? formatDate(timestamp) : BaseApplication.getStringRes(R.string.backup_empty_state_title);
            dialog.lastBackupText.setText(text);
            dialog.lastBackupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the access label, separator, error text and progress bar when there is no FileId or
     * the login service has sharing disabled; otherwise it leaves them as they are.
     */
    public final void hideSharingViews(FileId fileId) {
        if (fileId == null || BaseApplication.getLoginService().isSharingEnabled() == false) {
            ViewUtils.hideGone(accessText);
            ViewUtils.hideGone(separator);
            ViewUtils.hideGone(errorText);
            ViewUtils.hideGone(progressBar);
        }
    }

    /**
     * Fills the sheet from a FileEntry: location icon, type, size, modified date, title, icons,
     * thumbnail and location path. It then loads details when a FileId is given, may start a
     * preview task, and shows the versions entry for restorable entries.
     */
    public void bindFileEntry(FileEntry fileEntry, FileId fileId) {
        Uri uri = fileEntry.getUri();
        // Set first because the versions check below, and later loadDetails and updateShareLink,
        // all read it.
        hasUpdateTime = fileEntry.getUpdatedTime() > 0;

        // When no resolved form exists, the original uri is kept.
        Uri resolvedUri = UriOps.resolveContentUriOrSelf(uri, true);
        if (resolvedUri != null) {
            uri = resolvedUri;
        }

        // Archive entries take their location icon from the containing storage
        Uri iconUri = uri;
        if ("zip".equals(uri.getScheme())) {
            iconUri = ZipUris.getBaseUri(uri);
        } else if ("rar".equals(uri.getScheme())) {
            iconUri = FileHelpers.toStorageUri(uri);
        }

        locationImage.setImageResource(UriOps.getIconResId(iconUri));
        errorText.setOnClickListener(new FileClickListener(this, fileId, fileEntry));
        hideSharingViews(fileId);

        // getAccessLevel gives a string resource id, which is shown as the file type.
        int fileType = fileEntry.getAccessLevel();
        if (fileType == R.string.unknow_type) {
            findViewById(R.id.file_type_layout).setVisibility(View.GONE);
        } else {
            typeText.setText(fileType);
        }

        String fileSize = FileUtils2.formatFileSize(fileEntry.getQuotaUsed());
        sizeText.setText(fileSize);
        // Only file-scheme uris show a modified date here; for others, loadDetails may show the
        // server's date later.
        if ("file".equals(uri.getScheme())) {
            modifiedText.setText(formatDate(fileEntry.getTimestamp()));
        } else {
            ViewUtils.hideGone(modifiedLayout);
        }
        titleText.setText(fileEntry.getParentId());

        int smallIconRes = FileUtils2.getMimeIcon(fileEntry.getTag2());


        // isRoot marks a folder: it gets the folder icon and no size row, and isFolder is later
        // passed to PermissionsAdapter.
        isFolder = fileEntry.isRoot();
        if (isFolder) {
            smallIconRes = R.drawable.ic_folder;
            sizeLayout.setVisibility(View.GONE);
        } else {
            boolean isFavorite = fileEntry.isFavorite();
            if (isFavorite == false) {
                final int iconRes = FileUtils2.getFileThumbnailIcon(fileEntry.getTag2(), false);
                thumbnailImage.setImageResource(iconRes);
            } else {
                // The thumbnail loads on DialogUtils.ThreadPool at 600 by 300 dp converted to
                // pixels, for example 1200 by 600 px at density 2. A null bitmap keeps the current
                // image.
                new ResultTask() {
                    @Override
                    public Object compute() {

                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600,
                                BaseApplication.get().getResources().getDisplayMetrics());
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                                BaseApplication.get().getResources().getDisplayMetrics());

                        return fileEntry.getThumbnail(width, height);
                    }

                    @Override
                    public void onPostExecute(Object thumbnail) {
                        Bitmap bitmap = (Bitmap) thumbnail;
                        if (bitmap != null) {
                            thumbnailImage.setImageBitmap(bitmap);
                        }
                    }
                }.executeOnExecutor(DialogUtils.ThreadPool);
            }
        }

        smallIcon.setImageResource(smallIconRes);

        // As in updateLocationAndDates, the list must hold at least one item; vendor-drive uris
        // give none, and their location text stays empty.
        List<LocationInfo> la = UriOps.getLocationInfo2(uri);
        if (la != null) {
            String locationName = Locations.joinLocationNames(la.subList(0, la.size() - 1));
            locationText.setText(locationName);
        }

        // If details were already loaded, this call returns without a new request.
        if (fileId != null) {
            loadDetails(fileId, fileEntry, false);
        }

        boolean chatDisabled = false;
        // The preview task runs for account-scheme uris that aren't cloud accounts, and for cloud
        // account uris when isChatAllowedInCountry is false.
        if (("account".equals(uri.getScheme()) && !UriOps.isCloudAccountUri(uri)) ||
                (UriOps.isCloudAccountUri(uri) && OfflineFiles.isChatAllowedInCountry() == false)) {
            chatDisabled = true;
        }

        if (chatDisabled) {
            // Only one preview task is kept, so any earlier one is cancelled first.
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            pendingTask = new FilePreviewTask(this, fileEntry);
            pendingTask.execute2();
        }

        // The versions entry shows only for restorable entries without an updated time. The early
        // return skips the hide at the end of the method.
        if (VersionsFragment.isRestorable(fileEntry)) {
            fileEntry.isDirectory();
            if (hasUpdateTime == false) {
                ViewUtils.show2(versionsLayout);
                versionsLayout.setOnClickListener(new ShowVersionsClickListener(this, fileEntry));
                return;
            }
        }
        ViewUtils.hideGone(versionsLayout);
    }

    /**
     * Redraws the public link row from the given details; it is called when details load and again
     * after each link or access change. The row and its separator are hidden when chat isn't
     * supported, the uri belongs to another account, isValidForCreate holds for the device
     * metadata, or hasUpdateTime is set.
     */
    public void updateShareLink(Details details) {
        if (OfflineFiles.isChatSupported() == false || UriOps.isOtherDorleRiaAccount(fileUri) ||
                CloudUris.isValidForCreate(details, (String) details.getFileMetadata().get("deviceForm"), (String) details.getFileMetadata().get("deviceType")) ||
                hasUpdateTime) {
            shareLinkView.setVisibility(View.GONE);
            shareSeparator.setVisibility(View.GONE);
            return;
        }
        boolean publiclyShared = details.isPubliclyShared();
        // The file counts as public when a link exists or the filtered permissions aren't empty.
        // That value is sent to DirUpdateManager and stored in ChatHelper under the uri string.
        boolean isPublic = publiclyShared || !PermissionsAdapter.filterPermissions(details).isEmpty();
        DirUpdateManager.sendDirChanged(fileUri, isPublic);
        ChatHelper.setIsPublic(fileUri.toString(), isPublic);
        shareLinkView.setVisibility(View.VISIBLE);
        shareSeparator.setVisibility(View.VISIBLE);
        AvatarView avatar = shareLinkView.findViewById(R.id.avatar);
        TextView name = shareLinkView.findViewById(R.id.user_name);
        TextView accessType = shareLinkView.findViewById(R.id.group_people_names);
        SpinnerProUIOnlyNotify access = shareLinkView.findViewById(R.id.spinner_access);
        View progress = shareLinkView.findViewById(R.id.change_access_progress);
        // Hiding the progress here ends the wait shown by the click and access listeners, since
        // their callbacks all call this method.
        ViewUtils.hideGone(progress);
        int avatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.file_properties_avatar_size);
        int linkSize = getContext().getResources().getDimensionPixelSize(R.dimen.share_link_in_avatar_size);
        avatar.setImageBitmap(ActivityUtils.createAvatarBitmap(ContextCompat.getColor(getContext(), R.color.ms_primaryColor), avatarSize, avatarSize, linkSize, linkSize, R.drawable.ic_link, Color.WHITE));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.file_properties_share_text_size));
        name.setText(publiclyShared ? R.string.anyone_can_view_link : R.string.share_as_link);
        accessType.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.file_properties_share_text_size));
        // A new click listener with the current flag is set on each redraw, replacing the null set
        // while a share request runs.
        shareLinkView.setOnClickListener(new ShareLinkClickListener(this, publiclyShared, details, progress));
        accessType.setVisibility(View.VISIBLE);
        accessType.setTypeface(Typeface.create(accessType.getTypeface(), Typeface.ITALIC));
        accessType.setText(publiclyShared ? R.string.tap_to_copy : R.string.link_sharing_off);
        // The access spinner appears only while a link is on; choosing no access there turns the
        // link off through AccessSpinnerListener.
        if (!publiclyShared) {
            accessType.setTextColor(getContext().getResources().getColor(R.color.btn_state_checked));
            access.setVisibility(View.GONE);
        } else {
            accessType.setTextColor(getContext().getResources().getColor(R.color.ms_primaryColor));
            access.setVisibility(View.VISIBLE);
            access.setAdapter(new PermissionsAdapter.AccessSpinnerAdapter(this.getContext()));
            access.setOnItemSelectedListener(new AccessSpinnerListener(this, access, progress, details));
        }
    }
}
