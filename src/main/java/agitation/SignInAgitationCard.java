/*
 * Agitation card that asks the user to sign in so a purchase is saved, shown while
 * LoginUtilsActivity reports it should be. Binding replaces the image area with the sign-in image
 * and applies a yellow background and matching text colors. A tap opens the login dialog, or
 * refreshes the license when the user is already signed in. It always reports ready and needs no
 * remote setup.
 */
package agitation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.login.PrefUtils;
import e.k.x0.notification.ConditionsProvider;
import com.fenlerel.office.util.DialogUtils;

public class SignInAgitationCard implements AgitationBarView {

    public ConditionsProvider.ConditionsReadyListener conditionsListener;
    public AgitationBar.Controller controller = null;

    @Override
    public boolean isRunningNow() {
        return app.core.LoginUtilsActivity.shouldShowLoginToSavePurchaseStatic();
    }

    @Override
    public boolean isValidForAgitationBar() {
        return app.core.LoginUtilsActivity.shouldShowLoginToSavePurchaseStatic();
    }

    @Override
    public void init() {
        if (conditionsListener != null)
            conditionsListener.onConditionsReady(this);
    }

    @Override
    public void onBindView(@NonNull final ViewGroup view) {
        bindCardImage(view, false);
    }

    /**
     * With isDismissing, the new image is made fully opaque and the placeholder transparent, so
     * the bound image is what shows.
     */
    public void bindCardImage(@NonNull final ViewGroup view, boolean isDismissing) {
        ViewGroup imageContainer = (ViewGroup) view.findViewById(R.id.go_premium_image_container);

        View placeholder = null;
        // Walks backwards so removeViewAt does not shift indices still to be visited; every child
        // except the placeholder goes, so rebinding does not stack images.
        for (int i = imageContainer.getChildCount() - 1; i >= 0; i--) {
            View child = imageContainer.getChildAt(i);
            if (child.getId() == R.id.go_premium_image_placeholder) {
                placeholder = child;
            } else {
                imageContainer.removeViewAt(i);
            }
        }
        LayoutInflater.from(((AgitationBarController)controller).activity).inflate(R.layout.fb_convert_activation_image, imageContainer);
        View image = imageContainer.findViewById(R.id.go_premium_image);
        if (isDismissing) {
            if (placeholder != null)
                placeholder.setAlpha(0f);
            if (image != null)
                image.setAlpha(1f);
        }

        view.setBackground(DialogUtils.getDrawable(R.drawable.fb_go_premium_card_yellow));

        int textColor = ContextCompat.getColor(app.core2.BaseApplication.get(), R.color.fb_go_premium_card_yellow_text);

        TextView tv = (TextView) view.findViewById(R.id.go_premium_text);
        tv.setTextColor(textColor);

        tv = (TextView) view.findViewById(R.id.go_premium_action);
        tv.setTextColor(textColor);

        // Binding and onShow both hide the controller's extra views; onShow expects a controller
        // to have been set.
        if (controller != null)
            ((AgitationBarController)controller).hideViews();
    }

    @Override
    public void refresh() {
        // do nothing
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public String getActionButtonText() {
        return app.core2.BaseApplication.get().getString(R.string.sign_in);
    }

    @Override
    public CharSequence getMessage() {
        return app.core2.BaseApplication.get().getString(R.string.sign_in_save_payment);
    }

    @Override
    public void onShow() {
        ((AgitationBarController)controller).hideViews();
    }

    @Override
    public void onClick() {
        ILogin loginService = BaseApplication.getLoginService();

        // When the user is not signed in, a login dialog opens with the mandatory flag from
        // preferences; otherwise the license is refreshed with true.
        if (!loginService.isSignedIn()) {
            loginService.createLoginDialog(false, 5, PrefUtils.isLoginMandatory());
        } else {
            LicenseManager.getInstance().refreshLicense(true);
        }
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller controller) {
        this.controller = controller;
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener conditionsReadyListener) {
        conditionsListener = conditionsReadyListener;
    }

    @Override
    public boolean areConditionsReady() {
        return true;
    }
}
