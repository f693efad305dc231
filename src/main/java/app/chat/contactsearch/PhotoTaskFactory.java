/*
 * Built by loadContactPhoto for a missed key. create turns the captured key, URL and options, plus
 * the given callback, into a UrlLoadTask on the loader's current cache, which loadOrWait then
 * starts.
 */
package app.chat.contactsearch;

import app.chat.cache.DiskBitmapCache;

public final class PhotoTaskFactory implements ContactPhotoLoader.TaskFactory {
   public final ContactPhotoLoader loader;

   public final String key;

   public final String photoUrl;

   public final DiskBitmapCache.ThumbnailRequest options;

   @Override
   public final ContactPhotoLoader.LoadTask create(ContactPhotoLoader.BitmapCallback cb) {
      return new ContactPhotoLoader.UrlLoadTask(this.key, this.photoUrl, cb, this.loader.cache, this.options, null);
   }

   public PhotoTaskFactory(ContactPhotoLoader loader, String key, String photoUrl, DiskBitmapCache.ThumbnailRequest options) {
      this.loader = loader;
      this.key = key;
      this.photoUrl = photoUrl;
      this.options = options;
   }

}
