/*
 * Runs a web checkout page and turns messages that the page encodes in the URL fragment of each
 * finished load into actions: recoloring the status bar and toolbar, tracking a cvv dialog, saving
 * a nonce, and finishing the activity with a result intent. Every exit path sets RESULT_OK and
 * carries the outcome in the RESPONSE_CODE extra. A CheckoutTimeoutThread started in onCreateView
 * posts an error report when the page has not finished in time; page completion, load errors and
 * onDestroy stop it through its finished flag.
 */
package com.fenlerel.web;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.tags.TagManager;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import prefs.sync.PrefsUtil;
import app.logging.Logger2;
import net.ixrino.NetworkUtils;
import app.web.BackClickListener;
import app.web.BackPressListener;
import app.web.ErrorReportRunnable;
import com.fenlerel.awt.Color;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.WebInApp;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebIapFragment extends WebViewFragment implements BackPressListener {

    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * True while the page reports a cvv dialog; cleared on every finished load, and it switches
     * back presses from closing the activity to web history navigation.
     */
    public boolean cvvDialogShown = false;
    public Toolbar toolbar;
    public String uriToLoad;
    public CheckoutTimeoutThread checkoutThread;
    /**
     * Set by the first colors message and never cleared here; once set, onLoadError neither shows
     * the offline message nor closes the activity.
     */
    public boolean colorsApplied;

    /**
     * Empty override, so no work is done when a load starts and the base class method is not
     * called.
     */
    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished(String url) {

        // about:blank is what onLoadError loads to clear the page; that load and any load
        // finishing while offline never reach the base class or the message handling.
        if ("about:blank".equals(url)) {
            return;
        }
        if (!NetworkUtils.isInternetAvailable()) {
            return;
        }

        super.onLoadFinished(url);
        // Each finished load clears the cvv state; only a dialog message in this same URL sets it
        // again.
        cvvDialogShown = false;

        Logger2.log(Log.DEBUG, "WebIapFragment", "onWebPageFinished url:" + url);
        final Activity activity = getActivity();

        URL obsUrl = null;
        try {
            obsUrl = new URL(url);
        } catch (Throwable t) {
            // handle silently
        }
        if (obsUrl == null) {
            return;
        }

        String customUri = obsUrl.getRef();
        Uri uri = null;

        try {
            uri = Uri.parse(customUri);
        } catch (Throwable t) {
            // handle silently
        }

        if (uri == null) {
            return;
        }

        WebInApp.WebPaymentInfo firstPart = null;
        String host = uri.getHost();

        if ("colors".equals(host)) {
            colorsApplied = true;
            String statusBarHexColor = uri.getQueryParameter("statusBar");
            if (!TextUtils.isEmpty(statusBarHexColor)) {
                int hexColor = -1;
                try {
                    hexColor = Integer.valueOf(statusBarHexColor, 16);
                } catch (Exception e) {
                    // missing color
                }
                // The value is read as hex and its alpha byte forced to ff, so 336699 becomes
                // 0xff336699; text that does not parse leaves the -1 marker and nothing changes.
                if (hexColor != -1) {
                    applyStatusBarColor(hexColor & 0x00ffffff | 0xff000000);
                }
            }

            String toolbarTextHexColor = uri.getQueryParameter("toolbarTextColor");
            if (!TextUtils.isEmpty(toolbarTextHexColor)) {
                int hexColor = -1;
                try {
                    hexColor = Integer.valueOf(toolbarTextHexColor, 16);
                } catch (Exception e) {
                    // missing color
                }
                if (hexColor != -1) {
                    // Same masking as for the status bar; the title text and the navigation icon
                    // share this color.
                    hexColor = hexColor & 0x00ffffff | 0xff000000;
                    toolbar.setTitleTextColor(hexColor);
                    Drawable navigationIcon = toolbar.getNavigationIcon();
                    if (navigationIcon != null)
                        navigationIcon.setColorFilter(hexColor, PorterDuff.Mode.MULTIPLY);
                }
            }
        } else if ("dialog".equals(host)) {
            String type = uri.getQueryParameter("type");

            if ("cvv".equals(type)) {
                Drawable navigationIcon = toolbar.getNavigationIcon();
                if (navigationIcon != null)
                    navigationIcon.setColorFilter(0xff808080, PorterDuff.Mode.MULTIPLY);
                cvvDialogShown = true;
            }
        } else if ("request".equals(host)) {
            String nonce = uri.getQueryParameter("nonce");
            if (nonce != null && !nonce.isEmpty()) {
                // A non-empty nonce is stored under key nonce in the webInApp preferences; an
                // empty or missing one leaves the stored value as it is.
                PrefsUtil.putString2("webInApp",
                        "nonce", nonce);
            }
        } else if ("result".equals(host)) {
            String error = uri.getQueryParameter("error");

            if ("payment".equals(error)
                    || "client".equals(error)
                    || "timeout".equals(error)
                    || (error != null && !error.isEmpty())) {
                // Any non-empty error ends the method without setting a result, so the activity
                // stays open on the page.
                return;
            }

            String transactionId = uri.getQueryParameter("transactionId");
            String createTime = uri.getQueryParameter("createTime");

            // Payment info is built only when transactionId is present; a missing createTime gives
            // a null validFrom, and an unparsable one falls back to the current time.
            if (transactionId != null) {
                firstPart = new WebInApp.WebPaymentInfo();
                Date validFrom;
                if (createTime != null) {
                    try {
                        validFrom = dateFormat.parse(createTime);
                    } catch (Throwable th) {
                        validFrom = new Date();
                    }
                } else {
                    validFrom = null;
                }
                firstPart.validFrom = validFrom;
                firstPart.transactionId = transactionId;
                // inAppId comes from the in_app_id extra of the hosting activity's intent, which
                // must carry extras here.
                firstPart.inAppId = getActivity().getIntent().getExtras().getString(
                        "in_app_id");
            }

            // Success carries RESPONSE_CODE 0 with the payment info under INAPP_PURCHASE_DATA; a
            // result without transactionId finishes with RESPONSE_CODE 6 instead, and either
            // happens only while the activity is not finishing.
            if (firstPart != null &&
                    activity != null && !activity.isFinishing()) {
                Intent data = new Intent();
                data.putExtra("RESPONSE_CODE", 0);
                data.putExtra("INAPP_PURCHASE_DATA", firstPart);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else if (firstPart == null &&
                    activity != null && !activity.isFinishing()) {
                Intent data = new Intent();
                data.putExtra("RESPONSE_CODE", 6);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }

        }
    }

    /**
     * Status bar coloring needs API 21 or later and a live activity with a window; otherwise the
     * call does nothing.
     */
    public final void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.setStatusBarColor(color);
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Returns false for every URL, after handing the fragment's own webView, not the view
        // argument, to ViewUtils.handleNavigation.
        ViewUtils.handleNavigation(webView);
        return false;
    }

    @Override
    public void onLoadError(int errorCode, String description, String failingUrl) {
        // A load error sets the timeout thread's finished flag, so its loop ends at the next
        // check.
        if (checkoutThread != null) {
            checkoutThread.finished = true;
        }

        // The exit handling applies only before the page has sent a colors message; after that an
        // error only stops the timeout thread.
        boolean exitFromFragment = !colorsApplied;
        if (exitFromFragment && !NetworkUtils.isInternetAvailable()) {
            String errorMessage = "Internet connection required to complete this task.";
            try {
                errorMessage = getResources().getString(R.string.no_internet_connection_msg);
            } catch (Throwable th) {
                // Handle silently
            }
            // errorText, progressBar and failingUrl come from the base class; the failing URL is
            // kept and the page replaced with about:blank, which onLoadFinished skips.
            if (errorText != null) {
                errorText.setText(errorMessage);
                errorText.setVisibility(View.VISIBLE);
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            this.failingUrl = failingUrl;
            if (webView != null)
                webView.loadUrl("about:blank");
        } else {
            final Activity activity = getActivity();
            if (exitFromFragment && activity != null && !activity.isFinishing()) {
                Intent data = new Intent();
                // RESULT_FIRST_USER is 1, so this code is 50.
                data.putExtra("RESPONSE_CODE", Activity.RESULT_FIRST_USER + 49);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // During a cvv dialog back only steps back in web history, doing nothing if there is none;
        // otherwise the activity finishes with RESPONSE_CODE equal to RESULT_FIRST_USER, which is
        // 1.
        if (cvvDialogShown) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        } else {
            Intent data = new Intent();
            Activity activity = getActivity();
            data.putExtra("RESPONSE_CODE", Activity.RESULT_FIRST_USER);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
        return true;
    }

    @Override
    public void reload() {
        errorText.setVisibility(View.GONE);
        if (shouldShowProgressBar())
            progressBar.setVisibility(View.VISIBLE);
        // Reload always returns to the URL from the fragment arguments, not the page currently
        // shown.
        webView.loadUrl(uriToLoad);
    }

    @Override
    public int getLayoutId() {
        return R.layout.go_premium_web_layout;
    }

    @Override
    public void onPageLoadFinished() {
        // The page has finished, so the timeout thread stops at its next check.
        if (checkoutThread != null) {
            checkoutThread.finished = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            ViewUtils.showActivationError(getActivity());
            return null;
        }

        // uri_to_load is put into the arguments by WebViewActivity.showFragment before this
        // fragment is shown.
        uriToLoad = getArguments().getString("uri_to_load");

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        Resources res = BaseApplication.get().getResources();
        int toolbarHeight = res.getDimensionPixelSize(R.dimen.mstrt_tabs_height_portrait);
        toolbar.setMinimumHeight(toolbarHeight);
        toolbar.getLayoutParams().height = toolbarHeight;
        toolbar.requestLayout();

        ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_white);
        int textColor = ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_grey_toolbar_text_color);

        toolbar.setBackgroundColor(Color.TRANSPARENT.getArgb());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // With the rule cleared the web view starts at the top of the layout and shares the area
        // of the transparent toolbar.
        lp.addRule(RelativeLayout.BELOW, 0); // clear the BELOW rule of the web view

        toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
        toolbar.getNavigationIcon().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Configuration mLastConfiguration = getResources().getConfiguration();
                boolean isOnSmallSpace = mLastConfiguration.screenWidthDp < 720;
                // Since API 21 the status bar can be colored; done only on screens narrower than 720dp
                if (Build.VERSION.SDK_INT >= 21 && isOnSmallSpace)
                    applyStatusBarColor(ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_status_bar));
            } catch (Exception e) {
                // handle silently
            }
        }

        // A new timeout thread starts with each created view; onDestroy is what stops it.
        checkoutThread = new WebIapFragment.CheckoutTimeoutThread();
        checkoutThread.start();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // finished is set before interrupting because the sleep's InterruptedException is caught,
        // which clears the interrupt flag, so only finished ends the loop reliably.
        if (checkoutThread != null) {
            checkoutThread.finished = true;
            checkoutThread.interrupt();
            checkoutThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadingProgress() {

    }

    /**
     * Polls every two seconds and, once more than timeoutMillis have passed since run started,
     * posts an ErrorReportRunnable on the UI thread at each poll until finished is set; with the
     * 5000 ms default read from TagManager, the checks at 0, 2 and 4 s pass and the first report
     * comes at about 6 s.
     */
    public class CheckoutTimeoutThread extends Thread {

        public final WebIapFragment fragment = WebIapFragment.this;
        public volatile boolean finished = false;
        public volatile long startTime = 0;
        public int timeoutMillis = TagManager.getInt("WebCheckoutTimeout", 5000);

        @Override
        public void interrupt() {
            try {
                // Any Throwable from Thread.interrupt is swallowed, so onDestroy always goes on to
                // clear its field.
                super.interrupt();
            } catch (Throwable t) {
                // handle silently
            }
        }

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            while (!finished && !isInterrupted()) {
                try {
                    if (startTime != 0 && (System.currentTimeMillis() - startTime > timeoutMillis)) {
                        // getActivity is the enclosing fragment's; a detached fragment or a
                        // finishing activity skips the report for that poll.
                        final Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new ErrorReportRunnable(this));
                        }
                    }
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    // handle silently
                }
            }
        }
    }
}
