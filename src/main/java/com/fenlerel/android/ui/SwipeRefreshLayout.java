/*
 * Extends the AndroidX SwipeRefreshLayout so that an exception thrown while it handles a touch
 * event is swallowed.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout
{
	public SwipeRefreshLayout(Context context) 
	{
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		try
		{
			return super.onTouchEvent(event);
		}
		catch (Exception e)
		{
			// The failed event is reported as consumed, so it is not passed on to other handlers.
			return true;
		}
	}

}
