/*
 * Image banner shown in place of an ad; it reloads its height and image whenever the configuration
 * changes.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;

public class OfflineBanner extends ImageView {


    public OfflineBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The height and drawable are read again so that resources matching the new configuration
        // apply. The view must already have layout params from a parent.
        final int newHeight = getResources().getDimensionPixelSize(R.dimen.native_ad_height);

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = newHeight;
        setLayoutParams(lp);
        setImageDrawable(DialogUtils.getDrawable(getContext(), R.drawable.ad_banner));
        invalidate();
    }
}
