/*
 * Base dialog for account screens. It inflates a wrapper layout with a toolbar and a content
 * container, and sizes its window from the screen width. It can hold a pending step whose confirm
 * and cancel actions run through the toolbar and confirmation alerts until resetToolbar clears it.
 * The constructor adds a layout listener to the activity's content view and dismiss removes it, so
 * the two stay paired. Back press goes through showPendingCancel. The static helpers build themed
 * AlertDialogs with optional positive and neutral buttons.
 */
package account.settings.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

public class ConnectDialog extends AppCompatDialog implements DialogInterface.OnDismissListener {
    public static final int DEFAULT_STYLE = 0;
    public final ViewGroup container;
    /**
     * Dim behind the window, set to 0.6 before applyWindowLayout reads it. On small screens only
     * SignInBottomSheetDialog uses it.
     */
    public float dimAmount;
    /**
     * Kept so dismiss removes the same listener instance from rootView.
     */
    public final android.view.View.OnLayoutChangeListener layoutListener;
    /**
     * Non-null while a step is pending; resetToolbar sets it back to null, and confirm needs it to
     * be non-null.
     */
    public DialogState pending;
    /**
     * The activity's content view; the constructor casts the context to Activity, so any other
     * context fails there.
     */
    public final View rootView;
    /**
     * Default toolbar title, restored by resetToolbar.
     */
    public String title;
    public Toolbar toolbar;

    /**
     * Navigation listener installed by resetToolbar; a tap cancels the whole dialog.
     */
    class CancelNavigationListener implements android.view.View.OnClickListener {
        CancelNavigationListener() {
        }

        @Override
        public void onClick(View v) {
            ConnectDialog.this.cancel();
        }
    }

    /**
     * Runs the pending step's cancel action once the user accepts the confirmation alert; if
     * pending was cleared in the meantime it does nothing.
     */
    class PendingCancelAction implements Runnable {
        PendingCancelAction() {
        }

        @Override
        public void run() {
            if (ConnectDialog.this.pending != null) {
                // Read before resetToolbar, which sets pending to null.
                Runnable onCancel = ConnectDialog.this.pending.onCancel;
                ConnectDialog.this.resetToolbar();
                onCancel.run();
            }
        }
    }

    public class DialogState {
        public int buttonRes;
        public Runnable onCancel;
        public Runnable onConfirm;
        /** The toolbar title while the state is pending. */
        public int title;
        /**
         * Shown as the message of the cancel confirmation alert, with buttonRes as that alert's
         * positive button label.
         */
        public int titleRes;

        public DialogState(int title, Runnable onConfirm, Runnable onCancel, int titleRes, int buttonRes) {
            this.title = title;
            this.onConfirm = onConfirm;
            this.onCancel = onCancel;
            this.titleRes = titleRes;
            this.buttonRes = buttonRes;
        }
    }

    /**
     * Empty; the constructor registers this dialog as its own dismiss listener, so an override
     * here runs on every dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public ConnectDialog(Context context, int titleRes, boolean adjustsSoftInput) {
        // The theme is resolved from the mscDialog attribute of the context's theme.
        super(context, AccountManagerUtilsKt.resolveThemeAttr(context, R.attr.mscDialog));
        this.rootView = ((Activity) context).findViewById(android.R.id.content);
        this.title = context.getString(titleRes);
        setCanceledOnTouchOutside(false);
        // getLayoutResId is called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialised.
        ViewGroup wrapper = (ViewGroup) getLayoutInflater().inflate(getLayoutResId(), null);
        super.setContentView(wrapper);
        // Only a ConfigurationHandlingLinearLayout wrapper gets a configuration-change listener,
        // backed by AttachGroupPostLayoutTask.
        if (wrapper instanceof ConfigurationHandlingLinearLayout) {
            ((ConfigurationHandlingLinearLayout) wrapper).setOnConfigurationChangedListener(new ConfigurationHandlingLinearLayout.ConfigurationChangeListener(getContext(), new AttachGroupPostLayoutTask(this, wrapper)));
        }
        this.layoutListener = new LayoutChangeListener(this, wrapper);
        this.rootView.addOnLayoutChangeListener(this.layoutListener);
        this.toolbar = (Toolbar) wrapper.findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            this.toolbar.setNavigationOnClickListener(new CancelClickListener(this));
            this.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            this.toolbar.setTitle(this.title);
        }
        this.container = (ViewGroup) wrapper.findViewById(R.id.container);
        // Must be set before applyWindowLayout below, which reads it.
        this.dimAmount = 0.6f;
        applyWindowLayout(wrapper);
        if (adjustsSoftInput) {
            // The keyboard opens with the dialog.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        setOnDismissListener(this);
    }

    @Nullable
    public static Dialog showConfirmDialog(Context context, int title, String message, int button, Runnable action, int cancelText) {
        return showAlertDialog(context, title, message, button, action, 0, null, context.getString(cancelText));
    }

    @Nullable
    public static Dialog showAlertDialog(Context context, int title, String message, int positiveButton, Runnable action, int neutralButton, Runnable neutralAction, String cancelText) {
        String pb = positiveButton == 0 ? null : context.getString(positiveButton);
        String nb = neutralButton == 0 ? null : context.getString(neutralButton);
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AccountManagerUtilsKt.resolveThemeAttr(context, R.attr.mscAlertDialog));
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setNegativeButton(cancelText, null);
        if (!(pb == null || action == null)) {
            builder.setPositiveButton(pb, new PositiveClickListener(action));
        }
        if (!(nb == null || neutralAction == null)) {
            builder.setNeutralButton(nb, new NegativeClickListener(neutralAction));
        }
        try {
            dialog = builder.show();
        } catch (Throwable th) {
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // Removed first so that later layout changes in the activity no longer reach this dialog.
        this.rootView.removeOnLayoutChangeListener(this.layoutListener);
        super.dismiss();
    }

    /**
     * Needs a pending step: with pending null this throws a NullPointerException. The action is
     * read before resetToolbar clears pending, and it runs after the toolbar and keyboard are
     * reset.
     */
    public void confirm() {
        Runnable action = this.pending.onConfirm;
        resetToolbar();
        action.run();
    }

    /**
     * Screens under 720dp wide get a start-aligned, full-height window as wide as the content
     * view, capped at the display width. Wider screens get a centred window 548dp wide, 580dp tall
     * in portrait and full height in landscape. Example: at density 2.0 in portrait, a 1280dp-wide
     * screen gives 1096 by 1160 pixels.
     */
    public final void applyWindowLayout(ViewGroup view) {
        boolean isSmallScreen;
        int w;
        int h;
        FrameLayout.LayoutParams lp;
        Configuration configuration = getContext().getResources().getConfiguration();
        float dp = getContext().getResources().getDisplayMetrics().density;
        isSmallScreen = false;
        if (configuration.screenWidthDp < 720) {
            isSmallScreen = true;
        }
        if (!isSmallScreen) {
            getWindow().setGravity(Gravity.CENTER);
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                w = Math.round(548.0f * dp);
                h = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                w = Math.round(548.0f * dp);
                h = Math.round(580.0f * dp);
            }
            getWindow().setLayout(w, h);
            getWindow().setDimAmount(this.dimAmount);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            DialogUtils.configureWindow(getWindow());
        } else {
            getWindow().setGravity(Gravity.START);
            int flooding = 0;
            // In immersive mode on API 23 and later, the left and right system insets are
            // subtracted; for example, a root width of 2000 with insets 100 and 60 gives 1840,
            // then the display width caps it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (this.rootView.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) {
                WindowInsets insets = this.rootView.getRootWindowInsets();
                if (insets != null) {
                    flooding = 0 + (insets.getSystemWindowInsetRight() + insets.getSystemWindowInsetLeft());
                }
            }
            w = Math.min(this.rootView.getWidth() - flooding, view.getContext().getResources().getDisplayMetrics().widthPixels);
            h = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT);
            DialogUtils.configureWindow(getWindow());
            // Only SignInBottomSheetDialog keeps the dim on small screens; other dialogs get zero
            // dim and window flag 2 cleared.
            if (this instanceof SignInBottomSheetDialog) {
                getWindow().setDimAmount(this.dimAmount);
            } else {
                getWindow().setDimAmount(0.0f);
                getWindow().clearFlags(2);
            }
        }
        // The wrapper's own params take the same width and height; they are cast to
        // FrameLayout.LayoutParams, so the wrapper must have such params or none yet.
        if (view instanceof ConfigurationHandlingLinearLayout) {
            lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(w, h);
            } else {
                lp.width = w;
                lp.height = h;
            }
            lp.gravity = 17;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Ends any pending step: restores the back icon, default title and a cancelling listener,
     * clears pending and hides the soft keyboard. It needs a toolbar in the layout, and throws
     * without one.
     */
    public void resetToolbar() {
        this.toolbar.setNavigationOnClickListener(new CancelNavigationListener());
        this.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        this.toolbar.setTitle(this.title);
        this.pending = null;
        ((InputMethodManager) getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.toolbar.getWindowToken(), 0);
    }

    /**
     * Returns false when nothing is pending, so the caller goes on normally. Otherwise it shows a
     * confirmation alert built from the pending step and returns true. PendingCancelAction runs
     * only if the user presses that alert's positive button.
     */
    public boolean showPendingCancel() {
        if (this.pending == null) {
            return false;
        }
        PendingCancelAction action = new PendingCancelAction();
        Context context = getContext();
        showConfirmDialog(context, 0, context.getString(this.pending.titleRes), this.pending.buttonRes, action, R.string.cancel);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!showPendingCancel()) {
            super.onBackPressed();
        }
    }

    /**
     * Subclasses can return another wrapper layout; toolbar and container are looked up by id in
     * it, and each is null if absent.
     */
    public int getLayoutResId() {
        return R.layout.connect_dialog_wrapper;
    }
}
