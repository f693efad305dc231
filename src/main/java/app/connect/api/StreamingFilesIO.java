/*
 * Connects the generic FilesIOUtil stream logic to a FileService. Stream create, commit and URL
 * calls are sent to that service and unwrapped by casting the returned holder to ApiCall and
 * invoking call(). uploadAndCommit sends the bytes to the URL and method that stream creation
 * returned, then commits the stream as DataType.file and tells the account listener the committed
 * size.
 */
package app.connect.api;

import android.util.Log;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;

import app.login.LoginUtils;
import files.FileService;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StreamingFilesIO extends FilesIOUtil {
    public final FileService api;

    public StreamingFilesIO(FileService fileService) {
        this.api = fileService;
    }

    /**
     * Precondition: the response comes from streamCreate or streamCreateVersion, since its chunk,
     * URL, method, id and revision are all used here.
     */
    public final FileResult uploadAndCommit(StreamCreateResponse streamCreateResponse, UploadEntry uploadEntry) throws Exception {
        long startTime = System.currentTimeMillis();
        log("start upload file");
        upload(streamCreateResponse.getChunk(), streamCreateResponse.getUrl(), streamCreateResponse.getMethod(), uploadEntry.getInputStream(), -1L);
        log("file upload over");
        log("SENDING BYTES TOOK", System.currentTimeMillis() - startTime);
        log("executing stream commit");
        FileResult streamCommit = streamCommit(streamCreateResponse.getId(), streamCreateResponse.getRevisionId(), DataType.file);
        log("stream commit executed", streamCommit);
        return streamCommit;
    }

    @Override
    public FileResult streamCommit(FileId fileId, String revision, DataType dataType) throws Exception {
        // A listener is told about each committed file's size under the tag streamCommit, and the
        // call is skipped when no listener is set.
        FileResult fileResult = (FileResult) ((ApiCall) this.api.streamCommit(fileId, revision, dataType)).call();
        LoginUtils.AccountChangeListener listener = LoginUtils.accountListener;
        if (listener != null) {
            listener.onAccountUpdated("streamCommit", fileResult.getSize());
        }
        return fileResult;
    }

    @Override
    public Files.UrlAndRevision urlAndRevision(FileId fileId, DataType dataType, String range) throws Exception {
        // The range argument is forwarded in the service's revision position, with no expiry date.
        return (Files.UrlAndRevision) ((ApiCall) this.api.urlAndRevision(fileId, range, dataType, null)).call();
    }

    @Override
    public String url(FileId fileId, DataType dataType, String range) throws Exception {
        return urlAndRevision(fileId, dataType, range).getUrl();
    }

    @Override
    public void log(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object obj : objects) {
            if (obj instanceof Throwable) {
                Log.e("jdoe", "error", (Throwable) obj);
            }
            builder.append(obj);
            builder.append("\t");
        }
        builder.toString();
    }

    @Override
    public StreamCreateResponse streamCreate(StreamCreateRequest streamCreateRequest) throws Exception {
        return (StreamCreateResponse) ((ApiCall) this.api.streamCreate(streamCreateRequest)).call();
    }

    @Override
    public StreamCreateResponse streamCreateVersion(StreamCreateRequest streamCreateRequest, String commitInfo) throws Exception {
        return (StreamCreateResponse) ((ApiCall) this.api.streamCreateVersion(streamCreateRequest, commitInfo)).call();
    }

    /**
     * With fixed-length streaming, HttpURLConnection sends the body without buffering it and
     * expects exactly contentLength bytes. A negative length is rejected with
     * IllegalArgumentException.
     */
    @Override
    public HttpURLConnection createHttpURLConnection(String url, String method, long contentLength) throws IOException {
        HttpURLConnection createHttpURLConnection = super.createHttpURLConnection(url, method, contentLength);
        createHttpURLConnection.setFixedLengthStreamingMode(contentLength);
        return createHttpURLConnection;
    }
}
