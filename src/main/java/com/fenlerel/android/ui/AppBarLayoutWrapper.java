/*
 * App bar that hands downward focus to the view with id content_container once focus leaves its
 * last focusable. After a configuration change it snaps fully open or fully closed, without
 * animation, depending on whether more than half its height is scrolled off. getBehavior returns a
 * new AppBarLayout.Behavior on each call.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.filemano.R;

import java.util.ArrayList;

public class AppBarLayoutWrapper extends AppBarLayout implements CoordinatorLayout.AttachedBehavior {
    public AppBarLayoutWrapper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);

        if (direction != View.FOCUS_DOWN) {
            return view;
        }
        // when focus leaves the app bar downwards, move it to the content container
        ArrayList<View> focusables = getFocusables(direction);
        // With no focusables, or when focus is on the last one, moving down should leave the bar;
        // if the root has no content container, super's result is kept.
        if (focusables.isEmpty() || focusables.get(focusables.size() - 1) == focused) {
            View contentContainer = getRootView().findViewById(R.id.content_container);
            if (contentContainer != null) {
                view = contentContainer;
            }
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Integer halving: with height 200, top -150 is below -100 and collapses, while top -80
        // expands.
        if (this.getTop() < -(this.getHeight() / 2)) {
            this.setExpanded(false, false);
        } else {
            this.setExpanded(true, false);
        }
    }

    @NonNull
    @Override   public CoordinatorLayout.Behavior getBehavior() {
        return new Behavior();
    }
}
