/*
 * Carries one send-or-upload request as plain serializable fields. Each Uri is stored as its
 * string and parsed again on every read; sets and maps are copied into a HashSet or HashMap when
 * set; the destination may be any Serializable value. Several accessor pairs are aliases over one
 * field: file and uri, local, source and upload, destination, target and original, chat and group
 * id, and destination and chat type. A write through one name is therefore seen through all the
 * others. Three reads derive a value instead of returning a field: the upload mime type falls back
 * to the mime type, the destination falls back to the chat id, and the file ids fall back to the
 * pending ids.
 */
package com.fenlerel.office.chat;

import android.net.Uri;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A request to send a file (or files) to a chat or to people, passed between the share screens,
 * the contact picker and ChatHelper as the intent extra "chatBundle". Uris are kept as strings so
 * the bundle stays Serializable.
 *
 * Destination types: 1 a set of account ids (new group), 2 one account id (personal chat),
 * 3 a chat id, 4 none (upload only).
 */
public class ChatBundle implements Serializable {
    /**
     * Fixed at 1, so a bundle serialized before a field was added still deserializes. Fields it
     * lacks come back as Java defaults, not as the initializers below, so chatId reads 0 and
     * editable and notify read false.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only DESTINATION_GROUP and DESTINATION_NONE make getDestination fall back to the chat id;
     * the type is a plain int and no setter rejects other values.
     */
    public static final int DESTINATION_ACCOUNTS = 1;
    public static final int DESTINATION_ACCOUNT = 2;
    public static final int DESTINATION_GROUP = 3;
    public static final int DESTINATION_NONE = 4;

    /**
     * Public and read directly; true turns off conflict checking in shouldCheckConflicts.
     */
    public boolean isDir;

    private String cloudUri;
    private String fileUri;
    private String parentUri;
    private String localUri;
    private String sourceLocalUri;
    private String destinationUri;
    private String fileName;
    private String fileTitle;
    private String mimeType;
    private String uploadMimeType;
    private String description;
    private String comment;
    private String link;
    private String accessLevel;
    private String revision;
    private String sessionId;
    private String uploadId;
    /**
     * -1 means no chat; getDestination substitutes the chat id only when it differs from -1.
     */
    private long chatId = -1;
    private long fileSize;
    private long filesCount;
    private int destinationType;
    /**
     * The stored object must itself be Serializable at runtime or serializing the bundle fails; a
     * HashSet of ids, a String or a Long all qualify.
     */
    private Serializable destination;
    private int createOrUpdate;
    private int origin;
    private HashSet<FileId> fileIds;
    private HashSet<FileId> pendingFileIds;
    private HashMap<String, String> metadata;
    private HashMap<String, String> uploadParams;
    private HashMap<String, String> streamParams;
    private Files.DeduplicateStrategy dedupStrategy;
    /**
     * Starts true, as notify does, so a new bundle checks conflicts unless marked otherwise.
     */
    private boolean editable = true;
    private boolean fromSearchList;
    private boolean shareAsLink;
    private boolean shareAsPdf;
    private boolean uploadToDrive;
    private boolean upload;
    private boolean pending;
    private boolean silent;
    private boolean notify = true;
    private boolean keepVersion;

    /**
     * Both helpers map null to null, so an unset Uri stays null after the bundle is serialized and
     * read back.
     */
    private static String str(Uri uri) {
        return uri != null ? uri.toString() : null;
    }

    private static Uri uri(String value) {
        return value != null ? Uri.parse(value) : null;
    }

    public Uri getCloudUri() {
        // Each call parses the stored string again and returns a new Uri instance.
        return uri(cloudUri);
    }

    public void setCloudUri(Uri cloudUri) {
        this.cloudUri = str(cloudUri);
    }

    /**
     * The file to share or upload, local or cloud.
     */
    public Uri getFileUri() {
        return uri(fileUri);
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = str(fileUri);
    }

    /**
     * Alias of getFileUri; both names read and write the fileUri field.
     */
    public Uri getUri() {
        return getFileUri();
    }

    public void setUri(Uri uri) {
        setFileUri(uri);
    }

    public String getPath() {
        Uri uri = getFileUri();
        return uri != null ? uri.getPath() : null;
    }

    public Uri getParentUri() {
        return uri(parentUri);
    }

    public void setParentUri(Uri parentUri) {
        this.parentUri = str(parentUri);
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = str(localUri);
    }

    /**
     * Stores the string unparsed, so getLocalFileUrl returns it exactly as given and getSourceUri
     * returns Uri.parse of it.
     */
    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    /**
     * The local copy of the file that is uploaded and sent.
     */
    public Uri getSourceUri() {
        return uri(localUri);
    }

    public String getLocalFileUrl() {
        return localUri;
    }

    /**
     * A separate field from localUri; setting one leaves the other unchanged.
     */
    public String getSourceLocalUri() {
        return sourceLocalUri;
    }

    public void setSourceLocalUri(String sourceLocalUri) {
        this.sourceLocalUri = sourceLocalUri;
    }

    /**
     * The local copy that is uploaded: the same value as getSourceUri.
     */
    public Uri getUploadUri() {
        return getSourceUri();
    }

    /**
     * Writes localUri, so getSourceUri, getUploadUri and getLocalFileUrl all change with it.
     */
    public void setUploadUri(Uri uploadUri) {
        setLocalUri(uploadUri);
    }

    /**
     * The cloud location the upload goes to (or overrides).
     */
    public String getDestinationUri() {
        return destinationUri;
    }

    public void setDestinationUri(String destinationUri) {
        this.destinationUri = destinationUri;
    }

    /**
     * Alias of getDestinationUri, as are getOriginalUri and setTargetUri.
     */
    public String getTargetUri() {
        return destinationUri;
    }

    /**
     * The cloud file an upload conflicts with: the destination it would replace.
     */
    public String getOriginalUri() {
        return destinationUri;
    }

    public void setTargetUri(String targetUri) {
        this.destinationUri = targetUri;
    }

    /**
     * True for any non-null destination string, including one set through setTargetUri.
     */
    public boolean hasDestination() {
        return destinationUri != null;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUploadMimeType() {
        // Example: mimeType "application/msword" with no upload type yields that type; after
        // setUploadMimeType("application/pdf") the pdf type is returned. Passing null to the
        // setter restores the fallback.
        return uploadMimeType != null ? uploadMimeType : mimeType;
    }

    public void setUploadMimeType(String uploadMimeType) {
        this.uploadMimeType = uploadMimeType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The text sent with the files: the comment.
     */
    public String getMessage() {
        return comment;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * The chat the files go to (or were sent to); -1 when none.
     */
    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    /**
     * Same field as chatId; setting a group id changes the chat id too.
     */
    public long getGroupId() {
        return chatId;
    }

    public void setGroupId(long groupId) {
        this.chatId = groupId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFilesCount() {
        return filesCount;
    }

    public void setFilesCount(long filesCount) {
        this.filesCount = filesCount;
    }

    public int getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    /**
     * Same field as destinationType.
     */
    public int getChatType() {
        return destinationType;
    }

    public void setChatType(int chatType) {
        this.destinationType = chatType;
    }

    /**
     * For type 3 (a chat) or 4 (no chat: an upload kept under its chat id) without an explicit
     * destination, the chat id is the destination.
     */
    public Serializable getDestination() {
        // Example: with destination null, type 3 and chatId 42 this returns Long 42; type 2 with
        // the same fields returns null; any type with chatId -1 returns the stored destination.
        if (destination == null && (destinationType == DESTINATION_GROUP || destinationType == DESTINATION_NONE) && chatId != -1) {
            return chatId;
        }
        return destination;
    }

    /**
     * Sets the value and its type in one call so the two are written together.
     */
    public void setDestination(Serializable destination, int destinationType) {
        this.destination = destination;
        this.destinationType = destinationType;
    }

    public void setRecipientId(String accountId) {
        // Changes only the value; destinationType keeps whatever it held.
        this.destination = accountId;
    }

    public int getCreateOrUpdate() {
        return createOrUpdate;
    }

    public void setCreateOrUpdate(int createOrUpdate) {
        this.createOrUpdate = createOrUpdate;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    /**
     * The files to post; while the bundle's file is still uploading, the pending id its stream got.
     */
    public Set<FileId> getFileIds() {
        // Falls back to the pending ids only when fileIds is null; a set with no ids is returned
        // as it is. The stored set itself is returned, so changing it changes the bundle.
        return fileIds != null ? fileIds : pendingFileIds;
    }

    public void setFileIds(Set<FileId> fileIds) {
        // Copies into a new HashSet, so later changes to the caller's set don't reach the bundle;
        // null clears the field.
        this.fileIds = fileIds != null ? new HashSet<>(fileIds) : null;
    }

    /**
     * The first of the files, if any.
     */
    public FileId getFileId() {
        Set<FileId> ids = getFileIds();
        // With several ids, which one is returned depends on HashSet iteration order.
        return ids != null && !ids.isEmpty() ? ids.iterator().next() : null;
    }

    public Set<FileId> getPendingFileIds() {
        return pendingFileIds;
    }

    public void setPendingFileIds(Set<FileId> pendingFileIds) {
        this.pendingFileIds = pendingFileIds != null ? new HashSet<>(pendingFileIds) : null;
    }

    public Map<String, String> getMetadata() {
        // Returns the stored map itself; only the setters copy.
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        // Copies into a new HashMap, as setFileIds does with its set; null clears the field.
        this.metadata = metadata != null ? new HashMap<>(metadata) : null;
    }

    public Map<String, String> getUploadParams() {
        return uploadParams;
    }

    public void setUploadParams(Map<String, String> uploadParams) {
        this.uploadParams = uploadParams != null ? new HashMap<>(uploadParams) : null;
    }

    public Map<String, String> getStreamParams() {
        return streamParams;
    }

    public void setStreamParams(Map<String, String> streamParams) {
        this.streamParams = streamParams != null ? new HashMap<>(streamParams) : null;
    }

    public Files.DeduplicateStrategy getDedupStrategy() {
        return dedupStrategy;
    }

    public void setDeduplicateStrategy(Files.DeduplicateStrategy dedupStrategy) {
        this.dedupStrategy = dedupStrategy;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isFromSearchList() {
        return fromSearchList;
    }

    public void setFromSearchList(boolean fromSearchList) {
        this.fromSearchList = fromSearchList;
    }

    public boolean isShareAsLink() {
        return shareAsLink;
    }

    public void setShareAsLink(boolean shareAsLink) {
        this.shareAsLink = shareAsLink;
    }

    public boolean isShareAsPdf() {
        return shareAsPdf;
    }

    public void setShareAsPdf(boolean shareAsPdf) {
        this.shareAsPdf = shareAsPdf;
    }

    public boolean isUploadToDrive() {
        return uploadToDrive;
    }

    public void setUploadToDrive(boolean uploadToDrive) {
        this.uploadToDrive = uploadToDrive;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isKeepVersion() {
        return keepVersion;
    }

    public void setKeepVersion(boolean keepVersion) {
        this.keepVersion = keepVersion;
    }

    /**
     * A file sent by the user from an editable source may clash with a file of the same name in
     * the target folder; files already in the cloud (sent from the search list or read-only) and
     * folders are sent as they are.
     */
    public boolean shouldCheckConflicts() {
        // Example: an editable bundle for a file not picked from search results returns true; the
        // same bundle with isDir true, fromSearchList true or editable false returns false.
        return editable && !fromSearchList && !isDir;
    }
}
