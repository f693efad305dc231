/*
 * Holds one remote WebDAV item as an immutable entry built from a URI, a directory flag, an
 * optional length and an optional modification date. Deletion is passed on to the shared
 * WebDavImpl instance.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import com.fenlerel.networking.WebDavImpl;

import java.io.InputStream;
import java.util.Date;

public class WebDavEntry extends BaseEntry {
  private final Uri uri;
  private final boolean dir;
  private final long size, mtime;

  public WebDavEntry(Uri uri, boolean dir, Long len, Date mod) {
    this.uri = uri;
    this.dir = dir;
    // Directories and unknown lengths are both stored as -1, so a size of -1 means there is no
    // byte count.
    this.size = (dir || len==null)? -1 : len.longValue();
    // A missing date is stored as 0.
    this.mtime = (mod==null)? 0 : mod.getTime();
  }

  @Override
  public String getName() { return uri.getLastPathSegment(); }

  @Override
  public boolean isRoot() { return dir; }

  @Override
  public long getSize() { return size; }

  @Override
  public long getLastModified() { return mtime; }

  @Override
  public boolean isWritable() { return true; }

  @Override
  public boolean canModify() { return false; }

  @Override
  public void delete() {
    WebDavImpl.INST.delete(uri, null);
  }

  @Override
  public Uri getUri() { return uri; }

  @Override
  public InputStream openInputStream() { return null; }

  @Override
  public boolean isLocal() { return false; }
}
