package app.ribbon.viewoptions;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;

import app.accounts.files.FileEntry;
import app.tasks.ResultTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThumbnailCache implements Runnable {
    // Cached in place of a bitmap when no thumbnail could be made
    public static final Object missingMarker = ThumbnailCache.class;
    public final ConcurrentMap<String, Bitmap> bitmapsByKey = new ConcurrentHashMap();
    public static int idCounter;
    public final LruCache<String, Object> lruCache = new LruCache<String, Object>(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8) {
        @Override
        public int sizeOf(String key, Object value) {
            return value == ThumbnailCache.missingMarker ? 0 : ((Bitmap) value).getByteCount() / 1024;
        }

        @Override
        public void entryRemoved(boolean doubtful, String key, Object oldValue, Object newValue) {
            String realKey = key;
            int pos = realKey.indexOf("\u0000");
            if (Debug.check(pos > 0)) {
                realKey = realKey.substring(0, pos);
            }
            if (ThumbnailCache.this.bitmapsByKey.remove(realKey, oldValue)) {
                ThumbnailCache.logEvent("fb-evict", null, -1, realKey);
            }
        }
    };
    public List<ThumbnailTask> pendingTasks = new ArrayList();
    public final Executor executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    public boolean suspended;
    public final HashMap<String, ThumbnailTask> tasksByKey = new HashMap<>();

    public static String keyOf(FileEntry fileEntry) {
        FileEntry entry = fileEntry;
        return new StringBuilder().append(entry.getUri().toString()).append("_").append(entry.getTimestamp()).append("_").append(entry.getLastUsedTime()).toString();
    }

    public static String sizedKey(int width, int height, String key) {
        return key + "\u0000____" + width + "_" + height;
    }

    public class ThumbnailTask extends ResultTask implements Runnable {
        public final FileEntry entry;
        @Nullable
        public EntryViewHolder holder;
        public final int height;
        public boolean initial = true;
        public final String key;
        public final String fileKey;
        public final int taskId;
        public final int width;

        public ThumbnailTask(EntryViewHolder holder2, FileEntry entry2, String key2, String keyForFile) {
            this.taskId = ThumbnailCache.idCounter++;
            this.key = key2;
            this.fileKey = keyForFile;
            this.entry = entry2;
            setHolder(holder2);
            this.width = holder2.thumbWidth;
            this.height = holder2.thumbHeight;
            if (ThumbnailCache.this.suspended) {
                ThumbnailCache.this.pendingTasks.add(this);
            } else {
                run();
            }
            this.initial = false;
        }

        @Override
        @Nullable
        public Object compute() {
            return this.entry.getThumbnail(this.width, this.height);
        }

        @Override
        public void onPostExecute(@Nullable Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap == null) {
                ThumbnailCache.logEvent("failed", this.holder, this.taskId, this.key);
                ThumbnailCache.this.lruCache.put(this.key, ThumbnailCache.missingMarker);
                return;
            }
            ThumbnailCache.logEvent("write", this.holder, this.taskId, this.key);
            ThumbnailCache.this.bitmapsByKey.put(this.fileKey, bitmap);
            ThumbnailCache.this.lruCache.put(this.key, bitmap);
            EntryViewHolder h = this.holder;
            if (h != null) {
                ThumbnailCache.logEvent("win", h, this.taskId, this.key);
                ThumbnailCache.this.setThumbnail(this.holder.thumbnailView, bitmap);
                ImageView emptySlot = this.holder.findCachedView(R.id.grid_icon_placeholder);
                if (emptySlot != null) {
                    emptySlot.setImageResource(0);
                    emptySlot.setVisibility(View.GONE);
                }
                setHolder(null);
            }
        }

        public void setHolder(EntryViewHolder holder2) {
            if (this.holder == holder2) {
                Debug.check(false);
                return;
            }
            if (holder2 != null) {
                if (this.initial) {
                    String event = "init-exe";
                    if (ThumbnailCache.this.suspended) {
                        event = "init-sus";
                    }
                    ThumbnailCache.logEvent(event, holder2, this.taskId, this.key);
                } else {
                    ThumbnailCache.logEvent("retarget", holder2, this.taskId, this.key);
                }
            } else {
                ThumbnailCache.logEvent("cancel", this.holder, this.taskId, this.key);
            }
            if (this.holder != null) {
                Debug.check(ThumbnailCache.this.tasksByKey.remove(this.key) == this);
                Debug.check(this.holder.thumbnailTask == this);
                this.holder.thumbnailTask = null;
                this.holder = null;
            }
            if (holder2 != null) {
                if (holder2.thumbnailTask != null) {
                    Debug.check(holder2.thumbnailTask != this);
                    holder2.thumbnailTask.setHolder(null);
                }
                Debug.check(ThumbnailCache.this.tasksByKey.put(this.key, this) == null);
                Debug.check(holder2.thumbnailTask == null);
                this.holder = holder2;
                holder2.thumbnailTask = this;
            }
        }

        @Override
        public void run() {
            if (this.holder != null) {
                ThumbnailCache.logEvent("exec", this.holder, this.taskId, this.key);
                executeOnExecutor(ThumbnailCache.this.executor, new Void[0]);
            }
        }
    }

    public static void logEvent(String msg, EntryViewHolder holder, int taskId2, String key) {
        if (DebugFlags.THUMBS_MGR_LOGS.on) {
            String sh = holder != null ? new StringBuilder().append(holder.id).toString() : "";
            String wh = taskId2 >= 0 ? "" + taskId2 : "";
            String shortKey = key.replace("\u0000", "_");
            System.out.printf("ThumbsMgr   %-8s   task:%3s   holder:%3s   %s\n", new Object[]{msg, wh, sh, shortKey});
        }
    }

    public Bitmap getThumbnail(int width, int height, FileEntry entryPi) {
        return lookupThumbnail(width, height, entryPi, entryPi.getUri());
    }

    public Bitmap lookupThumbnail(int width, int height, @Nullable FileEntry entryFi, @NonNull Uri uri) {
        if ((entryFi != null ? entryFi.getUri() : uri) == null) {
            return null;
        }
        String key = null;
        if (entryFi != null) {
            key = keyOf(entryFi);
            Object value = this.lruCache.get(sizedKey(width, height, key));
            if (value == missingMarker) {
                return null;
            }
            if (value != null) {
                return (Bitmap) value;
            }
        }
        if (key == null) {
            return null;
        }
        Bitmap bitmap = this.bitmapsByKey.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    public Bitmap decodeThumbnail(int width, int height, FileEntry entryFi) {
        String key = keyOf(entryFi);
        String sizedKey = sizedKey(width, height, key);
        Bitmap bitmapSized = entryFi.getThumbnail(width, height);
        if (bitmapSized == null) {
            this.lruCache.put(sizedKey, missingMarker);
            return null;
        }
        this.bitmapsByKey.put(key, bitmapSized);
        this.lruCache.put(sizedKey, bitmapSized);
        return bitmapSized;
    }

    public final void setThumbnail(ImageView v, Bitmap thumb) {
        if (v instanceof ImageViewThemed) {
            ((ImageViewThemed) v).setMakeWhite(false);
        }
        v.setImageBitmap(thumb);
    }

    public void setSuspended(boolean value) {
        if (this.suspended != value) {
            this.suspended = value;
            String action = this.suspended ? "suspending" : "resuming";
            if (DebugFlags.THUMBS_MGR_LOGS.on) {
                System.out.printf("ThumbsMgr   %-8s\n", new Object[]{action});
            }
            if (!this.suspended) {
                for (ThumbnailTask task : this.pendingTasks) {
                    task.run();
                }
                this.pendingTasks.clear();
            }
        }
    }

    @Override
    public void run() {
        setSuspended(false);
    }
}
