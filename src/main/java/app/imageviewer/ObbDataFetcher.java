package app.imageviewer;

import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;

import app.backup.UriOps;

import e.d.a.l.g.c_2;

import java.io.IOException;
import java.io.InputStream;

public class ObbDataFetcher implements c_2 {
    public final Uri uri;
    /**
     * Set by b(Priority) and null until then, so a() may run before anything was opened.
     */
    public InputStream stream;

    public ObbDataFetcher(final ImageModel model) {
        this.uri = model.uri;
    }

    // Closes the stream opened by b(Priority).
    @Override
    public void a() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException ex) {
            // A close failure is only logged, so cleanup never throws.
            Log.w("OBBDataFetcher", "Cannot clean up after stream", ex);
        }
    }

    /**
     * There is nothing to cancel. An opened stream is released only in a().
     */
    @Override
    public void cancel() { }

    @Override
    public String getId() {
        // The URI string is the fetch id, so equal URIs share an id.
        return uri.toString();
    }

    // Opens the image stream and keeps it for cleanup.
    @Override
    public Object b(Priority priority) throws Exception {
        return this.stream = UriOps.openInputStream3(uri);
    }
}
