/*
 * Listener that commitUploadParams calls once a version stream exists, before upload.
 */
package files;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

public interface StreamCallback {
    void onStreamCreated(FileId sourceId, FileId newId, boolean publicly, String displayName, StreamCreateResponse response);
}
