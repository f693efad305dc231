/*
 * Loads in-app purchase config in compute and hands the result to a callback, optionally with a
 * progress dialog. onPreExecute prepares the dialog and posts a runnable that shows it after 2000
 * ms. onPostExecute cancels that runnable and dismisses the dialog if it is showing, so a load
 * that finishes within two seconds never shows it. The target decides both the load flag and which
 * callback gets the result.
 */
package app.billing.purchase;

import android.app.ProgressDialog;
import android.util.Log;

import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.errors.ErrorUtils;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.tasks.ResultTask;

public class PurchaseAsyncTask extends ResultTask<Object> {
    public boolean showProgress;
    public ProgressDialog progressDialog;
    public InAppPurchaseApi.SubscriptionPriceRequestExtra listener;
    public DismissProgressRunnable dismissRunnable;
    public Object target;


    public PurchaseAsyncTask(Object target, InAppPurchaseApi.SubscriptionPriceRequestExtra listener, boolean showProgress) {
        this.target = target;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public Object compute() {
        IapConfig loader = null;

        // With no target there is nobody to report to, so nothing is loaded.
        if (target == null)
            return null;
        try {
            // A StringResultCallback target loads with false, any other target with true.
            loader = target instanceof StringResultCallback ?
                    ErrorUtils.loadInAppConfig(false, listener) :
                    ErrorUtils.loadInAppConfig(true, listener);
        } catch (Throwable t) {
            // A failed load is only logged, and the task returns null.
            Log.w("",t);
        }

        return loader;
    }

    @Override
    public void onPostExecute(Object result) {
        try {
            BaseApplication.mainHandler.removeCallbacks(dismissRunnable);

            if (showProgress && progressDialog.isShowing())
                progressDialog.dismiss();

            if (target == null)
                return;

            // The result reaches the callback only if its type matches: a String for
            // StringResultCallback, a SubscriptionProduct for ResultCallback, otherwise null. A
            // target that is neither gets nothing.
            if (target instanceof StringResultCallback) {


                String str = null;
                if (result instanceof String)
                    str = (String)result;

                ((StringResultCallback) target).onStringResult(str);

            } else if (target instanceof ResultCallback) {

                SubscriptionProduct product = null;
                if (result instanceof SubscriptionProduct)
                    product = (SubscriptionProduct) result;

                ((ResultCallback) target).onProductLoaded(product);
            }

        } catch (Throwable th) {
            Log.w("", th);
        }
    }

    @Override
    public void onPreExecute() {
        if (showProgress) {
            try {
                progressDialog = new ProgressDialog(BaseApplication.get().requireActivity());
                progressDialog.setMessage(BaseApplication.get().getString(R.string.please_wait));
                dismissRunnable = new DismissProgressRunnable(null);
                BaseApplication.mainHandler.postDelayed(dismissRunnable, 2000);

            } catch (Throwable t) {
                Log.w("", t);
            }
        }
    }

    /**
     * Implementation of {@link Runnable} used in {@link PurchaseAsyncTask#onPreExecute()}.
     */
    public class DismissProgressRunnable implements Runnable {

        /**
         * The marker argument is ignored; run shows the outer task's dialog.
         */
        public DismissProgressRunnable(EmptyMarker marker) {}

        @Override
        public void run() {
            DialogUtils.showDialog(progressDialog);
        }
    }
}
