/*
 * Connects the app to Google Play Billing and turns store purchases into license state and
 * payments. runWithBillingClient keeps one shared client and queues callbacks under billingLock
 * until setup ends. A purchase goes from requestInAppPurchase through RequestPurchaseCallback to
 * requestPurchase, whose listener waits in activeRequests until purchaseListener gets the store
 * update. That listener checks signatures, builds payments with paymentFromJson, stores them with
 * persistPurchases, acknowledges them and re-queries subscriptions before notifying. Prices come
 * from two parallel SKU queries joined by a counter in finishPriceFetch and are cached as JSON in
 * priceCache.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.analytics.AppsFlyerTracker;
import app.about.LogcatRecorder;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import net.ixrino.NetworkUtils;
import app.iap.web.GoPremiumActivity;
import app.billing.common.security.Obfuscator;
import com.fenlerel.office.util.DialogUtils;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import app.core2.TraceLog;
import app.files.FileUtils2;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;
import app.anon.AnonUtils;
import app.anon.PurchaseTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayInAppBilling
        implements InAppPurchaseApi {
    /**
     * Price cache keyed by product ID. Each value is a Price serialized to JSON by putPriceInCache
     * and read back by getPriceFromCache2. Because it is static and shared, a price written during
     * one fetch is seen by later purchase and payload code.
     */
    public static SharedPreferences priceCache = PrefsUtil.getPrefs("GooglePlayInAppV3");

    /**
     * Guards billingClient and pendingCallbacks. runWithBillingClient and its connection listener
     * change either of them only while holding it, so queueing a callback and draining the queue
     * do not interleave.
     */
    public static final Object billingLock = new Object();
    /**
     * The one shared client; null means no connection exists or is being set up.
     * runWithBillingClient creates it. It is reset to null on a failed setup or a disconnect, so
     * the next call builds a new one.
     */
    public static BillingClient billingClient = null;

    /**
     * Registered on every client built in runWithBillingClient, so it receives the outcome of each
     * billing flow and any purchase update the store pushes while the app runs.
     */
    public static final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            Logger2.log(-1, "GooglePlayInApp", "onPurchasesUpdated");

            final int responseCode = mapResponseCode(billingResult);
            String promotionName = null;
            PremiumTapped premiumTapped = null;
            boolean originalPurchase = false;

            // Reads context from the listeners of launched flows. The first non-null promotion
            // name ends the scan, and premiumTapped comes from a GoPremiumActivity that uses the
            // new tracking. Because the loop breaks on a promotion name, listeners after that one
            // are not checked for tracking data.
            synchronized (activeRequests) {
                for (RequestFinishedListener l : activeRequests) {
                    if (l instanceof PromotionRequestListener) {
                        promotionName = ((PromotionRequestListener) l).getPromotionName();
                        if (promotionName != null) {
                            break;
                        }
                    }
                    if ((l instanceof GoPremiumActivity) && ((GoPremiumActivity) l).useNewGoPremiumTracking()) {
                        premiumTapped = ((GoPremiumActivity) l).getPremiumTapped();
                    }
                }
            }
            // Taken into a local before processing because a disconnect can set the static field
            // to null while this callback runs; the later subscription query uses this snapshot.
            BillingClient localBillingClient = billingClient;
            // A purchase counts as original only when some flow launched by requestPurchase is
            // registered. Updates that arrive with no registered request are treated as not
            // original.
            originalPurchase = activeRequests.size() > 0;

            // The notifier carries the mapped response code. It is run directly when there is
            // nothing to check, or handed to PrvCheckItemsListener after the subscription query.
            RequestFinishedNotifier notifier = new RequestFinishedNotifier(responseCode);
            // A null list comes with cancellations and errors, so listeners are told the code at
            // once and no license or payment state is touched.
            if (purchases == null) {
                notifier.run();
            } else {
                final ArrayList<Payments.PaymentIn> purchaseItems = new ArrayList<Payments.PaymentIn>(1);
                final ArrayList<Payments.PaymentIn> notSubscribed = new ArrayList<Payments.PaymentIn>();
                // ITEM_ALREADY_OWNED is handled like OK, so an owned item still updates local
                // state. Any other code skips the loop but still reaches the subscription query
                // below.
                if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    for (Purchase purchase : purchases) {
                        final String signedData = purchase.getOriginalJson();
                        final String signature = purchase.getSignature();
                        // only purchased items with a valid signature are handled
                        if (signedData != null && signature != null &&
                                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                isSignatureValid(signedData, signature)) {
                            try {
                                JSONObject data = new JSONObject(signedData);
                                final String productId = data.getString("productId");
                                // Product IDs are classified by prefix: the premium prefix marks a
                                // subscription, the fonts prefix a fonts purchase, and the pro
                                // prefix a one-time license. The pro branch and the
                                // subscription/fonts branch are checked independently of each
                                // other.
                                boolean is_subscription = productId != null && productId.startsWith("com.fenlerel.office.premium");
                                boolean is_fonts = productId != null && productId.startsWith("com.fenlerel.office.fonts");
                                // A pro purchase is persisted on its own list and sets license
                                // level 6 under the LicenseManager lock. onLicenseLevelChanged
                                // fires only when the level actually changes, so a repeated
                                // delivery of the same purchase saves state without notifying
                                // again.
                                if (productId != null && productId.startsWith("com.fenlerel.office.pro")) {
                                    final ArrayList<Payments.PaymentIn> purchaseItemsPro = new ArrayList<Payments.PaymentIn>(1);
                                    purchaseItemsPro.add(paymentFromJson(data));
                                    persistPurchases(purchaseItemsPro);
                                    LicenseManager licenseManager = LicenseManager.getInstance();
                                    synchronized (licenseManager) {
                                        licenseManager.licenseExtra = "";
                                        boolean levelChanged;
                                        if (licenseManager.licenseLevel != 6) {
                                            licenseManager.licenseLevel = 6;
                                            levelChanged = true;
                                        } else {
                                            levelChanged = false;
                                        }
                                        licenseManager.licenseVerified = true;
                                        licenseManager.saveState();
                                        if (levelChanged) {
                                            licenseManager.onLicenseLevelChanged();
                                        }
                                    }
                                }
                                // Subscription and fonts purchases become payments. Before
                                // tracking, persisting and acknowledging, the payload gets the
                                // promotion name and, for flows launched here, an originalPurchase
                                // marker.
                                if (is_subscription || is_fonts) {
                                    final Payments.PaymentIn payment = GooglePlayInAppBilling.paymentFromJson(data);
                                    if (is_subscription) {
                                        MonetizationUtils.setWelcomePremiumShown(true);
                                    }
                                    if (!TextUtils.isEmpty(promotionName)) {
                                        payment.getPayload().put("promotion_name", promotionName);
                                    }
                                    if (originalPurchase) {
                                        payment.getPayload().put("originalPurchase", "true");
                                    }
                                    PurchaseTracker.handleOriginalPurchase(payment, originalPurchase, 0, premiumTapped);

                                    Logger2.log(3, "GooglePlayInApp", "onPurchasesUpdated originalPurchase : " + originalPurchase);
                                    purchaseItems.add(payment);

                                    // Persists the whole list built so far rather than just this
                                    // payment, because persistPurchases overwrites the stored
                                    // strings. With two purchases in one update, the second call
                                    // stores both.
                                    persistPurchases(purchaseItems);

                                    // Admost tracking
                                    final Price price = GooglePlayInAppBilling.getPriceFromCache2(payment.getInAppItemId());
                                    if (price != null) {
                                        Logger2.log(3, "GooglePlayInApp", "AdMostTracking track " + price);
                                        Activity activity = BaseApplication.get().getCurrentActivityOrNull();
                                        if (activity instanceof FragmentActivity) {
                                            FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                        }
                                        price.getOriginalJson();
                                    } else {
                                        Logger2.log(3, "GooglePlayInApp", "AdMostTracking no price found :(");
                                    }
                                    // Acknowledged only after the payment is stored.
                                    // acknowledgePurchase itself skips purchases whose JSON
                                    // already says acknowledged.
                                    acknowledgePurchase(purchase);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Re-reads all subscription purchases so the listener can rebuild the full owned
                // set before notifying. When the client is gone or not ready, the notifier runs
                // directly with only what this update contained.
                if (localBillingClient != null && localBillingClient.isReady()) {
                    // Query subscription purchases to check them
                    localBillingClient.queryPurchasesAsync("subs", new PrvCheckItemsListener(notifier, purchaseItems, notSubscribed, premiumTapped, localBillingClient));
                } else {
                    notifier.run();
                }
            }
        }
    };

    /**
     * Callbacks waiting for a connection. runWithBillingClient fills it, and it is emptied under
     * billingLock when setup ends: on success each callback gets onReady, on failure each gets
     * onError2.
     */
    public static final ArrayList<BillingCallback> pendingCallbacks =
            new ArrayList<BillingCallback>();

    /**
     * Listeners of billing flows that launched with OK. requestPurchase adds them, and
     * purchaseListener reads them for promotion and tracking data and to decide whether a purchase
     * is original. Access is synchronized on the list itself.
     */
    public static final ArrayList<RequestFinishedListener> activeRequests =
            new ArrayList<RequestFinishedListener>();


    /**
     * Starts the Play purchase flow for a price whose original JSON holds the SKU details. A
     * failure before launch reports DEVELOPER_ERROR, and a non-OK launch reports the mapped code
     * at once. After a good launch the listener is not called here; it is kept in activeRequests
     * until purchaseListener finishes it.
     */
    public static void requestPurchase(Activity act, BillingClient billingClient, Price price,
                                       final RequestFinishedListener listener) {
        Logger2.log(-1, "GooglePlayInApp", "requestPurchase price:" + price.toString());
        int responseCode = BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        String payload = null;

        SkuDetails skuDetails = null;
        try {
            // The stored store JSON is rebuilt into SkuDetails. A parse error is only logged,
            // which leaves skuDetails null and sends the request to the DEVELOPER_ERROR path at
            // the end.
            skuDetails = new SkuDetails(price.getOriginalJson());
        } catch (Throwable error) {
            Debug.warn(error);
        }
        if (skuDetails != null) {
            final String ID = price.getID();
            final SharedPreferences originalPurchasePrefs = PurchaseTracker.originalPurchasePrefs;
            String deviceID = LicenseManager.getInstance().getForcedDeviceId();
            if (!TextUtils.isEmpty(deviceID)) {
                String obfuscatedForDeviceAndApp;
                try {
                    obfuscatedForDeviceAndApp = new Obfuscator("YOUR_BASE64_PUBLIC_KEY".getBytes("UTF-8"),
                            BaseApplication.get().getPackageName() + ":" + ID, "").obfuscate(deviceID);
                } catch (UnsupportedEncodingException e) {
                    Debug.reportNonFatal(e);
                    obfuscatedForDeviceAndApp = deviceID;
                }
                if (obfuscatedForDeviceAndApp.length() > 64) {
                    Debug.fail("getObfuscatedDeviceId created longer id:" + obfuscatedForDeviceAndApp + " deviceID:" + deviceID);
                } else {
                    payload = obfuscatedForDeviceAndApp;
                }
            }
            BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
            paramsBuilder.setSkuDetails(skuDetails);
            if (payload != null) {
                paramsBuilder.setObfuscatedAccountId(payload);
            }

            BillingFlowParams billingFlowParams = paramsBuilder.build();

            final String id = price.getID();
            // The launch time is written under the product ID, before the flow starts, in the
            // prefs that PurchaseTracker keeps for original purchases.
            PrefsUtil.putLong3(originalPurchasePrefs, id, System.currentTimeMillis());
            BillingResult billingResult = billingClient.launchBillingFlow(act, billingFlowParams);
            if (listener instanceof GoPremiumActivity && ((GoPremiumActivity) listener).useNewGoPremiumTracking()) {
                ((GoPremiumActivity) listener).createAndSendPremiumTapped(new PriceTappedAction(price));
            }
            // A rejected launch ends the request immediately. Only a launched flow is registered
            // in activeRequests, which is what makes purchaseListener treat its purchase as
            // original.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.requestFinished(mapResponseCode(billingResult));
            } else {
                synchronized (activeRequests) {
                    activeRequests.add(listener);
                }
            }
            return;
        }

        listener.requestFinished(responseCode);
        Logger2.log(-1, "GooglePlayInApp", "requestPurchase FAILED, skuDetails = " + skuDetails);
    }

    /**
     * Loads prices for the configured products with two asynchronous SKU queries, one for
     * subscriptions and one for one-time items, which fill one PricesByType. The counter starts at
     * 2, one count per query. A skipped query decrements it directly through finishPriceFetch, and
     * the query listeners get the same counter, prices and start time so the last finisher can
     * report. Exceptions are logged and the listener is then not called.
     */
    public static void fetchPrices(BillingClient billingClient, @Nullable final SubscriptionPriceRequestExtra requestExtra, final PurchaseCallback listener) {
        final PricesByType prices = new PricesByType();
        try {
            Logger2.log(4, "GooglePlayInApp", "Fetching subscription requestExtra: " + requestExtra);
            final long startMs = System.currentTimeMillis();

            final IapConfig productDef;
            // A forced product definition, as used for single-product lookups, skips loading the
            // config. Only a loaded config reports its load time through onPriceUpdated.
            if (requestExtra != null && requestExtra.forcedProductDef != null) {
                productDef = requestExtra.forcedProductDef;
            } else {
                productDef = ErrorUtils.loadInAppConfig(true, requestExtra);
                listener.onPriceUpdated(System.currentTimeMillis() - startMs);
            }
            Logger2.log(4, "GooglePlayInApp", "Fetching subscription productDef: " + productDef);
            // Without a network the listener gets code 60, which responseCodeName calls OFFLINE,
            // and no query is made.
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                listener.onError(60);
                return;
            }
            final SubscriptionProduct premiumSub = productDef.getItem(IapType.premium);
            final String premiumSubSku = premiumSub != null ? premiumSub.productId : null;
            final ArrayList<String> subsSkus = new ArrayList<String>();

            // getSkus(true) supplies the subscription SKUs here, and getSkus(false) below supplies
            // the one-time SKUs, matching the subs and inapp query types.
            subsSkus.addAll(productDef.getSkus(true));
            final long subsStartMs = System.currentTimeMillis();


            final AtomicInteger order = new AtomicInteger(2);

            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs: " + subsSkus.toString());
            if (subsSkus.size() > 0) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("subs").setSkusList(new ArrayList<String>(subsSkus)).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener(productDef, prices, premiumSubSku, order, listener, subsStartMs, premiumSub));
            } else {
                Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs: skip");
                finishPriceFetch(order, prices, listener, subsStartMs, premiumSub);
            }

            final ArrayList skuList = new ArrayList<String>();
            skuList.addAll(productDef.getSkus(false));

            Logger2.log(4, "GooglePlayInApp", "Fetching oneoffs IAPs: " + skuList.toString());
            if (skuList.size() > 0) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(new ArrayList<String>(skuList)).build();
                billingClient.querySkuDetailsAsync(params, new PriceFetchListener(premiumSubSku, prices, order, listener, subsStartMs, premiumSub));
            } else {
                Logger2.log(4, "GooglePlayInApp", "Fetching oneoffs IAPs: skip");
                finishPriceFetch(order, prices, listener, subsStartMs, premiumSub);
            }
        } catch (Throwable error) {
            Debug.logException(error);
        }
    }


    /**
     * Checks the store's signature with the app's public key. A key that cannot be read fails the
     * check, so such a purchase is refused instead of ending the callback with an exception.
     */
    static boolean isSignatureValid(String signedData, String signature) {
        try {
            return ErrorUtils.verifyPurchaseSignature("YOUR_BASE64_PUBLIC_KEY", signedData, signature);
        } catch (IllegalArgumentException e) {
            Logger2.log(6, "GooglePlayInApp", "purchase signature not verified: " + e);
            return false;
        }
    }

    /**
     * The purchase's signed JSON; an unreadable one gives an empty object.
     */
    static JSONObject purchaseJson(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void acknowledgePurchase(final Purchase purchase) {
        // The acknowledged flag defaults to true when it is absent or the JSON cannot be parsed
        // (an empty object is used then). So only a purchase whose JSON explicitly says false is
        // acknowledged.
        if (!purchaseJson(purchase).optBoolean("acknowledged", true)) {
            Logger2.log(3, "GooglePlayInApp", "Start acknowledge");
            runWithBillingClient(BaseApplication.get(), new BillingCallback() {
                @Override
                public void onError2(BillingResult billingResult) {
                    final int responseCode = mapResponseCode(billingResult);
                }

                @Override
                public void onReady(@NonNull BillingClient billingClient) {
                    JSONObject purchaseState = purchaseJson(purchase);
                    // The token comes from the "token" key and falls back to "purchaseToken" when
                    // that key is absent.
                    String token =  purchaseState.optString("token", purchaseState.optString("purchaseToken"));
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }


                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // Only a failed acknowledgement is reported, together with the
                            // purchase and the store's debug message; nothing retries it here.
                            final int responseCode = mapResponseCode(billingResult);
                            Logger2.log(3, "GooglePlayInApp", "onAcknowledgePurchaseResponse: " + responseCodeName(responseCode));
                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                Debug.reportNonFatal("AcknowledgePurchase of " + purchase.toString() + " failed with " + responseCodeName(responseCode) + " reason:" + billingResult.getDebugMessage());
                            }
                        }
                    };
                    // An empty token is answered by the listener with an error instead of being
                    // sent.
                    if (TextUtils.isEmpty(token)) {
                        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                                .setDebugMessage("Please provide a valid purchase token.").build());
                        return;
                    }
                    billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), listener);
                    return;
                }
            });
        }
    }

    /**
     * Adds payment only if it is not a duplicate of an existing one
     */
    public static boolean addUniquePayment(ArrayList<Payments.PaymentIn> paymentList, Payments.PaymentIn payment) {
        boolean uniquePayment = true;

        // When the ignoreNativePaymentsOneOff property is true, payments whose item ID ends in
        // "oneoff" are refused outright. Otherwise a payment counts as a duplicate only when both
        // its item ID and its payment ID match an entry, so the same item with a different order
        // ID is still added.
        if (Boolean.parseBoolean(ConnectConfig.getProperty("ignoreNativePaymentsOneOff", null))) {
            uniquePayment = !payment.getInAppItemId().endsWith("oneoff");
        }

        for (Payments.PaymentIn p : paymentList) {
            if (DialogUtils.safeEquals(p.getInAppItemId(), payment.getInAppItemId()) &&
                    DialogUtils.safeEquals(p.getId(), payment.getId())) {
                uniquePayment = false;
            }
        }

        if (uniquePayment) {
            paymentList.add(payment);
        }

        return uniquePayment;
    }

    /**
     * Rebuilds owned subscriptions from the store. Without Play services the listener gets ERROR
     * at once, and a failed connection gives it the mapped code. Otherwise subscription purchases
     * are queried and handed to SubscriptionsCheckListener, together with empty result lists and
     * any tracking data from a GoPremiumActivity listener.
     */
    public static void restorePurchases(@NonNull final RequestFinishedListener listener) {
        if (!AnonUtils.isPlayServicesAvailable()) {
            listener.requestFinished(BillingClient.BillingResponseCode.ERROR);
            return;
        }

        runWithBillingClient(BaseApplication.get(), new BillingCallback() {

            @Override
            public void onError2(BillingResult billingResult) {
                final int responseCode = mapResponseCode(billingResult);
                listener.requestFinished(responseCode);
            }

            @Override
            public void onReady(@NonNull BillingClient billingClient) {
                PremiumTapped premiumTapped = null;
                if (listener instanceof GoPremiumActivity && ((GoPremiumActivity) listener).useNewGoPremiumTracking()) {
                    premiumTapped = ((GoPremiumActivity) listener).getPremiumTapped();
                }

                final ArrayList<Payments.PaymentIn> purchaseItems = new ArrayList<Payments.PaymentIn>();
                final ArrayList<Payments.PaymentIn> notSubscribed = new ArrayList<Payments.PaymentIn>();

                billingClient.queryPurchasesAsync("subs", new SubscriptionsCheckListener(listener, purchaseItems, notSubscribed, premiumTapped, billingClient));
            }
        });
    }

    /**
     * Sorts queried purchases into owned payments and others. Product IDs come from the
     * "productIds" array when present, else from the single "productId"; only premium and fonts
     * IDs with a valid signature are used. Purchased ones go into purchaseItems and are tracked as
     * non-original only when first added. Other states go into notSubscribed. Both kinds are
     * acknowledged, and a JSON error skips that purchase after logging.
     */
    public static void checkPurchases(List<Purchase> purchaseList, ArrayList<Payments.PaymentIn> purchaseItems, ArrayList<Payments.PaymentIn> notSubscribed, @Nullable PremiumTapped premiumTapped) {
        LogcatRecorder.log("GooglePlayInApp.checkItems: items to check: " + purchaseList.size());
        for (Purchase purchase : purchaseList) {
            final ArrayList<String> skuList = new ArrayList<String>();
            if (purchaseJson(purchase).has("productIds")) {
                JSONArray productIds = purchaseJson(purchase).optJSONArray("productIds");
                if (productIds != null) {
                    for (int i = 0; i < productIds.length(); i++) {
                        skuList.add(productIds.optString(i));
                    }
                }
            } else if (purchaseJson(purchase).has("productId")) {
                skuList.add(purchaseJson(purchase).optString("productId"));
            }
            for (String sku : skuList) {
                if (sku.startsWith("com.fenlerel.office.premium")
                        || sku.startsWith("com.fenlerel.office.fonts")) {
                    final String signedData = purchase.getOriginalJson();
                    if (isSignatureValid(signedData, purchase.getSignature())) {
                        LogcatRecorder.log("GooglePlayInApp.checkItems: VALID: " + signedData);
                        try {
                            JSONObject jsonObject = new JSONObject(signedData);
                            final Payments.PaymentIn payment = paymentFromJson(jsonObject);
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (addUniquePayment(purchaseItems, payment)) {
                                    PurchaseTracker.handleOriginalPurchase(payment, false, 0, premiumTapped);
                                    LogcatRecorder.log("GooglePlayInApp.checkItems: state is OK payment:" + payment.toString());
                                }
                            } else {
                                //skip but acknowledge the payment
                                if (addUniquePayment(notSubscribed, payment)) {
                                    LogcatRecorder.log("GooglePlayInApp.checkItems: state is " + purchase.getPurchaseState() + " payment:" + payment.toString());
                                }
                            }
                            acknowledgePurchase(purchase);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        LogcatRecorder.log("GooglePlayInApp.checkItems: INVALID: " + signedData);
                    }
                }
            }
        }
    }

    /**
     * Collapses store codes into the smaller set the app handles. OK, BILLING_UNAVAILABLE,
     * USER_CANCELED, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED and ITEM_NOT_OWNED pass through.
     * Timeout, disconnection, unsupported feature, ERROR and every other code, DEVELOPER_ERROR
     * included, become ERROR. The debug message and any non-zero code are logged first.
     */
    public static int mapResponseCode(BillingResult billingResult) {
        if (!TextUtils.isEmpty(billingResult.getDebugMessage())) {
            Logger2.log(6, "GooglePlayInApp", "BillingResult error: " + billingResult.getDebugMessage());
        }
        if (billingResult.getResponseCode() != 0) {
            Logger2.log(6, "GooglePlayInApp", "BillingResult error code: " + billingResult.getResponseCode());
        }

        int responseCode;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                responseCode = BillingClient.BillingResponseCode.OK;
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                responseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ERROR:
                responseCode = BillingClient.BillingResponseCode.ERROR;
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                responseCode = BillingClient.BillingResponseCode.USER_CANCELED;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                responseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                responseCode = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                responseCode = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
                break;
            default:
                responseCode = BillingClient.BillingResponseCode.ERROR;
        }
        return responseCode;
    }

    /**
     * Names codes for logs and reports. Besides the library codes it names the app's own codes 9,
     * 50 and 60. Any other code is shown as its number; for example SERVICE_TIMEOUT gives "Unknown
     * code = -3".
     */
    public static String responseCodeName(int responseCode) {
        String s;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                s = "OK";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                s = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                s = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                s = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                s = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                s = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                s = "ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                s = "ITEM_NOT_OWNED";
                break;
            case 9:
                s = "NO_SIM";
                break;
            case 50:
                s = "SHOW_FALLBACK";
                break;
            case 60:
                s = "OFFLINE";
                break;
            default:
                s = "Unknown code = " + responseCode;
        }
        return s;
    }

    /**
     * Counts down one finished query, and only the call that reaches zero reports. That call
     * passes the elapsed time to onSubscriptionExpired and drops prices whose duration the main
     * subscription does not support. It then calls onError with ITEM_UNAVAILABLE when no price of
     * any kind is left, else onPricesLoaded. Example: if the main product supports only yearly, a
     * loaded monthly price is cleared before this check.
     */
    public static void finishPriceFetch(AtomicInteger executedThreads, final PricesByType data, final PurchaseCallback listener, long startMs, final SubscriptionProduct mainSub) {
        final int num = executedThreads.decrementAndGet();
        if (num == 0) {
            listener.onSubscriptionExpired(System.currentTimeMillis() - startMs);
            if (mainSub != null) {
                if (!mainSub.duration.supportsDuration(IapDuration.oneoff)) {
                    data.oneTime = null;
                }
                if (!mainSub.duration.supportsDuration(IapDuration.monthly)) {
                    data.monthly = null;
                }
                if (!mainSub.duration.supportsDuration(IapDuration.yearly)) {
                    data.yearly = null;
                }
                // A debug stop for a main product that leaves no price and no trial; it does not
                // change the result.
                if (!data.allowTrial && data.oneTime == null && data.monthly == null && data.yearly == null && data.pricesByKey.size() == 0) {
                   Debug.debugBreak();
                }
            }
            if (data.monthly == null && data.yearly == null && data.oneTime == null
                    && data.fontsExtended == null && data.fontsJapanese == null && data.fontsExtendedJapanese == null
                    && data.pricesByKey.size() == 0) {
                listener.onError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            } else {
                listener.onPricesLoaded(data);
            }
        }
    }

    /**
     * Counts down payments whose payload is complete. The call that reaches zero grants premium
     * once with the whole list and then runs the finished runnable, so the runnable runs only
     * after every payment has been processed.
     */
    public static void decrementAndSetPremium(final AtomicInteger loadingEnd, final List<Payments.PaymentIn> payments, @NonNull final Runnable finishedOkRunnable, final int months) {
        Logger2.log(-1, "GooglePlayInApp", "decrementAndSetPremium");
        final int num = loadingEnd.decrementAndGet();

        if (num == 0) {
            Logger2.log(3, "GooglePlayInApp", "setPremiumPurchasedWithInApp anonymousSavePaymentActive = true");
            LicenseManager.getInstance().setPremiumWithInAppSync(months, payments);

            finishedOkRunnable.run();
        }
    }

    /**
     * Grants premium for payments. When the saveAnonPayments tag is on, price details are first
     * added to each payload: a cached price is used directly, and a missing one is fetched for
     * that product alone. Both paths, success or failure, decrement the shared counter, so premium
     * is granted once the last payment is done, possibly after this method returns. With the tag
     * off, premium is granted and the runnable runs synchronously.
     */
    public static void enhanceAndSetPremiumPurchased(@NonNull final List<Payments.PaymentIn> payments, final int months, final PriceMarker priceMarker, @NonNull final Runnable finishedOkRunnable) {
        Logger2.log(3, "GooglePlayInApp", "enhanceAndSetPremiumPurchasedWithInApp");
        TraceLog.logTrace("start");

        if (TagManager.getBooleanOrDefault("saveAnonPayments", false)) {

            final AtomicInteger loadingEnd = new AtomicInteger(payments.size());

            Debug.check(loadingEnd.get() > 0);
            // An empty list would never count down to zero in the loop, so the runnable runs here;
            // Debug.check above flags this case as unexpected.
            if (loadingEnd.get() == 0) {
                finishedOkRunnable.run();
            }

            for (final Payments.PaymentIn payment : payments) {
                final String productId = payment.getInAppItemId();
                final Price price = getPriceFromCache2(productId);
                if (price != null) {
                    addPriceToPayload(payment, price);
                    decrementAndSetPremium(loadingEnd, payments, finishedOkRunnable, months);
                } else { // if price is null try to fetch it from GooglePlay
                    final SubscriptionPriceRequestExtra requestExtra = new SubscriptionPriceRequestExtra();
                    requestExtra.forcedProductDef = new IapConfig(productId);
                    GooglePlayInAppBilling.getInAppPurchasePrice(new PurchaseCallback() {
                        @Override
                        public void onPricesLoaded(PricesByType priceSet) {
                            Logger2.log(3, "GooglePlayInApp", "enhanceAndSetPremiumPurchasedWithInApp -> getInAppPurchasePrice.onSuccess " + productId);
                            Price price = null;
                            // The forced definition holds just this product, so its type picks the
                            // matching slot: a monthly or yearly main subscription first, then the
                            // three fonts types, then one-off. An unmatched type leaves price
                            // null, and the payload then gets only the non-price fields.
                            SubscriptionProduct mainSub = requestExtra.forcedProductDef.getItem(IapType.premium);
                            if (mainSub != null && mainSub.isMonthly()) {
                                price = priceSet.monthly;
                            } else if (mainSub != null && mainSub.isYearly()) {
                                price = priceSet.yearly;
                            } else if (requestExtra.forcedProductDef.hasItem(IapType.fontsExtended)) {
                                price = priceSet.fontsExtended;
                            } else if (requestExtra.forcedProductDef.hasItem(IapType.fontsJapanese)) {
                                price = priceSet.fontsJapanese;
                            } else if (requestExtra.forcedProductDef.hasItem(IapType.fontsExtendedJapanese)) {
                                price = priceSet.fontsExtendedJapanese;
                            } else if (mainSub != null && mainSub.isOneOff()) {
                                price = priceSet.oneTime;
                            } else {
                                Debug.fail("enhanceAndSetPremiumPurchasedWithInApp -> Unknown price " + requestExtra.forcedProductDef);
                            }

                            addPriceToPayload(payment, price);
                            decrementAndSetPremium(loadingEnd, payments, finishedOkRunnable, months);
                        }

                        @Override
                        public void onError(int responseCode) {
                            String responseCodeName = responseCodeName(responseCode);

                            if (responseCode == 60) {
                                Logger2.log(3, "GooglePlayInApp", "Cannot get price on " + requestExtra.forcedProductDef + " " + responseCodeName);

                            } else {
                                Debug.fail("Cannot get price on " + requestExtra.forcedProductDef + " " + responseCodeName);
                            }
                            decrementAndSetPremium(loadingEnd, payments, finishedOkRunnable, months);
                        }
                    }, requestExtra);
                }
            }

        } else {
            Logger2.log(3, "GooglePlayInApp", "setPremiumPurchasedWithInApp anonymousSavePaymentActive = false");
            LicenseManager.getInstance().setPremiumWithInAppSync(months, payments);
            finishedOkRunnable.run();
        }

        TraceLog.logTrace("end");

    }

    /**
     * Adds purchase time, the optional A/B group and the attribution values to every payment, even
     * when no price is known. With a price it also stores the currency, the amount in micros, an
     * ISO 8601 period (P1Y for yearly, P1M for monthly), any free trial period and introductory
     * price data, all as strings.
     */
    public static void addPriceToPayload(Payments.PaymentIn payment, @Nullable Price price) {
        payment.getPayload().put("purchaseTime", String.valueOf(payment.getValidFrom().getTime()));
        String abTestGroup = TagManager.getStringWithFallback("ab_test_group", null);
        if (!TextUtils.isEmpty(abTestGroup)) {
            payment.getPayload().put("ab_test_group", abTestGroup);
        }
        payment.getPayload().put("af_status", AppsFlyerTracker.prefs.getString("af_status", null));
        payment.getPayload().put("af_media_source", AppsFlyerTracker.prefs.getString("media_source", null));
        payment.getPayload().put("af_campaign", AppsFlyerTracker.prefs.getString("campaign", null));
        payment.getPayload().put("af_keywords", AppsFlyerTracker.prefs.getString("af_keywords", null));

        if (price == null) {
            return;
        }
        payment.getPayload().put("price_currency_code", price.getCurrency());
        payment.getPayload().put("price_amount_micros", String.valueOf(price.getPriceMicros()));

        if (price.isYearly()) {
            payment.getPayload().put("subscriptionPeriod", "P1Y");
        } else if (price.isMonthly()) {
            payment.getPayload().put("subscriptionPeriod", "P1M");
        }
        if (!TextUtils.isEmpty(price.getFreeTrialPeriod())) {
            payment.getPayload().put("freeTrialPeriod", price.getFreeTrialPeriod());
        }
        if (price.hasIntroductoryPrice()) {
            payment.getPayload().put("introductoryPriceAmountMicros", String.valueOf(price.getIntroductoryPriceMicros()));
            payment.getPayload().put("introductoryPricePeriod", price.introductoryPricePeriod());
            payment.getPayload().put("introductoryPriceCycles", String.valueOf(price.introductoryPriceCycles()));
        }
    }


    /**
     * Receives either the connected client or the result of a failed setup from
     * runWithBillingClient; every call shown runs while billingLock is held.
     */
    public interface BillingCallback {
        void onReady(@NonNull BillingClient billingClient);

        void onError2(BillingResult billingResult);
    }

    /**
     * Runs a callback on the shared client, connecting first when needed. A ready client runs it
     * at once on the calling thread, and a client that is still connecting queues it. With no
     * client the callback is queued, a new client is built with purchaseListener and pending
     * purchases enabled, and the connection starts. Setup success runs every queued callback with
     * the client; setup failure clears the client and gives each callback the result. A disconnect
     * only clears the client, so the next call reconnects.
     */
    public static void runWithBillingClient(Context context, @NonNull final BillingCallback connectedCallback) {
        final Context appContext = context;
        synchronized (billingLock) {
            if (billingClient != null) {
                if (billingClient.isReady()) {
                    connectedCallback.onReady(billingClient);
                    Logger2.log(-1, "GooglePlayInApp", "BILLING_CLIENT execute now " + connectedCallback.toString());
                } else {
                    pendingCallbacks.add(connectedCallback);
                    Logger2.log(-1, "GooglePlayInApp", "BILLING_CLIENT execute later " + connectedCallback.toString());
                }
                return;

            } else {
                pendingCallbacks.add(connectedCallback);
                Logger2.log(-1, "GooglePlayInApp", "BILLING_CLIENT execute later after init " + connectedCallback.toString());
            }

            final PurchasesUpdatedListener listener = purchaseListener;
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        synchronized (billingLock) {
                            // If a disconnect cleared the client before setup reported success,
                            // the queued callbacks stay queued. A no-op callback then starts a
                            // fresh connection whose setup will drain them.
                            if (billingClient == null) {
                                NoOpBillingCallback noOpBillingCallback = new NoOpBillingCallback();
                                runWithBillingClient(appContext, noOpBillingCallback);
                                return;
                            }
                            Iterator it = pendingCallbacks.iterator();
                            while (it.hasNext()) {
                                BillingCallback callback = (BillingCallback) it.next();
                                Logger2.log(-1, "GooglePlayInApp", "BILLING_CLIENT flush " + callback.toString());
                                callback.onReady(billingClient);
                            }
                            pendingCallbacks.clear();
                        }
                    } else {
                        synchronized (billingLock) {
                            // The client is cleared before the queue is failed, so the next
                            // runWithBillingClient call tries a new connection.
                            billingClient = null;
                            Iterator it2 = pendingCallbacks.iterator();
                            while (it2.hasNext()) {
                                BillingCallback callback2 = (BillingCallback) it2.next();
                                Logger2.log(-1, "GooglePlayInApp", "BILLING_CLIENT flush " + callback2.toString());
                                callback2.onError2(billingResult);
                            }
                            pendingCallbacks.clear();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger2.log(-1, "GooglePlayInApp", "BILLING_CLIENT disconnected");
                    synchronized (billingLock) {
                        billingClient = null;
                    }
                }
            });
        }
    }

    /**
     * Builds a payment from store purchase JSON; purchaseTime and productId are required, and a
     * missing one throws JSONException. The order ID is cut at the first "..", so "GPA.1234..0" is
     * stored as "GPA.1234". Only IDs ending in .monthly or .yearly get an end date, one calendar
     * month or one year after the purchase time. Every JSON field is copied into the payload as a
     * string, plus the attribution device ID.
     */
    public static Payments.PaymentIn paymentFromJson(JSONObject jsonObject) throws JSONException {
        Payments.PaymentIn payment = new Payments.PaymentIn();
        long purchaseTime = jsonObject.getLong("purchaseTime");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(purchaseTime);
        payment.setValidFrom(c.getTime());

        if (jsonObject.has("orderId")) {
            String orderId = jsonObject.getString("orderId");
            int i = orderId.indexOf("..");
            if (i != -1) {
                orderId = orderId.substring(0, i);
            }
            payment.setId(orderId);
        }
        String productId = jsonObject.getString("productId");
        payment.setInAppItemId(productId);

        //set IAP end date only for monthly and yearly
        if (productId.endsWith(".monthly")) {
            c.add(Calendar.MONTH, 1);
            payment.setValidTo(c.getTime());
        } else if (productId.endsWith(".yearly")) {
            c.add(Calendar.YEAR, 1);
            payment.setValidTo(c.getTime());
        }

        HashMap<String, String> payload = new HashMap<String, String>();

        final Iterator<?> ii = jsonObject.keys();
        while (ii.hasNext()) {
            String k = String.valueOf(ii.next());
            payload.put(k, String.valueOf(jsonObject.get(k)));
        }

        payload.put("apps_flyer_device_id", AppsFlyerTracker.getAppsFlyerUid());
        payment.setPayload(payload);
        return payment;
    }

    /**
     * Fetches prices through the shared client. The result always arrives through the listener,
     * and the return value is always null. Without Play services it reports BILLING_UNAVAILABLE at
     * once.
     */
    public static InAppPurchaseApi getInAppPurchasePrice(final PurchaseCallback listener, @Nullable final SubscriptionPriceRequestExtra requestExtra) {

        if (!AnonUtils.isPlayServicesAvailable()) {
            listener.onError(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            return null;
        }
        runWithBillingClient(BaseApplication.get(), new BillingCallback() {
            @Override
            public void onReady(@NonNull BillingClient billingClient) {
                fetchPrices(billingClient, requestExtra, listener);
            }

            @Override
            public void onError2(BillingResult billingResult) {
                final int responseCode = mapResponseCode(billingResult);
                if (listener != null) {
                    listener.onError(responseCode);
                }
            }
        });
        return null;
    }

    /**
     * Returns the cached price for a product ID. It returns null when nothing is cached, when the
     * JSON cannot be read, or when the stored price has an empty ID.
     */
    @Nullable
    public static Price getPriceFromCache2(final String id) {
        TraceLog.logTrace("start");
        final String prefPrice = priceCache.getString(id, null);
        Logger2.log(3, "GooglePlayInApp", "getPriceFromCache(" + id + ")= " + String.valueOf(prefPrice));
        if (TextUtils.isEmpty(prefPrice)) {
            TraceLog.logTrace("empty");
            return null;
        }
        try {
            TraceLog.logTrace("cache hit");
            final Price price = FileUtils2.getObjectMapper2().readValue(prefPrice, Price.class);
            Logger2.log(3, "GooglePlayInApp", "getPriceFromCache(" + id + ")= " + price);

            if (TextUtils.isEmpty(price.getID())) {
                return null;
            }
            return price;
        } catch (IOException e) {
            Debug.logException(e);
            TraceLog.logTrace("fail");
        }
        return null;
    }

    /**
     * Stores the price under its own ID, replacing any earlier entry; a serialization error is
     * logged and leaves the cache unchanged.
     */
    public static void putPriceInCache(@NonNull Price price) {
        final String id = price.getID();
        try {
            final String prefPrice = FileUtils2.getObjectMapper2().writeValueAsString(price);
            Logger2.log(3, "GooglePlayInApp", "putInPriceCache(" + id + "):= " + prefPrice);
            PrefsUtil.putString3(GooglePlayInAppBilling.priceCache, id, prefPrice);
        } catch (JsonProcessingException e) {
            Debug.logException(e);
        }
    }

    /**
     * Stores purchases as four comma-joined lists in the same order: item IDs, order IDs, purchase
     * times and tokens. A payment missing any of the three payload values is skipped entirely, so
     * positions stay aligned. Example: with payments A and B where B lacks a token, just A's
     * values are stored. An empty input writes nothing, while a list where every payment is
     * skipped writes four empty strings.
     */
    public static void persistPurchases(List<Payments.PaymentIn> payments) {
        if (payments.size() > 0) {

            final StringBuilder subscriptionsIds = new StringBuilder();

            final StringBuilder orderIdsString = new StringBuilder();
            final StringBuilder purchaseTimesString = new StringBuilder();
            final StringBuilder purchaseTokensString = new StringBuilder();

            // Becomes true once an entry is written; from then on a comma is placed before each
            // further entry.
            boolean first = false;
            for (final Payments.PaymentIn payment : payments) {
                final Map<String, String> payload = payment.getPayload();
                String orderId = null, purchaseTime = null, purchaseToken = null;
                if (payload != null) {
                    orderId = payload.get("orderId");
                    purchaseTime = payload.get("purchaseTime");
                    purchaseToken = payload.get("purchaseToken");
                }
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchaseTime) || TextUtils.isEmpty(purchaseToken)) {
                    continue;
                }
                if (first) {
                    subscriptionsIds.append(",");
                    orderIdsString.append(",");
                    purchaseTimesString.append(",");
                    purchaseTokensString.append(",");
                }
                first = true;
                orderIdsString.append(orderId);
                purchaseTimesString.append(purchaseTime);
                purchaseTokensString.append(purchaseToken);
                subscriptionsIds.append(payment.getInAppItemId());
            }
            String subscriptionIds = subscriptionsIds.toString();
            String orderIds = orderIdsString.toString();
            String purchaseTimes = purchaseTimesString.toString();
            String purchaseTokens = purchaseTokensString.toString();

            PrefsUtil.getPrefs("DeviceIdRegistration").edit()
                    .putString("InAppItem", subscriptionIds)
                    .putString("orderId", orderIds)
                    .putString("purchaseTime", purchaseTimes)
                    .putString("purchaseToken", purchaseTokens)
                    .apply();

        }
    }


    /**
     * Entry point for buying a price. A null price ends the request with ITEM_UNAVAILABLE. In
     * debug payment test mode no store flow runs: a local payment is built, saved and used to
     * grant premium directly. Otherwise RequestPurchaseCallback runs on the shared client. The
     * return value is always null, and results arrive through the listener.
     */
    public static InAppPurchaseApi requestInAppPurchase(final Activity activity, final RequestFinishedListener listener, @NonNull final Price price) {
        if (!Debug.check(price != null)) {
            Debug.reportNonFatal(new Exception(), "requestInAppPurchase without price");
            listener.requestFinished(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return null;
        }

        if (LicenseManager.debugPayments && ErrorUtils.isIapTestMode()) {

            Toast.makeText(BaseApplication.get(), "Buying " + price.getID() + ". Please wait", Toast.LENGTH_LONG).show();
            final List<Payments.PaymentIn> payments = new ArrayList<Payments.PaymentIn>();

            final DebugPaymentsDialog.PaymentRecord payment = new DebugPaymentsDialog.PaymentRecord();

            long startDate = System.currentTimeMillis();
            payment.setId("requestInAppPurchase." + startDate);
            payment.setValidFrom(payment.validIntFrom = new Date(startDate));
            payment.validIntTo = null;
            if (price.isMonthly()) {
                // Test validity: 2592000000 ms is 30 days (30 × 86,400,000) and 31536000000 ms is
                // 365 days. Other prices get no end date.
                payment.validIntTo = new Date(startDate + 2592000000L);
            } else if (price.isYearly()) {
                payment.validIntTo = new Date(startDate + 31536000000L);
            }
            payment.setValidTo(payment.validIntTo);
            payment.setInAppItemId(price.getID());

            final HashMap<String, String> payload = new HashMap<String, String>();
            payload.put("price", price.toString());
            payload.put("currentTimeMillis", String.valueOf(startDate));

            payload.put("apps_flyer_device_id", AppsFlyerTracker.getAppsFlyerUid());

            payment.setPayload(payload);
            payments.add(payment);

            DebugPaymentsDialog.savePayment(payment);
            enhanceAndSetPremiumPurchased(payments, 6, InAppPurchaseCallback.INSTANCE, new FinishedOkRunnable(listener));

            return null;
        }

        runWithBillingClient(activity, new RequestPurchaseCallback(price, listener, activity));

        return null;
    }

    /**
     * Does nothing on either outcome. runWithBillingClient uses it only to start a connection that
     * drains the callbacks already queued.
     */
    public static class NoOpBillingCallback implements BillingCallback {

        @Override
        public void onReady(@NonNull BillingClient billingClient) {
        }

        @Override
        public void onError2(BillingResult powerrors) {
        }

    }
}
