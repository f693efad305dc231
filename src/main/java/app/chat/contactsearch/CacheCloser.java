/*
 * Closes the disk part of a loader's bitmap cache when run, which release does on a background
 * thread once no users remain. It holds the cache lock throughout and skips a missing or already
 * closed disk cache.
 */
package app.chat.contactsearch;

import app.chat.cache.DiskBitmapCache;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.IOException;

public class CacheCloser implements Runnable {
   public final ContactPhotoLoader loader;

   public CacheCloser(ContactPhotoLoader loader) {
      this.loader = loader;
   }

   @Override
   public void run() {
      DiskBitmapCache cache = this.loader.cache;
      synchronized(cache.lock) {
         try {
            DiskLruCache dc = cache.diskCache;
            if (dc != null && !dc.isClosed()) {
               cache.diskCache.close();
            }

         } catch (IOException e) {
         }
      }
   }
}
