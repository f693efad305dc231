/*
 * Built by loadPhoto for a missed key, it lets loadOrWait create a ContactLoadTask that tries the
 * device contact photo first and then photoUrl. It captures the loader, key, contactId, URL and
 * options; create binds the given callback and reads the loader's current cache.
 */
package app.chat.contactsearch;

import app.chat.cache.DiskBitmapCache;

public final class NameTaskFactory implements ContactPhotoLoader.TaskFactory {
   public final ContactPhotoLoader loader;

   public final String key;

   public final String contactId;

   public final String photoUrl;

   public final DiskBitmapCache.ThumbnailRequest options;

   @Override
   public final ContactPhotoLoader.LoadTask create(ContactPhotoLoader.BitmapCallback cb) {
      return new ContactPhotoLoader.ContactLoadTask(this.key, this.contactId, this.photoUrl, cb, this.loader.cache, this.options, null);
   }

   public NameTaskFactory(ContactPhotoLoader loader, String key, String contactId, String photoUrl, DiskBitmapCache.ThumbnailRequest options) {
      this.loader = loader;
      this.key = key;
      this.contactId = contactId;
      this.photoUrl = photoUrl;
      this.options = options;
   }

}
