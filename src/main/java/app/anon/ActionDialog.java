package app.anon;

import android.view.View;

public interface ActionDialog {
    void showAction(
            CharSequence title,
            CharSequence subTitle,
            View.OnClickListener okClickListener
    );
}
