package replacement.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

/**
 * Stands in for the Dropbox SDK's https transport when the Dropbox hosts are set to a loopback
 * replacement server (DropboxReplacementServer): the SDK always writes https:// urls, and this
 * requestor sends those for 127.0.0.1/localhost over plain http through the SDK's own
 * StandardHttpRequestor. Other urls are left as they are.
 */
public final class LoopbackHttpRequestor extends HttpRequestor {
    public static final LoopbackHttpRequestor INSTANCE = new LoopbackHttpRequestor();

    private final HttpRequestor delegate = StandardHttpRequestor.INSTANCE;

    private LoopbackHttpRequestor() {
    }

    static String toLoopback(String url) {
        if (url.startsWith("https://127.0.0.1") || url.startsWith("https://localhost"))
            return "http://" + url.substring("https://".length());
        return url;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return delegate.doGet(toLoopback(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPost(toLoopback(url), headers);
    }

    @Override
    public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPostInStreamingMode(toLoopback(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPut(toLoopback(url), headers);
    }
}
