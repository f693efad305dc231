/*
 * Abstract directory-serving base built on NanoHTTPD's SimpleWebServer, plus a callback type that
 * receives a content root path.
 */
package app.cache;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;

public abstract class FileWebServer extends SimpleWebServer {

    public FileWebServer(String host, int port, File wwwRoot, boolean quiet) {
        super(host, port, wwwRoot, quiet);
    }

    public interface PathCallback {
        void accept(String contentRoot);
    }
}
