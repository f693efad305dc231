/*
 * Hosts the premium card content, which it asks the FileBrowserActivity to build or rebind,
 * attaches under go_premium_card, and hides itself when none is returned. refreshCard runs at
 * inflation and again from binders; container persists between calls so the activity gets the
 * previous one back. refreshCard also sets controller, which onWindowFocusChanged reads, so
 * onFinishInflate must have run before focus changes. The view also applies a fixed width from a
 * dimension when a theme attribute allows it, schedules an agitation-bar task when the window
 * loses focus, and moves focus between itself and its parent as the selection changes.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

import app.backup.FileBrowserActivity;
import app.converter.ConverterTheme;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import agitation.AgitationBar;
import agitation.AgitationBarController;
import agitation.AgitationBarShowTask;

public class GoPremiumCardLayout extends RelativeLayout {

    /**
     * Read from index 0 of ConverterTheme.themeAttrs with a default of true; it stays false when
     * the view is built without attributes, which turns off the width override.
     */
    public boolean fixedWidth;
    @Nullable
    public ViewGroup container;
    public FileBrowserActivity controller = null;

    public GoPremiumCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ConverterTheme.themeAttrs);
            fixedWidth = a.getBoolean(0, true);
            // The TypedArray must be recycled once its value has been read.
            a.recycle();
        }
    }

    /**
     * Reuses the previous container, which is handed back to bindGoPremiumCard. It is attached
     * only when it has no parent, and true is returned only then. A null container hides this
     * view. The host activity must be a FileBrowserActivity.
     */
    public boolean refreshCard(boolean showRibbon) {
        controller = (FileBrowserActivity) ViewUtils.getActivity(getContext());
        container = controller.bindGoPremiumCard(container, showRibbon);

        if (container != null) {
            // A container that already has a parent is treated as attached, so it is not added
            // again and false is returned.
            if (container.getParent() == null) {
                ((ViewGroup) findViewById(R.id.go_premium_card)).addView(container);
                return true;
            }

        } else {
            ViewUtils.hideGone(this);
        }
        return false;
    }


    @Override
    public void onConfigurationChanged(@Nullable Configuration newConfig) {
        // Views without fixedWidth keep the width their layout gave them.
        if (!fixedWidth) return;
        int widthDimen = R.dimen.fb_home_content_width;

        ViewGroup.LayoutParams lp = getLayoutParams();
        // getDimension returns pixels as a float, which the int cast truncates.
        lp.width = (int) getResources().getDimension(widthDimen);
        setLayoutParams(lp);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        refreshCard(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // controller comes from the latest refreshCard call.
        AgitationBar.Controller navigationModel = controller.getNavigationModel();
        if (navigationModel != null) {
            AgitationBarController agitation = (AgitationBarController) navigationModel;
            // initialized is cleared before posting, so further focus losses schedule no new task
            // until something sets it true again.
            if (!hasWindowFocus && agitation.initialized) {
                agitation.initialized = false;
                final AgitationBarShowTask task = new AgitationBarShowTask(agitation);
                // Runs the show task on the application's main handler one second later.
                BaseApplication.HANDLER.postDelayed(task, 1000);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // keep the focus in step with the selection while the parent holds the focus
        if (getParent() != null) {
            // The parent is treated as the scrolling view; focus moves only while it holds focus,
            // going to this view when selected and back to the parent otherwise.
            View scrollView = (View) getParent();
            if (scrollView.hasFocus()) {
                if (selected) {
                    requestFocus();
                } else {
                    scrollView.requestFocus();
                }
            }
        }

    }
}
