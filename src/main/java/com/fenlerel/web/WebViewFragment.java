/*
 * Fragment that shows a page in a WebView, taking either a URL or raw HTML from its arguments.
 * onCreateView inflates the layout and configures the WebView. On first creation it calls
 * loadContent, which adds app parameters to a URL and hands it to Tls12SocketFactory with this
 * fragment as the callback; onUrlResolved then loads the URL it receives. The IapWebViewClient
 * gets this fragment as its listener, and the load callbacks show or hide the progress bar and
 * error text. failingUrl links a shown error to the next finished load. Tapping the error text, or
 * resuming while it is visible, reloads the page.
 */
package com.fenlerel.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.util.net.Tls12SocketFactory;

import app.web.IapWebViewClient;
import app.share.picker.ViewUtils;
import com.fenlerel.office.util.DialogUtils;
import net.ixrino.NetworkUtils;
import app.logging.Logger2;

import java.net.URISyntaxException;
import java.util.concurrent.Executor;

public class WebViewFragment extends Fragment implements IapWebViewClient.WebEventListener, Tls12SocketFactory.UrlCallback
{
    public View rootView;
    public WebView webView;
    public View progressBar;
    public TextView errorText;
    /**
     * Set from the show_error_on_warning argument, defaulting to true, but left false when there
     * are no arguments. When false, an error whose failing URL differs from the current page URL
     * is not shown.
     */
    public boolean showErrorOnWarning;
    /**
     * URL of the last error that was actually shown. onLoadFinished uses it to keep the error text
     * up when that same URL finishes, then clears it.
     */
    public String failingUrl;

    /**
     * Subclasses may supply another layout. It must still contain the webview, progress bar and
     * error text ids, because onCreateView uses webView and errorText without null checks.
     */
    public int getLayoutId()
    {
        return R.layout.webview_layout;
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String overrideUrl)
    {
        return false;
    }

    @Override
    public void onLoadStartedUrl(String url)
    {
        // hide the error message
        if (errorText != null)
            ViewUtils.hideGone(errorText);
    }

    @Override
    public void onLoadStarted()
    {
    }

    /**
     * A non-empty uri_to_load argument takes priority. html_to_load is used only when the uri is
     * missing or empty, and with neither, or with no arguments at all, nothing is loaded.
     */
    public void loadContent()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            String uri = args.getString("uri_to_load");
            if (!TextUtils.isEmpty(uri))
            {
                try
                {
                    uri = MonetizationUtils.addAppParams(uri).toString();
                }
                catch (URISyntaxException e)
                {
                    //invalid url. log it and load it anyway
                    Debug.logException(e);
                }
                // This fragment is passed as the UrlCallback, and onUrlResolved loads whatever URL
                // it is given.
                Tls12SocketFactory.followRedirectsAndLoad(uri, this);
            }
            else
            {
                String data = args.getString("html_to_load");
                if (!TextUtils.isEmpty(data))
                {
                    // No base URL is given, so relative links in the HTML have no page to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                }
            }
        }
    }

    @Override
    public void onUrlResolved(String url)
    {
        Activity activity = getActivity();
        // Drops the URL when onDestroy has already nulled webView, when the activity is gone or
        // finishing, or when the fragment is detached.
        if (webView == null || activity == null || activity.isFinishing() || isDetached())
            return;

        // Any error thrown by loadUrl is swallowed, so a failed load leaves the view as it was.
        try {
            webView.loadUrl(url);
        } catch (Throwable ignored) {

        }
    }

    public void reload()
    {
        // Without a network, reload does nothing, and any error text that is shown stays visible.
        if (!NetworkUtils.isStrictNetworkAvailable())
            return;

        if (shouldShowProgressBar())
            ViewUtils.show(progressBar);

        webView.reload();
    }

    public boolean shouldShowProgressBar()
    {
        Bundle args = getArguments();
        // Missing arguments and a missing key both mean false.
        return args != null ? args.getBoolean("show_progress_bar") : false;
    }

    @Override
    public void onLoadError(int errorCode, String description, String failingUrl)
    {
        Executor executor = DialogUtils.EXECUTOR;
        String message = "Could not open web page.";
        int resourceId;
        boolean redirectError = false;
        // A host lookup failure is treated the same as having no connection, so the message points
        // to the network.
        if (!NetworkUtils.isStrictNetworkAvailable() || errorCode == WebViewClient.ERROR_HOST_LOOKUP)
        {
            resourceId = R.string.no_internet_connection_msg;
        }
        else
        {
            resourceId = R.string.cannot_open_web_page;
            // When the failing URL differs from the page the WebView reports, the error is classed
            // as a redirect error and is shown only if showErrorOnWarning is set. A null failing
            // URL counts as an error for the page itself.
            if (failingUrl != null && !failingUrl.equals(webView.getUrl()))
                redirectError = true;
        }
        try
        {
            // If the resource lookup throws, for example when the fragment is no longer attached,
            // the English fallback message is kept.
            message = getResources().getString(resourceId);
        }
        catch (Throwable t)
        {
        }

        if (!redirectError || showErrorOnWarning)
        {
            if (errorText != null)
            {
                errorText.setText(message);
                ViewUtils.show(errorText);
            }

            if (progressBar != null)
                ViewUtils.hideGone(progressBar);

            // Recorded only when the error is displayed, so onLoadFinished can tell the failed URL
            // apart from others.
            this.failingUrl = failingUrl;
        }
    }

    public void onLoadingProgress()
    {
    }

    public void onPageLoadFinished()
    {
    }

    @Override
    public void onLoadFinished(String url)
    {
        if (progressBar != null)
            ViewUtils.hideGone(progressBar);
        // Example: an error for URL A is shown and failingUrl becomes A. If A then reports
        // finished, the error text stays; a finish for any other URL hides it. In both cases
        // failingUrl is cleared, so a later finish of A hides the text.
        if (failingUrl == null || !failingUrl.equals(url))
            if (errorText != null)
                ViewUtils.hideGone(errorText);
        failingUrl = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // If inflation throws, the error is logged and the fragment shows no view. webView and
            // the other views stay unset.
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        catch (Throwable t)
        {
            Debug.logException(t);
            return null;
        }

        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.webview_progress_bar);
        errorText = rootView.findViewById(R.id.webview_error_text);

        // JavaScript is enabled, and pinch zoom works without on-screen zoom buttons.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebViewClient(createWebViewClient());

        errorText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reload();
            }
        });

        // A wide viewport with overview mode makes pages zoom out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // The chrome client is installed only when show_progress_bar is set. Without it there are
        // no progress updates and no console logging.
        if (shouldShowProgressBar())
        {
            ViewUtils.show(progressBar);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage)
                {
                    // Each page console message is logged at INFO with its level, text, line and
                    // source. Returning true marks the message as handled.
                    String message = "Log." + consoleMessage.messageLevel() + " " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
                    Logger2.log(Log.INFO, "WebViewFragment", message);
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // Every progress value below 100 shows the bar and calls onLoadingProgress.
                    // Reaching 100 hides the bar and calls onPageLoadFinished; both hooks are
                    // empty here, for subclasses.
                    if (newProgress < 100)
                    {
                        ViewUtils.show(progressBar);
                        onLoadingProgress();
                    } else
                    {
                        ViewUtils.hideGone(progressBar);
                        onPageLoadFinished();
                    }
                }
            });
        }

        Bundle args = getArguments();
        if (args != null)
            showErrorOnWarning = args.getBoolean("show_error_on_warning", true);

        // On recreation, the saved WebView state restores the page and its history instead of
        // loading from the arguments again.
        if(savedInstanceState == null)
        {
            loadContent();
        }
        else
        {
            webView.restoreState(savedInstanceState);
        }

        return rootView;
    }

    public WebViewClient createWebViewClient()
    {
        return new IapWebViewClient(this);
    }


    @Override
    public void onDestroy()
    {
        // The WebView is destroyed and the field nulled here, not in onDestroyView. After this,
        // onUrlResolved, onPause, onResume and onSaveInstanceState all skip it.
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume()
    {
        if (webView != null)
        {
            webView.onResume();
            // An error still on screen at resume triggers a reload attempt, and reload itself
            // gives up when there is no network.
            if(errorText.getVisibility() == View.VISIBLE)
                reload();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the WebView's state so that onCreateView can restore it instead of loading again.
        if (webView != null)
            webView.saveState(outState);
    }
}
