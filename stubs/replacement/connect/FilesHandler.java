/*
 * Part of the connect server replacement (see ConnectServer): the account's cloud drive in memory.
 * Folders and files with revisions (listed in the order ListOptions names, "sort:direction", else
 * by name), the recycle bin, and the byte transfer the app does over
 * plain HTTP: streamCreate answers an upload URL (chunks with Content-Range, or one request of
 * known length; a name already taken fails, is duplicated or gets a new revision, as the request's
 * strategy asks), streamCommit makes the revision (or, for the stream-type thumb, the file's
 * thumbnail), urlAndRevision answers a download URL served with Range requests (416 past the end).
 * Name search below a folder. Copy (at once; copy answers an operation id whose progress tells the outcome), move, the bin
 * of deleted entries, the recent list and public links; revisions (list, restore as the new head);
 * a failed upload stream is dropped (streamUpdateStatus); the device backup: a folder per device
 * under "backups" whose files carry the local path they were uploaded from (offerBackup answers
 * by that path and the MD5 of the bytes, clearBackup removes the device's folder).
 * Files sent to a chat are shared with it (read access at first; shareToGroup changes the access
 * of a chat the caller is in), and details lists those chats; the chat's members may read such a
 * file (its result, details and download) unless its access there is none.
 * The conversion server's replacement reads a drive file's bytes here and stores its result as a new file.
 * The files, cloud and chat parts extend it for the rest of Files' commands.
 */
package replacement.connect;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.GroupProfile;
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
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.RevisionMetadata;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.CommandServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import replacement.chat.GroupsHandler;

public final class FilesHandler {
    /** Free space of every account: 5 GiB, as the app's lowest licence level. */
    public static final long QUOTA = 5L * 1024 * 1024 * 1024;
    static final long CHUNK = 256 * 1024;
    /** The revision mark of a download token that serves the file's thumbnail (the stream-type thumb). */
    static final String THUMB = "#thumb";

    static final class Node {
        String account;
        String key;
        String parentKey;
        String name;
        boolean dir;
        boolean inBin;
        Date deleted;
        String publicLink;
        String contentType;
        Date created = new Date();
        Date modified = new Date();
        final LinkedHashMap<String, byte[]> revisions = new LinkedHashMap<>();
        final Map<String, Date> revisionDates = new HashMap<>();
        final Map<String, String> revisionDevices = new HashMap<>();
        Map<String, String> metadata;
        byte[] thumb;
        String head;
    }

    static final class Stream {
        String account;
        String parentKey;
        String fileKey; // existing file for a new version
        String name;
        String contentType;
        DataType type;
        Map<String, String> metadata;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean complete;
        String publicLink; // asked for before the commit: the new file gets it
    }

    final ServerState s;
    final Map<String, Node> nodes = new HashMap<>();       // account + "/" + key
    final Map<String, Stream> streams = new HashMap<>();
    final Map<String, String[]> downloads = new HashMap<>(); // token -> account, key, revision
    final Map<Long, FileOpProgress> operations = new HashMap<>();
    final Map<String, LinkedHashMap<String, Object[]>> recents = new HashMap<>(); // account -> key -> date, type
    long lastOperation;
    /** The chats each file is shared with and their access, by account + "/" + key. */
    final Map<String, LinkedHashMap<Long, String>> groupShares = new HashMap<>();
    /** The chat side, set when GroupsHandler is installed. */
    public GroupsHandler groups;

    FilesHandler(ServerState state) {
        this.s = state;
    }

    private Node node(String account, String key) {
        if (key == null || key.isEmpty()) {
            Node root = nodes.get(account + "/");
            if (root == null) {
                root = new Node();
                root.account = account;
                root.key = "";
                root.dir = true;
                nodes.put(account + "/", root);
            }
            return root;
        }
        Node n = nodes.get(account + "/" + key);
        if (n == null) throw new ApiException(ApiErrorCode.faeEntryNotFound);
        return n;
    }

    private Node node(FileId id) {
        String account = s.current().id;
        if (id != null && id.getAccount() != null && !account.equals(id.getAccount())) {
            throw new ApiException(ApiErrorCode.faeNoReadAccess);
        }
        return node(account, id != null ? id.getKey() : null);
    }

    /** A file the caller may read: their own, or one shared with a chat they are in (with any access but none). */
    private Node readable(FileId id) {
        String caller = s.current().id;
        if (id == null || id.getAccount() == null || caller.equals(id.getAccount())) return node(id);
        LinkedHashMap<Long, String> shares = groupShares.get(id.getAccount() + "/" + id.getKey());
        if (shares != null) {
            for (Map.Entry<Long, String> e : shares.entrySet()) {
                if (!"none".equals(e.getValue()) && groups.isMember(e.getKey(), caller)) return node(id.getAccount(), id.getKey());
            }
        }
        throw new ApiException(ApiErrorCode.faeNoReadAccess);
    }

    /** The stream of a new file still uploading that id names (its pending id), when it is the caller's; else null. */
    private Stream pendingNew(FileId id) {
        Stream pending = id.getKey() != null ? streams.get(id.getKey()) : null;
        return pending != null && pending.fileKey == null && pending.account.equals(s.current().id) ? pending : null;
    }

    /** The name of a new file still uploading (its pending id), as its upload gave it, when it is the caller's; else null. */
    public String pendingName(FileId id) {
        Stream pending = pendingNew(id);
        return pending != null ? pending.name : null;
    }

    private FileResult result(Node n) {
        return result(n, new FileResult());
    }

    private <R extends FileResult> R result(Node n, R r) {
        r.setAccount(n.account);
        r.setKey(n.key);
        r.setName(n.name);
        r.setDir(n.dir);
        r.setCreated(n.created);
        r.setModified(n.modified);
        r.setContentType(n.contentType);
        r.setAccessOwn("write");
        r.setAccessParent("write");
        byte[] head = n.head != null ? n.revisions.get(n.head) : null;
        r.setSize(head != null ? head.length : 0);
        r.setHeadRevision(n.head);
        r.setNumRevisions(n.revisions.size());
        r.setHasThumbnail(n.thumb != null);
        if (n.parentKey != null) {
            r.setParent(parentOf(n));
        }
        r.setDeleted(n.inBin ? n.deleted : null);
        r.setPubliclyShared(n.publicLink != null);
        if (n.publicLink != null) {
            FileResult.ShareInfo share = new FileResult.ShareInfo(true, false);
            share.setPublicShareLink(n.publicLink);
            r.setShareInfo(share);
        }
        return r;
    }

    /**
     * The parent of n with its name and its own parents up to the root, as the client builds a
     * file's uri from the named chain (the root is the bare id with the empty key).
     */
    private FileId parentOf(Node n) {
        Node p = n.parentKey.isEmpty() ? null : nodes.get(n.account + "/" + n.parentKey);
        if (p == null || p.parentKey == null)
            return new FileId(n.account, n.parentKey);
        return new FileId(n.account, p.key, parentOf(p), p.name);
    }

    private List<Node> children(Node dir) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.account.equals(dir.account) && !n.inBin && n.parentKey != null && n.parentKey.equals(dir.key)) out.add(n);
        }
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    private Node child(Node dir, String name) {
        for (Node n : children(dir)) {
            if (n.name.equals(name)) return n;
        }
        return null;
    }

    private static <T> Pager<T> page(List<T> all, ListOptions options) {
        int from = 0;
        if (options != null && options.getCursor() != null) {
            try {
                from = Integer.parseInt(options.getCursor());
            } catch (NumberFormatException e) {
                throw new ApiException(ApiErrorCode.errorParamParsing);
            }
        }
        int size = options != null && options.getSize() > 0 ? options.getSize() : 100;
        int to = Math.min(all.size(), from + size);
        return new Pager<>(new ArrayList<>(all.subList(Math.min(from, to), to)), to < all.size() ? String.valueOf(to) : null);
    }

    private long used(String account) {
        long total = 0;
        for (Node n : nodes.values()) {
            if (!n.account.equals(account)) continue;
            for (byte[] b : n.revisions.values()) total += b.length;
        }
        return total;
    }

    // ---- commands ----

    public FilesStorage accountStorage() {
        return new FilesStorage(QUOTA, used(s.current().id));
    }

    public Boolean exists(FileId id) {
        String account = s.current().id;
        Node n = id == null || id.getKey() == null || id.getKey().isEmpty() ? node(account, null) : nodes.get(account + "/" + id.getKey());
        return n != null && !n.inBin;
    }

    public FileResult fileResult(FileId id) {
        return result(readable(id));
    }

    /** The bytes of the file's head revision (the conversion server reads a drive file so). */
    public byte[] content(FileId id) {
        Node n = readable(id);
        return n.revisions.get(n.head);
    }

    /** A new file of these bytes in the folder, "name (n).ext" when the name is taken (a conversion's result); refused when the drive is full. */
    public FileResult store(FileId parent, String name, byte[] data) {
        Node dir = node(parent);
        if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
        if (used(dir.account) + data.length > QUOTA) throw new ApiException(ApiErrorCode.faeOutOfStorage);
        Node n = new Node();
        n.account = dir.account;
        n.key = UUID.randomUUID().toString();
        n.parentKey = dir.key;
        n.name = place(dir, name, n, Files.DeduplicateStrategy.duplicate, false);
        n.head = UUID.randomUUID().toString();
        n.revisions.put(n.head, data);
        n.revisionDates.put(n.head, n.modified);
        nodes.put(n.account + "/" + n.key, n);
        return result(n);
    }

    /** The file's metadata (as uploaded), its owner and the chats it is shared with. */
    public Details details(FileId id) {
        Node n = readable(id);
        Details d = result(n, new Details());
        if (n.metadata != null) d.setMetadata(new HashMap<>(n.metadata));
        d.setOwnerProfile(s.person(n.account));
        LinkedHashMap<Long, String> shares = groupShares.get(n.account + "/" + n.key);
        if (shares != null) {
            List<Details.PermissionsTableItem> permissions = new ArrayList<>();
            for (Map.Entry<Long, String> e : shares.entrySet()) {
                GroupProfile group = groups.profileOf(e.getKey());
                if (group != null) permissions.add(new Details.PermissionsTableItem(null, group, false, e.getValue()));
            }
            d.setPermissions(permissions);
        }
        return d;
    }

    /**
     * Shares the caller's file with a chat the caller is in, with the given access (read, write or
     * none); a new file still uploading is shared under the key it gets at its commit.
     */
    public Void shareToGroup(FileId id, Long groupId, String accept) {
        String key;
        if (pendingNew(id) != null) {
            key = s.current().id + "/" + id.getKey();
        } else {
            Node n = node(id);
            key = n.account + "/" + n.key;
        }
        if (groups == null) throw new ApiException(ApiErrorCode.faeNotImplemented, "no chats");
        groups.getGroup(groupId);
        groupShares.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(groupId, accept);
        return null;
    }

    public Pager<FileResult> list(FileId id, ListOptions options) {
        Node dir = node(id);
        if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
        List<Node> sorted = children(dir);
        String order = options != null ? options.getOrder() : null;
        if (order != null) {
            String[] o = order.split(":");
            java.util.Comparator<Node> by;
            switch (SearchRequest.Sort.valueOf(o[0])) {
                case size: by = java.util.Comparator.comparingLong(n -> n.head != null ? n.revisions.get(n.head).length : 0); break;
                case contentType: by = java.util.Comparator.comparing(n -> n.contentType != null ? n.contentType : ""); break;
                case modified: by = java.util.Comparator.comparing(n -> n.modified); break;
                case created: by = java.util.Comparator.comparing(n -> n.created); break;
                case shared: by = java.util.Comparator.comparing(n -> n.publicLink != null); break;
                default: by = (a, b) -> a.name.compareToIgnoreCase(b.name);
            }
            sorted.sort(o.length > 1 && "desc".equals(o[1]) ? by.reversed() : by);
        }
        List<FileResult> all = new ArrayList<>();
        for (Node n : sorted) all.add(result(n));
        return page(all, options);
    }

    /** Files and folders anywhere below id whose name holds the filter's text (any case) and ends with one of its suffixes (if any). */
    public Pager<FileResult> search(FileId id, FileFilter filter, ListOptions options) {
        Node dir = node(id);
        if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
        String text = filter != null && filter.getSubstring() != null ? filter.getSubstring().toLowerCase(java.util.Locale.ROOT) : "";
        List<String> suffixes = filter != null && filter.getSuffixes() != null ? filter.getSuffixes() : new ArrayList<String>();
        List<Node> below = new ArrayList<>();
        below(dir, below);
        below.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        List<FileResult> all = new ArrayList<>();
        for (Node n : below) {
            if (!n.name.toLowerCase(java.util.Locale.ROOT).contains(text)) continue;
            boolean suffix = suffixes.isEmpty();
            for (String x : suffixes) suffix |= n.name.toLowerCase(java.util.Locale.ROOT).endsWith(x.toLowerCase(java.util.Locale.ROOT));
            if (suffix) all.add(result(n));
        }
        return page(all, options);
    }

    /** What lies below dir, not in the bin (nor under a folder that is). */
    private void below(Node dir, List<Node> out) {
        for (Node c : children(dir)) {
            out.add(c);
            if (c.dir) below(c, out);
        }
    }

    public FileResult mkdir(FileId parent, String name) {
        return mkdirAdv(parent, name, Files.DeduplicateStrategy.fail);
    }

    public FileResult mkdirAdv(FileId parent, String name, Files.DeduplicateStrategy strategy) {
        Node dir = node(parent);
        if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
        Node same = child(dir, name);
        if (same != null) {
            if (same.dir && strategy != Files.DeduplicateStrategy.fail) return result(same);
            throw new ApiException(ApiErrorCode.faeEntryAlreadyExists);
        }
        Node n = new Node();
        n.account = dir.account;
        n.key = UUID.randomUUID().toString();
        n.parentKey = dir.key;
        n.name = name;
        n.dir = true;
        nodes.put(n.account + "/" + n.key, n);
        return result(n);
    }

    public FileResult fileRenameWithResult(FileId id, String name) {
        Node n = node(id);
        if (n.parentKey == null) throw new ApiException(ApiErrorCode.faeNoWriteAccess);
        Node same = child(node(n.account, n.parentKey), name);
        if (same != null && same != n) throw new ApiException(ApiErrorCode.faeEntryAlreadyExists);
        n.name = name;
        n.modified = new Date();
        return result(n);
    }

    /** Into the recycle bin. */
    public Boolean fileDelete(FileId id, String accept) {
        Node n = node(id);
        if (n.parentKey == null) throw new ApiException(ApiErrorCode.faeNoWriteAccess);
        n.inBin = true;
        n.deleted = new Date();
        return Boolean.TRUE;
    }

    public Boolean filePermanentDelete(FileId id) {
        Node n = node(id);
        if (n.parentKey == null) throw new ApiException(ApiErrorCode.faeNoWriteAccess);
        List<Node> gone = new ArrayList<>();
        collect(n, gone);
        for (Node g : gone) nodes.remove(g.account + "/" + g.key);
        return Boolean.TRUE;
    }

    private void collect(Node n, List<Node> out) {
        out.add(n);
        for (Node c : new ArrayList<>(nodes.values())) {
            if (c.account.equals(n.account) && n.key.equals(c.parentKey)) collect(c, out);
        }
    }

    /** Deleted entries of the account (the tops only: what is under a deleted folder goes with it), newest first. */
    public Pager<FileResult> listBin(ListBinsRequest request) {
        String account = s.current().id;
        List<Node> binned = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.account.equals(account) && n.inBin) binned.add(n);
        }
        binned.sort((a, b) -> b.deleted.compareTo(a.deleted));
        List<FileResult> all = new ArrayList<>();
        for (Node n : binned) all.add(result(n));
        return page(all, request != null ? request.getOptions() : null);
    }

    /**
     * The name src takes in dir under the strategy: fail when taken, duplicate as "name (n).ext",
     * override drops the entry there (never src itself; a move onto its own place keeps its name).
     */
    private String place(Node dir, String name, Node src, Files.DeduplicateStrategy strategy, boolean move) {
        Node same = child(dir, name);
        if (same == null || move && same == src) return name;
        if (strategy == Files.DeduplicateStrategy.override) {
            if (same.dir != src.dir) throw new ApiException(ApiErrorCode.faeTypeDoesNotMatch);
            List<Node> gone = new ArrayList<>();
            collect(same, gone);
            if (gone.contains(src)) throw new ApiException(ApiErrorCode.faeCannotOverrideSelf);
            for (Node g : gone) nodes.remove(g.account + "/" + g.key);
            return name;
        }
        if (strategy != Files.DeduplicateStrategy.duplicate) throw new ApiException(ApiErrorCode.faeEntryAlreadyExists);
        int dot = src.dir ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (child(dir, candidate) == null) return candidate;
        }
    }

    /** The folder dst to put src into: a folder, not src nor one under it. */
    private Node target(Node src, FileId dst) {
        Node dir = node(dst);
        if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
        if (dir.inBin) throw new ApiException(ApiErrorCode.faeInBin);
        for (Node d = dir; d != null; d = d.parentKey == null ? null : node(d.account, d.parentKey)) {
            if (d == src) throw new ApiException(ApiErrorCode.faeCannotOverrideSelf);
        }
        return dir;
    }

    private Node source(FileId id) {
        Node src = node(id);
        if (src.parentKey == null) throw new ApiException(ApiErrorCode.faeNoWriteAccess);
        if (src.inBin) throw new ApiException(ApiErrorCode.faeInBin);
        return src;
    }

    private Node copyInto(Node src, Node dir, String name, long[] count) {
        Node n = new Node();
        n.account = dir.account;
        n.key = UUID.randomUUID().toString();
        n.parentKey = dir.key;
        n.name = name;
        n.dir = src.dir;
        n.contentType = src.contentType;
        n.modified = src.modified;
        n.revisions.putAll(src.revisions);
        n.revisionDates.putAll(src.revisionDates);
        n.revisionDevices.putAll(src.revisionDevices);
        n.head = src.head;
        nodes.put(n.account + "/" + n.key, n);
        count[0]++;
        for (Node c : children(src)) copyInto(c, n, c.name, count);
        return n;
    }

    public FileResult copyNow(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
        return copied(src, dst, strategy, new long[2]);
    }

    private FileResult copied(FileId src, FileId dst, Files.DeduplicateStrategy strategy, long[] count) {
        Node from = source(src);
        Node dir = target(from, dst);
        long total = 0;
        List<Node> all = new ArrayList<>();
        collect(from, all);
        for (Node n : all) for (byte[] b : n.revisions.values()) total += b.length;
        if (used(dir.account) + total > QUOTA) throw new ApiException(ApiErrorCode.faeOutOfStorage);
        String name = place(dir, from.name, from, strategy, false);
        count[1] = total;
        return result(copyInto(from, dir, name, count));
    }

    /** Copies at once; the answer is the id of the operation, whose progress holds the outcome. */
    public Long copy(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
        long id = ++lastOperation;
        Date started = new Date();
        long[] count = new long[2];
        FileOpProgress p;
        try {
            FileResult done = copied(src, dst, strategy, count);
            p = new FileOpProgress(id, count[1], (int) count[0], started, new Date(), null, null);
            p.setRootResult(done);
        } catch (ApiException e) {
            p = new FileOpProgress(id, 0, 0, started, new Date(), e.getApiErrorCode(), e.getMessage());
        }
        operations.put(id, p);
        return id;
    }

    public FileOpProgress progress(Long operationId) {
        FileOpProgress p = operationId != null ? operations.get(operationId) : null;
        if (p == null) throw new ApiException(ApiErrorCode.faeEntryNotFound);
        return p;
    }

    public FileResult moveTo(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
        Node from = source(src);
        if (dst != null && dst.getAccount() != null && !dst.getAccount().equals(from.account))
            throw new ApiException(ApiErrorCode.faeMoveCrossAccountsUnsupported);
        Node dir = target(from, dst);
        from.name = place(dir, from.name, from, strategy, true);
        from.parentKey = dir.key;
        from.modified = new Date();
        return result(from);
    }

    /** On the account's recent list as opened (options "type" may name another kind). */
    public Void makeRecent(FileId id, Map<String, String> options) {
        String type = options != null ? options.get("type") : null;
        recent(node(id), new Date(), type != null ? RecentFile.Type.valueOf(type) : RecentFile.Type.opened);
        return null;
    }

    public List<RecentFile> makeRecents(List<Files.MakeRecentRequestItem> items) {
        List<RecentFile> out = new ArrayList<>();
        for (Files.MakeRecentRequestItem item : items) {
            Node n = node(item.getFileId());
            Date date = item.getDate() != null ? item.getDate() : new Date();
            RecentFile.Type type = item.getType() != null ? item.getType() : RecentFile.Type.opened;
            recent(n, date, type);
            out.add(new RecentFile(result(n), date, type));
        }
        return out;
    }

    private void recent(Node n, Date date, RecentFile.Type type) {
        if (n.dir) throw new ApiException(ApiErrorCode.faeNotFile);
        LinkedHashMap<String, Object[]> list = recents.computeIfAbsent(n.account, k -> new LinkedHashMap<>());
        list.remove(n.key);
        list.put(n.key, new Object[]{date, type});
    }

    /** The recent list, newest first, without files since deleted; checkpoint (a device's mark) is not kept apart. */
    public Pager<RecentFile> listRecents(String checkpoint, ListOptions options) {
        String account = s.current().id;
        List<RecentFile> all = new ArrayList<>();
        LinkedHashMap<String, Object[]> list = recents.get(account);
        if (list != null) {
            for (Map.Entry<String, Object[]> e : list.entrySet()) {
                Node n = nodes.get(account + "/" + e.getKey());
                if (n == null || n.inBin) continue;
                all.add(new RecentFile(result(n), (Date) e.getValue()[0], (RecentFile.Type) e.getValue()[1]));
            }
        }
        all.sort((a, b) -> b.getDate().compareTo(a.getDate()));
        return page(all, options);
    }

    /** Turns the public link on (a new one unless there is one) or off; the link, or null when off. */
    public String sharePublicly(FileId id, boolean share) {
        Stream pending = pendingNew(id);
        if (pending != null) {
            // a new file still uploading (its pending id): the link is kept until the commit
            pending.publicLink = share ? (pending.publicLink != null ? pending.publicLink
                    : s.server.address() + "/public/" + UUID.randomUUID()) : null;
            return pending.publicLink;
        }
        Node n = source(id);
        if (!share) {
            n.publicLink = null;
            return null;
        }
        if (n.publicLink == null) n.publicLink = s.server.address() + "/public/" + UUID.randomUUID();
        return n.publicLink;
    }

    public StreamCreateResponse streamCreate(StreamCreateRequest request) {
        String account = s.current().id;
        Stream st = new Stream();
        st.account = account;
        st.type = request.getType() != null ? request.getType() : DataType.file;
        st.contentType = request.getContentType();
        st.metadata = request.getFileMetadata();
        if (request.getId() != null && request.getId().getKey() != null) {
            st.fileKey = node(request.getId()).key;
        } else {
            Node dir = node(request.getParent());
            if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
            st.parentKey = dir.key;
            st.name = request.getName();
            Node same = child(dir, st.name);
            if (same != null) {
                if (same.dir) throw new ApiException(ApiErrorCode.faeTypeDoesNotMatch);
                // fail names the file that is there; duplicate writes a new "name (n).ext"; any other
                // strategy (or none) writes a new revision of that file.
                if (request.getStrategy() == Files.DeduplicateStrategy.fail) {
                    ApiException taken = new ApiException(ApiErrorCode.faeEntryAlreadyExists, st.name);
                    taken.getPayload().put("key", same.key);
                    throw taken;
                }
                if (request.getStrategy() == Files.DeduplicateStrategy.duplicate)
                    st.name = place(dir, st.name, same, Files.DeduplicateStrategy.duplicate, false);
                else
                    st.fileKey = same.key;
            }
        }
        String id = UUID.randomUUID().toString();
        streams.put(id, st);
        FileId target = new FileId(account, st.fileKey != null ? st.fileKey : id);
        StreamCreateResponse response = new StreamCreateResponse(target, id, CHUNK, s.server.address() + "/upload/" + id, "PUT");
        if (st.fileKey != null) return response;
        // A new file: the answer also names the id it will have once committed (the response has
        // no setter for it, so it is written the way the answer travels, as its JSON fields).
        com.fasterxml.jackson.databind.node.ObjectNode json = CommandServer.MAPPER.valueToTree(response);
        json.set("pendingFileId", CommandServer.MAPPER.valueToTree(target));
        try {
            return CommandServer.MAPPER.treeToValue(json, StreamCreateResponse.class);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new ApiException(ApiErrorCode.serverError, e.getMessage());
        }
    }

    public StreamCreateResponse streamCreateVersion(StreamCreateRequest request, String revision) {
        return streamCreate(request);
    }

    /** The uploaded bytes become the head revision of the file (made now if new). */
    public FileResult streamCommit(FileId id, String revision, DataType dataType) {
        String account = s.current().id;
        Stream st = streams.get(revision);
        if (st == null || !st.account.equals(account)) throw new ApiException(ApiErrorCode.faeRevisionNotFound);
        if (!st.complete) throw new ApiException(ApiErrorCode.faeResumableUploadInitFailed);
        streams.remove(revision);
        byte[] data = st.bytes.toByteArray();
        if (used(account) + data.length > QUOTA) throw new ApiException(ApiErrorCode.faeOutOfStorage);
        Node n;
        if (st.fileKey != null) {
            n = node(account, st.fileKey);
        } else {
            n = new Node();
            n.account = account;
            n.key = revision;
            n.parentKey = st.parentKey;
            n.name = st.name;
            n.publicLink = st.publicLink;
            nodes.put(account + "/" + n.key, n);
        }
        if (st.type == DataType.thumb) {
            n.thumb = data;
            return result(n);
        }
        String rev = UUID.randomUUID().toString();
        n.revisions.put(rev, data);
        n.head = rev;
        n.contentType = st.contentType;
        n.modified = new Date();
        n.revisionDates.put(rev, n.modified);
        n.revisionDevices.put(rev, ConnectServer.call().header("pushtkn"));
        if (st.metadata != null) n.metadata = st.metadata;
        n.inBin = false;
        // chats the new file was sent to while it uploaded list it as stored
        if (st.fileKey == null && groups != null) groups.fileStored(result(n));
        return result(n);
    }

    /** Only a failed (or canceled) upload reaches the server: its pending stream is dropped. */
    public Void streamUpdateStatus(FileId id, StreamStatus status) {
        String account = s.current().id;
        if (status != StreamStatus.failed && status != StreamStatus.canceled) return null;
        String key = id != null ? id.getKey() : null;
        for (java.util.Iterator<Map.Entry<String, Stream>> it = streams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Stream> e = it.next();
            Stream st = e.getValue();
            if (st.account.equals(account) && (e.getKey().equals(key) || st.fileKey != null && st.fileKey.equals(key))) it.remove();
        }
        return null;
    }

    /** The file's revisions, newest first; idx counts from 0 for the first, the device is the one that made it. */
    public Pager<Revision> listRevisions(FileId id, ListOptions options) {
        Node n = node(id);
        if (n.dir) throw new ApiException(ApiErrorCode.faeNotFile);
        List<Revision> all = new ArrayList<>();
        long idx = 0;
        for (Map.Entry<String, byte[]> e : n.revisions.entrySet()) {
            Revision r = new Revision(e.getKey(), n.revisionDates.get(e.getKey()), n.account, e.getValue().length, n.contentType, false);
            r.setIdx(idx++);
            r.setMetadata(new RevisionMetadata(new RevisionMetadata.Device(n.revisionDevices.get(e.getKey()))));
            all.add(0, r);
        }
        return page(all, options);
    }

    /** The bytes of an older revision become a new head revision. */
    public FileResult restoreRevision(FileId id, String revision) {
        Node n = source(id);
        byte[] data = revision != null ? n.revisions.get(revision) : null;
        if (data == null) throw new ApiException(ApiErrorCode.faeRevisionNotFound);
        String rev = UUID.randomUUID().toString();
        n.revisions.put(rev, data);
        n.head = rev;
        n.modified = new Date();
        n.revisionDates.put(rev, n.modified);
        n.revisionDevices.put(rev, ConnectServer.call().header("pushtkn"));
        return result(n);
    }

    /** copyNow, then a public link to the copy. */
    public CopyNowAndSharedLink copyNowAndShare(FileId src, FileId dst, Files.DeduplicateStrategy strategy, String shortDescription) {
        FileResult copy = copyNow(src, dst, strategy);
        String link = sharePublicly(new FileId(copy.getAccount(), copy.getKey()), true);
        return new CopyNowAndSharedLink(result(node(copy.getAccount(), copy.getKey())), link);
    }

    // ---- device backup ----

    static final String BACKUPS = "backups";

    private Node dirUnder(Node parent, String key, String name) {
        Node n = nodes.get(parent.account + "/" + key);
        if (n == null) {
            n = new Node();
            n.account = parent.account;
            n.key = key;
            n.parentKey = parent.key;
            n.name = name;
            n.dir = true;
            nodes.put(n.account + "/" + n.key, n);
        }
        return n;
    }

    /** The calling device's backup folder (the device is the pushtkn header), made on first use. */
    private Node deviceFolder(String account, String device) {
        Node backups = dirUnder(node(account, null), BACKUPS, "Backups");
        return dirUnder(backups, BACKUPS + "-" + device, device);
    }

    private static String device(String nativeId) {
        String device = nativeId != null ? nativeId : ConnectServer.call().header("pushtkn");
        if (device == null) throw new ApiException(ApiErrorCode.applicationNotFound);
        return device;
    }

    /**
     * For each local file: SAMEHASH when the device's backup holds it (by local path) with the same
     * MD5 (Base64), DIFFHASH when it holds other bytes, NOTFOUND with the folder to upload it to.
     */
    public OfferBackupResponse offerBackup(OfferBackupRequest request) {
        String account = s.current().id;
        Node folder = deviceFolder(account, device(null));
        List<Node> held = new ArrayList<>();
        collect(folder, held);
        OfferBackupResponse out = new OfferBackupResponse();
        for (OfferBackupRequest.Item item : request.getItems()) {
            Node found = null;
            for (Node n : held) {
                if (!n.dir && !n.inBin && n.metadata != null && item.getLocalPath().equals(n.metadata.get("localPath"))) found = n;
            }
            if (found == null) {
                out.getItems().add(new OfferBackupResponse.Item(item.getLocalPath(), item.getHash(), OfferBackupResponse.Type.NOTFOUND,
                        null, new FileId(account, folder.key)));
                continue;
            }
            boolean same = item.getHash() != null && item.getHash().equals(md5(found.revisions.get(found.head)));
            out.getItems().add(new OfferBackupResponse.Item(item.getLocalPath(), item.getHash(),
                    same ? OfferBackupResponse.Type.SAMEHASH : OfferBackupResponse.Type.DIFFHASH,
                    new FileId(account, found.key), new FileId(account, found.parentKey)));
        }
        return out;
    }

    /** Removes the device's backup folder and what it holds (nativeId null: the calling device). */
    public Void clearBackup(String nativeId) {
        String account = s.current().id;
        Node backups = nodes.get(account + "/" + BACKUPS);
        Node folder = backups != null ? nodes.get(account + "/" + BACKUPS + "-" + device(nativeId)) : null;
        if (folder == null) return null;
        List<Node> gone = new ArrayList<>();
        collect(folder, gone);
        for (Node g : gone) nodes.remove(g.account + "/" + g.key);
        return null;
    }

    private static String md5(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data != null ? data : new byte[0]));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Files.UrlAndRevision urlAndRevision(FileId id, String revision, DataType dataType, Date expires) {
        Node n = readable(id);
        if (n.dir) throw new ApiException(ApiErrorCode.faeNotFile);
        if (dataType == DataType.thumb) {
            if (n.thumb == null) throw new ApiException(ApiErrorCode.faeEntryNotFound);
            String token = UUID.randomUUID().toString();
            downloads.put(token, new String[]{n.account, n.key, THUMB});
            return new Files.UrlAndRevision(s.server.address() + "/download/" + token, n.head, expires);
        }
        String rev = revision != null ? revision : n.head;
        if (rev == null || !n.revisions.containsKey(rev)) throw new ApiException(ApiErrorCode.faeRevisionNotFound);
        String token = UUID.randomUUID().toString();
        downloads.put(token, new String[]{n.account, n.key, rev});
        return new Files.UrlAndRevision(s.server.address() + "/download/" + token, rev, expires);
    }

    public Files.UrlAndRevision urlAndRevisionAdvPretty(FileId id, String revision, DataType dataType, Long duration) {
        return urlAndRevision(id, revision, dataType, duration != null ? new Date(System.currentTimeMillis() + duration) : null);
    }

    // ---- byte transfer ----

    NanoHTTPD.Response upload(String id, NanoHTTPD.IHTTPSession session) throws IOException {
        synchronized (s) {
            Stream st = streams.get(id);
            if (st == null) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no stream");
            }
            String length = session.getHeaders().get("content-length");
            long count = length != null ? Long.parseLong(length) : 0;
            InputStream in = session.getInputStream();
            byte[] buffer = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) break;
                st.bytes.write(buffer, 0, n);
                left -= n;
            }
            // "bytes a-b/*" is a middle chunk; "bytes a-b/total", "bytes */total" or no range end it.
            String range = session.getHeaders().get("content-range");
            st.complete = range == null || !range.endsWith("/*");
            return NanoHTTPD.newFixedLengthResponse(st.complete ? NanoHTTPD.Response.Status.OK : NanoHTTPD.Response.Status.ACCEPTED,
                    NanoHTTPD.MIME_PLAINTEXT, String.valueOf(st.bytes.size()));
        }
    }

    NanoHTTPD.Response download(String token, String range) {
        byte[] data;
        String contentType;
        synchronized (s) {
            String[] ref = downloads.get(token);
            Node n = ref != null ? nodes.get(ref[0] + "/" + ref[1]) : null;
            boolean thumb = ref != null && THUMB.equals(ref[2]);
            data = n == null ? null : thumb ? n.thumb : n.revisions.get(ref[2]);
            contentType = thumb ? "image/jpeg" : n != null && n.contentType != null ? n.contentType : "application/octet-stream";
        }
        if (data == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no file");
        }
        long start = 0;
        long end = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Long.parseLong(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) end = Math.min(end, Long.parseLong(parts[1]));
            if (start >= data.length) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
            }
        }
        int len = (int) (end - start + 1);
        NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(range != null ? NanoHTTPD.Response.Status.PARTIAL_CONTENT : NanoHTTPD.Response.Status.OK,
                contentType, new ByteArrayInputStream(data, (int) start, len), len);
        if (range != null) r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        return r;
    }
}
