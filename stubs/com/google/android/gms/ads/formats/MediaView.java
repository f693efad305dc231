/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
