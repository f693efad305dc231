package app.anon;

import android.view.View;

public interface ActionDialog {
    void showAction(
            CharSequence title,
            CharSequence subTitle,
            View.OnClickListener okClickListener
    );

    /** showAction under the name the sign-in snackbar code uses: a message with an optional action. */
    default void showSnackbar(CharSequence text, CharSequence actionText, View.OnClickListener listener) {
        showAction(text, actionText, listener);
    }
}
