/*
 * Shows the soft keyboard when the fragment's name field gains focus and hides it when focus is
 * lost. Each action runs 100 ms later on the main handler. Focus changes on any other view, or
 * with a null view, are ignored.
 */
package app.dialogs.prompt;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

public class NameFieldFocusListener implements View.OnFocusChangeListener {

    public final NameDialogFragment fragment;

    public NameFieldFocusListener(NameDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, boolean focused) {
        if (view != null && view.equals(fragment.nameField)) {
            if (focused) {
                // Posted runnables are never cancelled, so a quick focus-in then focus-out queues
                // both, and they run in posting order.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            } else {
                // Losing focus hides the keyboard, with the same delay.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The final view parameter is captured, so the runnable acts on the view
                        // whose focus changed, even 100 ms later.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }, 100);
            }
        }
    }
}
