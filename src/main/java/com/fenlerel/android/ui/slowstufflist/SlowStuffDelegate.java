/*
 * Wraps a SlowStuffAdapter as the adapter the host list or grid really holds and forwards every
 * adapter call to it. It also serves as the host's touch, scroll and item-selected listener and
 * passes each event on to the listener the host stored, read through getOtl, getOsl and getOisl.
 * getView tells getDeferredView whether the list is calm. When it is not, getView sets
 * pendingUpdate. A later touch release, fling end or selection then posts a RecycleAction, which
 * clears the flag and hands every visible child to recycleView. The action reaches the host only
 * through a weak reference and the delegate only through getSss, so it does nothing once either is
 * gone.
 */
package com.fenlerel.android.ui.slowstufflist;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;

final class SlowStuffDelegate implements OnTouchListener, OnScrollListener, OnItemSelectedListener, ListAdapter
{
    /**
     * Milliseconds: the quiet period after lastScrollTime in getView and the postDelayed delay
     * when a fling ends with the finger still down.
     */
    private static final int DEFAULT_NOISE = 550;
    /**
     * Set only when a fling ends while the finger is still down and nothing is pending.
     */
    private long lastScrollTime;
    /**
     * Set by getView whenever it passes false, and cleared only by RecycleAction.
     */
    private boolean pendingUpdate;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean touchReleased = true;
    private DeferredAction updater;
    /**
     * Assigned by the host's setAdapter before the delegate is installed; every adapter method
     * dereferences it.
     */
    SlowStuffAdapter adapter;

    static final class RecycleAction extends DeferredAction
    {
        private RecycleAction(WeakReference<SlowStuffHost> hostRef)
        {
            super(hostRef);
        }

        @Override
        protected void refreshChildren(SlowStuffHost host, SlowStuffDelegate delegate)
        {
            // Cleared before recycling, so getView calls made after this may pass true again.
            delegate.pendingUpdate = false;
            View item;
            int childId = host.getChildCount();
            host.getFirstVisiblePosition();
            // Walks children from index childCount-1 down to 0; with no children nothing is
            // recycled.
            while(childId > 0)
            {
                item = host.getChildAt(--childId);
                delegate.adapter.recycleView(item);
            }
        }
    }

    static abstract class DeferredAction implements Runnable
    {
        protected WeakReference<SlowStuffHost> hostRef;

        private DeferredAction(WeakReference<SlowStuffHost> hostRef)
        {
            this.hostRef = hostRef;
        }

        protected abstract void refreshChildren(SlowStuffHost host, SlowStuffDelegate delegate);

        @Override
        public final void run()
        {
            SlowStuffHost host = hostRef.get();
            if(host != null)
            {
                // getSss returns null after the host switched to a plain adapter, so an action
                // still queued then does nothing.
                SlowStuffDelegate delegate = host.getSss();
                if(delegate != null)
                    refreshChildren(host, delegate);
            }
        }
    }

    SlowStuffDelegate(SlowStuffHost host)
    {
        updater = new RecycleAction(new WeakReference<SlowStuffHost>(host));
    }

    //
    // Adapter implementation
    //

    @Override
    public final boolean areAllItemsEnabled()
    {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public final int getCount()
    {
        return adapter.getCount();
    }

    @Override
    public final Object getItem(int position)
    {
        return adapter.getItem(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return adapter.getItemId(position);
    }

    @Override
    public final int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Example with the finger down, no fling, nothing pending and lastScrollTime 1000: at time
        // 1400, 1000+550 > 1400 gives false and sets pendingUpdate; at 1600 it would give true.
        // Once pendingUpdate is set, every call passes false until RecycleAction runs.
        boolean deferred = !pendingUpdate && scrollState != OnScrollListener.SCROLL_STATE_FLING &&
                (touchReleased || lastScrollTime + DEFAULT_NOISE <= System.currentTimeMillis());
        if(!deferred)
            pendingUpdate = true;
        return adapter.getDeferredView(position, convertView, parent, deferred);
    }

    @Override
    public final int getViewTypeCount()
    {
        return adapter.getViewTypeCount();
    }

    @Override
    public final boolean hasStableIds()
    {
        return adapter.hasStableIds();
    }

    @Override
    public final boolean isEmpty()
    {
        return adapter.isEmpty();
    }

    @Override
    public final boolean isEnabled(int position)
    {
        return adapter.isEnabled(position);
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer)
    {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        adapter.unregisterDataSetObserver(observer);
    }

    //
    // View.OnTouchListener and AbsListView.OnScrollListener implementation
    //

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        int action = event.getAction();
        // Any other action, such as DOWN or MOVE, marks the touch as held.
        touchReleased = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;

        if(touchReleased && pendingUpdate && scrollState != OnScrollListener.SCROLL_STATE_FLING)
        {
            // The touch is over and no fling is going on, so refresh the pending items now
            view.removeCallbacks(updater);
            // The queued copy was removed just before, so at most one updater waits in the queue.
            view.post(updater);
        }

        // The view is cast to the host because the delegate is only installed as a listener by
        // SlowStuffListView or SlowStuffGridView. The result is true only if the app's own
        // listener consumed the event.
        OnTouchListener onTouchListener = ((SlowStuffHost)view).getOtl();
        return onTouchListener != null && onTouchListener.onTouch(view, event);
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        OnScrollListener onScrollListener = ((SlowStuffHost)absListView).getOsl();
        if(onScrollListener != null)
            onScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i)
    {
        // Entering a fling drops any queued refresh, so recycling waits until the fling ends.
        if(i == OnScrollListener.SCROLL_STATE_FLING)
        {
            // No refresh while flinging
            absListView.removeCallbacks(updater);
        }
        else if(scrollState == OnScrollListener.SCROLL_STATE_FLING)
            // Leaving the fling: refresh the pending items, delayed while the list is still touched
            if(pendingUpdate)
            {
                absListView.removeCallbacks(updater);
                // Leaving a fling with items pending: the refresh runs at once if the finger is
                // up, otherwise after 550 ms.
                absListView.postDelayed(updater, touchReleased ? 0 : DEFAULT_NOISE);
            }
            else if(!touchReleased)
                lastScrollTime = System.currentTimeMillis();

        // Stored only after the checks above, which compare against the previous state.
        scrollState = i;
        OnScrollListener onScrollListener = ((SlowStuffHost)absListView).getOsl();
        if(onScrollListener != null)
            onScrollListener.onScrollStateChanged(absListView, i);
    }

    //
    // AdapterView.OnItemSelectedListener implementation
    //

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // A selection made while scrolling forces the state to idle and flushes pending items at
        // once; the app's scroll listener is not told of this change.
        if(scrollState != OnScrollListener.SCROLL_STATE_IDLE)
        {
            scrollState = OnScrollListener.SCROLL_STATE_IDLE;
            if(pendingUpdate)
            {
                parent.removeCallbacks(updater);
                parent.post(updater);
            }
        }
        OnItemSelectedListener osl = ((SlowStuffHost)parent).getOisl();
        if(osl != null)
            osl.onItemSelected(parent, view, position, id);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
        final OnItemSelectedListener osl = ((SlowStuffHost)parent).getOisl();
        if(osl != null)
            osl.onNothingSelected(parent);
    }

    /**
     * Implemented by the list and grid views: the three listener getters return what the app set
     * through the setters, and getSss returns the current delegate or null.
     */
    interface SlowStuffHost
    {
        View getChildAt(int position);

        int getChildCount();

        int getFirstVisiblePosition();

        AdapterView.OnItemSelectedListener getOisl();

        AbsListView.OnScrollListener getOsl();

        View.OnTouchListener getOtl();

        SlowStuffDelegate getSss();
    }
}
