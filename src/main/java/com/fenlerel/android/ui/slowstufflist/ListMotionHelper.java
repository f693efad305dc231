package com.fenlerel.android.ui.slowstufflist;

import android.view.MotionEvent;
import android.widget.AbsListView;

import com.fenlerel.android.ui.Debug;

import java.lang.reflect.Method;

/**
 * Uses the list's own row hit test, reached through reflection.
 */
public final class ListMotionHelper
{
    private final static Method findMotionRowMethod;

    static
    {
        Method method = null;
        try
        {
            // findMotionRow is not public, so it is looked up reflectively
            method = AbsListView.class.getDeclaredMethod("findMotionRow", int.class);
            method.setAccessible(true);
        } catch(Throwable t)
        {
            Debug.report(t);
        }
        // Stays null if the lookup fails. Every later invoke then throws, which is reported, and
        // the callers fall back.
        findMotionRowMethod = method;
    }

    // Moves a down event that hits no row to the top of the list
    public static MotionEvent clampMotionEvent(AbsListView listView, MotionEvent event)
    {
        if((event.getActionMasked() == MotionEvent.ACTION_DOWN))
            try
            {
                // findMotionRow returns a negative value when the y coordinate hits no row.
                if((int)findMotionRowMethod.invoke(listView, (int)event.getY()) < 0)
                {
                    // The change is made on a copy, so the caller's event is left as it was.
                    event = MotionEvent.obtain(event);
                    event.setLocation(event.getX(), 0);
                }
            } catch(Throwable t)
            {
                Debug.report(t);
            }
        return event;
    }

    public static boolean isValidRow(AbsListView listView, int rowId)
    {
        boolean ret;
        try
        {
            // The value is passed as findMotionRow's int argument.
            ret = (int)findMotionRowMethod.invoke(listView, rowId) >= 0;
        } catch(Throwable t)
        {
            Debug.report(t);
            ret = true; // Assume the row is valid when it cannot be checked
        }
        return ret;
    }
}
