/*
 * Reconciles in-app payments with per-account preference records and the server, on a background
 * thread. With login callbacks, each payment gets a preference key. Payments already flagged as
 * saved are only shown; the others are paired with a PaymentSaveListener and sent together in one
 * save task. Stored keys missing from this list are deleted. If recheck is set, a
 * PremiumPurchaseTask queries features for the package list plus every item id; otherwise onDone
 * runs before any save. Without callbacks, onDone runs and premium may be set locally.
 */
package app.billing.purchase;

import android.content.SharedPreferences;
import android.util.Pair;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.PricingPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics.events.Analytics;
import app.billing.purchase.LicenseManager.LicenseExtra;
import app.analytics.events.FirebaseEvent;
import app.connect.remote.RemoteApi;
import app.core2.TraceLog;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import app.tags.TagManager;
import app.tasks.VoidTask;
import connect.login.ConnectManager;
import connect.login.PaymentsQueryCallback;
import connect.login.SessionInfo;
import prefs.sync.PrefsUtil;

class SetPremiumPurchasedTask extends VoidTask {
    final LicenseManager manager;
    final ILogin login;
    /**
     * Becomes each newly saved payment's origin name and the PremiumQueryCallback's type.
     */
    final int activationType;
    final List payments;
    /**
     * When true, item ids join the package list and a PremiumPurchaseTask is queued. When false,
     * onDone runs before the saves.
     */
    final boolean recheck;
    final Runnable onDone;
    final LicenseExtra extra;

    // execute on separate thread
    SetPremiumPurchasedTask(LicenseManager manager,
                            ILogin login,
                            int activationType,
                            List purchases,
                            boolean recheck,
                            Runnable onDone,
                            LicenseExtra extra) {

        this.manager = manager;
        this.login = login;
        this.activationType = activationType;
        this.payments = purchases;
        this.recheck = recheck;
        this.onDone = onDone;
        this.extra = extra;
    }

    @Override
    public void doInBackground(){
        ILogin.LoginCallbacks callbacks = login.getCallbackInfo();
        if (callbacks != null) {
            // activation type 14 keeps no saved payments in the preferences
            boolean setPaymentsToPref = activationType != 14;

            // Payments with an end date are checked in this per-account saved-payments file, and
            // those without one in the personal file opened next.
            SharedPreferences prefs = setPaymentsToPref ? PrefsUtil.openPersonalPrefs(LicenseManager.savedPaymentsPrefs + login.getUserName()) : null;
            SharedPreferences validPrefs = setPaymentsToPref ? PrefsUtil.openPersonalPrefs(LicenseManager.savedPersonalPrefs + login.getUserName()) : null;
            SharedPreferences savedIaP = setPaymentsToPref ? PrefsUtil.getPrefs(LicenseManager.savedIapsPrefs) : null;
            // Snapshots of stored keys. Every key matched below is removed, so what remains
            // belongs to payments absent from this list.
            Map<String, ?> validItems = validPrefs == null ? null : validPrefs.getAll();
            Map<String, ?> invalidItems = prefs == null ? null : prefs.getAll();
            Map<String, ?> savedIaPs = savedIaP == null ? null : savedIaP.getAll();

            // true when at least one payment is not a font pack
            boolean hasNonFontPayment = false;
            // Decides the second argument of getPackageList. For example, a list of only font pack
            // items leaves it false.
            if (payments != null && payments.size() > 0) {
                for (Object payment : payments) {
                    if (!((Payments.PaymentIn) payment).getInAppItemId().startsWith("com.fenlerel.office.fonts")) {
                        hasNonFontPayment = true;
                        break;
                    }
                }
            }
            List packageList = LicenseManager.getPackageList(manager, hasNonFontPayment);
            packageList.size();

            List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SessionCallback>> pendingPayments = new ArrayList<>();
            final ArrayList<VoidTask> paymentsTasks = new ArrayList<>();

            for (Object objectPurchase : payments) {
                Payments.PaymentIn purchase = (Payments.PaymentIn) objectPurchase;

                LicenseManager.logLicense(3, "Licenses", "setPremiumPurchasedWithInApp premiumActivationType = " + LicenseManager.activationTypeName(activationType) + " for " + login.getUserName() + " payment: " + purchase);
                //  segregate purchase list.
                SharedPreferences prefsToCheckIn = (purchase.getValidTo() == null) ? validPrefs : prefs;

                // A payment lacking an id or item id is skipped entirely: no record, no save and
                // no package entry.
                if (purchase.getId() != null && purchase.getInAppItemId() != null) {
                    // The key is idPrefix, separator, id, separator, origin. It uses the origin
                    // the payment came with, since setOrigin below runs only afterwards.
                    String prefName = LicenseManager.idPrefix + LicenseManager.separator + purchase.getId() + LicenseManager.separator + purchase.getOrigin();
                    if (validItems != null)
                        validItems.remove(prefName);
                    if (invalidItems != null)
                        invalidItems.remove(prefName);
                    // savedIaPs keeps the first text seen for each key; an existing key is never
                    // rewritten.
                    if (savedIaPs != null && !savedIaPs.containsKey(prefName))
                        PrefsUtil.putString3(savedIaP, prefName, purchase.toString());
                    // With activation type 14 there is no file, so this is false and every payment
                    // is sent again.
                    boolean alreadySaved = prefsToCheckIn != null && prefsToCheckIn.getBoolean(prefName, false);

                    FirebaseEvent event = Analytics.newEvent("PAYFound");
                    event.putParam("gpa", purchase.getId());
                    event.putParam("item", purchase.getInAppItemId());
                    event.putParam("account", ErrorUtils.getCurrentAccountId());
                    event.putParam("alreadySend", String.valueOf(alreadySaved));
                    event.send();
                    if (alreadySaved) {
                        // Already saved: nothing goes to the server, and the payment is shown as
                        // saved when a user name is known.
                        if (login.getUserName() != null) {
                            LicenseManager.showPaymentSaved(manager, purchase);
                        }
                    } else {
                        // Product and origin are set before queuing, so the server receives the
                        // activation type name as the origin.
                        purchase.setProduct("FILECOMMANDER_PREMIUM");
                        purchase.setOrigin(LicenseManager.activationTypeName(activationType));
                        ILogin.LoginCallbacks.SessionCallback impl = new PaymentSaveListener(this, purchase, prefsToCheckIn, prefName);
                        LicenseManager.logLicense(3, "Licenses", "setPremiumPurchasedWithInApp premiumActivationType = " + LicenseManager.activationTypeName(activationType) + " payment: " + purchase + " savePayment callback:" + impl.toString());
                        pendingPayments.add(new Pair<>(purchase, impl));
                    }

                    // The item id is added whether or not the payment was already saved.
                    if (recheck) {
                        packageList.add(purchase.getInAppItemId());
                    }
                }
            }

            // All pending payments go out in one savePayments request, run later through runTasks.
            if (pendingPayments.size() > 0) {
                final List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SessionCallback>> pendingPaymentsFinal = pendingPayments;
                paymentsTasks.add(new VoidTask() {
                    @Override
                    public void doInBackground() {
                        LicenseManager.logLicense(3, "Licenses", "executing savePaymentsSync...");
                        ConnectManager connectManager = (ConnectManager) callbacks;
                        TraceLog.logTrace("start");
                        // without a session the payments are saved only when anonymous saving is enabled
                        if (connectManager.currentUser == null) {
                            boolean enabled = MonetizationUtils.enabled;
                            // With no signed-in user and saveAnonPayments off, each listener gets
                            // couldNotLoadProfile through onError and nothing is sent.
                            if (!TagManager.getBooleanOrDefault("saveAnonPayments", false)) {
                                Logger2.log(3, "Licenses", "savePayment user is null");
                                for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SessionCallback> pair : pendingPaymentsFinal) {
                                    pair.second.onError(new ApiException(ApiErrorCode.couldNotLoadProfile));
                                }
                                return;
                            }
                        }
                        SessionInfo session = connectManager.currentUser;
                        RemoteApi api;
                        // Without a session, the ConnectManager's own remote API carries the
                        // anonymous save.
                        if (session == null) {
                            api = connectManager.getRemoteApi();
                        } else {
                            api = session.session;
                        }
                        ArrayList<Payments.PaymentIn> paymentsToSave = new ArrayList<>(pendingPaymentsFinal.size());
                        for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SessionCallback> pair : pendingPaymentsFinal) {
                            paymentsToSave.add(pair.first);
                        }
                        TraceLog.logTrace("start query");
                        // The request blocks this worker thread. PaymentsQueryCallback receives
                        // the result together with the payment and listener pairs.
                        new PaymentsQueryCallback(connectManager, pendingPaymentsFinal).deliverResult(api.wrap(api.create(Payments.class).savePayments(paymentsToSave)).executeSync(true));
                    }
                });
            }

            List<VoidTask> recheckTasks = new ArrayList<>();
            // Without recheck, onDone runs now, before the queued save task has run. With recheck,
            // onDone travels inside PremiumPurchaseTask's callback.
            if (recheck) {
                recheckTasks.add(new PremiumPurchaseTask(this, callbacks, packageList));
            } else
                onDone.run();

            // Leftover keys from both snapshots are removed from the saved-payments file only.
            // With activation type 14 this block is skipped.
            if (prefs != null) {
                if (validItems != null) {
                    for (String key : validItems.keySet()) {
                        PrefsUtil.removePref(prefs, key);
                    }
                }
                if (invalidItems != null) {
                    for (String key : invalidItems.keySet()) {
                        PrefsUtil.removePref(prefs, key);
                    }
                }
            }
            // Save tasks are handed over before the recheck task.
            LicenseManager.runTasks(manager, paymentsTasks);
            LicenseManager.runTasks(manager, recheckTasks);
        } else {
            // Without callbacks, onDone runs first. Premium is then set locally with an in-app
            // purchase plan when shouldSetPremium allows this type.
            Runnable act = onDone;
            act.run();
            LicenseManager.logLicense(3, "Licenses", "setPremiumPurchasedWithInApp operator is null");
            if (manager.shouldSetPremium(activationType))
                manager.setPremiumPurchased(activationType, extra, null, PricingPlan.forOrigin(PricingPlan.Origin.iap));
        }
    }
}
