/*
 * Card-payment handler for the premium screen. onOneTimeClick builds a query string from price,
 * language, device id, theme, in-app id and nonce, then opens WebIapActivity for result with
 * request code 1. onActivityResult reads RESPONSE_CODE for that request. A success builds a
 * payment record from the returned payment info, serializes it to JSON with Jackson and grants
 * premium through LicenseManager. Errors and cancels show a non-cancelable dialog on the UI
 * thread. createApi starts a background purchase task and hands back a new WebInApp.
 */
package app.iap.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.WebInApp;
import com.fenlerel.web.WebIapActivity;

import app.billing.purchase.GooglePlayInAppBilling;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.PurchaseAsyncTask;
import app.billing.purchase.WebInAppListener;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import net.ixrino.NetworkUtils;
import app.errors.ErrorUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import prefs.sync.PrefsUtil;
import app.analytics.AppsFlyerTracker;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class WebIapPayment extends PurchaseHandler {

	public WebIapPayment(GoPremiumActivity activity) {
		super(activity);
	}

	@Override
	public String getName() {
		return BaseApplication.get().getString(R.string.go_premium_credit_card);
	}

	@Override
	public Drawable getIcon() {
		return DialogUtils.getDrawable(R.drawable.ic_credit_card);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing Intent counts as a failure for every request code.
		if (data == null) {
			showPaymentError();
		} else {
			// Request code 1 matches the one used in onOneTimeClick.
			if (requestCode == 1) {
				if (resultCode == Activity.RESULT_CANCELED) {
					showPaymentError();
				} else {
					Bundle extras = data.getExtras();
					int responseCode = extras.getInt("RESPONSE_CODE");

					switch (responseCode) {
						// Code 50 falls back to the regular in-app purchase at the activity's
						// one-time price.
						case 50:
							GooglePlayInAppBilling.requestInAppPurchase(this.activity, this.activity, this.activity.getPriceOneTime());
							break;

						case 6:
							showPaymentError();
							break;

						// payment successful
						case 0:
							Serializable serializable = extras.getSerializable("INAPP_PURCHASE_DATA");
							// A success without a payment info object is treated as an error, and
							// no license is granted.
							if (serializable != null && serializable instanceof WebInApp.WebPaymentInfo) {
								WebInApp.WebPaymentInfo webPaymentInfo = (WebInApp.WebPaymentInfo) serializable;

								Payments.PaymentBase paymentIn = new Payments.PaymentIn();
								paymentIn.setValidFrom(webPaymentInfo.validFrom);
								paymentIn.setId(webPaymentInfo.transactionId);
								paymentIn.setInAppItemId("com.fileman.paypal.oneoff");

								HashMap<String, String> payload = new HashMap<>();
								payload.put("id", webPaymentInfo.transactionId);
								payload.put("inApp", webPaymentInfo.inAppId);
								// validFrom is used without a null check here and in setValidFrom
								// above.
								payload.put("validFrom", webPaymentInfo.validFrom.toString());
								payload.put("apps_flyer_device_id", AppsFlyerTracker.getAppsFlyerUid());
								paymentIn.setPayload(payload);

								ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
								String licencePaymentInJSON = null;
								try {
									// If serialization throws, the JSON stays null and the license
									// extra is built with null.
									licencePaymentInJSON = mapper.writeValueAsString(paymentIn);
								} catch (Throwable throwable) {
									throwable.printStackTrace();
								}

								LicenseManager.LicenseExtra licenseExtra = new LicenseManager.LicenseExtra(licencePaymentInJSON);

								ArrayList payments = new ArrayList<>(1);
								payments.add(paymentIn);
								// Premium is granted with a list holding just this one payment.
								LicenseManager.getInstance().setPremiumWithInApp(16, payments, licenseExtra);
							} else {
								showPaymentError();
								return;
							}
							break;
						// Any other response code is ignored.
						default:
					}
				}
			} else if (requestCode == 1004) {
				// Nothing to do here.
			} else {
				// invalid request code
				showPaymentError();
			}
		}
	}

	@Override
	public void onOneTimeClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subsPrice) {
		// Does nothing when the handler has no activity.
		if (this.activity == null)
			return;

		if (NetworkUtils.isStrictNetworkAvailable()) {
			InAppPurchaseApi.Price price = this.activity.getPriceOneTime();
			GoPremiumActivity pref = this.activity;

			int resultCode = WebIapActivity.DEFAULT_RESULT_CODE;
			String deviceIdForced = LicenseManager.getInstance().getForcedDeviceId();
			String nonce = PrefsUtil.getPrefs("webInApp").getString("nonce", null);

			// A null device id becomes empty. If encoding fails, the id is sent empty rather than
			// unencoded.
			String deviceIdForcedEnc = (deviceIdForced == null) ? "" : deviceIdForced;
			try {
				deviceIdForcedEnc = URLEncoder.encode(deviceIdForcedEnc, "UTF-8");
			} catch (Throwable t) {
				deviceIdForcedEnc = "";
			}

			String nonceEnc = nonce;
			try {
				// If encoding fails, nonce and language become null and are left out of the URL.
				if (nonce != null)
					nonceEnc = URLEncoder.encode(nonce, "UTF-8");
			} catch (Throwable t) {
				nonceEnc = null;
			}

			String quotedLanguage = ActivityUtils.getLanguage();
			try {
				if (quotedLanguage != null)
					quotedLanguage = URLEncoder.encode(quotedLanguage, "UTF-8");
			} catch (Throwable t) {
				quotedLanguage = null;
			}

			String serverDomain = "officesuiteserver";
			String defaultServerDomain = "https://www.store.example";

			String serverUrl = ConnectConfig.getProperty(serverDomain, defaultServerDomain);

			String fullUrl;
			// With no price, the default USD 4.99 is used. Example: no price, language en, empty
			// id, light theme and nonce n1 give currency=USD&amount=4.99&lang=en&id=&nonce=n1.
			if (price != null)
				fullUrl = "amount=" + price.getDisplayPrice() + "&currency=" + price.getCurrency();
			else
				fullUrl = "currency=USD&amount=4.99";
			if (quotedLanguage != null) {
				fullUrl = fullUrl + "&lang=" + quotedLanguage;
			}
			// The id parameter is always present, even when empty.
			fullUrl = fullUrl + "&id=" + deviceIdForcedEnc;
			if (pref.isThemeDark())
				fullUrl = fullUrl + "&theme=dark";
			String inApp = null;
			if (price != null)
				inApp = price.getID();
			if (inApp != null)
				fullUrl = fullUrl + "&inapp=" + inApp;
			boolean forceTimeout = false;
			// The forced-timeout flag is read only in IAP test mode, and any error reading it
			// counts as false.
			if (ErrorUtils.isIapTestMode()) {
				try {
					forceTimeout = PrefsUtil.getPrefs("filebrowser_settings").getBoolean("ms_timeout", false);
				} catch (Throwable t) {
					forceTimeout = false;
				}
			}
			if (forceTimeout)
				fullUrl = fullUrl + "&test=ms_timeout";

			if (null != nonceEnc)
				fullUrl = fullUrl + "&nonce=" + nonceEnc;

			// The base URL comes from ConnectConfig, with the built-in default when the property
			// is not set.
			fullUrl = serverUrl + "/braintree/?" + fullUrl;

			// start the activity
			Intent intent = new Intent(BaseApplication.get(), WebIapActivity.class);
			intent.setData(Uri.parse(fullUrl));
			intent.putExtra("uri_to_load", fullUrl);
			intent.putExtra("show_progress_bar", true);
			intent.putExtra("fragment_key", "web_iap_fragment");
			intent.putExtra("show_error_on_warning", false);

			if (null != inApp)
				intent.putExtra("in_app_id", inApp);

			// The result returns to onActivityResult with request code 1.
			pref.startActivityForResult(intent, 1);
		} else {
			// Without a network connection, a dismissable dialog is shown instead of the web page.
			ErrorUtils.showDismissableDialog(this.activity, null);
		}
	}

	/**
	 * Only the one-time purchase is offered here. The monthly, yearly and billing-resolution
	 * callbacks are left empty.
	 */
	@Override
	public void onMonthlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subsPrice) {

	}

	@Override
	public void onYearlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subsPrice) {

	}

	@Override
	public InAppPurchaseApi createApi(InAppPurchaseApi.SubscriptionPriceRequestExtra subsPrice) {
		if (this.activity == null)
			return null;

		InAppPurchaseApi.PurchaseCallback priceListener = this.activity.getPriceListener();

		WebInAppListener webListener = new WebInAppListener(priceListener);

		// The task runs in the background and reports to the activity's price listener through
		// WebInAppListener.
		PurchaseAsyncTask purchaseTask = new PurchaseAsyncTask(webListener, subsPrice, true);
		//noinspection unchecked
		purchaseTask.execute((Void) null);

		// A new WebInApp is returned at once, without waiting for the task.
		return new WebInApp();
	}

	@Override
	public void startBillingUnavailableResolution() {

	}

	public final void showPaymentError() {
		Activity activity = this.activity;
		if (activity == null)
			return;

		// Posted to the UI thread so the dialog can be shown from whatever thread calls this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(WebIapPayment.this.activity)
						.setMessage(R.string.alipay_payment_error_msg)
						.setPositiveButton(R.string.ok, null)
						.setCancelable(false)
						.show();
			}
		});
	}
}
