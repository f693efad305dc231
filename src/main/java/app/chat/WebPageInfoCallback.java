/*
 * Completes a web page info request for one URL. A non-null result is cached and persisted. The
 * result is then dispatched to the direct callback and to each callback queued for the same URL.
 * The manager object guards the cache, and the pendingCallbacks map guards the queue.
 */
package app.chat;

import com.fenlerel.office.chat.WebPageInfo;
import com.fenlerel.office.chat.WebPageInfoManager;

import java.util.ArrayList;

public class WebPageInfoCallback extends WebPageInfoManager.Callback {
    public final String url;
    public final WebPageInfoManager.Callback callback;
    public final WebPageInfoManager manager;

    public WebPageInfoCallback(WebPageInfoManager manager, boolean mtThread, String url, WebPageInfoManager.Callback callback) {
        super(mtThread);
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResult(final Object value) {
        WebPageInfo info = (WebPageInfo) value;
        if (info != null) {
            // push into cache
            synchronized (manager) {
                // The cache update and the save happen together under one lock on the manager.
                manager.cache.put(url, info);
                manager.cacheStore.save(manager.cache, false);
            }
        }
        // A null result is not cached but is still dispatched.
        if (callback != null) {
            String hash = callback.toString();

            String message = hash +
                    (" receives.");

            callback.dispatch(info);
        }
        ArrayList<WebPageInfoManager.Callback> callbacks;
        synchronized (manager.pendingCallbacks) {
            // Removing the queue under its lock hands it to this call alone; dispatch then happens
            // outside the lock.
            callbacks = manager.pendingCallbacks.remove(url);
        }
        if (callbacks != null) {
            for (WebPageInfoManager.Callback callback : callbacks) {
                String hash = callback.toString();

                String message = hash +
                        (" receives.");

                callback.dispatch(info);
            }
        }
    }
}
