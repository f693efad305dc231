/*
 * Progress bar that keeps the value last given to setProgress when its instance state is restored.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar
{
    public CustomProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The value is read before super runs, because the superclass restore calls setProgress
        // with the saved value and would overwrite savedProgress.
        int progress = savedProgress;
        super.onRestoreInstanceState(state);
        setProgress(progress);
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        savedProgress = progress;
    }

    public int savedProgress = 0;
}
