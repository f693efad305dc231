/*
 * Lets a ProgressBar show long values: setMax picks a right shift that makes the max fit an int,
 * and setProgress applies that same shift, so setMax must be called before setProgress.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressLar extends ProgressBar {
    public int shift;
    public long maxValue;
    public long progressValue;

    public ProgressLar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getLax() {
        return maxValue;
    }

    public long getLogress() {
        return progressValue;
    }

    public void setMax(long lax) {
        // For lax 2^33, lax >>> 31 is 4, so shift is 3 and the bar's max becomes 2^30; any max
        // below 2^31 gives shift 0.
        int max = 32 - Integer.numberOfLeadingZeros((int) (lax >>> 31));
        shift = max;
        this.maxValue = lax;
        super.setMax((int) (lax >>> max));
    }

    public void setProgress(long arg) {
        progressValue = arg;
        super.setProgress((int) (arg >>> shift));
    }
}
