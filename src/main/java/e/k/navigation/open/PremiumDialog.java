/*
 * Shows a full-screen dialog promoting one premium feature, with a go-premium button, a cancel
 * button, and a title, description and picture chosen for that feature and for a light or dark
 * theme. The constructor does all the setup: it inflates the layout, saves the status bar colour
 * and replaces it with the theme's, wires both buttons and fills in the feature's content.
 * savedStatusBarColor is written back by the cancel button, back press, go premium and recreation.
 * A configuration change reported by the root layout cancels this dialog and shows a fresh one
 * built from the same feature, listener and texts.
 */
package e.k.navigation.open;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.backup.ThemeHelper;
import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.util.DensityUtils;
import app.share.FullscreenDialog;
import app.share.Refreshable;

public class PremiumDialog extends FullscreenDialog
{

    /**
     * Told about go premium, recreation and each dismissal; the recreated dialog receives the same
     * listener.
     */
    public final PremiumListener listener;
    /**
     * The button labels fall back to the go_premium and cancel strings when null, and are kept so
     * a recreated dialog shows the same labels.
     */
    public String goPremiumText;
    public String cancelText;
    public Context context;
    public View rootView;
    public ViewGroup containerView;
    /**
     * Status bar colour from before the dialog opened. It is written only on Lollipop and later
     * outside tablet mode, the same condition under which restoreStatusBarColor reads it.
     */
    public int savedStatusBarColor;
    public View.OnClickListener cancelClickListener;
    /**
     * Held as Refreshable but created as a ConfigurationListener and cast back when registered on
     * the root layout.
     */
    public Refreshable configHandler;

    public interface PremiumListener
    {
        @Deprecated
        void onGoPremium(@NonNull String featureId, @Nullable String extra);

        void onConfigurationRecreate();

        void onDismissed();
    }

    public PremiumDialog(final Context context, final int theme, final int layoutResId, boolean isFixed,
                         @NonNull final PremiumFeatures feature, PremiumListener listener, String goPremiumText, String cancelText)
    {
        super(context, theme, layoutResId, isFixed);

        this.goPremiumText = goPremiumText != null ? goPremiumText : context.getString(R.string.go_premium);
        this.cancelText = cancelText != null ? cancelText : context.getString(R.string.cancel);
        // The layout's root view must be a ConfigurationHandlingLinearLayout, since both the
        // listener registration and the recreate runnable cast it to one.
        this.rootView = getLayoutInflater().inflate(layoutResId, null);

        this.listener = listener;
        this.context = context;
        // The context must be a FragmentActivity; its window's status bar is what gets saved,
        // recoloured and restored.
        final FragmentActivity activity = (FragmentActivity) context;
        // Runs when the root layout reports a configuration change. It empties the old views,
        // restores the status bar, tells the listener, cancels this dialog and shows a
        // replacement.
        final Runnable recreateDialog = new Runnable() {
            @Override
            public void run() {
                ((ConfigurationHandlingLinearLayout) rootView).removeAllViews();
                restoreStatusBarColor(activity);
                listener.onConfigurationRecreate();
                // cancel goes through the overridden dismiss, so the listener gets onDismissed
                // after onConfigurationRecreate.
                PremiumDialog.this.cancel();
                // The replacement always uses go_premium_dialog_layout, whatever layoutResId this
                // dialog got. Its constructor saves and recolours the status bar again, so
                // restoring first lets it save the colour from before the dialog, not this
                // dialog's own.
                final PremiumDialog dialog = new PremiumDialog(context, theme, R.layout.go_premium_dialog_layout, isFixed, feature, PremiumDialog.this.listener, goPremiumText, cancelText);
                DialogUtils.showDialog(dialog);

            }
        };

        configHandler = new ConfigurationHandlingLinearLayout.ConfigurationListener(getContext(), recreateDialog);

        ConfigurationHandlingLinearLayout rootLayout = (ConfigurationHandlingLinearLayout) rootView;
        rootLayout.setOnConfigurationChangedListener((ConfigurationHandlingLinearLayout.ConfigurationListener) configHandler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DialogUtils.isTabletMode(activity, false))
            savedStatusBarColor = activity.getWindow().getStatusBarColor();
        // Passing Color.WHITE selects the colour from the theme attribute rather than white
        // itself.
        applyStatusBarColor(activity, Color.WHITE);

        // Restores the colour before cancelling; cancel then runs dismiss and so onDismissed.
        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreStatusBarColor(activity);
                cancel();
            }
        };

        setContentView(rootView);
        containerView = (ViewGroup) rootView.findViewById(R.id.container);

        final Button cancelButton = (Button) rootView.findViewById(R.id.premium_dialog_cancel);
        final Button goPremiumButton = (Button) rootView.findViewById(R.id.premium_dialog_go_premium);
        cancelButton.setOnClickListener(cancelClickListener);
        goPremiumButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Going premium does not close the dialog here: it passes the feature id with a
                // null extra to the listener, then restores the status bar.
                PremiumDialog.this.listener.onGoPremium(feature.getFeatureId(), null);
                restoreStatusBarColor(activity);
            }
        });

        TextView onbTitle = (TextView) rootView.findViewById(R.id.premium_dialog_title);
        ImageView onbImage = (ImageView) rootView.findViewById(R.id.premium_dialog_image);
        TextView onbText = (TextView) rootView.findViewById(R.id.premium_dialog_descr);

        goPremiumButton.setText(this.goPremiumText);
        cancelButton.setText(this.cancelText);

        // Each feature sets a title, a description and an image, and the image has a light or a
        // dark variant chosen by the application's theme. HIDDEN_FILES_FOLDERS shares its content
        // with ANALYZER_SHOW_HIDDEN_FILES_ENTRY, and SECURE_MODE with SECURE_MODE_FOLDER. VAULT
        // reuses the secure-mode artwork with its own texts. Any other feature calls
        // Debug.assertFailed, and the views keep what the layout gave them.
        if (feature == PremiumFeatures.RECYCLE_BIN) {
            onbTitle.setText(R.string.fc_premium_feature_recycle_bin);
            onbText.setText(R.string.fc_premium_dialog_recycle_bin_descr_v2);
            if (ThemeHelper.isLightTheme(BaseApplication.get()))
                onbImage.setImageResource(R.drawable.ic_onboarding_recycle_bin);
            else
                onbImage.setImageResource(R.drawable.ic_onboarding_recycle_bin_dark);
        } else if (feature == PremiumFeatures.FAVORITES) {
            onbTitle.setText(R.string.favorites);
            onbText.setText(R.string.fc_premium_dialog_favorites_descr);
            if (ThemeHelper.isLightTheme(BaseApplication.get()))
                onbImage.setImageResource(R.drawable.ic_onboarding_favorites);
            else
                onbImage.setImageResource(R.drawable.ic_onboarding_favorites_dark);
        } else if (feature == PremiumFeatures.HIDDEN_FILES_FOLDERS ||
                   feature == PremiumFeatures.ANALYZER_SHOW_HIDDEN_FILES_ENTRY) {
            onbTitle.setText(R.string.fc_premium_dialog_hidden_files_title);
            onbText.setText(R.string.fc_premium_dialog_hidden_files_descr);
            if (ThemeHelper.isLightTheme(BaseApplication.get()))
                onbImage.setImageResource(R.drawable.ic_onboarding_hidden_files);
            else
                onbImage.setImageResource(R.drawable.ic_onboarding_hidden_files_dark);
        } else if (feature == PremiumFeatures.STORAGE_INFO) {
            onbTitle.setText(R.string.fc_premium_feature_storage_analyzer);
            onbText.setText(R.string.fc_storage_analyzer_fullscreen_dialog_description);
            if (ThemeHelper.isLightTheme(BaseApplication.get()))
                onbImage.setImageResource(R.drawable.ic_onboarding_analyzer);
            else
                onbImage.setImageResource(R.drawable.ic_onboarding_analyzer_dark);
        } else if (feature == PremiumFeatures.SECURE_MODE || feature == PremiumFeatures.SECURE_MODE_FOLDER) {
            onbTitle.setText(R.string.secure_mode);
            if (ThemeHelper.isLightTheme(BaseApplication.get()))
                onbImage.setImageResource(R.drawable.ic_vault_artwork);
            else
                onbImage.setImageResource(R.drawable.ic_vault_artwork_dark);
            onbText.setText(R.string.fc_premium_dialog_secure_mode_descr);
        } else if (feature == PremiumFeatures.VAULT) {
            onbTitle.setText(R.string.fc_vault_title);
            if (ThemeHelper.isLightTheme(BaseApplication.get()))
                onbImage.setImageResource(R.drawable.ic_vault_artwork);
            else
                onbImage.setImageResource(R.drawable.ic_vault_artwork_dark);
            onbText.setText(R.string.fc_premium_card_vault_summary);
        } else {
            Debug.assertFailed("A new feature! Go ask for design...");
        }


        updateLayout(containerView);
    }

    @Override
    public void dismiss()
    {
        // Runs for cancel as well as for a direct dismiss, so the listener hears of the cancel
        // made during recreation too.
        super.dismiss();
        listener.onDismissed();
    }

    @Override
    public boolean isLargeScreen(final Configuration configuration)
    {
        // contentRoot's measured width is 0 before the first measure pass, so the superclass
        // decides then; after that, 600 dp is the threshold. Example: at density 2, 600 dp is 1200
        // px, so a root 1080 px wide is not large.
        final int rootWidth = contentRoot.getMeasuredWidth();
        return rootWidth == 0 ? super.isLargeScreen(configuration) : rootWidth >= DensityUtils.dpToPx(600.0f);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass handles the back press first; the status bar is then restored, as with
        // the cancel button.
        super.onBackPressed();
        restoreStatusBarColor((FragmentActivity) context);
    }

    // The saved color goes back as it is, so a white one is not taken for the theme sentinel.
    private void restoreStatusBarColor(final FragmentActivity context)
    {
        // Uses the same condition as the save in the constructor, so the colour is only written
        // back where it was captured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DialogUtils.isTabletMode(context, false))
            context.getWindow().setStatusBarColor(savedStatusBarColor);
    }

    // Color.WHITE (-1) means: take the color from the theme's premium_dialog_status_bar_color attribute
    public final void applyStatusBarColor(final FragmentActivity context, final int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DialogUtils.isTabletMode(context, false)) {
            int statusBarColor = color;
            // White itself is replaced by the theme color; restoreStatusBarColor puts a saved
            // white back.
            if (statusBarColor == Color.WHITE) {
                final TypedValue typedValue = new TypedValue();
                // The attribute must resolve to a colour resource, since its resourceId is what
                // getColor loads.
                context.getTheme().resolveAttribute(R.attr.premium_dialog_status_bar_color, typedValue, true);
                statusBarColor = ContextCompat.getColor(context, typedValue.resourceId);
            }
            context.getWindow().setStatusBarColor(statusBarColor);
        }
    }
}
