package com.fenlerel.libfilemng.servers;

import app.files.misc.ServerDatabase;

/**
 * Another name of app.files.misc.ServerDatabase, the store of saved FTP/SMB/WebDAV servers:
 * ServerStore.getInstance() is its one instance.
 */
public final class ServerStore extends ServerDatabase {
    private ServerStore() {
    }
}
