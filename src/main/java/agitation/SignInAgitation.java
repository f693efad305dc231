/*
 * Prompts through the agitation bar while the login service reports a pending login. init
 * registers loginListener with the login service and reports conditions ready. loginListener
 * forwards login, logout, sync, cancel and permission events to LoginDialogHelper, and resets the
 * controller on session errors and refreshes. onShow shows the ErrorUtils prompt for the
 * controller's activity and then dismisses the bar.
 */
package agitation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerel.login.ILogin.SessionListener;

import app.core2.BaseApplication;
import app.login.LoginDialogHelper;
import app.errors.ErrorUtils;
import e.k.x0.notification.ConditionsProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Set;

public final class SignInAgitation implements AgitationBarView, AgitationBar {
    /**
     * The only instance is created here through the marker constructor; it holds no state.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public ConditionsReadyListener conditionsListener;
    public Controller controller;
    /**
     * Each callback passes the listener itself to LoginDialogHelper, so the helper works with this
     * listener instance, not with the agitation object.
     */
    public final SessionListener loginListener = (SessionListener) (new SessionListener() {
        @Override
        public void onLogin(@Nullable String accName) {
            LoginDialogHelper.setTitle((SessionListener) this, accName);
        }

        @Override
        public void onLogout() {
            LoginDialogHelper.showDialog((SessionListener) this);
        }

        @Override
        public void onSyncChanged(boolean active) {
            LoginDialogHelper.setCancelable((SessionListener) this, active);
        }

        @Override
        public void onCancel() {
            LoginDialogHelper.clearFlags((SessionListener) this);
        }

        @Override
        public void onSessionError(@Nullable String s) {
            // The outer controller is read at call time, so a controller set after init is still
            // reached; with none set, the event is ignored.
            Controller controller = SignInAgitation.this.controller;
            if (controller != null) ((AgitationBarController) controller).reset();
        }

        @Override
        public void onRefresh() {
            Controller controller = SignInAgitation.this.controller;
            if (controller != null) ((AgitationBarController) controller).reset();
        }

        @Override
        public void onPermissions(@Nullable Set permissions) {
            LoginDialogHelper.applyFlags((SessionListener) this, permissions);
        }
    });

    @Override
    public void init() {
        // Attaches loginListener to the login service before reporting ready.
        BaseApplication.getLoginService().addSessionListener(this.loginListener);
        ConditionsReadyListener listener = conditionsListener;
        if (listener != null) {
            listener.onConditionsReady((ConditionsProvider) this);
        }

    }

    @Override
    public boolean isRunningNow() {
        // The entry is always running; whether the bar shows depends only on
        // isValidForAgitationBar.
        return true;
    }

    @Override
    @Nullable
    public String getActionButtonText() {
        return (String) null;
    }

    @Override
    public void onShow() {
        Controller current = controller;
        Activity activity;
        // With no controller the prompt gets a null activity, and no dismiss follows.
        if (current == null) activity = (Activity) null;
        else activity = ((AgitationBarController) current).activity;
        ErrorUtils.showPrompt(activity);
        Controller toDismiss = controller;
        if (toDismiss != null) {
            ((AgitationBarController) toDismiss).dismiss();
        }

    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean isValidForAgitationBar() {
        // Valid exactly while the login service reports a pending login.
        return BaseApplication.getLoginService().isPendingLogin();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onBindView(ViewGroup root) {
    }

    @Override
    @Nullable
    public CharSequence getMessage() {
        return (CharSequence) null;
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller agitationBarController) {
        this.controller = agitationBarController;
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsReadyListener listener) {
        this.conditionsListener = listener;
        // The listener is called back immediately and must not be null.
        listener.onConditionsReady((ConditionsProvider) this);
    }

    @Override
    public boolean areConditionsReady() {
        // Always ready, so setting the listener can report readiness at once.
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(@Nullable DefaultConstructorMarker marker) {
            this();
        }
    }
}
