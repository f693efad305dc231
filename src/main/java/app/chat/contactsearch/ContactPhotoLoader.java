/*
 * Loads contact photos as bitmaps through a memory-and-disk DiskBitmapCache, starting one load per
 * cache key at a time. loadPhoto and loadContactPhoto derive the key and answer memory hits at
 * once. Misses go to loadOrWait, which marks the key in waiters, has a TaskFactory build a
 * LoadTask, and passes its result to the first caller and to every caller queued since. Each
 * LoadTask tries memory, then disk, then its source (the contacts provider, a Volley request or a
 * cloud thumbnail), caches the result and delivers it through a Callback. getInstance keeps one
 * loader per user id, and acquire and release count its users.
 */
package app.chat.contactsearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.FilesIOUtil;

import app.chat.cache.DiskBitmapCache;
import app.core.main.util.codec.Base64Codec;
import app.core2.BaseApplication;
import app.files.FileUtils;
import app.login.LoginUtils;
import app.share.picker.DeviceUtils;
import app.tasks.BgThread;
import app.tasks.VoidTask;
import app.volley.VolleyRequests;
import files.FileService;
import com.fenlerel.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactPhotoLoader {
   /**
    * The single shared loader; getInstance replaces it when the logged-in user id changes.
    */
   public static ContactPhotoLoader instance;

   /**
    * The user id this loader was built for; getInstance compares it with the current login.
    */
   public final String accountKey;
   /**
    * Set in the static initializer to the package name plus ".cachedphotoloader"; buildKey wraps
    * URLs in content URIs under this authority.
    */
   public static final String authority;
   /**
    * The two-level bitmap cache shared by every LoadTask this loader creates; CacheCloser closes
    * its disk part.
    */
   public DiskBitmapCache cache;
   /**
    * The number of acquire calls not yet matched by release; getInstance carries it over to a
    * replacement loader.
    */
   public int refCount;
   public DiskBitmapCache.DiskCacheConfig cacheConfig;
   /**
    * Cache keys waiting for deletion while a DeleteTask runs; draining is true while one runs.
    */
   public final List<String> pendingKeys = new ArrayList();
   public boolean draining = false;
   /**
    * Per-key lists of callers waiting on a load that is already running. A key being present means
    * its load has started. All access is guarded by the map's own monitor.
    */
   public final HashMap<String, ArrayList<ContactPhotoLoader.BitmapCallback>> waiters = new HashMap();

   public ContactPhotoLoader(String accountKey) {
      BaseApplication app = BaseApplication.get();
      // Removes an earlier photo cache directory under the files directory before setting up the
      // one under the cache directory.
      File oldCacheDir = new File(app.getFilesDir(), "contactsPhotosCache");
      FileUtils.deleteRecursively(oldCacheDir);
      String pathRes = FileUtils.getCacheDirectory().getAbsolutePath() + File.separator + "contactsPhotosCache";
      File cacheDirCP = new File(pathRes);
      cacheDirCP.mkdirs();
      File tempDir = new File(cacheDirCP, "_tfp_gd");
      tempDir.mkdirs();
      DiskBitmapCache.DiskCacheConfig config = new DiskBitmapCache.DiskCacheConfig();
      config.cacheDir = cacheDirCP;
      // a fifth of the heap that is still free, at least 1
      long totalMemory = Runtime.getRuntime().totalMemory();
      // For example, a maxMemory of 256 MiB and a totalMemory of 56 MiB leave 209,715,200 bytes;
      // times 0.2 and divided by 1024, that gives 40,960 KB.
      int round = Math.round((Runtime.getRuntime().maxMemory() - totalMemory) * 0.2F / 1024.0F);
      // Rounding gives zero or less once the heap has fully grown, so the size is clamped to 1 KB.
      config.maxSizeKb = round <= 0 ? 1 : round;
      this.cacheConfig = config;
      this.cache = new DiskBitmapCache(this.cacheConfig);
      this.accountKey = accountKey;
   }

   /**
    * Synchronized on the class, so two threads cannot both build a loader or both replace the old
    * one.
    */
   public static synchronized ContactPhotoLoader getInstance() {
      String accountKey = BaseApplication.getLoginService().getUserId();
      int refCount = 0;
      ContactPhotoLoader current = instance;
      // ObjectsCompat.equals treats two null ids as equal, so a loader built while logged out is
      // kept while still logged out.
      if (current != null && !ObjectsCompat.equals(accountKey, current.accountKey)) {
         // another account is logged in: drop the old loader but keep its references
         ContactPhotoLoader old = instance;
         // Clearing waiters under their lock drops the queued callers of the old loader's running
         // loads; those loads still finish and hand their result to their first caller only.
         synchronized(old.waiters) {
            old.waiters.clear();
         }

         // Only the memory cache is emptied; the old loader's disk cache is left as it is.
         old.cache.memoryCache.evictAll();
         // The count of outstanding acquire calls moves to the new loader, so later release calls
         // still balance.
         refCount = instance.refCount;
         instance = null;
      }

      // Null here either on first use or after the account change above.
      if (instance == null) {
         (instance = new ContactPhotoLoader(accountKey)).refCount = refCount;
      }

      return instance;
   }

   @Nullable
   public static String buildKey(@NonNull String uri) {
      Uri parsed = Uri.parse(uri);
      Uri.Builder builder = new Uri.Builder();
      builder.scheme("content");
      builder.authority(authority);
      builder.appendPath(Base64Codec.encode(parsed.toString(), false));
      builder.appendPath("0");
      Uri buildUri = builder.build();
      List<String> segments;
      if ("content".equals(buildUri.getScheme()) && authority.equals(buildUri.getAuthority()) && (segments = buildUri.getPathSegments()).size() == 2 && "0".equals(segments.get(1))) {
         return String.format("%d", segments.get(0).hashCode());
      } else {
         return null;
      }
   }

   /**
    * Undoes one acquire. When no users remain, CacheCloser closes the disk cache on a background
    * thread under the cache lock.
    */
   public synchronized void release() {
      --this.refCount;
      if (this.refCount < 1) {
         BgThread bgthr = new BgThread(new CacheCloser(this));
         bgthr.start();
      }

      // Debug.check reports a release that had no matching acquire.
      Debug.check(this.refCount >= 0);
   }

   /**
    * The memory copy is dropped at once and the URL's key is queued for disk deletion. While a
    * DeleteTask runs, further keys collect in pendingKeys, and onPostExecute starts the next
    * batch. buildKey needs a non-null URL.
    */
   public void scheduleDelete(String url) {
      String key = buildKey(url);
      Bitmap bitmap = this.cache.memoryCache.get(key);
      if (bitmap != null) {
         this.cache.memoryCache.remove(key);
      }

      // The key is queued before the draining check, so it is taken either by the batch started
      // below or by the running task's onPostExecute.
      this.pendingKeys.add(key);
      if (!this.draining) {
         // The copy gives the task its own list, so pendingKeys can be cleared and refilled while
         // the task iterates.
         ArrayList keys = new ArrayList(this.pendingKeys);
         this.draining = true;
         this.pendingKeys.clear();
         ContactPhotoLoader.DeleteTask deleteTask = new ContactPhotoLoader.DeleteTask(this.cache, keys);
         deleteTask.execute(new Void[0]);
      }
   }

   /**
    * Counts one more user; each call needs a matching release.
    */
   public synchronized void acquire() {
      ++this.refCount;
   }

   /**
    * Picks the key: a non-empty contactId is used as is (for example "17"), otherwise the hashed
    * photoUrl key. With neither, the key stays null and the callback gets null. A miss starts a
    * ContactLoadTask, which can fall back to photoUrl.
    */
   public void loadPhoto(String contactId, String photoUrl, ContactPhotoLoader.BitmapCallback cb, DiskBitmapCache.ThumbnailRequest options) {
      String key = null;
      if (!TextUtils.isEmpty(contactId)) {
         key = contactId;
      } else if (!TextUtils.isEmpty(photoUrl)) {
         key = buildKey(photoUrl);
      }

      // A memory hit is delivered on the spot, with no background work.
      Bitmap bm = this.cache.getFromMemory(key, options);
      if (bm != null) {
         cb.dispatch(bm);
      } else if (key != null) {
         this.loadOrWait(key, new NameTaskFactory(this, key, contactId, photoUrl, options), cb);
      } else {
         cb.dispatch(null);
      }
   }

   /**
    * Works like loadPhoto, but keys only by the hashed URL and loads with a UrlLoadTask; a null
    * URL yields a null result.
    */
   public void loadContactPhoto(String url, ContactPhotoLoader.BitmapCallback cb, DiskBitmapCache.ThumbnailRequest options) {
      String key = null;
      if (url != null) {
         key = buildKey(url);
      }

      Bitmap bm = this.cache.getFromMemory(key, options);
      if (bm != null) {
         cb.dispatch(bm);
      } else if (key != null) {
         this.loadOrWait(key, new PhotoTaskFactory(this, key, url, options), cb);
      } else {
         cb.dispatch(null);
      }
   }

   // starts one load per key; later callers for the same key wait for its result
   public final void loadOrWait(String key, ContactPhotoLoader.TaskFactory taskFactory, ContactPhotoLoader.BitmapCallback cb) {
      // Holding the waiters lock across the lookup and the insert makes check-then-start atomic,
      // so two callers for one key never start two tasks.
      synchronized(this.waiters) {
         ArrayList<ContactPhotoLoader.BitmapCallback> waitingCallbacks = this.waiters.get(key);
         if (waitingCallbacks == null) {
            String waitsMessage = cb + " waits...";
            // An empty list marks the key as in flight; later callers append to it in the else
            // branch.
            this.waiters.put(key, new ArrayList());
            // The wrapper is built with mainThread false, so its onResult runs on whichever thread
            // finishes the load. Each real callback's dispatch then moves to the main thread if
            // that callback asked for it.
            taskFactory.create(new BitmapCallback(false) {
               @Override
               public void onResult(Bitmap result) {
                  // The first caller is served before the key is removed, so a caller that queued
                  // in the meantime is still in the list removed next.
                  if (cb != null) {
                     String receivesMessage = cb + " receives.";
                     cb.dispatch(result);
                  }

                  ArrayList waiting;
                  Iterator iterator;
                  synchronized(ContactPhotoLoader.this.waiters) {
                     // Removing the entry under the lock ends the in-flight state, so the next
                     // caller for this key starts a fresh load.
                     waiting = (ArrayList)ContactPhotoLoader.this.waiters.remove(key);
                  }

                  if (waiting != null) {
                     iterator = waiting.iterator();

                     while(iterator.hasNext()) {
                        BitmapCallback waiter = (BitmapCallback)iterator.next();
                        String receivesMessage = waiter + " receives.";
                        waiter.dispatch(result);
                     }
                  }

               }

               @Override
               public void onError(Exception e) {
                  ArrayList waiting;
                  synchronized(ContactPhotoLoader.this.waiters) {
                     // On failure the entry is removed before any callback runs, and errors go
                     // straight to onError, not through dispatch.
                     waiting = (ArrayList)ContactPhotoLoader.this.waiters.remove(key);
                  }

                  if (cb != null) {
                     cb.onError(e);
                  }

                  if (waiting != null) {
                     for (Object waiter : waiting) {
                        ((BitmapCallback)waiter).onError(e);
                     }
                  }
               }
            }).start();
         } else {
            String waitingMessage = "Thread already started for: " + key + ", " + cb + " is waiting...";
            // A caller that joins here only receives what the running task delivers; its own
            // TaskFactory is not used.
            waitingCallbacks.add(cb);
         }

      }
   }

   static {
      // Runs when the class is first loaded, so BaseApplication must already be available to
      // supply the package name.
      Context context = BaseApplication.get();
      String packageName = context.getPackageName();
      authority = packageName + ".cachedphotoloader";
   }

   /**
    * Removes one batch of keys from the disk cache in the background. onPostExecute then chains
    * the next batch or clears draining.
    */
   public static final class DeleteTask extends VoidTask {
      
      public final DiskBitmapCache cache;
      public final List<String> keys;

      public DeleteTask(DiskBitmapCache cache, List<String> keys) {
         this.cache = cache;
         this.keys = keys;
      }

      @Override
      public void doInBackground() {
         Iterator iterator = this.keys.iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();

            try {
               // A failed removal is printed, and the loop goes on to the next key.
               this.cache.removeBitmap(key);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      @Override
      public void onPostExecute() {
         // Keys queued during this batch start another task. draining stays true until a batch
         // finishes with nothing left in the current loader's pendingKeys.
         if (!instance.pendingKeys.isEmpty()) {
            ArrayList keys = new ArrayList(instance.pendingKeys);
            (new ContactPhotoLoader.DeleteTask(instance.cache, keys)).execute(new Void[0]);
            instance.pendingKeys.clear();
         } else {
            instance.draining = false;
         }

      }
   }

   /**
    * Loads a cloud file's thumbnail through the current login's FileService when neither cache has
    * it.
    */
   public static class FileLoadTask extends ContactPhotoLoader.LoadTask {
      
      public final FileId fileId;
      public final String source;

      public FileLoadTask(String key, FileId fileId, String source, ContactPhotoLoader.BitmapCallback cb, DiskBitmapCache cache, DiskBitmapCache.ThumbnailRequest options, CacheCloser ignored) {
         super(key, cb, cache, options, null);
         this.fileId = fileId;
         this.source = source;
      }

      @Override
      public void runBody() {
         Bitmap bitmap = this.getBitmap();
         if (bitmap == null) {
            FileService fs = LoginUtils.getCurrentLogin();
            FilesIOUtil.CloudReadStream input = null;

            try {
               FileId fileId = this.fileId;
               DataType dataType = DataType.thumb;
               // Any exception while opening or decoding leaves bitmap null, and null is then
               // delivered.
               input = fs.openReadStream(fileId, dataType, source, null);
               bitmap = BitmapFactory.decodeStream(input);
            } catch (Throwable exc) {
            }

            // The stream is closed whether or not decoding worked.
            IoUtils.closeQuietly(input);
            if (bitmap != null) {

               try {
                  // A failed store is printed, but the decoded bitmap is still delivered.
                  this.cache.putBitmap(key, bitmap, options);
               } catch (IOException e) {
                  e.printStackTrace();
               }

               // The copy now in memory is delivered if there is one; otherwise a thumbnail at the
               // requested width and height is made from the decoded bitmap.
               Bitmap memBitmap = this.cache.getFromMemory(key, options);
               if (memBitmap != null) {
                  bitmap = memBitmap;
               } else {
                  DiskBitmapCache.ThumbnailRequest request = this.options;
                  bitmap = this.cache.thumbnail(bitmap, request.width, request.height);
               }
            }
         }

         deliver(bitmap);
      }
   }

   /**
    * Reads the device contact's own photo, which needs READ_CONTACTS. When that yields nothing, it
    * falls back to a UrlLoadTask on the fallback URL.
    */
   public static class ContactLoadTask extends ContactPhotoLoader.LoadTask {
      
      public String contactId;
      public String fallbackUrl;

      public ContactLoadTask(String key, String contactId, String url, ContactPhotoLoader.BitmapCallback cb, DiskBitmapCache cache, DiskBitmapCache.ThumbnailRequest options, CacheCloser ignored) {
         super(key, cb, cache, options, null);
         this.fallbackUrl = url;
         this.contactId = contactId;
      }

      @Override
      public void runBody() {
         Bitmap photo = this.getBitmap();
         // An empty contactId skips the contacts provider and goes straight to the fallback URL or
         // a null result.
         if (photo == null && !TextUtils.isEmpty(this.contactId)) {
            BaseApplication app = BaseApplication.get();
            Context context = app.getApplicationContext();
            // contactId is parsed as a decimal long before the permission is checked.
            long contactIdLong = Long.parseLong(this.contactId);
            boolean canReadContacts = DeviceUtils.hasPermission2("android.permission.READ_CONTACTS");

            try {
               if (canReadContacts) {
                  Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactIdLong));
                  // The true argument asks the contacts provider for the high-resolution photo
                  // when one exists.
                  InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
                  if (in != null) {
                     BufferedInputStream bis = new BufferedInputStream(in);
                     photo = BitmapFactory.decodeStream(bis);
                     bis.close();
                     in.close();
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
            } catch (SecurityException e) {
            }

            if (photo != null) {
               try {
                  DiskBitmapCache.ThumbnailRequest options = this.options;
                  // Stored under contactId and then looked up under key. When the task comes from
                  // loadPhoto the two are equal here, because this branch needs a non-empty
                  // contactId.
                  this.cache.putBitmap(this.contactId, photo, options);
                  Bitmap memBitmap = this.cache.getFromMemory(this.key, options);
                  if (memBitmap != null) {
                     photo = memBitmap;
                  } else {
                     DiskBitmapCache.ThumbnailRequest request = this.options;
                     photo = this.cache.thumbnail(photo, request.width, request.height);
                  }
               } catch (IOException e) {
               }
            }
         }

         if (photo != null) {
            BitmapCallback cb = callback;
            if (cb != null) {
               cb.dispatch(photo);
            }
         } else if (!TextUtils.isEmpty(this.fallbackUrl)) {
            // The fallback task gets the same key and callback, so the loadOrWait wrapper still
            // fires once and releases the waiters.
            UrlLoadTask loadTask = new UrlLoadTask(this.key, this.fallbackUrl, callback, this.cache, this.options, null);
            loadTask.start();
         } else {
            deliver(null);
         }
      }
   }

   /**
    * Fetches a photo URL through the shared Volley queue, acting as its own response and error
    * listener.
    */
   public static class UrlLoadTask extends ContactPhotoLoader.LoadTask implements Response.Listener<Bitmap>, Response.ErrorListener {
      public String url;

      public UrlLoadTask(String key, String url, ContactPhotoLoader.BitmapCallback cb, DiskBitmapCache cache, DiskBitmapCache.ThumbnailRequest options, CacheCloser ignored) {
         super(key, cb, cache, options, null);
         this.url = url;
      }

      @Override
      public void runBody() {
         Bitmap bitmap = this.getBitmap();
         if (bitmap != null) {
            // A cache hit also goes through onResponse, so it is stored again and scaled the same
            // way as a network result.
            this.onResponse(bitmap);
         } else {
            RequestQueue requestQueue = VolleyRequests.getInstance().getRequestQueue();
            String url = this.url;
            Response.Listener<Bitmap> listener = this;
            // Volley decodes the image to at most 500 by 500 pixels, center-cropped, in ARGB_8888.
            int maxWidth = 500;
            int maxHeight = 500;
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
            Bitmap.Config decodeConfig = Bitmap.Config.ARGB_8888;
            Response.ErrorListener errorListener = this;
            ImageRequest request = new ImageRequest(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
            // Tagging the request with the cache key lets queued requests for that key be
            // cancelled by tag through the RequestQueue.
            request.setTag(this.key);
            requestQueue.add(request);
         }

      }

      @Override
      public void onResponse(Bitmap response) {
         Bitmap bm;
         if (response != null) {
            try {
               this.cache.putBitmap(this.key, response, this.options);
            } catch (IOException e) {
               e.printStackTrace();
            }

            bm = this.cache.getFromMemory(this.key, this.options);
            if (bm == null) {
               DiskBitmapCache.ThumbnailRequest request = this.options;
               bm = this.cache.thumbnail(response, request.width, request.height);
            }
         } else {
            bm = null;
         }

         // A null response is delivered as null.
         deliver(bm);
      }

      @Override
      public void onErrorResponse(VolleyError error) {
         ContactPhotoLoader.BitmapCallback cb = this.callback;
         if (cb != null) {
            // An error callback that wants the main thread is posted there unless it is already
            // cancelled; otherwise onError runs on this thread. The loadOrWait wrapper has
            // mainThread false, so it always takes the direct path.
            if (cb.mainThread && Looper.getMainLooper().getThread() != Thread.currentThread() && !cb.cancelled) {
               BaseApplication.mainHandler.post(() -> cb.onError(error));
            } else {
               cb.onError(error);
            }
         }

      }
   }

   /**
    * The base for all background loads; it holds the key, callback, cache and thumbnail options.
    * Subclasses override runBody and finish through deliver.
    */
   public abstract static class LoadTask extends BgThread {
      
      public final String key;
      public final ContactPhotoLoader.BitmapCallback callback;
      public final DiskBitmapCache cache;
      public final DiskBitmapCache.ThumbnailRequest options;

      public LoadTask(String key, ContactPhotoLoader.BitmapCallback cb, DiskBitmapCache cache, DiskBitmapCache.ThumbnailRequest options, CacheCloser ignored) {
         this.key = key;
         this.callback = cb;
         this.cache = cache;
         this.options = options;
      }

      // memory cache first, then the disk cache
      public Bitmap getBitmap() {
         Bitmap bitmap = this.cache.getFromMemory(this.key, this.options);
         if (bitmap == null) {
            String key = this.key;
            if (key != null) {
               try {
                  // A disk read error counts as a miss.
                  bitmap = this.cache.getBitmap(key);
               } catch (IOException e) {
               }

               if (bitmap != null) {
                  // A disk hit is copied into memory and read back from there; if memory still
                  // lacks it, a thumbnail at the requested size is made instead.
                  this.cache.putToMemory(this.key, bitmap, this.options);
                  Bitmap memBitmap = this.cache.getFromMemory(this.key, this.options);
                  if (memBitmap != null) {
                     bitmap = memBitmap;
                  } else {
                     DiskBitmapCache.ThumbnailRequest request = this.options;
                     bitmap = this.cache.thumbnail(bitmap, request.width, request.height);
                  }
               }
            }
         }

         return bitmap;
      }

      /**
       * Passes the result, possibly null, to the callback through dispatch; with no callback set,
       * nothing happens.
       */
      public void deliver(Bitmap bitmap) {
         BitmapCallback cb = this.callback;
         if (cb != null) {
            cb.dispatch(bitmap);
         }

      }
   }

   /**
    * Defers building a LoadTask until loadOrWait knows the key is not in flight, then binds the
    * task to loadOrWait's wrapper callback.
    */
   public interface TaskFactory {
      ContactPhotoLoader.LoadTask create(ContactPhotoLoader.BitmapCallback cb);
   }

   /**
    * The no-argument form delivers on the main thread; loadOrWait passes false for its internal
    * wrapper.
    */
   public abstract static class BitmapCallback extends ContactPhotoLoader.Callback<Bitmap> {
      public BitmapCallback() {
         super(true);
      }

      public BitmapCallback(boolean mainThread) {
         super(mainThread);
      }
   }

   /**
    * cancelled is volatile, so a cancel set on one thread is seen by the runnable posted to the
    * main thread, which checks it again just before onResult.
    */
   public abstract static class Callback<Result> {
      public volatile boolean cancelled;
      public boolean mainThread;

      public Callback(boolean mainThread) {
         this.mainThread = mainThread;
      }

      public void dispatch(final Result result) {
         // For example, a main-thread callback completed from a loader thread is posted to
         // mainHandler, while the same callback completed on the main thread runs at once.
         if (this.mainThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            BaseApplication.mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  if (!Callback.this.cancelled) {
                     Callback.this.onResult(result);
                  }

               }
            });
         } else if (!this.cancelled) {
            this.onResult(result);
         }
      }

      /**
       * Ignores errors by default; subclasses override it to react to failed loads.
       */
      public void onError(Exception e) {
      }

      public abstract void onResult(Result result);
   }
}
