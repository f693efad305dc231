/*
 * Shows help pages in a web view under a toolbar with refresh and home items and a progress bar.
 * The first URL reported through onUrlResolved is kept as the home URL, and each finished load
 * enables the home item only when the loaded URL differs from it. Back presses and the toolbar
 * navigation icon step back through web history, and finish the activity once no history is left.
 */
package com.fenlerel.web;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.share.picker.ViewUtils;
import app.logging.Logger2;
import com.fenlerel.office.util.DialogUtils;
import app.web.BackPressListener;
import com.fenlerel.filemano.R;

public class HelpWebFragment extends WebViewFragment implements BackPressListener {

    public static final int UNUSED_INDEX = 0;
    public ProgressBar toolbarProgressBar;
    public MenuItem homeItem;
    /**
     * Home URL, set by the first onUrlResolved call with a non-null url and compared in
     * onLoadFinished to decide whether the home item is enabled.
     */
    public String initialUrl = null;
    public Toolbar toolbar;

    @Override
    public void onUrlResolved(String url) {
        super.onUrlResolved(url);
        if (initialUrl == null)
            initialUrl = url;
    }

    /**
     * Dims or restores the icon by its alpha (255 is fully opaque) and sets the enabled state; the
     * item must already have an icon, which onCreateView sets before the first call.
     */
    public final void setMenuItemEnabled(MenuItem item, boolean enabled) {
        Drawable icon = item.getIcon();
        // mutate keeps the alpha change from reaching other drawables that share this resource's
        // state.
        if (!enabled)
            icon.mutate().setAlpha(76);
        else
            icon.mutate().setAlpha(255);
        item.setEnabled(enabled);
        item.setIcon(icon);
    }

    @Override
    public void onLoadFinished(String url) {
        toolbarProgressBar.setVisibility(View.INVISIBLE);
        // For example, with initialUrl set to the start page, loading a linked page enables home
        // and going back to the start page disables it again; a null url also disables it.
        setMenuItemEnabled(homeItem, url != null && !url.equals(initialUrl));
        toolbar.postInvalidate();
        super.onLoadFinished(url);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the press is consumed: step back in history when possible,
        // otherwise close the hosting activity.
        if (!webView.canGoBack()) {
            getActivity().finish();
        } else {
            webView.goBack();
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Without a root view none of the toolbar or progress setup below can run, so those fields
        // stay unset.
        if (rootView == null) {
            showActivationErrorOnNullView();
            return null;
        }

        toolbarProgressBar = (ProgressBar) rootView.findViewById(R.id.toolbar_progress_bar);
        toolbarProgressBar.setVisibility(View.VISIBLE);
        // Progress runs on a 0 to 100 scale and starts at 10, so the bar shows before the first
        // callback.
        toolbarProgressBar.setMax(100);
        toolbarProgressBar.setProgress(10);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger2.log(4, "HelpWebFragment", new StringBuilder("Log.").
                        append(consoleMessage.messageLevel()).append(" ").append(consoleMessage.message()).
                        append(" -- From line ").append(consoleMessage.lineNumber()).append(" of ").append(consoleMessage.sourceId()).toString());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 10 are raised to 10: for example 5 shows as 10, 40 shows as 40, and
                // 100 fills the bar before it is hidden.
                if (newProgress < 10) {
                    toolbarProgressBar.setVisibility(View.VISIBLE);
                    toolbarProgressBar.setProgress(10);
                } else if (newProgress >= 100) {
                    toolbarProgressBar.setProgress(100);
                    // Hiding is posted to the bar's queue, so it happens after the full value has
                    // been set in this callback.
                    toolbarProgressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbarProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    toolbarProgressBar.setVisibility(View.VISIBLE);
                    toolbarProgressBar.setProgress(newProgress);
                }
            }
        });

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_menu);
        toolbar.inflateMenu(R.menu.help_menu);

        homeItem = toolbar.getMenu().findItem(com.facebook.R.id.home);
        Drawable d = DialogUtils.loadDrawable(getContext(), R.drawable.ic_home);
        homeItem.setIcon(d);
        setMenuItemEnabled(homeItem, false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                final int id = item.getItemId();

                // Refresh calls reload and home calls loadContent, both from the base class; any
                // other id returns false and is left unhandled here.
                if (id == R.id.refresh) {
                    reload();
                    return true;
                } else if (id == com.facebook.R.id.home) {
                    loadContent();
                    return true;
                } else {
                    return false;
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return rootView;
    }

    private void showActivationErrorOnNullView() {
        ViewUtils.showActivationError(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.help_web_layout;
    }
}
