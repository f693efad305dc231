/*
 * Shows a notification page as a full-screen dialog whose content is a
 * CustomNotificationViewFragment. The dialog styles its toolbar and colors the activity status
 * bar. The content fragment stores a page-supplied color in its statusBarColor field. This dialog
 * reads that color back through its child fragment manager when it creates the dialog and when the
 * configuration changes. Dismissing the dialog also finishes the host activity.
 */
package com.fenlerel.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;

import app.about.utils.ActivityUtils;

public class CustomNotificationFragment extends FullscreenWebFragment implements CustomNotificationViewFragment.ColorListener  {

    @Override
    public Fragment createContentFragment() {
        Fragment fragment = new CustomNotificationViewFragment(this);

        Bundle args = getArguments();
        // The arguments are copied, so the extra show_progress_bar flag reaches only the content
        // fragment and this dialog's own arguments stay unchanged.
        Bundle argsWithProgressBar = new Bundle(args);
        argsWithProgressBar.putBoolean("show_progress_bar", true);

        fragment.setArguments(argsWithProgressBar);

        return fragment;
    }

    @Nullable
    public final Integer getStatusBarColor() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content_container_web);
        // Returns null when the content fragment is absent or of another type, and also when the
        // page has not sent a status bar color yet.
        if (!(f instanceof CustomNotificationViewFragment)) {
            return null;
        }

        return ((CustomNotificationViewFragment)f).statusBarColor;
    }

    public boolean useCustomStatusBar() {
        // This is the same test applyStatusBarColor uses: API 21 or later and a large-screen
        // configuration. The content fragment asks it before it recolors the window itself.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }

        Configuration config = getResources().getConfiguration();
        boolean largeScreen = fullscreenDialog.isLargeScreen(config);

        return largeScreen;
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        ActivityUtils.onNotificationBackPressed(getActivity());
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        fullscreenDialog.applyWindowBackground();
        Integer statusBarColor = getStatusBarColor();
        applyStatusBarColor(statusBarColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // Closing the dialog ends the host activity, unless the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super creates fullscreenDialog, so it must run before the toolbar below is styled.
        Dialog d = super.onCreateDialog(savedInstanceState);

        int toolbarTextColor = ContextCompat.getColor(getActivity(), R.color.grey_toolbar_text_color);
        // -1 as an ARGB int is opaque white.
        int toolbarColor = -1;

        fullscreenDialog.toolbar.setBackgroundColor(toolbarColor);
        fullscreenDialog.toolbar.setTitleTextColor(toolbarTextColor);
        fullscreenDialog.setNavigationIconTint(com.facebook.R.drawable.abc_ic_ab_back_material, toolbarTextColor);

        fullscreenDialog.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String title = (String) getArguments().getString("title");
        fullscreenDialog.setTitle(title);

        Integer statusBarColor = getStatusBarColor();
        applyStatusBarColor(statusBarColor);

        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        fullscreenDialog.applyWindowBackground();
        return v;
    }
}
