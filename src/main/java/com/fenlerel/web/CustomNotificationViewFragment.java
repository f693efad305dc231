/*
 * Runs a web page that triggers native actions through URLs whose host is intent or colors. These
 * URLs come from the part after '#' when a page finishes loading, or from a navigated URL that
 * starts with intent. An intent action launches an activity built from the query parameters, but
 * only while the fragment is resumed. Otherwise the URL stays in uriToLoad and onResume replays
 * it. A colors action recolors the toolbar and records a status bar color for the parent dialog.
 */
package com.fenlerel.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.ui.compat.dialog.ProgressDialog2;
import app.about.IntentFactory;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import com.fenlerel.office.util.DialogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class CustomNotificationViewFragment extends WebViewFragment {
	public static final int ZERO = 0;
	@Nullable
	public ColorListener listener;
	public String trackingId = null;
	public String uriToLoad = null;

	/**
	 * Starts as true, so intent actions seen before the first onResume are held back instead of
	 * launched.
	 */
	public boolean paused = true;
	public ProgressDialog2 progressDialog;

	/**
	 * Opaque ARGB color from the last colors action, or null if none has arrived yet.
	 */
	@Nullable
	public Integer statusBarColor;

	public CustomNotificationViewFragment() {

	}

	public CustomNotificationViewFragment(@Nullable ColorListener listener) {
		this.listener = listener;
	}

	public interface ColorListener {

	}

	public void setToolbarColor(int color) {

	}

	public static void showSnackbar(CustomNotificationViewFragment thiz, String textToShow) {
		// Any progress dialog is dismissed even when no snackbar can be shown, since both outcomes
		// of the login request end here.
		AppCompatDialog progress = thiz.progressDialog;
		if (progress != null) {
			progress.dismiss();
		}

		View view = thiz.rootView.findViewById(R.id.coordinatorLayout);
		if (view != null) {
			// The text is rendered through Html.fromHtml, which is why onActivityResult
			// HTML-encodes the email it inserts.
			Snackbar s = Snackbar.make(view, Html.fromHtml(textToShow), Snackbar.LENGTH_LONG);

			View sv = s.getView();
			sv.setPadding(0, 0, 0, 0);
			sv.setBackgroundColor(-1);

			TextView tv = (TextView) sv.findViewById(R.id.snackbar_text);
			if (tv != null) {
				tv.setTextColor(-16777216);

				tv.setSingleLine();

				final int padding = (int) thiz.getResources().getDimension(R.dimen.send_self_mail_sent_padding);
				tv.setPadding(padding, padding, padding, padding);
				tv.setIncludeFontPadding(false);
				tv.setLineSpacing(0.0F, 1.0F);

				if (Build.VERSION.SDK_INT >= 23) {
					tv.setBreakStrategy(0);
				}

				s.show();
			}
		}
	}

	@Override
	public void onLoadFinished(String url) {
		handleUrl(url, true);
		super.onLoadFinished(url);
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		// URLs starting with intent are parsed whole, not by their '#' part. Returning true stops
		// the WebView from loading them.
		if (url.startsWith("intent")) {
			handleUrl(url, false);
			return true;
		} else {
			return false;
		}
	}

	public void handleUrl(final String url, boolean isPageLoadFinish) {
		// Stored first so an action that cannot run now can be retried from onResume. It is
		// cleared only after an intent is launched.
		uriToLoad = url;
		try {
			String link = url;
			if (isPageLoadFinish) {
				String ref = new URL(url).getRef();
				link = ref;
			}
			if (link == null) {
				return;
			}
			final Uri uri = Uri.parse(link);
			boolean tracked = false;
			if ("intent".equals(uri.getHost())) {
				Set<String> set = uri.getQueryParameterNames();
				HashMap<String, String> params = new HashMap<String, String>();
				for (String key : set) {
					params.put(key, uri.getQueryParameter(key));
				}
				// Resets the reference in the page URL
				webView.loadUrl("javascript:history.pushState( { data: 'changeHref' }, 'changeHref', \"#\")");

				if (!paused) {
					String useActivityForResult = params.get("intentUseActivityForResult");

					if (Boolean.valueOf(useActivityForResult)) {

						// Default request code. A missing or non-numeric intentRequestCode makes
						// parseInt fail and keeps 1, the only code onActivityResult handles.
						int requestCode = 1;
						try {
							requestCode = Integer.parseInt(params.get("intentRequestCode"));
						} catch (NumberFormatException e) {
							Debug.check(false);
						}
						Intent intent = IntentFactory.createIntent(params);
						startActivityForResult(intent, requestCode);
					} else {
						Context context = getContext();
						Intent i = IntentFactory.createIntent(params);
						context.startActivity(i);
					}
					tracked = true;
					uriToLoad = null;
				}
			} else if ("colors".equals(uri.getHost())) {
				String statusBarHex = uri.getQueryParameter("statusBar");
				String toolbarHex = uri.getQueryParameter("toolbar");
				if (!TextUtils.isEmpty(toolbarHex)) {
					// -1 marks a failed parse, and a hex value too large for an int throws and
					// keeps it. Example: 'ff0000' parses to 0xFF0000, and the OR adds full alpha
					// to give 0xFFFF0000.
					int color = -1;
					try {
						color = Integer.valueOf(toolbarHex, 16);
					} catch (Exception e) {
					}
					if (color != -1) {
						setToolbarColor(color | 0xFF000000);
					}
				}

				if (!TextUtils.isEmpty(statusBarHex)) {
					if (Build.VERSION.SDK_INT >= 21) {
						int scolor = -1;
						try {
							scolor = Integer.valueOf(statusBarHex, 16);
						} catch (Exception e) {
						}
						if (scolor != -1) {
							statusBarColor = scolor | 0xFF000000;
							// The listener is cast to CustomNotificationFragment to ask whether
							// the window may be recolored now. The value is kept either way, for
							// the dialog to read later.
							if (listener != null && ((CustomNotificationFragment) listener).useCustomStatusBar()) {
								getActivity().getWindow().setStatusBarColor(statusBarColor);
							}
						}
					}
				}
			}

			// Only a launched intent counts. The event also needs both a tracking id and a
			// non-empty URL.
			if (tracked) {
				// Report the handled action
				if (!TextUtils.isEmpty(trackingId) &&
							!TextUtils.isEmpty(url)) {
					FirebaseEvent event = Analytics.newEvent("generic_web_screen_action");
					event.putParam("trackingID", trackingId);
					event.send();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			progressDialog = new ProgressDialog2(getContext(), true);
			DialogUtils.showDialog(progressDialog);
			final String email = data.getStringExtra("email_extra");

			ILogin lm = BaseApplication.getLoginService();
			lm.requestUserData(email, new ILogin.LoginCallbacks.SuccessListener() {
				@Override
				public void onError(ApiException e) {
					String serverErrorMsg = BaseApplication.get().getString(com.fenlerel.filemano.R.string.server_error_msg);
					showSnackbar(CustomNotificationViewFragment.this, serverErrorMsg);
				}

				@Override
				public void onSuccess() {
					FirebaseEvent event = Analytics.newEvent("os_for_win_send_to_self_sent");
					String id = data.getStringExtra("TrackingID");
					if (!TextUtils.isEmpty(id)) {
						event.putParam("trackingID", id);
					}
					event.send();

					// The email is HTML-encoded before it is bolded, because showSnackbar renders
					// the string as HTML.
					String snackbarMessage = BaseApplication.get().getString(R.string.snackbar_text_short, "<b>" + TextUtils.htmlEncode(email) + "</b>");
					showSnackbar(CustomNotificationViewFragment.this, snackbarMessage);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must be non-null here. The opened event needs both a tracking id and a URL
		// to load.
		trackingId = args.getString("trackingID");
		uriToLoad = (String) args.getString("uri_to_load");
		if (!TextUtils.isEmpty(trackingId) &&
					!TextUtils.isEmpty(uriToLoad)) {
			FirebaseEvent event = Analytics.newEvent("generic_web_screen_opened");
			event.putParam("trackingID", trackingId);
			event.send();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v == null) {
			ViewUtils.showActivationError(getActivity());
		}

		return v;
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Replays any held-back action now that paused is false. The saved value is treated as a
		// page URL, so only its '#' part is examined.
		handleUrl(uriToLoad, true);
	}
}
