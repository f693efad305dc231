/*
 * Request to open an upload stream for either a file's content or a revision's thumbnail, told
 * apart by type. forFile fills type, parent, name, content type and description, while forThumb
 * fills type, file id, revision and content type. Other fields keep their defaults unless set
 * afterwards: size, deduplication strategy, sharing reset, revision generation and metadata.
 * userId and expiration have no setters and are filled only by the six-argument forFile.
 */
package com.fenlerel.connect.common.files;

public class StreamCreateRequest {


    /**
     * Decides which field group applies; nothing here checks that the other group is left empty.
     */
    private DataType type;

    // datatype=file
    private FileId parent;

    private String name; // file name

    private String contentType; // MIME type string

    private String description;

    // datatype=thumb
    private FileId id;
    private String revision;

    private boolean allowIdxRename;

    /** Known length of the upload, when given. */
    private Long fileSize;
    /**
     * Null unless setStrategy is called.
     */
    private com.fenlerel.connect.common.api.Files.DeduplicateStrategy strategy;
    /** A new version drops the file's public link. */
    private boolean resetSharing;
    /** The server keeps the earlier content as a revision. */
    private boolean revsGen;
    /**
     * Null unless set; no empty map is created up front.
     */
    private java.util.Map<String, String> fileMetadata;
    /** The account the upload is for, and until when an unfinished upload is kept. */
    private String userId;
    private java.util.Date expiration;

    public static StreamCreateRequest forFile(FileId parent, String name, String contentType, String description) {

        StreamCreateRequest ccc = new StreamCreateRequest();
        ccc.setType(DataType.file);
        ccc.setParent(parent);
        ccc.setName(name);
        ccc.setContentType(contentType);
        ccc.setDescription(description);
        return ccc;
    }

    /** As forFile(parent, name, contentType, description), for the given account, kept until expiration. */
    public static StreamCreateRequest forFile(FileId parent, String name, String contentType, String description,
                                              String userId, java.util.Date expiration) {
        // Builds the four-argument request, then writes userId and expiration directly, since they
        // have no setters.
        StreamCreateRequest ccc = forFile(parent, name, contentType, description);
        ccc.userId = userId;
        ccc.expiration = expiration;
        return ccc;
    }

    /**
     * Takes a primitive long, so once set the size cannot return to null; getFileSize is null only
     * while this was never called.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setStrategy(com.fenlerel.connect.common.api.Files.DeduplicateStrategy strategy) {
        this.strategy = strategy;
    }

    public com.fenlerel.connect.common.api.Files.DeduplicateStrategy getStrategy() {
        return strategy;
    }

    public void setResetSharing(boolean resetSharing) {
        this.resetSharing = resetSharing;
    }

    public boolean isResetSharing() {
        return resetSharing;
    }

    public void setRevsGen(boolean revsGen) {
        this.revsGen = revsGen;
    }

    public boolean isRevsGen() {
        return revsGen;
    }

    public void setFileMetadata(java.util.Map<String, String> fileMetadata) {
        this.fileMetadata = fileMetadata;
    }

    public java.util.Map<String, String> getFileMetadata() {
        return fileMetadata;
    }

    public String getUserId() {
        return userId;
    }

    public java.util.Date getExpiration() {
        return expiration;
    }

    public static StreamCreateRequest forThumb(FileId fileId, String revision, String contentType) {

        StreamCreateRequest ccc = new StreamCreateRequest();
        ccc.setType(DataType.thumb);
        ccc.setId(fileId);
        ccc.setRevision(revision);
        ccc.setContentType(contentType);
        return ccc;
    }

    public StreamCreateRequest() {
    }

    /**
     * The argument is ignored; the result matches the no-argument constructor.
     */
    public StreamCreateRequest(String user) {
    }

    public String getContentType() {
        return contentType;
    }

    public String getDescription() {
        return description;
    }

    public FileId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FileId getParent() {
        return parent;
    }

    public String getRevision() {
        return revision;
    }

    public DataType getType() {
        return type;
    }

    public boolean isAllowIdxRename() {
        return allowIdxRename;
    }

    public void setAllowIdxRename(boolean allowIdxRename) {
        this.allowIdxRename = allowIdxRename;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(FileId parent) {
        this.parent = parent;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setType(DataType type) {
        this.type = type;
    }
}
