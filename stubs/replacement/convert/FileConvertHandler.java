/*
 * Stands in for the vendor's file conversion server (the "fileConvert" RPC path of
 * com.fenlerel.connect.common.api.FileConvert: start, status, formatsBySource), which cannot be had.
 * Installed on the connect server's replacement by its constructor (install(server)) and stopped
 * with it; the app reaches its commands at the connect address that pointApp() sets.
 *
 * It converts for real what the JDK can: raster images between the formats javax.imageio reads and
 * writes (png, jpg/jpeg, bmp, gif). Every other source format has no targets, and a start for one
 * answers the app's own error status "unsupportedFormat". A local file goes the way the app sends
 * it: start answers waitingUpload with an upload URL, the app PUTs the bytes there, the job is
 * converted at once, and status answers finished with one download URL. A file already in the
 * drive (srcId set) is read from the drive, converted at once, and the result is saved in the drive
 * folder dstParentId under the source's name with the target's extension ("name (1).jpg" when
 * taken); status answers finished with that file's id, or, when the drive refuses the result (full:
 * faeOutOfStorage), error createDstError with the drive's error code as its details.
 * The upload and download URLs are served by a small HTTP server of its own on loopback.
 */
package replacement.convert;

import com.fenlerel.connect.common.api.FileConvert;
import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.fc.FileConvertStatusType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.CommandServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import replacement.connect.ConnectServer;
import replacement.connect.FilesHandler;

public final class FileConvertHandler {

    /** Image formats by the extension the app sends, mapped to the javax.imageio writer name. */
    static final Map<String, String> IMAGE_FORMATS = new LinkedHashMap<>();

    static {
        IMAGE_FORMATS.put("png", "png");
        IMAGE_FORMATS.put("jpg", "jpg");
        IMAGE_FORMATS.put("jpeg", "jpg");
        IMAGE_FORMATS.put("bmp", "bmp");
        IMAGE_FORMATS.put("gif", "gif");
    }

    static final class Job {
        final String id = UUID.randomUUID().toString();
        final String srcFormat;
        final String dstFormat;
        FileConvertStatusType status = FileConvertStatusType.waitingUpload;
        FileId resultId;
        FileConvertErrorType error;
        String errorDetails;
        byte[] result;

        Job(String srcFormat, String dstFormat) {
            this.srcFormat = srcFormat;
            this.dstFormat = dstFormat;
        }
    }

    final Map<String, Job> jobs = new HashMap<>();
    final Transfers transfers;
    /** The drive that srcId and dstParentId name. */
    FilesHandler files;

    public FileConvertHandler() throws IOException {
        transfers = new Transfers();
        transfers.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** Answers the "fileConvert" commands of the given connect server replacement. */
    public static FileConvertHandler install(ConnectServer server) throws IOException {
        FileConvertHandler handler = new FileConvertHandler();
        handler.files = server.files;
        server.register(FileConvert.class.getAnnotation(com.fenlerel.connect.common.io.Path.class).value(), handler);
        return handler;
    }

    public void stop() {
        transfers.stop();
    }

    static String ext(String format) {
        return format == null ? "" : format.trim().toLowerCase(Locale.ROOT);
    }

    // ---- RPC commands (names and parameter types of FileConvert) ----

    public List<String> formatsBySource(String ext) {
        String src = ext(ext);
        List<String> out = new ArrayList<>();
        if (IMAGE_FORMATS.containsKey(src)) {
            for (String target : IMAGE_FORMATS.keySet()) {
                if (!IMAGE_FORMATS.get(target).equals(IMAGE_FORMATS.get(src))) {
                    out.add(target);
                }
            }
        }
        return out;
    }

    public synchronized FileConvertStatus start(FileConvertRequest request) {
        if (request == null) {
            throw new ApiException(ApiErrorCode.errorParamParsing, "no request");
        }
        Job job = new Job(ext(request.getSrcFormat()), ext(request.getDstFormat()));
        jobs.put(job.id, job);
        if (!formatsBySource(job.srcFormat).contains(job.dstFormat)) {
            fail(job, FileConvertErrorType.unsupportedFormat, job.srcFormat + " to " + job.dstFormat);
        } else if (request.getSrcId() != null) {
            convert(job, files.content(request.getSrcId()));
            if (job.result != null) {
                String name = files.fileResult(request.getSrcId()).getName();
                int dot = name.lastIndexOf('.');
                try {
                    FileResult saved = files.store(request.getDstParentId(), (dot > 0 ? name.substring(0, dot) : name) + "." + job.dstFormat, job.result);
                    job.resultId = new FileId(saved.getAccount(), saved.getKey(), saved.getParent(), saved.getName());
                } catch (ApiException e) {
                    fail(job, FileConvertErrorType.createDstError, e.getApiErrorCode().name());
                }
            }
        }
        return describe(job);
    }

    public synchronized FileConvertStatus status(String jobId) {
        Job job = jobs.get(jobId);
        if (job == null) {
            throw new ApiException(ApiErrorCode.faeEntryNotFound, "no job " + jobId);
        }
        return describe(job);
    }

    // ---- jobs ----

    static void fail(Job job, FileConvertErrorType type, String details) {
        job.status = FileConvertStatusType.error;
        job.error = type;
        job.errorDetails = details;
    }

    /** The status bean as the app reads it: through its fields. */
    FileConvertStatus describe(Job job) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", job.id);
        fields.put("status", job.status.name());
        if (job.error != null) {
            fields.put("error", job.error.name());
            fields.put("errorDetails", job.errorDetails);
        }
        fields.put("engine", "imageio");
        if (job.status == FileConvertStatusType.waitingUpload) {
            fields.put("uploadUrl", transfers.address() + "/convert/upload/" + job.id);
        }
        if (job.resultId != null) {
            fields.put("fileIds", Collections.singletonList(job.resultId));
        } else if (job.status == FileConvertStatusType.finished) {
            fields.put("downloadUrls", Collections.singletonList(transfers.address() + "/convert/download/" + job.id));
        }
        return CommandServer.MAPPER.convertValue(fields, FileConvertStatus.class);
    }

    /** Converts the uploaded bytes of a job; a picture that cannot be read ends the job with srcReadError. */
    synchronized void convert(Job job, byte[] source) {
        job.status = FileConvertStatusType.converting;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(source));
            if (image == null) {
                fail(job, FileConvertErrorType.srcReadError, "not a " + job.srcFormat + " picture");
                return;
            }
            String writer = IMAGE_FORMATS.get(job.dstFormat);
            if ("jpg".equals(writer) || "bmp".equals(writer)) {
                // These writers take no alpha channel.
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
                image = rgb;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, writer, out)) {
                fail(job, FileConvertErrorType.conversionError, "no writer for " + job.dstFormat);
                return;
            }
            job.result = out.toByteArray();
            job.status = FileConvertStatusType.finished;
        } catch (IOException e) {
            fail(job, FileConvertErrorType.conversionError, String.valueOf(e));
        }
    }

    /** The upload (PUT) and download (GET) URLs of the jobs. */
    final class Transfers extends NanoHTTPD {
        Transfers() {
            super("127.0.0.1", 0);
        }

        String address() {
            return "http://127.0.0.1:" + getListeningPort();
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            try {
                if (uri.startsWith("/convert/upload/")) {
                    Job job;
                    synchronized (FileConvertHandler.this) {
                        job = jobs.get(uri.substring("/convert/upload/".length()));
                    }
                    if (job == null || job.status != FileConvertStatusType.waitingUpload) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no upload pending");
                    }
                    convert(job, readBody(session));
                    return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "uploaded");
                }
                if (uri.startsWith("/convert/download/")) {
                    Job job;
                    synchronized (FileConvertHandler.this) {
                        job = jobs.get(uri.substring("/convert/download/".length()));
                    }
                    if (job == null || job.result == null) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no result");
                    }
                    return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                            new ByteArrayInputStream(job.result), job.result.length);
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private byte[] readBody(IHTTPSession session) throws IOException {
            String length = session.getHeaders().get("content-length");
            InputStream in = session.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            if (length != null) {
                long left = Long.parseLong(length.trim());
                while (left > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    left -= n;
                }
            } else if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
                // The app's upload body has no length, so OkHttp sends it in chunks.
                while (true) {
                    String line = readLine(in);
                    int semicolon = line.indexOf(';');
                    int size = Integer.parseInt((semicolon >= 0 ? line.substring(0, semicolon) : line).trim(), 16);
                    if (size == 0) {
                        while (!readLine(in).isEmpty()) { }
                        break;
                    }
                    int left = size;
                    while (left > 0) {
                        int n = in.read(buffer, 0, Math.min(buffer.length, left));
                        if (n < 0) throw new IOException("body ended in a chunk");
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                    readLine(in);
                }
            }
            return out.toByteArray();
        }

        private String readLine(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                if (c != '\r') sb.append((char) c);
            }
            if (c < 0 && sb.length() == 0) throw new IOException("body ended");
            return sb.toString();
        }
    }
}
