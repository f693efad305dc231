/*
 * A ListView that, when given a SlowStuffAdapter, installs a SlowStuffDelegate as its real adapter
 * and as its scroll, touch and item-selected listener, keeping the app's own listeners in fields
 * read through the SlowStuffHost getters. It also registers a DataSetObserver on the wrapped
 * adapter. On each data change this observer runs any Runnable tagged under R.id.refresh on the
 * visible children. Switching to another adapter unregisters the observer from the old wrapped
 * adapter. A plain adapter also drops the delegate and reinstalls the stored listeners. Down
 * touches that hit no row are moved to y 0 and the space key goes unhandled.
 */
package com.fenlerel.android.ui.slowstufflist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlerel.filemano.R;

public class SlowStuffListView extends ListView implements SlowStuffDelegate.SlowStuffHost
{
    private SlowStuffDelegate delegate;
    private OnItemSelectedListener itemSelectedListener;
    private OnScrollListener scrollListener;
    private OnTouchListener touchListener;
    /**
     * The one observer registered on delegate.adapter while a delegate exists; null otherwise.
     */
    private DataSetObserver refreshObserver;

    public SlowStuffListView(Context context)
    {
        super(context);
    }

    public SlowStuffListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SlowStuffListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ListAdapter getAdapter()
    {
        // Read once into a local so the null check and the return see the same value.
        SlowStuffDelegate delegate = this.delegate;
        // Return the original adapter rather than the wrapping delegate
        return delegate == null ? super.getAdapter() : delegate.adapter;
    }

    @Override
    public OnItemSelectedListener getOisl()
    {
        return itemSelectedListener;
    }

    @Override
    public OnScrollListener getOsl()
    {
        return scrollListener;
    }

    @Override
    public OnTouchListener getOtl()
    {
        return touchListener;
    }

    @Override
    public SlowStuffDelegate getSss()
    {
        return delegate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN events that hit no row are replaced, by a copy at y 0.
        return super.onInterceptTouchEvent(ListMotionHelper.clampMotionEvent(this, ev));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The space key is not handled by the list
        if(keyCode == KeyEvent.KEYCODE_SPACE)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_SPACE)
            return false;
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_SPACE)
            return false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        if(adapter instanceof SlowStuffAdapter)
        {
            // True when no delegate exists yet, which also decides whether the listeners below are
            // installed.
            final boolean firstTime = delegate == null;
            if(firstTime)
                delegate = new SlowStuffDelegate(this);
            else
            {
                super.setAdapter(null);
                // Without this, changes in the old adapter would still fire refresh tasks on this
                // list's children.
                delegate.adapter.unregisterDataSetObserver(refreshObserver);
            }
            // Replaces the wrapped adapter on the reused delegate before the new observer is
            // attached to it.
            delegate.adapter = (SlowStuffAdapter)adapter;
            // Registered on the wrapped adapter itself. The observer on a previously wrapped
            // adapter is removed first.
            adapter.registerDataSetObserver(refreshObserver = new DataSetObserver() {
                @Override
                public final void onChanged()
                {
                    super.onChanged();
                    // Run the refresh tasks tagged on the visible children
                    final int N = SlowStuffListView.this.getChildCount();
                    // Runs from the first visible child to the last; with no children nothing
                    // runs.
                    for (int i = 0; i < N; i++) {
                        try {
                            final View item = SlowStuffListView.this.getChildAt(i);
                            final Object o = item.getTag(R.id.refresh);
                            // Children with no tag under R.id.refresh, or a tag that is not a
                            // Runnable, are skipped.
                            if (o instanceof Runnable)
                                ((Runnable) o).run();
                        } catch (Throwable t) {
                            // A failing refresh task must not stop the others
                        }
                    }
            	}});
            // Set after the observer is registered, with null set first when the delegate is
            // reused.
            super.setAdapter(delegate);

            if(firstTime)
            {
                // Installed only once; later SlowStuffAdapters keep the delegate as listener.
                super.setOnScrollListener(delegate);
                super.setOnTouchListener(delegate);
                super.setOnItemSelectedListener(delegate);
            }
        }
        else
        {
            // Any adapter that is not a SlowStuffAdapter, null included, is set directly.
            super.setAdapter(adapter);
            if(delegate != null)
            {
                // The observer is unregistered from the wrapped adapter before the delegate is
                // dropped. After that getSss returns null and any queued RecycleAction does
                // nothing.
                delegate.adapter.unregisterDataSetObserver(refreshObserver);
                refreshObserver = null;
                delegate = null;
                super.setOnScrollListener(scrollListener);
                super.setOnTouchListener(touchListener);
                super.setOnItemSelectedListener(itemSelectedListener);
            }
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        // Always stored; passed to ListView only when no delegate is installed, since otherwise
        // the delegate forwards events to it.
        this.itemSelectedListener = listener;
        if(delegate == null)
            super.setOnItemSelectedListener(listener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener)
    {
        this.scrollListener = listener;
        if(delegate == null)
            super.setOnScrollListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener)
    {
        this.touchListener = listener;
        if(delegate == null)
            super.setOnTouchListener(listener);
    }
}
