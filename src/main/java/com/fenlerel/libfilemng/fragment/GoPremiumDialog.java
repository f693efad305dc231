/*
 * Shows an upsell dialog for one PremiumFeatures value, taking its title, description, image and
 * tinted background from the matching Type constant. The constructor registers a
 * LicenseChangeReceiver, and any license change dismisses the dialog. The overridden dismiss
 * reports onDismissed to the PremiumListener and unregisters the receiver, both only once. The
 * confirm button only hands the feature name to the listener. Type also lets callers test whether
 * a string is one of its NOW or TRIAL suffixes.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.helpers.AppHelpers;
import app.billing.purchase.LicenseChangeReceiver;
import app.tags.TagManager;
import app.files.HtmlFormatter;
import e.k.navigation.open.PremiumDialog;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;

import java.util.Objects;

public class GoPremiumDialog extends AppCompatDialog implements LicenseChangeReceiver.LicenseChangeListener {
    /**
     * Button label shared by every instance. Each construction overwrites it with alternativeTitle
     * or the go_premium string, so it always holds the value from the dialog built most recently.
     */
    public static String title;
    /**
     * Guards dismiss so its clean-up runs once. A second call, for example a license change
     * arriving after the close button, returns early.
     */
    public boolean mIsDismissed = false;

    public final PremiumDialog.PremiumListener callback;
    /**
     * Registered in the constructor and unregistered in dismiss. requireNonNull there fails fast
     * if the field has been cleared.
     */
    public LicenseChangeReceiver licenseReceiver = null;


    /**
     * layoutId must contain the premium_dialog_* views and the container view looked up below;
     * otherwise findViewById returns null and the setup throws. features picks the card; callback
     * receives onGoPremium and onDismissed and must not be null.
     */
    public GoPremiumDialog(Context context, int layoutId, @NonNull final PremiumFeatures features, PremiumDialog.PremiumListener callback, String alternativeTitle) {
        super(context);
        licenseReceiver = new LicenseChangeReceiver(this);
        licenseReceiver.register();
        Window window = getWindow();
        if (window != null) {
            // Dims the content behind the dialog to 0.8 on the zero-to-one dim scale.
            window.setDimAmount(0.8f);
        }
        title = alternativeTitle != null ? alternativeTitle : BaseApplication.get().getString(R.string.go_premium);
        this.callback = callback;
        View container = getLayoutInflater().inflate(layoutId, null);
        super.setContentView(container);
        Window rootWindow = getWindow();
        // A transparent window background leaves the tinted go_premium_background, set on the
        // layout below, as the only visible backdrop.
        if (rootWindow != null)
            rootWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog. Closing goes through the close button, a
        // cancel, or a license change, and each of these ends in the overridden dismiss.
        setCanceledOnTouchOutside(false);

        Button goPremiumBtn = container.findViewById(R.id.premium_dialog_confirm_btn);
        ImageView closeButton = container.findViewById(R.id.premium_dialog_close_btn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the request, with the feature name and a null second argument. The
                // dialog stays open until something dismisses it.
                GoPremiumDialog.this.callback.onGoPremium(features.getFeatureName(), null);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View layout = container.findViewById(R.id.container);
        // This local TextView hides the static title field for the rest of the constructor, which
        // is why the button text below names GoPremiumDialog.title explicitly.
        TextView title = container.findViewById(R.id.premium_dialog_title);
        TextView subtitle = container.findViewById(R.id.premium_dialog_subtitle);
        ImageView image = container.findViewById(R.id.premium_dialog_image);
        TextView description = container.findViewById(R.id.premium_dialog_descr);
        // The subheader string is formatted with two arguments: the app name and the premium
        // label.
        subtitle.setText(BaseApplication.get().getString(R.string.go_premium_fc_subheader, BaseApplication.get().getString(R.string.app_name), BaseApplication.get().getString(R.string.premium)));
        goPremiumBtn.setText(GoPremiumDialog.title);


        // Each branch picks a Type and applies its tinted background, title, description and
        // image. Some features share a card: the two hidden-files values and the two secure-mode
        // values each map to one Type. The four vault features all use VAULT, three of them with
        // their own description.
        if (features == PremiumFeatures.TRASH_BIN) {
            Type type = Type.GO_PREMIUM_FC_POPUP_RECYCLE_BIN;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if (features == PremiumFeatures.BOOKMARKS) {
            Type type = Type.GO_PREMIUM_FC_POPUP_FAVORITES;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if (features == PremiumFeatures.HIDDEN_FILES_FOLDERS
                || features == PremiumFeatures.ANALYZER_SHOW_HIDDEN_FILES_ENTRY) {
            // HIDDEN_FILES_FOLDERS and ANALYZER_SHOW_HIDDEN_FILES_ENTRY both lead to the
            // HIDDEN_DATA card.
            Type type = Type.GO_PREMIUM_FC_POPUP_HIDDEN_DATA;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if (features == PremiumFeatures.STORAGE_INFO) {
            Type type = Type.GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            // Only this branch applies textColor to the title, subtitle and description.
            // STORAGE_ANALYZER is the one Type whose textColor is black rather than white.
            int textColor = Type.getTextColor(type);
            title.setTextColor(textColor);
            subtitle.setTextColor(textColor);
            description.setTextColor(textColor);
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if (features == PremiumFeatures.SECURE_MODE || features == PremiumFeatures.SECURE_MODE_FOLDER) {
            // SECURE_MODE and SECURE_MODE_FOLDER share the SECURE_MODE card.
            Type type = Type.GO_PREMIUM_FC_POPUP_SECURE_MODE;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if (features == PremiumFeatures.VAULT) {
            Type type = Type.GO_PREMIUM_FC_POPUP_VAULT;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if(features == PremiumFeatures.VAULT_MOVE_FOLDERS){
            Type type = Type.GO_PREMIUM_FC_POPUP_VAULT;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            // Same VAULT card as above, but the folder-limit string replaces the Type's message.
            description.setText(BaseApplication.get().getString(R.string.fc_premium_popup_vault_summary_limit_reached_folder));
            image.setImageResource(Type.getImageRes(type));
        } else if(features == PremiumFeatures.VAULT_MOVE_TO_FOLDER_IN_VAULT) {
            Type type = Type.GO_PREMIUM_FC_POPUP_VAULT;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            // The VAULT card again, with fc_vault_dir_management_is_premium as the description
            // instead of the Type's message.
            description.setText(BaseApplication.get().getString(R.string.fc_vault_dir_management_is_premium));
            image.setImageResource(Type.getImageRes(type));
        } else if (features == PremiumFeatures.VAULT_MOVE_FILES) {
            Type type = Type.GO_PREMIUM_FC_POPUP_VAULT;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            // The free-file limit is read from TagManager under "maxFreeVaultFiles" and defaults
            // to 5. With the default, the resource is formatted with "<b>5</b>", so the number
            // shows in bold.
            int maxFreeVaultFiles = TagManager.getInt("maxFreeVaultFiles", 5);
            description.setText(HtmlFormatter.formatResource(R.string.fc_premium_popup_vault_summary_limit_reached_files, "<b>" + maxFreeVaultFiles + "</b>"));
            image.setImageResource(Type.getImageRes(type));
        } else if(features == PremiumFeatures.CONVERT_FILES){
            Type type = Type.GO_PREMIUM_FC_POPUP_CONVERT_FILES;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        } else if(features == PremiumFeatures.MUSIC_PLAYER){
            Type type = Type.GO_PREMIUM_FC_POPUP_MUSIC_PLAYER;
            int backgroundColor = Type.getBackgroundColor(type);
            layout.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColor));
            title.setText(Type.getTitleTextRes(type));
            description.setText(Type.getMessageTextRes(type));
            image.setImageResource(Type.getImageRes(type));
        }  else {
            // A feature not listed above only trips the debug assertion. The dialog still shows
            // with the layout's own title, image and background, plus the subtitle and button text
            // already set.
            Debug.assertFailed("A new feature! Go ask for design...");
        }
    }

    /**
     * The flag is set before the base dismiss, so any nested or repeated call returns at once.
     * Anything thrown by the base dismiss is only printed, so onDismissed and the unregistration
     * still run.
     */
    @Override
    public void dismiss() {
        if (mIsDismissed) {
            return;
        }
        mIsDismissed = true;

        try {
            super.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // callback is used without a null check here and in the confirm handler.
        callback.onDismissed();
        BroadcastHelper.broadcastManager.unregisterReceiver(Objects.requireNonNull(licenseReceiver));
    }

    /**
     * Any license change closes the dialog through the once-only dismiss, whatever premium and
     * licenseLevel say.
     */
    @Override
    public void onLicenseChanged(boolean premium, int licenseLevel) {
        dismiss();
    }

    /**
     * Visual settings and URI suffixes for each upsell card. The colors are resolved through
     * AppHelpers.getAppColor once, when the enum is initialized, and do not change afterwards.
     */
    public enum Type {
        GO_PREMIUM_FC_POPUP_RECYCLE_BIN(AppHelpers.getAppColor(R.color.fb_go_premium_card_dark_blue), R.string.fc_premium_feature_recycle_bin, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_recycle_bin_descr_v3, R.drawable.premium_card_bin, "TRASH_BIN_NOW", "TRASH_BIN_TRIAL"),
        GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER(AppHelpers.getAppColor(R.color.fb_go_premium_card_light_blue), R.string.fc_premium_feature_storage_analyzer, AppHelpers.getAppColor(R.color.black), R.string.fc_premium_feature_storage_analyzer_v3, R.drawable.premium_card_analyzer, "STORAGE_INFO_NOW", "STORAGE_INFO_TRIAL"),
        GO_PREMIUM_FC_POPUP_CONVERT_FILES(AppHelpers.getAppColor(R.color.fb_go_premium_card_orange), R.string.fc_premium_feature_convert, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_conv_files_descr_v2, R.drawable.premium_card_machine, "CONVERT_FILES_NOW", "CONVERT_FILES_TRIAL"),
        GO_PREMIUM_FC_POPUP_SECURE_MODE(AppHelpers.getAppColor(R.color.fb_go_premium_card_dark_green), R.string.secure_mode, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_secure_mode_descr_v2, R.drawable.vault_artwork, "SECURE_MODE_NOW", "SECURE_MODE_TRIAL"),
        GO_PREMIUM_FC_POPUP_VAULT(AppHelpers.getAppColor(R.color.fb_go_premium_popup_lagoon_blue), R.string.fc_vault_title, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_vault_descr_v2, R.drawable.vault_artwork_semidark, "VAULT_NOW", "VAULT_TRIAL"),
        GO_PREMIUM_FC_POPUP_HIDDEN_DATA(AppHelpers.getAppColor(R.color.fb_go_premium_popup_dark_green), R.string.fc_premium_dialog_hidden_files_title, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_hidden_files_descr_v2, R.drawable.premium_card_hidden, "HIDDEN_FILES_FOLDERS_NOW", "HIDDEN_FILES_FOLDERS_TRIAL"),
        GO_PREMIUM_FC_POPUP_FAVORITES(AppHelpers.getAppColor(R.color.fb_go_premium_card_purple), R.string.favorites, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_favorites_descr_v2, R.drawable.premium_card_favs, "BOOKMARKS_NOW", "BOOKMARKS_TRIAL"),
        GO_PREMIUM_FC_POPUP_MUSIC_PLAYER(AppHelpers.getAppColor(R.color.fc_go_premium_popup_music_player_background), R.string.music_player_notification_channel, AppHelpers.getAppColor(R.color.white), R.string.fc_premium_dialog_music_player_msg_v2, R.drawable.music_player_pop_up, "MUSIC_PLAYER_NOW", "MUSIC_PLAYER_TRIAL");

        private final int backgroundColor;
        private final int titleTextRes;
        private final int textColor;
        private final int messageTextRes;
        private final int imageRes;
        private final String uriSuffixNow;
        private final String uriSuffixTrial;

        /**
         * Arguments in order: background color, title string, text color, message string, image,
         * then the NOW and TRIAL suffixes.
         */
        Type(int backgroundColor, int titleTextRes, int textColor, int messageTextRes, int imageRes, String uriSuffixNow, String uriSuffixTrial) {
            this.backgroundColor = backgroundColor;
            this.titleTextRes = titleTextRes;
            this.textColor = textColor;
            this.messageTextRes = messageTextRes;
            this.imageRes = imageRes;
            this.uriSuffixNow = uriSuffixNow;
            this.uriSuffixTrial = uriSuffixTrial;
        }

        /**
         * These static accessors take the constant as an argument, so passing null throws
         * NullPointerException.
         */
        public static int getBackgroundColor(Type type) {
            return type.backgroundColor;
        }

        public static int getTitleTextRes(Type type) {
            return type.titleTextRes;
        }

        public static int getMessageTextRes(Type type) {
            return type.messageTextRes;
        }

        public static int getImageRes(Type type) {
            return type.imageRes;
        }

        public static int getTextColor(Type type) {
            return type.textColor;
        }

        /**
         * Compares the suffix, ignoring case, against the NOW and TRIAL suffixes of all eight
         * constants, sixteen strings in all. For example, "vault_trial" gives true and "VAULT"
         * gives false. Null gives false because equalsIgnoreCase(null) is false. A new constant is
         * only matched once it is added to this chain.
         */
        public static boolean isUriSuffix(String suffix) {
            if (GO_PREMIUM_FC_POPUP_RECYCLE_BIN.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_RECYCLE_BIN.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_CONVERT_FILES.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_CONVERT_FILES.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_SECURE_MODE.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_SECURE_MODE.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_VAULT.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_VAULT.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_HIDDEN_DATA.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_HIDDEN_DATA.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_FAVORITES.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_FAVORITES.uriSuffixTrial.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_MUSIC_PLAYER.uriSuffixNow.equalsIgnoreCase(suffix)
                    || GO_PREMIUM_FC_POPUP_MUSIC_PLAYER.uriSuffixTrial.equalsIgnoreCase(suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
