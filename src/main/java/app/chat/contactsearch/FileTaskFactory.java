/*
 * Supplies loadOrWait with a FileLoadTask that reads a cloud file's thumbnail for one cache key.
 * The constructor captures the loader, key, file id, source and thumbnail options. create adds the
 * callback and takes the cache from the loader at the moment the task is created.
 */
package app.chat.contactsearch;

import app.chat.cache.DiskBitmapCache;

import com.fenlerel.connect.common.files.FileId;

public final class FileTaskFactory implements ContactPhotoLoader.TaskFactory {
   public final ContactPhotoLoader loader;

   public final String key;

   public final FileId fileId;

   public final String source;

   public final DiskBitmapCache.ThumbnailRequest options;

   @Override
   public final ContactPhotoLoader.LoadTask create(ContactPhotoLoader.BitmapCallback cb) {
      return new ContactPhotoLoader.FileLoadTask(this.key, this.fileId, this.source, cb, this.loader.cache, this.options, null);
   }

   public FileTaskFactory(ContactPhotoLoader loader, String key, FileId fileId, String source, DiskBitmapCache.ThumbnailRequest options) {
      this.loader = loader;
      this.key = key;
      this.fileId = fileId;
      this.source = source;
      this.options = options;
   }

}
