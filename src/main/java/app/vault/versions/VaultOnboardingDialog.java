/*
 * Full-screen vault onboarding dialog that offers a way into the vault login or a way back. The
 * constructor inflates the layout and hooks configuration changes to ConfigChangeRunnable. It
 * saves the activity's status bar color, replaces it with a theme color and wires the two buttons.
 * It starts the animation after 500 ms and, outside tablet layouts, locks the activity to
 * portrait. dismiss restores the saved status bar color, and onStop lifts the portrait lock unless
 * the move to the vault has started. Status bar changes apply only from Lollipop on and only
 * outside tablet layouts.
 */
package app.vault.versions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

import app.core2.BaseApplication;
import app.share.FullscreenDialog;
import com.fenlerel.office.util.DialogUtils;
import prefs.sync.PrefsUtil;

public class VaultOnboardingDialog extends FullscreenDialog
{

    /**
     * Preferences named after this class; OnboardingVaultClick writes the shown-once flag here,
     * and shouldShowOnboarding reads it from preferences of the same name.
     */
    public static final SharedPreferences prefs = PrefsUtil.getPrefs(VaultOnboardingDialog.class.getName());

    public Activity activity;
    public ConfigurationHandlingLinearLayout.RunnableListener configLayout;
    public View vaultButton;

    public View contentView2;

    /**
     * Stays 0 on tablet layouts and below Lollipop, where this dialog never changes the status bar
     * color.
     */
    public int originalStatusBarColor;

    /**
     * Set by OnboardingVaultClick; while this is true, onStop leaves the portrait lock in place.
     */
    public boolean moveStarted = false;

    /**
     * Returns true until the shown-once flag is written by the vault button's click handler;
     * closing with the back button does not write the flag.
     */
    public static boolean shouldShowOnboarding() {
        return !PrefsUtil.getPrefs(VaultOnboardingDialog.class.getName()).getBoolean("vault_onboarding_dialog_shown_once", false);
    }

    public VaultOnboardingDialog(Activity activity, @StyleRes int themeResId, @LayoutRes int layoutResId, @Nullable Uri[] entriesToMove, @Nullable String analyticsSource)
    {
        super(activity, themeResId, layoutResId, false);

        this.activity = activity;
        // The inflated root must be a ConfigurationHandlingLinearLayout, or the cast below throws
        // ClassCastException.
        contentView2 = getLayoutInflater().inflate(layoutResId, null);
        setContentView(contentView2);

        final Runnable configChangeRunnable = new ConfigChangeRunnable(this);
        configLayout = new ConfigurationHandlingLinearLayout.RunnableListener(getContext(), configChangeRunnable);
        final ConfigurationHandlingLinearLayout main = (ConfigurationHandlingLinearLayout) contentView2;
        // On each configuration change, the layout runs ConfigChangeRunnable, which lays out the
        // content again and refits its height.
        main.setOnConfigurationChangedListener((ConfigurationHandlingLinearLayout.RunnableListener) configLayout);
        // Called once here so a tablet layout fills the height from the start, not only after the
        // first configuration change.
        fitContentHeight();
        contentContainer = (ViewGroup) contentView2.findViewById(R.id.container);

        // The color is saved only under the same conditions in which applyStatusBarColor changes
        // it, so dismiss has a real value to restore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DialogUtils.isTabletLayout(activity, false))
        {
            originalStatusBarColor = activity.getWindow().getStatusBarColor();
        }
        // Passing -1 makes applyStatusBarColor use the theme's status bar color.
        applyStatusBarColor(activity, -1);

        vaultButton = contentView2.findViewById(R.id.vault_onboarding_btn);
        vaultButton.setOnClickListener(
                new OnboardingVaultClick(this, entriesToMove, analyticsSource, activity)
        );
        ImageView backButton = contentView2.findViewById(R.id.fc_vault_onboarding_back_button);
        Context context = activity;
        // The back icon is tinted with SRC_IN, so the color replaces the icon's own color and
        // keeps its shape.
        int color = ContextCompat.getColor(context, R.color.color_484848_ffffff);
        backButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        backButton.setOnClickListener(new DismissOnboardingClick(this));

        LottieAnimationView imageView = contentView2.findViewById(R.id.fc_vault_onboarding_image);
        // The animation is posted on the main handler and starts 500 ms after the dialog is built.
        BaseApplication.mainHandler.postDelayed(() -> imageView.playAnimation(), 500);

        // Here the tablet check uses the application context, while the status bar checks use the
        // activity.
        boolean isTablet = DialogUtils.isTabletLayout(BaseApplication.get(), false);
        if (!isTablet) {
            try {
                // A failure to lock the orientation is swallowed so the dialog still opens.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }
        } else {
            // Only on tablet layouts does a touch outside the dialog close it.
            setCanceledOnTouchOutside(true);
        }
    }

    @TargetApi(21)
    public final void applyStatusBarColor(final Activity act, int color)
    {
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (!isLollipop || DialogUtils.isTabletLayout(act, false))
            return;

        // -1 is also the int value of opaque white (0xFFFFFFFF), so passing white is always
        // replaced by the theme color.
        if (color == -1) //get the color from current theme
        {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = act.getTheme();
            theme.resolveAttribute(R.attr.premium_dialog_status_bar_color, typedValue, true);
            color = ContextCompat.getColor(act, typedValue.resourceId);
        }

        act.getWindow().setStatusBarColor(color);
    }

    @Override
    public void dismiss()
    {
        // The color saved in the constructor is restored under the same Lollipop and non-tablet
        // conditions under which it was saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DialogUtils.isTabletLayout(activity, false))
            activity.getWindow().setStatusBarColor(originalStatusBarColor);
        super.dismiss();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        boolean isTablet = DialogUtils.isTabletLayout(BaseApplication.get(), false);
        // After a move has started, the activity stays locked to portrait; otherwise the
        // orientation is released on stop.
        if (!isTablet && !moveStarted) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Throwable ignored) {
            }
        }
    }

    public final void fitContentHeight()
    {
        boolean isTablet = DialogUtils.isTabletLayout(getContext(), false);
        // Outside tablet layouts the height is left as inflated; only tablets force MATCH_PARENT.
        if (!isTablet)
            return;

        ViewGroup.LayoutParams params = contentView2.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView2.setLayoutParams(params);
    }
}
