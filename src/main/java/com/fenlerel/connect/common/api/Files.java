/*
 * Each method is one command on the files path: the @Command text names the call, each @Param
 * gives the name its argument is sent under, and the return type is what the answer is read into.
 * Files and folders are addressed by FileId, and listings answer Pager pages shaped by ListOptions
 * or by a request object. Copying has a form that answers an operation id for progress and forms
 * that answer the copied file directly. The nested classes are request and answer shapes used only
 * by this interface.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The vendor cloud drive of the account (files.FileService over the RPC). Bytes do not go through
 * here: streamCreate and urlAndRevision answer the URLs to send them to / read them from.
 */
@Path("files")
public interface Files {

    /** What to do when the target name is taken. */
    enum DeduplicateStrategy {
        /**
         * Taken by mkdirAdv, copy, copyNow, copyNowAndShare and moveTo to settle a name clash at
         * the target.
         */
        override, duplicate, fail
    }

    /** Where to read a revision's bytes, and which revision that is. */
    class UrlAndRevision {
        private String url;
        private String revision;
        private Date expires;

        /**
         * No setters: fields are filled either by the full constructor or left null by this
         * no-argument one.
         */
        public UrlAndRevision() {
        }

        /**
         * Stores the three values as given; expires is a Date, not a duration.
         */
        public UrlAndRevision(String url, String revision, Date expires) {
            this.url = url;
            this.revision = revision;
            this.expires = expires;
        }

        public String getUrl() {
            return url;
        }

        public String getRevision() {
            return revision;
        }

        public Date getExpires() {
            return expires;
        }
    }

    /** One file to put on the recent list. */
    class MakeRecentRequestItem {
        private FileId fileId;
        private Date date;
        private RecentFile.Type type;

        /**
         * Leaves fileId, date and type null; only the full constructor sets them.
         */
        public MakeRecentRequestItem() {
        }

        /**
         * The type is a RecentFile.Type; makeRecents sends a list of these items in one call.
         */
        public MakeRecentRequestItem(FileId fileId, Date date, RecentFile.Type type) {
            this.fileId = fileId;
            this.date = date;
            this.type = type;
        }

        public FileId getFileId() {
            return fileId;
        }

        public Date getDate() {
            return date;
        }

        public RecentFile.Type getType() {
            return type;
        }
    }

    /**
     * Answers a boxed Boolean, so a null answer is possible besides true and false.
     */
    @Command("exists")
    Boolean exists(@Param("id") FileId id);

    /**
     * Takes no arguments, so the answer is for the account the session belongs to.
     */
    @Command("accountStorage")
    FilesStorage accountStorage();

    /**
     * details and fileResult take the same FileId but read the answer into different types,
     * Details and FileResult.
     */
    @Command("details")
    Details details(@Param("id") FileId id);

    @Command("fileResult")
    FileResult fileResult(@Param("id") FileId id);

    /**
     * list and listRecursive take the same arguments and answer the same Pager type; only the
     * command name differs.
     */
    @Command("list")
    Pager<FileResult> list(@Param("id") FileId id, @Param("options") ListOptions options);

    @Command("listRecursive")
    Pager<FileResult> listRecursive(@Param("id") FileId id, @Param("options") ListOptions options);

    /**
     * Filters under a folder with a FileFilter, while searchAdv packs every criterion into one
     * SearchRequest.
     */
    @Command("search")
    Pager<FileResult> search(@Param("id") FileId id, @Param("filter") FileFilter filter, @Param("options") ListOptions options);

    @Command("searchAdv")
    Pager<FileResult> searchAdv(@Param("request") SearchRequest request);

    @Command("listBin")
    Pager<FileResult> listBin(@Param("request") ListBinsRequest request);

    /**
     * Pages by a checkpoint string as well as the options, and its entries are RecentFile, not
     * FileResult.
     */
    @Command("listRecents")
    Pager<RecentFile> listRecents(@Param("checkpoint") String checkpoint, @Param("options") ListOptions options);

    /**
     * listSharedByMe and listSharedWithMe share the request type but answer different entry types,
     * FileResult against SharedFileResult.
     */
    @Command("listSharedByMe")
    Pager<FileResult> listSharedByMe(@Param("request") ListSharedFilesRequest request);

    @Command("listSharedWithMe")
    Pager<SharedFileResult> listSharedWithMe(@Param("request") ListSharedFilesRequest request);

    @Command("listRevisions")
    Pager<Revision> listRevisions(@Param("id") FileId id, @Param("options") ListOptions options);

    /**
     * mkdir sends no strategy; mkdirAdv adds one for when the name is taken.
     */
    @Command("mkdir")
    FileResult mkdir(@Param("parent") FileId parent, @Param("name") String name);

    @Command("mkdirAdv")
    FileResult mkdirAdv(@Param("parent") FileId parent, @Param("name") String name, @Param("strategy") DeduplicateStrategy strategy);

    /** Starts a copy; progress(operation id) tells how far it is. */
    @Command("copy")
    Long copy(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") DeduplicateStrategy strategy);

    /**
     * Unlike copy, answers the copied file itself instead of an operation id, so there is nothing
     * to poll.
     */
    @Command("copyNow")
    FileResult copyNow(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") DeduplicateStrategy strategy);

    /**
     * The Java parameter shortDescription is sent under the name share.
     */
    @Command("copyNowAndShare")
    CopyNowAndSharedLink copyNowAndShare(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") DeduplicateStrategy strategy, @Param("share") String shortDescription);

    @Command("moveTo")
    FileResult moveTo(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") DeduplicateStrategy strategy);

    /**
     * Answers the FileResult after the rename instead of a plain flag.
     */
    @Command("fileRenameWithResult")
    FileResult fileRenameWithResult(@Param("id") FileId id, @Param("name") String name);

    /**
     * Sends the given Date under modified and answers the updated FileResult.
     */
    @Command("forceModified")
    FileResult forceModified(@Param("id") FileId id, @Param("modified") Date modified);

    /**
     * The revision is the same kind of string that listRevisions entries and urlAndRevision carry.
     */
    @Command("restoreRevision")
    FileResult restoreRevision(@Param("id") FileId id, @Param("revision") String revision);

    /**
     * Takes the Long operation id that copy returned.
     */
    @Command("progress")
    FileOpProgress progress(@Param("id") Long operationId);

    /** To the recycle bin. */
    @Command("fileDelete")
    Boolean fileDelete(@Param("id") FileId id, @Param("accept") String accept);

    /**
     * Unlike fileDelete, sends no accept string.
     */
    @Command("filePermanentDelete")
    Boolean filePermanentDelete(@Param("id") FileId id);

    /**
     * Takes a plain string id, not a FileId.
     */
    @Command("clearBackup")
    Void clearBackup(@Param("id") String nativeId);

    /**
     * Single-file form with a string options map and no answer; makeRecents handles many items and
     * answers the resulting entries.
     */
    @Command("makeRecent")
    Void makeRecent(@Param("id") FileId id, @Param("options") Map<String, String> options);

    @Command("makeRecents")
    List<RecentFile> makeRecents(@Param("items") List<MakeRecentRequestItem> items);

    /**
     * The group id is a Long, the same type the Groups interface uses for group ids.
     */
    @Command("shareToGroup")
    Void shareToGroup(@Param("id") FileId id, @Param("group") Long groupId, @Param("accept") String accept);

    /** The public link, or null once sharing is turned off. */
    @Command("sharePublicly")
    String sharePublicly(@Param("id") FileId id, @Param("share") boolean share);

    @Command("offerBackup")
    OfferBackupResponse offerBackup(@Param("request") OfferBackupRequest request);

    @Command("streamCreate")
    StreamCreateResponse streamCreate(@Param("request") StreamCreateRequest request);

    /**
     * Sends the same request as streamCreate plus a revision string.
     */
    @Command("streamCreateVersion")
    StreamCreateResponse streamCreateVersion(@Param("request") StreamCreateRequest request, @Param("revision") String revision);

    /**
     * dataType is sent under the hyphenated name stream-type, as in urlAndRevision.
     */
    @Command("streamCommit")
    FileResult streamCommit(@Param("id") FileId id, @Param("revision") String revision, @Param("stream-type") DataType dataType);

    @Command("streamUpdateStatus")
    Void streamUpdateStatus(@Param("id") FileId id, @Param("status") StreamStatus status);

    /**
     * Takes an absolute expires Date; urlAndRevisionAdvPretty sends a Long duration in its place.
     */
    @Command("urlAndRevision")
    UrlAndRevision urlAndRevision(@Param("id") FileId id, @Param("revision") String revision, @Param("stream-type") DataType dataType, @Param("expires") Date expires);

    @Command("urlAndRevisionAdvPretty")
    UrlAndRevision urlAndRevisionAdvPretty(@Param("id") FileId id, @Param("revision") String revision, @Param("stream-type") DataType dataType, @Param("duration") Long duration);
}
