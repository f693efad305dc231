/*
 * Holds one row of the Room table cloud_cache_table, indexed on parentUri and name. Every field
 * declared here is public and maps to a column of the same name, except sharedBy. A row is built
 * either from a bare uri, which gives an account-level directory, or by copying values from a
 * DorleRiaListEntry along with the parent's uri. Some fields set here (fileId, isEmptyReliable,
 * recentTimestamp, recentType, childListTimestamp, sharedRootType) are declared in CacheInfo.
 * toString turns the row into a short path-like key with markers for folders and sharing, using
 * the login service's current account name.
 */
package app.offline;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Ignore;
import androidx.room.Entity;
import androidx.room.Index;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.dorleria.DorleRiaListEntry;

import app.backup.FileOps;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.helpers.AppHelpers;

@Entity(
    tableName = "cloud_cache_table",
    indices = {@Index({"parentUri"}), @Index({"name"})}
)
public class CloudCacheEntry extends CacheInfo {
   // Full uri as text; toString parses it, so toString relies on it being set.
   @ColumnInfo(
      name = "uri"
   )
   public String uri;
   @ColumnInfo(
      name = "parentUri"
   )
   public String parentUri;
   @ColumnInfo(
      name = "account"
   )
   public String account;
   @ColumnInfo(
      name = "isDir"
   )
   public boolean isDir;
   @ColumnInfo(
      name = "name"
   )
   public String name;
   @ColumnInfo(
      name = "ext"
   )
   public String ext;
   @ColumnInfo(
      name = "size"
   )
   public long size;
   @ColumnInfo(
      name = "modified"
   )
   public long modified;
   @ColumnInfo(
      name = "created"
   )
   public long created;
   @ColumnInfo(
      name = "deleted"
   )
   public long deleted;
   @ColumnInfo(
      name = "hasThumbnail"
   )
   public boolean hasThumbnail;
   @ColumnInfo(
      name = "description"
   )
   public String description;
   @ColumnInfo(
      name = "contentType"
   )
   public String contentType;
   @ColumnInfo(
      name = "headRevision"
   )
   public String headRevision;
   @ColumnInfo(
      name = "numRevisions"
   )
   public int numRevisions;
   @ColumnInfo(
      name = "shared"
   )
   public long shared;
   @ColumnInfo(
      name = "isShared"
   )
   public boolean isShared;
   /** Who shared the file; cleared when it is no longer shared. Not a column of the cache table. */
   @Ignore
   public String sharedBy;
   @ColumnInfo(
      name = "canEdit"
   )
   public boolean canEdit;
   @ColumnInfo(
      name = "isShareInherited"
   )
   public boolean isShareInherited;
   @ColumnInfo(
      name = "publiclyShared"
   )
   public boolean publiclyShared;
   @ColumnInfo(
      name = "accessOwn"
   )
   public String accessOwn;
   @ColumnInfo(
      name = "accessParent"
   )
   public String accessParent;
   @ColumnInfo(
      name = "canWriteParent"
   )
   public boolean canWriteParent;
   @ColumnInfo(
      name = "deviceForm"
   )
   public String deviceForm;
   @ColumnInfo(
      name = "deviceType"
   )
   public String deviceType;
   @ColumnInfo(
      name = "ownerName"
   )
   public String ownerName;
   @ColumnInfo(
      name = "title"
   )
   public String title;
   @ColumnInfo(
      name = "artist"
   )
   public String artist;
   @ColumnInfo(
      name = "album"
   )
   public String album;
   @ColumnInfo(
      name = "duration"
   )
   public long duration;
   // JSON text of a FileId, written with FileUtils2.gson in the list-entry constructor; read it
   // back with the same FileId type.
   @ColumnInfo(
      name = "originalParent"
   )
   public String originalParent;

   // Leaves every field at its Java default (null, 0 or false), which lets Room create the object
   // and then fill the columns of a row it reads.
   public CloudCacheEntry() {}

   // Makes a root entry: fileId and account both get the segment CloudUris.getRootSegment returns
   // for the parsed uri, the entry counts as a directory, and its emptiness is marked reliable.
   // parentUri, name and the other columns stay at their defaults.
   public CloudCacheEntry(String uri) {
      this.fileId = this.account = CloudUris.getRootSegment(Uri.parse(uri));
      this.uri = uri;
      this.isEmptyReliable = true;
      this.isDir = true;
   }

   // Copies a listing entry into a row. parentUri and isEmptyReliable come from the caller, uri
   // comes from the entry's Uri and fileId from the key of its FileId. Every other column takes
   // exactly the getter on its own line, so check that line before relying on what a column holds.
   public CloudCacheEntry(DorleRiaListEntry entry, String parentUri, boolean isEmptyReliable) {
      this.isDir = entry.isDirectory();
      this.account = entry.getAccountId3();
      this.hasThumbnail = entry.isFavorite();
      this.name = entry.getFileName();
      this.canWriteParent = entry.canWriteParent();
      this.canEdit = entry.canEdit();
      this.size = entry.getLastUsedTime();
      this.modified = entry.getTimestamp();
      this.created = entry.getModifiedTime();
      this.shared = entry.getCreationTime();
      this.recentTimestamp = entry.getSize2();
      this.recentType = entry.getRecentType();
      this.description = String.valueOf(entry.getDescription());
      this.isShared = entry.isSynced();
      this.headRevision = entry.getSummary();
      this.contentType = entry.getMimeType();
      this.fileId = entry.getFileId().getKey();
      this.parentUri = parentUri;
      this.ext = entry.getTag2();
      this.uri = entry.getUri().toString();
      this.isEmptyReliable = isEmptyReliable;
      this.deviceForm = entry.getDeviceForm();
      this.deviceType = entry.getDeviceType();
      this.ownerName = entry.getOwnerName();
      this.title = entry.getTitle();
      this.artist = entry.getAccountId();
      this.album = entry.getAlbum();
      this.duration = entry.getDuration();
      this.deleted = entry.getUpdatedTime();
      this.childListTimestamp = entry.getChildListTimestamp();
      // Serialized with the FileId type so the stored text can be parsed back into a FileId.
      this.originalParent = FileUtils2.gson.toJson(entry.getOriginalParent(), FileId.class);
      this.sharedRootType = entry.sharedRootType;
   }

   // Builds a compact key from FileOps.getUriKey, drops the current account's name prefix, then
   // adds "/" for folders, " +" for shared rows and " B" or " W" for the shared root type.
   // Example: with account "acc" and key "acc/docs", a folder with isShared set and root type ByMe
   // gives "/docs/ + B".
   @Override
   @NonNull
   public String toString() {
      String key = FileOps.getUriKey(Uri.parse(this.uri));
      String accountName = BaseApplication.getLoginService().getAccountName();
      if (accountName != null && key.startsWith(accountName + "/")) {
         // Only the name is cut and the slash after it stays, so "acc/docs" becomes "/docs"; a
         // null account name skips this step.
         key = key.substring(accountName.length());
      }
      if (this.isDir) {
         key = AppHelpers.concatStrings(key, "/");
      }
      if (this.isShared) {
         key = AppHelpers.concatStrings(key, " +");
      }
      // ByMe and WithMe are the only root types that add a marker; any other value returns the key
      // as built so far.
      if (this.sharedRootType == SharedType.ByMe) {
         return AppHelpers.concatStrings(key, " B");
      }
      if (this.sharedRootType == SharedType.WithMe)
         return AppHelpers.concatStrings(key, " W");
      else
         return key;
   }
}
