/*
 * Part of the connect server replacement (see ConnectServer): the account's cloud drive in memory.
 * Folders and files with revisions, the recycle bin, and the byte transfer the app does over
 * plain HTTP: streamCreate answers an upload URL (chunks with Content-Range, or one request of
 * known length), streamCommit makes the revision, urlAndRevision answers a download URL served
 * with Range requests (416 past the end).
 * The files, cloud and chat parts extend it for the rest of Files' commands.
 */
package replacement.connect;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public final class FilesHandler {
    /** Free space of every account: 5 GiB, as the app's lowest licence level. */
    public static final long QUOTA = 5L * 1024 * 1024 * 1024;
    static final long CHUNK = 256 * 1024;

    static final class Node {
        String account;
        String key;
        String parentKey;
        String name;
        boolean dir;
        boolean inBin;
        String contentType;
        Date created = new Date();
        Date modified = new Date();
        final LinkedHashMap<String, byte[]> revisions = new LinkedHashMap<>();
        String head;
    }

    static final class Stream {
        String account;
        String parentKey;
        String fileKey; // existing file for a new version
        String name;
        String contentType;
        DataType type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean complete;
    }

    final ServerState s;
    final Map<String, Node> nodes = new HashMap<>();       // account + "/" + key
    final Map<String, Stream> streams = new HashMap<>();
    final Map<String, String[]> downloads = new HashMap<>(); // token -> account, key, revision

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

    private FileResult result(Node n) {
        FileResult r = new FileResult();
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
        if (n.parentKey != null) {
            r.setParent(parentOf(n));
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

    private static Pager<FileResult> page(List<FileResult> all, ListOptions options) {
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
        return result(node(id));
    }

    public Details details(FileId id) {
        node(id);
        return new Details();
    }

    public Pager<FileResult> list(FileId id, ListOptions options) {
        Node dir = node(id);
        if (!dir.dir) throw new ApiException(ApiErrorCode.faeNotDir);
        List<FileResult> all = new ArrayList<>();
        for (Node n : children(dir)) all.add(result(n));
        return page(all, options);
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

    public StreamCreateResponse streamCreate(StreamCreateRequest request) {
        String account = s.current().id;
        Stream st = new Stream();
        st.account = account;
        st.type = request.getType() != null ? request.getType() : DataType.file;
        st.contentType = request.getContentType();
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
                st.fileKey = same.key;
            }
        }
        String id = UUID.randomUUID().toString();
        streams.put(id, st);
        FileId target = new FileId(account, st.fileKey != null ? st.fileKey : id);
        return new StreamCreateResponse(target, id, CHUNK, s.server.address() + "/upload/" + id, "PUT");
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
            nodes.put(account + "/" + n.key, n);
        }
        if (st.type == DataType.thumb) {
            return result(n);
        }
        String rev = UUID.randomUUID().toString();
        n.revisions.put(rev, data);
        n.head = rev;
        n.contentType = st.contentType;
        n.modified = new Date();
        n.inBin = false;
        return result(n);
    }

    public Files.UrlAndRevision urlAndRevision(FileId id, String revision, DataType dataType, Date expires) {
        Node n = node(id);
        if (n.dir) throw new ApiException(ApiErrorCode.faeNotFile);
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
            data = n != null ? n.revisions.get(ref[2]) : null;
            contentType = n != null && n.contentType != null ? n.contentType : "application/octet-stream";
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
