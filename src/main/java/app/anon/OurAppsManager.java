/*
 * Loads the promoted-apps list from remote tag values and manages the menu badge that marks a
 * newer list. loadItems serves the cached list, or queues the caller and starts a LoadItemsTask on
 * a single-thread executor. The task's compute reads one item per index from tags, starts the
 * image loads, and blocks on a CyclicBarrier until every image reports or a 2-second reset breaks
 * the wait. The result passes through ItemsCallbackWrapper, which caches it on the manager, and
 * then reaches every queued caller. refreshBadge compares the tag's list version with the last one
 * saved by a load.
 */
package app.anon;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core2.BaseApplication;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.tags.TagManager;
import app.tasks.BgThread;
import app.tasks.ResultTask;
import app.tasks.VoidTask;
import com.fenlerel.office.util.DialogUtils;
import messagecenter.popup.BadgeDrawable;
import prefs.sync.PrefsUtil;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.OurAppsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OurAppsManager {
    /**
     * With a single thread, two LoadItemsTasks never run compute at the same time.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    public static Drawable appsIcon = DialogUtils.getDrawable(R.drawable.ic_our_apps);
    public static final Drawable whiteIcon = DialogUtils.getDrawable(R.drawable.ic_our_apps_white);
    /**
     * Starts as the plain white icon; refreshBadge replaces it with the white icon layered under a
     * red dot when a newer list exists.
     */
    public static Drawable currentBadge = whiteIcon;
    public ArrayList<OurAppsItem> items;
    public LoadItemsTask loadTask;
    /**
     * Callers waiting for the running load; the list is emptied when that load's result is
     * delivered.
     */
    private final ArrayList<ItemsListener> pendingCallbacks = new ArrayList<>();

    public interface ItemsListener {
        void onItemsLoaded(ArrayList<OurAppsItem> items);
    }

    public static class LoadItemsTask extends ResultTask {
        public CyclicBarrier barrier;
        public ItemsListener listener;
        public int maxCount = 0;

        /**
         * Each report runs on its own BgThread rather than on the image loader's callback thread,
         * and none starts once the task is cancelled.
         */
        public static void startIfActive(LoadItemsTask task) {
            if (!task.isCancelled()) {
                new BgThread(new ImageLoadedRunnable(task)).start();
            }
        }

        public LoadItemsTask(ItemsListener listener) {
            this.listener = listener;
        }

        @Override
        public Object compute() {
            // A missing count tag gives 0, so the loop is skipped, the one-party barrier trips at
            // once and an empty list is returned.
            this.maxCount = TagManager.getInt("ourAppsMaxN", 0);
            int version = TagManager.getInt("ourAppsVersion", 0);
            // Saved before refreshBadge so the badge compares the tag version with the one just
            // loaded; equal values mean no red dot.
            PrefsUtil.getPrefs("OUR_APPS_VERSION").edit().putInt("OUR_APPS_VERSION", version).apply();
            OurAppsManager.refreshBadge();
            ArrayList<OurAppsItem> downloadedList = new ArrayList();
            int i = 0;
            try {
                while (i < this.maxCount) {
                    // ENGLISH keeps the index digits ASCII, so index 2 builds keys like
                    // "ourApps2title" whatever the device locale.
                    Locale locale = Locale.ENGLISH;
                    String title = TagManager.getStringWithFallback(String.format(locale, "ourApps%dtitle", new Object[]{Integer.valueOf(i)}), null);
                    String description = TagManager.getStringWithFallback(String.format(locale, "ourApps%ddescription", new Object[]{Integer.valueOf(i)}), null);
                    if (TextUtils.isEmpty(description)) {
                        description = TagManager.getStringWithFallback(String.format(locale, "ourApps%ddescriptionFailback", new Object[]{Integer.valueOf(i)}), null);
                    }
                    String imageSrc = TagManager.getStringWithFallback(String.format(locale, "ourApps%dimageSrc", new Object[]{Integer.valueOf(i)}), null);
                    String imageSrcFailback = TagManager.getStringWithFallback(String.format(locale, "ourApps%dimageSrcFailback", new Object[]{Integer.valueOf(i)}), null);
                    String marketUrl = TagManager.getStringWithFallback(String.format(locale, "ourApps%dmarketURL", new Object[]{Integer.valueOf(i)}), null);
                    if (TextUtils.isEmpty(marketUrl)) {
                        marketUrl = TagManager.getStringWithFallback(String.format(locale, "ourApps%dfailbackMarketURL", new Object[]{Integer.valueOf(i)}), null);
                    }
                    String packageName = TagManager.getStringWithFallback(String.format(locale, "ourApps%dpackageName", new Object[]{Integer.valueOf(i)}), null);
                    // The order index defaults to the position i when its tag is absent.
                    OurAppsItem item = new OurAppsItem(title, description, imageSrc, imageSrcFailback, marketUrl, packageName, TagManager.getStringWithFallback(String.format(locale, "ourApps%dAppID", new Object[]{Integer.valueOf(i)}), null), TagManager.getInt(String.format(locale, "ourApps%dorderIndex", new Object[]{Integer.valueOf(i)}), i));
                    // Items failing isValid() are left out; only the valid ones get image loads
                    // and barrier parties.
                    if (item.isValid()) {
                        downloadedList.add(item);
                    }
                    item.setVisible(DialogUtils.isPackageInstalled(packageName));
                    i++;
                }
                // One party per valid item plus this thread: with 3 items the barrier needs 4
                // arrivals, and with none it trips as soon as this thread awaits.
                this.barrier = new CyclicBarrier(downloadedList.size() + 1);
                Iterator<OurAppsItem> it = downloadedList.iterator();
                while (it.hasNext()) {
                    OurAppsItem loadedItem = it.next();
                    ImageLoader.loadBitmap(loadedItem.getImageSrc(), new ItemImageCallback(this, loadedItem));
                }
                BaseApplication.get();
                // The reset fires 2000 ms later on the main handler. If images are still pending
                // then, the await below ends with BrokenBarrierException and the list is returned
                // anyway.
                BaseApplication.mainHandler.postDelayed(new BarrierResetRunnable(this), 2000);
                // Wait for the image loads; the delayed reset breaks the wait after 2 seconds
                try {
                    this.barrier.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                if (OurAppsManager.isTrackingEnabled()) {
                    FirebaseEvent trackingEvent = Analytics.newEvent("our_apps_error");
                    trackingEvent.putParam("exception", ex.getMessage());
                    trackingEvent.send();
                }
                downloadedList = null;
            }
            if (downloadedList != null) {
                // Sorted by OurAppsItem's natural ordering.
                Collections.sort(downloadedList);
            }
            return downloadedList;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Breaks a compute thread that is blocked in await, so the cancelled task can finish.
            if (this.barrier != null) {
                this.barrier.reset();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            ArrayList<OurAppsItem> list = (ArrayList) result;
            super.onPostExecute(list);
            // When the task was started by loadItems, listener is the ItemsCallbackWrapper built
            // there, and it receives null after a failed load.
            this.listener.onItemsLoaded(list);
        }
    }

    /**
     * Pushes tags before reading them, then returns true only when ourAppsV2Enabled is set and
     * disableOurApps is not.
     */
    public static boolean isEnabled() {
        boolean enabled = false;
        TagManager.pushTags(false);
        if (TagManager.getBooleanOrDefault("ourAppsV2Enabled", false)) {
            boolean monetizationEnabled = MonetizationUtils.enabled;
            if (!TagManager.getBooleanOrDefault("disableOurApps", false)) {
                enabled = true;
            }
        }
        return enabled;
    }

    public static boolean isTrackingEnabled() {
        return TagManager.getBooleanOrDefault("ourAppsEnableTracking", false);
    }

    /**
     * Dimensions are read on the calling thread, the tag and prefs reads run on TagManager's
     * executor, and the badge is chosen in onPostExecute. Example: tag version 5, saved version 4
     * and monetization off give the red dot; a saved version of 5, or monetization on, gives the
     * plain white icon.
     */
    public static void refreshBadge() {
        final float textSize = BaseApplication.get().getResources().getDimension(R.dimen.badge_text_size_our_apps);
        final float padding = BaseApplication.get().getResources().getDimension(R.dimen.badge_padding_our_apps);
        new VoidTask() {
            public boolean monetizationEnabled;
            public int ourAppsVersion;
            public int savedVersion;

            @Override
            public void doInBackground() {
                OurAppsManager.appsIcon = DialogUtils.getDrawable(R.drawable.ic_our_apps);
                this.ourAppsVersion = TagManager.getInt("ourAppsVersion", 0);
                this.savedVersion = PrefsUtil.getPrefs("OUR_APPS_VERSION").getInt("OUR_APPS_VERSION", 0);
                this.monetizationEnabled = MonetizationUtils.enabled;
            }

            @Override
            public void onPostExecute() {
                if (this.ourAppsVersion <= this.savedVersion || this.monetizationEnabled) {
                    Drawable app = OurAppsManager.appsIcon;
                    OurAppsManager.currentBadge = OurAppsManager.whiteIcon;
                    return;
                }
                BadgeDrawable badge = new BadgeDrawable(BaseApplication.get(), R.drawable.red_dot_indicator, 0, false);
                badge.textPaint.setTextSize(textSize);
                badge.textPaint.getFontMetrics();
                badge.invalidateBounds();
                badge.showText = false;
                badge.invalidateBounds();
                badge.padding = padding;
                badge.invalidateBounds();
                badge.setCount(1);
                Drawable[] whiteFd = new Drawable[]{OurAppsManager.whiteIcon, badge};
                new LayerDrawable(new Drawable[]{OurAppsManager.appsIcon, badge});
                OurAppsManager.currentBadge = new LayerDrawable(whiteFd);
            }
        }.executeOnExecutor(TagManager.executor, new Void[0]);
    }

    /**
     * Returns the cached list at once if there is one. A new load starts only when none is running
     * or the last was cancelled; callers that arrive meanwhile are told when it ends.
     */
    @MainThread
    public void loadItems(ItemsListener callback) {
        if (this.items != null) {
            callback.onItemsLoaded(this.items);
            return;
        }
        // Added before the task check, so a caller arriving while a load runs is served by that
        // load instead of starting another.
        this.pendingCallbacks.add(callback);
        // A cancelled task is replaced; the callers it had queued stay in pendingCallbacks and are
        // served by the new load.
        if (this.loadTask == null || this.loadTask.isCancelled()) {
            this.loadTask = new LoadItemsTask(new ItemsCallbackWrapper(this, new ItemsListener() {
                @Override
                public void onItemsLoaded(ArrayList<OurAppsItem> list) {
                    OurAppsManager.this.loadTask = null;
                    // Copied and cleared before calling out. If a callback calls loadItems again
                    // after a null result, it adds itself to pendingCallbacks and starts a new
                    // load without disturbing this loop.
                    ArrayList<ItemsListener> callbacks = new ArrayList<>(OurAppsManager.this.pendingCallbacks);
                    OurAppsManager.this.pendingCallbacks.clear();
                    for (ItemsListener cb : callbacks) {
                        cb.onItemsLoaded(list);
                    }
                }
            }));
            this.loadTask.executeOnExecutor(executor, new Void[0]);
        }
    }
}
