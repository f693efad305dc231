package app.imageviewer;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import app.backup.UriOps;

import java.io.IOException;
import java.io.InputStream;

public class ObbDataFetcher implements DataFetcher<InputStream> {
    public final Uri uri;
    /**
     * Set by loadData and null until then, so cleanup may run before anything was opened.
     */
    public InputStream stream;

    public ObbDataFetcher(final ImageModel model) {
        this.uri = model.uri;
    }

    // Opens the image stream and keeps it for cleanup.
    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            this.stream = UriOps.openInputStream3(uri);
            callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    // Closes the stream opened by loadData.
    @Override
    public void cleanup() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException ex) {
            // A close failure is only logged, so cleanup never throws.
            Log.w("OBBDataFetcher", "Cannot clean up after stream", ex);
        }
    }

    /**
     * There is nothing to cancel. An opened stream is released only in cleanup().
     */
    @Override
    public void cancel() { }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Vault, archive and cloud entries are read through UriOps, which may fetch them.
        return DataSource.REMOTE;
    }
}
