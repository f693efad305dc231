/*
 * Wraps a default purchase handler and an optional list of other handlers, and lets the user pick
 * one for a one-time purchase. When the list is empty or null it uses the default handler; with
 * one entry it calls that handler directly; otherwise it shows a dialog with up to three payment
 * buttons. The chosen index is stored in selectedIndex so that later activity results reach the
 * same handler. DialogDismissListener and PaymentMethodClickListener are given this object and
 * read its activity and dialog fields. Price API creation always goes to the default handler, and
 * the monthly, yearly and billing-unavailable actions do nothing.
 */
package app.iap.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.core2.BaseApplication;
import app.share.picker.ViewUtils;

import java.util.List;

/**
 * Allows the choice between several {@link PurchaseHandler}s.
 */
public class MultiPurchaseHandler extends PurchaseHandler {
    /**
     * The handler will be used if no payment option is selected.
     */
    @Nullable
    public PurchaseHandler defaultHandler;

    /**
     * Holds all handlers to be displayed in a pop-up.
     */
    @Nullable
    public List<PurchaseHandler> handlers;


    /**
     * Indicates the selected handler. If it is <code>-1</code>, then the default one will be used.
     */
    public int selectedIndex = -1;

    /**
     * Optional codes that line up with handlers by index. A chosen index is swapped for the code
     * at that position only when it falls inside this list; otherwise the index itself is kept.
     */
    public List<Integer> handlerCodes;

    /**
     * Creates a new MultiPurchaseHandler technically based on the specified default handler.
     *
     * @param activity       the reference to the {@link GoPremiumActivity}
     * @param defaultHandler the default handler, based on which this one works
     */
    public MultiPurchaseHandler (
            @Nullable GoPremiumActivity activity, @Nullable PurchaseHandler defaultHandler,
            @Nullable List<PurchaseHandler> handlers, @Nullable List<Integer> handlerCodes) {
        // Every argument may be null. Each method checks handlers, handlerCodes and defaultHandler
        // before use, so for a one-time click a null list acts like an empty one.
        super (activity);
        this.defaultHandler = defaultHandler;
        this.handlers = handlers;
        this.handlerCodes = handlerCodes;
    }

    /**
     * Bounds-checked lookup: a null list or an index outside 0..size-1, including -1, returns null
     * instead of throwing, so callers need only a null check.
     */
    @Nullable
    public final PurchaseHandler getHandler (int handlerIndex) {
        if (handlers == null) {
            return null;
        }
        if (handlerIndex >= 0 && handlerIndex < handlers.size ()) {
            return handlers.get (handlerIndex);
        }
        return null;
    }

    /**
     * Left empty, so this wrapper adds no billing-unavailable handling and forwards nothing to the
     * inner handlers.
     */
    @Override
    public void startBillingUnavailableResolution () {
    }

    /**
     * Price requests always use the default handler, whatever was selected; with no default this
     * returns null.
     */
    @Override
    public InAppPurchaseApi createApi (InAppPurchaseApi.SubscriptionPriceRequestExtra extra) {
        return defaultHandler != null ? defaultHandler.createApi (extra) : null;
    }

    /**
     * Routes a result to the handler picked by the last onOneTimeClick. -1 goes to the default
     * handler and any other index goes to the listed handler. If there is no handler at that
     * index, or no default, the result is dropped.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (selectedIndex == -1) {
            if (defaultHandler != null) {
                defaultHandler.onActivityResult (requestCode, resultCode, data);
            }
        }
        else {
            PurchaseHandler selectedHandler = getHandler (selectedIndex);
            if (selectedHandler != null) {
                selectedHandler.onActivityResult (requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onOneTimeClick (final InAppPurchaseApi.SubscriptionPriceRequestExtra extra) {
        // Reset before the choice. A result that arrives while the dialog is open, or after it is
        // dismissed without a button press, then goes to the default handler.
        selectedIndex = -1;
        ChoiceCallback selectListener = new ChoiceCallback () {
            @Override
            public void onPaymentMethodSelected (int chosenIndex) {
                // Stored before the purchase starts so that onActivityResult can reach the same
                // handler.
                selectedIndex = chosenIndex;
                PurchaseHandler chosenHandler;
                if (selectedIndex == -1) {
                    chosenHandler = defaultHandler;
                    if (chosenHandler != null) {
                        chosenHandler.onOneTimeClick (extra);
                    }
                } else {
                    chosenHandler = getHandler (selectedIndex);
                    // Example: with handlerCodes [5, 9] and chosen index 1, paymentCode becomes 9;
                    // with index 2 it stays 2 because that is past the end of the list.
                    int paymentCode = selectedIndex;
                    if (handlerCodes != null && paymentCode >= 0 && paymentCode < handlerCodes.size()) {
                        paymentCode = handlerCodes.get(paymentCode);
                    }
                    // If no handler exists at the index, no purchase starts, but selectedIndex
                    // still holds that index.
                    if (chosenHandler != null) {
                        chosenHandler.onOneTimeClick (extra);
                    }
                }
            }
        };
        // Without an activity nothing happens, not even a purchase through the default handler.
        if (activity != null) {
            if (handlers != null && handlers.size() > 0) {
                // A single handler skips the dialog and behaves exactly like a press on the first
                // button.
                if(handlers.size() == 1) {
                    selectListener.onPaymentMethodSelected(0);
                } else {
                    DialogDismissListener dismissListener = new DialogDismissListener(this);
                    PaymentMethodClickListener paymentMethodListener = new PaymentMethodClickListener(this, selectListener);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View content = inflater.inflate(R.layout.payment_methods_dialog, null);
                    Configuration newConfig = BaseApplication.get().getResources().getConfiguration();
                    // The result only decides which side of each button the handler icon is drawn
                    // on; see setupPaymentButton.
                    boolean isTabMode  = VersionCompatibilityUtils.getInstance().getConfigChangeFlags(newConfig) == 0;
                    // Only handlers 0 to 2 get buttons, one per fixed layout id. A missing handler
                    // leaves its button as it was inflated.
                    PurchaseHandler tmpHandler = getHandler(0);
                    if(tmpHandler != null) {
                        Button button0 = content.findViewById(R.id.payment_method_0);
                        setupPaymentButton(button0, tmpHandler, paymentMethodListener, isTabMode);
                    }
                    tmpHandler = getHandler(1);
                    if(tmpHandler != null) {
                        Button button1 = content.findViewById(R.id.payment_method_1);
                        setupPaymentButton(button1, tmpHandler, paymentMethodListener, isTabMode);
                    }
                    tmpHandler = getHandler(2);
                    if(tmpHandler != null) {
                        Button button2 = content.findViewById(R.id.payment_method_2);
                        setupPaymentButton(button2, tmpHandler, paymentMethodListener, isTabMode);
                    }
                    // Kept in a field so that PaymentMethodClickListener can dismiss and clear it
                    // before it reports the choice.
                    dialog = new AlertDialog.Builder(activity)
                            .setView(content)
                            .create();
                    // Closing the dialog without a choice starts no purchase and leaves
                    // selectedIndex at -1; the listener only restores the UI flags.
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show();
                }
            } else {
                // A null or empty handler list goes straight to the default handler, with no
                // dialog.
                selectListener.onPaymentMethodSelected(-1/*means the default choice*/);
            }
        }
    }
    /**
     * Makes the button visible, labels it with the handler's name and icon, and attaches the
     * shared click listener. A null button, meaning the id was not found in the inflated layout,
     * is skipped. In tab mode the icon is drawn at the left of the text; otherwise it is drawn at
     * the right.
     */
    public final void setupPaymentButton(Button button, PurchaseHandler handler, View.OnClickListener listener, boolean isTabMode) {
        if(button == null) return;
        ViewUtils.show2(button);
        String name = handler.getName();
        button.setText(name);
        Drawable icon = handler.getIcon();
        if(isTabMode) {
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        button.setOnClickListener(listener);
    }

    /**
     * Empty: this wrapper only starts one-time purchases.
     */
    @Override
    public void onMonthlyClick (InAppPurchaseApi.SubscriptionPriceRequestExtra extra) {
    }

    /**
     * Empty, like onMonthlyClick.
     */
    @Override
    public void onYearlyClick (InAppPurchaseApi.SubscriptionPriceRequestExtra extra) {
    }

    /**
     * A callback called when a choice is done.
     */
    public interface ChoiceCallback {
        /**
         * Notifies the receiver that the choice has been completed.
         * @param chosenIndex <code>-1</code> if the default choice is taken,
         *                    <code>>=0</code> if the index in the <code>handlers</code> list is chosen
         */
        void onPaymentMethodSelected(int chosenIndex);

    }
    /**
     * Set while the payment dialog exists; PaymentMethodClickListener dismisses it and then sets
     * it back to null.
     */
    public AlertDialog dialog;


}
