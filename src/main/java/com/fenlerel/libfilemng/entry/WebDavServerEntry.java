/*
 * Wraps a saved WebDavServer as a root entry with a network icon. Its URI is WEBDAV_URI with
 * host:port as the authority, with server parameters added by ServerStore. Deleting the entry
 * removes the server from the ServerStore instance and persists the change.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import com.fenlerel.libfilemng.WebDavServer;
import com.fenlerel.libfilemng.servers.ServerStore;

import java.io.InputStream;

public class WebDavServerEntry extends BaseEntry {
  public final WebDavServer srv;
  private final Uri uri;

  public WebDavServerEntry(WebDavServer srv) {
    this.srv = srv;
    _icon = com.fenlerel.networking.NetworkingResources.DrawableIds.ic_network;
    // Host h and port 8080 give the authority h:8080 before the server parameters are attached.
    uri = ServerStore.withServerParams(
        WEBDAV_URI.buildUpon().encodedAuthority(srv.getHost()+":"+srv.getPort()).build(),
        srv
    );
  }

  @Override
  public String getName() { return (srv.getDisplayName() != null)? srv.getDisplayName() : srv.getHost(); }

  @Override
  public boolean isRoot() { return true; }

  @Override
  public long getLastModified() { return 0; }

  @Override
  public boolean isWritable() { return true; }

  @Override
  public boolean canModify() { return false; }

  @Override
  public void delete() {
    ServerStore.getInstance().delete(srv);
    // Persisting right after the delete writes the removal to the stored server list.
    ServerStore.getInstance().persist();
  }

  @Override
  public Uri getUri() { return uri; }

  @Override
  public InputStream openInputStream() { return null; }

  @Override
  public boolean isLocal() { return false; }
}
