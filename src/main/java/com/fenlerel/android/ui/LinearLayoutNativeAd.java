/*
 * Makes a whole native-ad layout clickable by forwarding any click on it to its install-button
 * child.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlerel.filemano.R;

public class LinearLayoutNativeAd extends LinearLayout implements
                                                            View.OnClickListener
{
    public LinearLayoutNativeAd(Context context)
    {
        super(context);
        // Each constructor registers the layout as its own click listener, so forwarding works
        // however the view is created.
        setOnClickListener(this);
    }

    public LinearLayoutNativeAd(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnClickListener(this);
    }

    public LinearLayoutNativeAd(Context context, AttributeSet attrs,
                                int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public LinearLayoutNativeAd(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The button is looked up on every click. If it is missing or its click handler throws,
        // the error is swallowed and the click does nothing.
        try
        {
            findViewById(R.id.ad_install_button).performClick();
        }
        catch (Throwable e)
        {

        }
    }
}
