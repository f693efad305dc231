package replacement.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

/**
 * Stands in for the Dropbox SDK's https transport when the Dropbox hosts are set to a loopback
 * replacement server (DropboxReplacementServer): the SDK always writes https:// urls, and this
 * requestor sends those for the set host over plain http through the SDK's own
 * StandardHttpRequestor. The SDK's host names take no port (DbxRequestUtil.buildUri), so the SDK
 * is given the host name alone (hostName) and the port is put back here. Other urls are left as
 * they are.
 */
public final class LoopbackHttpRequestor extends HttpRequestor {
    private final HttpRequestor delegate = StandardHttpRequestor.INSTANCE;
    private final String hostAndPort;

    /**
     * hostAndPort is the host setting, "127.0.0.1:8080".
     */
    public LoopbackHttpRequestor(String hostAndPort) {
        this.hostAndPort = hostAndPort;
    }

    /**
     * The host name of a host setting, without its port: the name the SDK is given.
     */
    public static String hostName(String hostAndPort) {
        int colon = hostAndPort.lastIndexOf(':');
        return colon > 0 ? hostAndPort.substring(0, colon) : hostAndPort;
    }

    String toLoopback(String url) {
        String prefix = "https://" + hostName(hostAndPort) + "/";
        if (url.startsWith(prefix))
            return "http://" + hostAndPort + "/" + url.substring(prefix.length());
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
