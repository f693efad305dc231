/*
 * Models one file queued for upload as a list entry and turns its upload state into row views and
 * description text. The state lives in three fields: _status is null or holds an error code or
 * exception class name, _isWaitingForUpload is true from construction until a completed progress
 * update, and _hasInternetConnection is false until set. bindViews and getDescription both read
 * these fields in the same priority: an error status first, then no connection, then waiting, then
 * live progress. Callers feed state through setStatus, setWaitingForUpload,
 * setHasInternetConnection and updateProgress, and setStatusColors supplies the text colors used
 * when binding.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.ribbon.viewoptions.EntryViewHolder;
import app.cloud.listing.CloudUris;
import app.errors.ErrorUtils;
import app.files.FileUtils2;

import java.io.IOException;
import java.io.InputStream;

public class PendingUploadEntry extends BaseEntry {

    private Uri _uri;
    private Uri _localUri;
    private String _status;
    private long _size;
    /**
     * Percent from 0 to 100, matching the bar maximum of 100 set in bindViews. It starts at 0, and
     * -1 makes the bar indeterminate and drops the uploaded amount from the description.
     */
    private int _uploadProgress;
    private int _taskId;
    private String _fileName;
    private String _originalMimeType;
    /**
     * Cache of the text derived from _status. setStatus and a completed updateProgress both clear
     * it, so getDescription rebuilds it.
     */
    private String _statusUiMessage;
    private boolean _isWaitingForUpload;

    /**
     * Defaults to false, so a new entry reads as waiting for network until
     * setHasInternetConnection(true) is called.
     */
    private boolean _hasInternetConnection;
    /**
     * Text colors applied in bindViews; both stay 0 until setStatusColors runs.
     */
    private int _redErrorColor;
    private int _defaultDescriptionColor;
    private Files.DeduplicateStrategy _preferStrategy;
    private String _revision;
    private String _sessionId;

    /**
     * Starts in the waiting state with the two-row progress list item layout id passed to
     * setPermissions. _fileName is computed once here from uri, and getParentId returns it.
     */
    public PendingUploadEntry(Uri uri, Uri localUri, String status, long mSize, int taskId, String revision, Files.DeduplicateStrategy preferStrategy, String originalMimeType, String sessionId) {
        super();
        setPermissions(R.layout.file_list_item_two_rows_progress);
        _uri = uri;
        _localUri = localUri;
        _status = status;
        _size = mSize;
        _taskId = taskId;
        _fileName = CloudUris.getDisplayTitle(uri);
        _revision = revision;
        _preferStrategy = preferStrategy;
        _originalMimeType = originalMimeType;
        _sessionId = sessionId;

        _isWaitingForUpload = true;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean isTrashed() {
        return false;
    }

    public Uri getLocalUri() {
        return _localUri;
    }

    public Files.DeduplicateStrategy getPreferStrategy() {
        return _preferStrategy;
    }

    public String getRevision() {
        return _revision;
    }

    @Override
    public void loadEntry() {
    }

    public String getSessionId() {
        return _sessionId;
    }

    public String getStatus() {
        return _status;
    }

    public int getTaskId() {
        return _taskId;
    }

    @Override
    public InputStream openContent() throws IOException {
        return null;
    }

    @Override
    public long getTimestamp() {
        return -1;
    }

    @Override
    public boolean isOffline() {
        return true;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    public boolean hasStatus() {
        return _status != null;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * Idle means not waiting and no error status; progress is not checked, so an entry that is
     * mid-upload with no error also counts as idle.
     */
    public boolean isIdle() {
        if (_isWaitingForUpload) {
            return false;
        }

        return _status == null;
    }

    public void setStatusColors(int redErrorColor, int defaultDescriptionColor) {
        _redErrorColor = redErrorColor;
        _defaultDescriptionColor = defaultDescriptionColor;
    }

    public void setHasInternetConnection(boolean value) {
        _hasInternetConnection = value;
    }

    /**
     * Clears the cached message so the next getDescription resolves the new status. Passing null
     * returns the entry to the non-error states.
     */
    public void setStatus(String status) {
        _status = status;
        _statusUiMessage = null;
    }

    public void setTaskId(int taskId) {
        _taskId = taskId;
    }

    /**
     * Only a completed update leaves the waiting state and clears any error. Progress is stored
     * either way, so -1 with complete false switches the bar to indeterminate.
     */
    public void updateProgress(int progress, boolean complete) {
        if (complete) {
            _isWaitingForUpload = false;
            _status = null;
            _statusUiMessage = null;
        }
        _uploadProgress = progress;
    }

    public void setWaitingForUpload(boolean value) {
        _isWaitingForUpload = value;
    }

    @Override
    public boolean hasKnownSize() {
        return false;
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);

        ProgressBar progressBar = holder.getProgressBar();
        if (Debug.check(progressBar != null)) {
            // The bar shows only when online, not waiting and error-free; otherwise it is hidden
            // whatever the stored progress.
            if (!_hasInternetConnection || _isWaitingForUpload || _status != null) {
                progressBar.setVisibility(View.GONE);
            } else {
                // Example: _uploadProgress 40 gives a determinate bar at 40 of 100, while -1
                // switches the bar to indeterminate mode without touching its stored progress.
                if (_uploadProgress > -1) {
                    progressBar.setProgress(_uploadProgress);
                    progressBar.setIndeterminate(false);
                } else {
                    progressBar.setIndeterminate(true);
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
            }
        }

        TextView descriptionView = holder.getDescription();
        View indicatorsLayout = holder.getIndicatorsLayout();

        boolean override_indicatorsVisibility = false;
        // The layout's current visibility is read first so it is written back unchanged unless the
        // warning icon below forces it visible.
        int visibility = holder.getIndicatorsLayout().getVisibility();

        ImageView indicatorView = holder.getUploadStatusIcon();
        if (indicatorView != null) {
            if (_status != null) {
                descriptionView.setTextColor(_redErrorColor);

                override_indicatorsVisibility = true;
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setImageResource(R.drawable.ic_warning_grey600_24dp);
                indicatorView.setColorFilter(_redErrorColor);
            } else {
                descriptionView.setTextColor(_defaultDescriptionColor);

                indicatorView.setVisibility(View.GONE);
            }
        }

        if (override_indicatorsVisibility)
            visibility = View.VISIBLE;
        indicatorsLayout.setVisibility(visibility);
    }

    @Override
    public String getParentId() {
        return _fileName;
    }

    @Override
    public long getLastUsedTime() {
        return _size;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return _uri;
    }

    @Override
    public CharSequence getDescription() {
        // An error status resolves in this order: cached text, the not-enough-space marker, an
        // ApiErrorCode constant name, then an exception class name. Any failure falls back to the
        // generic upload-failed text, which is not cached, so resolution is retried on the next
        // call.
        if (_status != null) {
            if (_statusUiMessage != null) {
                return _statusUiMessage;
            }
            if ("NotEnoughSpaceStatus".equals(_status)) {
                _statusUiMessage = BaseApplication.get().getString(R.string.pending_file_error_not_enough_space_v2);
                return _statusUiMessage;
            }
            try {
                try {
                    // valueOf throws IllegalArgumentException when _status is not a constant name;
                    // that is swallowed so the class-name attempt runs. A null message also falls
                    // through to it.
                    String msg = ErrorUtils.getApiErrorMessage(ApiErrorCode.valueOf(_status), null);
                    if (msg != null) {
                        _statusUiMessage = msg;
                        return _statusUiMessage;
                    }
                } catch (IllegalArgumentException ignored) {
                }

                // The status may hold the class name of the exception that stopped the upload
                Class<?> clazz = Class.forName(_status);
                // Needs a Throwable subtype with an accessible no-argument constructor. A missing
                // class, a failed instantiation or a failed cast all land in the outer catch.
                Throwable ex = (Throwable) clazz.newInstance();
                _statusUiMessage = ErrorUtils.getErrorMessage(ex, null, null);
                return _statusUiMessage;
            } catch (Exception e) {
                e.printStackTrace();
                return BaseApplication.get().getString(R.string.chats_uploading_failed_message);
            }
        }

        if (!_hasInternetConnection) {
            return BaseApplication.get().getString(R.string.pending_file_waiting_for_network_status);
        }
        if (_isWaitingForUpload) {
            return BaseApplication.get().getString(R.string.pending_file_waiting_for_upload_status);
        }

        // Example: _size 2000 with progress 25 appends formatFileSize(500), then " / ", then
        // formatFileSize(2000) after the uploading label. With progress -1 only the total is
        // shown.
        StringBuilder desc = new StringBuilder();
        desc.append(BaseApplication.get().getString(R.string.fc_convert_files_uploading));
        desc.append(" ");
        if (_uploadProgress > -1) {
            desc.append(FileUtils2.formatFileSize((_size * _uploadProgress) / 100));
            desc.append(" / ");
        }
        desc.append(FileUtils2.formatFileSize(_size));

        return desc.toString();
    }

    @Override
    public String getMimeType() {
        return _originalMimeType;
    }

    @Override
    public String toString() {
        StringBuilder sbuilder = new StringBuilder("PendingUploadEntry{");
        sbuilder.append(", _status='").append(_status).append('\'');
        sbuilder.append(", _statusUiMessage='").append(_statusUiMessage).append('\'');
        sbuilder.append(", _isWaitingForUpload=").append(_isWaitingForUpload);
        sbuilder.append(", _hasInternetConnection=").append(_hasInternetConnection);
        sbuilder.append("_uri=").append(_uri);
        sbuilder.append(", _size=").append(_size);
        sbuilder.append(", _uploadProgress=").append(_uploadProgress);
        sbuilder.append(", _taskId=").append(_taskId);
        sbuilder.append(", _preferStrategy=").append(_preferStrategy);
        sbuilder.append(", _fileName='").append(_fileName).append('\'');
        sbuilder.append('}');
        return sbuilder.toString();
    }
}
