/*
 * Answers every two-argument child action-mode request with a new CompatActionMode built from the
 * requesting view and its callback, so the request is not passed further up the view hierarchy.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;

import app.share.picker.CompatActionMode;

public class TextViewsActionModeBlocker extends FrameLayout
{

    public TextViewsActionModeBlocker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback)
    {
        ActionMode mode = new CompatActionMode(originalView, callback);
        return mode;
    }

}
