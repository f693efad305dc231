/*
 * Shows one link preview per URL, stacked vertically. setData must supply the URL list before
 * load(). For each URL, load() looks in the current account's WebPageInfoManager cache and hands a
 * hit straight to a single shared callback. On a miss it starts one fetch thread per URL, or
 * queues the callback behind a fetch already running for that URL. The callback inflates a
 * LinkPreview for each result that has a title and appends it below the earlier ones. reset()
 * marks the pending callbacks as cancelled.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.ObjectsCompat;

import app.chat.contactsearch.ContactPhotoLoader;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.LinkPreview;
import com.fenlerel.office.chat.WebPageInfo;
import com.fenlerel.office.chat.WebPageInfoManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Displays <code>List</code> of <code>String</code> URLs.
 */
public class LinkPreviewsView extends LinearLayout implements Loadable<List<String>>
{
    /**
     * load() calls this with the page info of each preview that has an image URL, once that
     * preview is set up and shown.
     */
    public interface LinkPreviewListener {
        void onPreviewLoaded(WebPageInfo info);
    }

    public LinkPreviewsView(Context context)
    {
        super(context);
    }

    /**
     * Previews in the order they were appended as child views; the last one is the only one
     * without a bottom separator.
     */
    public ArrayList<LinkPreview> previews = new ArrayList<LinkPreview>();

    /**
     * Must be non-null when load() runs, which checks it with Debug.check.
     */
    public List<String> urls;

    /** Callback for the current load. */
    public WebPageInfoManager.Callback loadCallback;

    @Override
    public void reset()
    {
        // Marks the page-info callback and each preview's thumbnail and icon callbacks as
        // cancelled; it removes no views and leaves previews as is.
        ContactPhotoLoader.Callback callback;
        callback = loadCallback;
        if (callback != null)
            callback.cancelled = true;
        for (LinkPreview preview : previews)
        {
            callback = preview.thumbnailCallback;
            if (callback != null)
                callback.cancelled = true;
            callback = preview.iconCallback;
            if (callback != null)
                callback.cancelled = true;
        }
    }

    @Override
    public void load()
    {
        Debug.check(urls != null);
        // One callback serves every URL in the list, and each result adds at most one preview.
        loadCallback = new WebPageInfoManager.Callback()
        {
            @Override
            public void onResult(Object result)
            {
                WebPageInfo info = (WebPageInfo) result;
                // Results that are null or have an empty title produce no preview at all.
                if (info == null || TextUtils.isEmpty(info.getTitle()))
                    return;
                final LinkPreview preview =
                        (LinkPreview) LayoutInflater.from(getContext()).inflate(R.layout.link_preview, null);
                preview.setData(info);

                // Context menu
                preview.setOnLongClickListener(new LinkPreviewLongClickListener(LinkPreviewsView.this, info, preview));

                preview.setOnClickListener(new LinkPreviewClickListener(LinkPreviewsView.this, info));

                preview.setListener(new LinkPreviewLoadListener(LinkPreviewsView.this, preview, info));

                // A URL counts as a shared file when it contains one of the two storage hosts and
                // "/sharelink"; such a URL gets ratio 0.8, matrix scaling and crop 0, and any
                // other URL gets ratio 0.5.
                boolean isSharedFile = info.getUrl() != null && (info.getUrl().contains("storage.example") || info.getUrl().contains("cloudfiles.example")) && info.getUrl().contains("/sharelink");
                preview.setTileAspectRatio(isSharedFile ? 0.8f : 0.5f);
                if (isSharedFile)
                {
                    preview.setTileScaleType(ImageView.ScaleType.MATRIX);
                    preview.setTileCrop(0);
                }

                preview.load();
                String imageUrl = info.getImageUrl();
                // With an image the preview is shown and the listener is told. Without one it is
                // hidden only when it has no other content; otherwise its visibility is left
                // unchanged.
                if (imageUrl != null)
                {
                    preview.setImagesVisibility(VISIBLE);
                    preview.setVisibility(VISIBLE);
                    if (listener != null)
                        ((PreviewLoadTracker) listener).onPreviewLoaded(info);
                }
                else if (!preview.hasContent)
                {
                    preview.setVisibility(GONE);
                }
                // Gives the current last preview a separator before the new one goes beneath it,
                // so every preview but the newest ends up with one.
                if (!previews.isEmpty())
                    previews.get(previews.size() - 1).setBottomSeperatorVisibility(VISIBLE);
                addView(preview);
                previews.add(preview);
            }
        };
        for (String url : urls)
        {
            // The shared manager is replaced whenever the signed-in account differs from its key,
            // so each account gets its own cache; the check runs again for each URL.
            String accountKey = ChatHelper.getMyAccountId();
            WebPageInfoManager current = WebPageInfoManager.instance;
            if (current == null || !ObjectsCompat.equals(current.accountKey, accountKey))
                WebPageInfoManager.instance = new WebPageInfoManager(accountKey);
            WebPageInfoManager manager = WebPageInfoManager.instance;
            WebPageInfoManager.Callback callback = loadCallback;
            if (url != null)
            {
                WebPageInfo cached;
                // The cache lookup runs under the manager's lock. A hit is moved to the end of the
                // LinkedHashMap and the cache is saved through cacheStore with false.
                synchronized (manager)
                {
                    LinkedHashMap cache = manager.cache;
                    // re-insert the entry so it counts as the most recently used one
                    Object entry = cache.remove(url);
                    if (entry != null)
                        cache.put(url, entry);
                    cached = (WebPageInfo) entry;
                    if (cached != null)
                        manager.cacheStore.save(manager.cache, false);
                }
                if (cached != null)
                {
                    // A cache hit is delivered at once, and no fetch starts for this URL.
                    callback.dispatch(cached);
                    continue;
                }
                // The first request for a URL stores an empty waiting list and starts a
                // FetchThread, passing its callback through WebPageInfoCallback. Later requests
                // for the same URL join that list instead of starting another thread.
                synchronized (manager.pendingCallbacks)
                {
                    ArrayList<WebPageInfoManager.Callback> waiting = manager.pendingCallbacks.get(url);
                    if (waiting == null)
                    {
                        String waitMessage = callback + " waits...";
                        manager.pendingCallbacks.put(url, new ArrayList<>());
                        new WebPageInfoManager.FetchThread(url, new WebPageInfoCallback(manager, false, url, callback), null).start();
                    }
                    else
                    {
                        String waitMessage = "Thread already started for: " + url + ", " + callback + " is waiting...";
                        waiting.add(callback);
                    }
                    continue;
                }
            }
            // A null entry in urls dispatches a null result instead of fetching.
            callback.dispatch(null);
        }
    }

    public void setData(List<String> arg)
    {
        urls = arg;
    }

    /**
     * Unchecked cast: an argument that is not a List throws ClassCastException here.
     */
    public void setData(Object model)
    {
        setData((List<String>)model);
    }

    @Override
    public View getView()
    {
        return this;
    }

    /**
     * Set through setListener; load() checks it for null before use.
     */
    public LinkPreviewListener listener;

    public void setListener(LinkPreviewListener l)
    {
        listener = l;
    }
}
