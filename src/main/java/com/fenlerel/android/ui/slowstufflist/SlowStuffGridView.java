/*
 * A GridView that, when given a SlowStuffAdapter, installs a SlowStuffDelegate as its real adapter
 * and as its scroll, touch and item-selected listener. The app's own listeners stay in fields that
 * the delegate reads through the SlowStuffHost getters. Given any other adapter, it drops the
 * delegate and registers the stored listeners directly. getAdapter always reports the adapter the
 * app passed in, down touches that hit no row are moved to y 0 before interception, and the space
 * key goes unhandled.
 */
package com.fenlerel.android.ui.slowstufflist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class SlowStuffGridView extends GridView implements SlowStuffDelegate.SlowStuffHost
{
    private SlowStuffDelegate delegate;
    private OnItemSelectedListener itemSelectedListener;
    private OnScrollListener scrollListener;
    private OnTouchListener touchListener;

    public SlowStuffGridView(Context context)
    {
        super(context);
    }

    public SlowStuffGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SlowStuffGridView(Context context, AttributeSet attrs, int defStyleAttr)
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
        // clampMotionEvent changes only ACTION_DOWN events whose y maps to no row, passing a copy
        // placed at y 0; other events pass unchanged.
        return super.onInterceptTouchEvent(ListMotionHelper.clampMotionEvent(this, ev));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The space key is not handled by the grid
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
            // True when no delegate exists yet, which also means the listeners below still need
            // installing.
            final boolean firstTime = delegate == null;
            if(firstTime)
                delegate = new SlowStuffDelegate(this);
            else
                super.setAdapter(null);
            // A later SlowStuffAdapter reuses the same delegate; the grid was first given null, so
            // setting the delegate below is a change from null rather than a repeat of the adapter
            // it already holds.
            delegate.adapter = (SlowStuffAdapter)adapter;
            super.setAdapter(delegate);
            if(firstTime)
            {
                // Done only once; after this the delegate stays the registered listener for as
                // long as it exists.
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
        // Always stored; handed to GridView only when no delegate is installed, since otherwise
        // the delegate is the registered listener and forwards to this one.
        this.itemSelectedListener = listener;
        if(delegate == null)
            super.setOnItemSelectedListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener)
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
