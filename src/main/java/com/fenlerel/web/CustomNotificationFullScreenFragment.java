/*
 * Variant of the content fragment that has its own toolbar, titled from the title argument, whose
 * back icon triggers the activity's back handling. Without a title, the toolbar turns transparent,
 * ignores page toolbar colors, and the web view is no longer laid out below it.
 */
package com.fenlerel.web;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.awt.Color;
import com.fenlerel.filemano.R;

public class CustomNotificationFullScreenFragment extends CustomNotificationViewFragment implements View.OnClickListener {
    /**
     * Set in onCreateView when the title is empty or missing, and read by setToolbarColor.
     */
    public boolean noTitle;
    public Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.go_premium_web_layout;
    }

    @Override
    public void setToolbarColor(int color){
        // Without a title the toolbar stays transparent, so colors sent by the page are dropped.
        if (!noTitle) {
            toolbar.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = (String) getArguments().getString("title");
        noTitle = TextUtils.isEmpty(title);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);

        Drawable drawable = toolbar.getNavigationIcon();
        drawable.setColorFilter(Color.WHITE.getArgb(), PorterDuff.Mode.MULTIPLY);

        toolbar.setNavigationOnClickListener(this);
        if (noTitle) {
            View webContainer = rootView.findViewById(R.id.webview);
            toolbar.setBackgroundColor(Color.TRANSPARENT.getArgb());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            // An anchor of 0 removes the BELOW rule, so the web view starts at the top, under the
            // transparent toolbar.
            params.addRule(RelativeLayout.BELOW, 0);
        }

        return rootView;
    }
}
