/*
 * A LinearLayout for a drawer header that reserves room for the system status bar after inflation,
 * either by sizing a child with the header id to the bar's height or, without that child, by
 * padding its own top.
 */
package com.fenlerel.libfilemng.entry;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlerel.libfilemng.AppResources;

public class DrawerTopHeaderView extends LinearLayout {

    public DrawerTopHeaderView(Context context) {
        super(context);
    }

    public DrawerTopHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DrawerTopHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getStatusBarHeight()
    {
        int result = 0;
        // Looks up the platform status bar height by name; a returned id of 0 means not found, so
        // the height stays 0 and no space is reserved.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onFinishInflate() {
        final View topView = findViewById(AppResources.MenuIds.drawer_top_header_view);
        if (topView != null) {
            topView.getLayoutParams().height = getStatusBarHeight();
            topView.requestLayout();
        } else {
            // Only the top padding is replaced; the other sides keep their inflated values.
            setPadding(getPaddingLeft(),
                    getStatusBarHeight(),
                    getPaddingRight(),
                    getPaddingBottom());
        }

        super.onFinishInflate();
    }
}
