/*
 * WebView whose constructor, on API 21 and 22 only, receives a context created from an empty
 * Configuration instead of the caller's context; other versions use the given context unchanged.
 */
package com.fenlerel.monetization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    @SuppressLint("NewApi")
    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ?
                context.createConfigurationContext(new Configuration()) : context, attrs);
    }
}
