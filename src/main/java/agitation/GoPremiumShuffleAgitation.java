/*
 * Picks one premium upsell card at random from a comma-separated sequence and renders it in the
 * agitation bar. loadCardSequence reads the sequence from its argument or a remote tag, filters
 * the keys and picks one, then fills a CardConfig with image, text and colors; refresh reruns it,
 * so each refresh may show a different card. getMessage, getActionButtonText and onBindView read
 * cardConfig and fall back to a generic card when it is null. isValidForAgitationBar gates display
 * on config flags, licensing and the time since the last close or tap.
 */
package agitation;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenlerel.filemano.R;

import app.backup.FileManagerUtils;
import app.helpers.AppHelpers;
import app.ads.AdUtils;
import app.tags.TagManager;
import app.vault.crypto.VaultUtils;
import app.iap.web.PurchaseHelper;
import app.overlay.api.OverlayConfig;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class GoPremiumShuffleAgitation extends GoPremiumAgitation implements AgitationBarView {
    /**
     * Card chosen by the last loadCardSequence; null when nothing was picked or the key was
     * unknown, and the default card is shown then.
     */
    public CardConfig cardConfig;
    /**
     * Set when a load finds no sequence at all; with no card loaded, a tap then sends no analytics
     * event.
     */
    public boolean exhausted;
    /**
     * Always "en"; getMessage compares it with the current language to decide on the trailing
     * period.
     */
    public final String language = new Locale("en").getLanguage();
    // Source the premium screen opens with when the card is tapped; null means the card name.
    public String source;

    public GoPremiumShuffleAgitation(SharedPreferences preferences) {
        super(preferences);
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getCardName() {
        // Uses the card key, and falls back to "GoPremium" both when no card is loaded and when
        // the sequence is exhausted; the name is then combined with "Card" by concatStrings.
        String name = cardConfig != null
                ? cardConfig.key
                : (!exhausted ? "GoPremium" : null);
        if (name == null) {
            name = "GoPremium";
        }

        return AppHelpers.concatStrings(name, "Card");
    }

    /**
     * A null or empty argument falls back to the GoPremiumCardSequence tag. Empty pieces, such as
     * the one in "Vault,,Drive", are skipped.
     */
    public final void loadCardSequence(@Nullable String s) {
        if (TextUtils.isEmpty(s))
            s = TagManager.getStringWithFallback("GoPremiumCardSequence", null);

        // Only an empty sequence marks the cards exhausted; the loop then adds nothing, so
        // cardConfig ends up null.
        if (TextUtils.isEmpty(s))
            exhausted = true;

        ArrayList<String> keys = new ArrayList<>();

        if (s != null) {
            for (String key : s.split(",")) {
                if (TextUtils.isEmpty(key))
                    continue;

                switch (key) {
                // ConvertFile is kept only while isLicensed() holds, and RemoveAds only while
                // hasAnyAd() holds. Keys ending in Simple do not match these cases and always
                // pass.
                case "ConvertFile":
                    if (FileManagerUtils.isLicensed())
                        keys.add(key);
                    break;
                case "RemoveAds":
                    if (AdUtils.hasAnyAd())
                        keys.add(key);
                    break;
                    default:
                        keys.add(key);
                }
            }
        }

        final int count = keys.size();
        // With every key filtered out the card is cleared, and exhausted keeps its value.
        if (count == 0) {
            cardConfig = null;
            return;
        }

        // Uniform pick: for [Vault, Drive, Favorites], nextInt(3) returns 0 to 2, so each card has
        // an equal chance. A key listed twice is twice as likely.
        String key = keys.get(new Random().nextInt(count));
        // When the CTA tag is "start_trial", the text comes from PurchaseHelper. getCardName still
        // sees the previous cardConfig here, because the new one is assigned only at the end.
        int actionTextRes = "start_trial".equals(TagManager.getString("GoPremiumCardSequenceCTA")) ? PurchaseHelper.getPopupTitleResId(getCardName()) : R.string.go_premium;

        CardConfig config = new CardConfig();
        // The key is stored before the Simple suffix is stripped, so the card name and analytics
        // keep, for example, "VaultSimple".
        config.key = key;
        config.actionTextRes = actionTextRes;
        config.textColor = R.color.go_premium_white;
        // "RecycleBinSimple" becomes "RecycleBin" for the switch and marks the card small, so
        // onBindView uses the small layout and smallImageRes.
        if (key.endsWith("Simple")) {
            key = key.substring(0, key.lastIndexOf("Simple"));
            config.small = true;
        }
        switch (key) {
        case "ConvertFile":
            config.imageRes = R.drawable.premium_card_machine;
            config.smallImageRes = R.drawable.ic_convert_colored;
            config.summary =  app.core2.BaseApplication.get().getString(R.string.fc_premium_feature_convert_summary);
            config.showDot = true;
            config.backgroundColor = R.color.fb_go_premium_card_orange;
            config.pressedColor = R.color.fb_go_premium_card_orange_pressed;
            break;
        case "RecycleBin":
            config.imageRes = R.drawable.premium_card_bin;
            config.smallImageRes = R.drawable.ic_bin_colored;
            config.summary = app.core2.BaseApplication.getStringRes(R.string.fc_premium_card_recycle_bin_summary_v2);
            config.backgroundColor = R.color.fb_go_premium_card_dark_blue;
            config.pressedColor = R.color.fb_go_premium_card_dark_blue_pressed;
            break;
        case "Favorites":
            config.imageRes = R.drawable.premium_card_favs;
            config.smallImageRes = R.drawable.ic_favs_colored;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_feature_favorites_summary_v2);
            config.showDot = true;
            config.backgroundColor = R.color.fb_go_premium_card_purple;
            config.pressedColor = R.color.fb_go_premium_card_purple_pressed;
            break;
        case "HiddenFiles":
            config.imageRes = R.drawable.premium_card_hidden;
            config.smallImageRes = R.drawable.ic_hidden_folder_colored;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_feature_show_hidden_files);
            config.showDot = true;
            config.backgroundColor = R.color.fb_go_premium_card_light_green;
            config.pressedColor = R.color.fb_go_premium_card_light_green_pressed;
            break;
        case "StorageAnalyzer":
            config.imageRes = R.drawable.premium_card_analyzer;
            config.smallImageRes = R.drawable.ic_storage_clean;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_feature_storage_analyzer_summary_v2);
            config.showDot = true;
            config.backgroundColor = R.color.fb_go_premium_card_light_blue;
            config.pressedColor = R.color.fb_go_premium_card_light_blue_pressed;
            config.textColor = R.color.fb_go_premium_card_dark_text;
            break;
        case "SecureMode":
            config.imageRes = R.drawable.premium_card_vault;
            config.smallImageRes = R.drawable.ic_safe;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_card_secure_mode_summary);
            config.backgroundColor = R.color.fb_go_premium_card_dark_green;
            config.pressedColor = R.color.fb_go_premium_card_dark_green_pressed;
            break;
        case "Vault":
            config.imageRes = R.drawable.premium_card_vault;
            config.smallImageRes = R.drawable.ic_vault_colored;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_card_vault_summary);
            config.backgroundColor = R.color.fb_go_premium_card_lagoon_blue;
            config.pressedColor = R.color.fb_go_premium_card_lagoon_blue_pressed;
            break;
        case "RemoveAds":
            config.imageRes = R.drawable.ic_no_ads_text;
            config.smallImageRes = R.drawable.ic_no_ads;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_card_remove_ads_summary);
            config.backgroundColor = R.color.fb_go_premium_card_yellow;
            config.pressedColor = R.color.selection_background_color;
            config.textColor = R.color.fb_go_premium_card_dark_text;
            break;
        case "MusicPlayer":
            config.imageRes = R.drawable.music_player_pop_up;
            config.smallImageRes = R.drawable.music_player_pop_up;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_card_music_player_summary_v2);
            config.backgroundColor = R.color.fc_go_premium_popup_music_player_background;
            config.pressedColor = R.color.fc_go_premium_popup_music_player_background_pressed;
            break;
        case "Drive":
            config.imageRes = R.drawable.ic_premium_card_mobidrive;
            config.smallImageRes = R.drawable.ic_mobidrive_grey;
            config.summary = app.core2.BaseApplication.get().getString(R.string.fc_premium_card_drive_summary, String.valueOf(50) + app.core2.BaseApplication.get().getString(R.string.file_size_gb));
            config.backgroundColor = R.color.fb_go_premium_card_light_blue_drive;
            config.pressedColor = R.color.fb_go_premium_card_light_blue_drive_pressed;
            config.textColor = R.color.fb_go_premium_card_dark_text;
            break;
        case "VaultFilesLeft":
            config.imageRes = R.drawable.ic_info_vault;
            config.smallImageRes = R.drawable.ic_info_vault;
            // Read at load time; onBindView reads it again so the text matches the count when the
            // card is bound.
            config.summary = VaultUtils.getFileLimitSummary();
            config.backgroundColor = R.color.fb_go_premium_card_dirty_blue;
            config.pressedColor = R.color.fb_go_premium_card_dirty_blue_pressed;
            config.textColor = R.color.fb_go_premium_card_dark_text;
            break;
        case "None":
            // keeps a card without image, which is never valid for the bar
            break;
        // An unrecognized key leaves no card, so the default card is shown.
        default:
            config = null;
        }

        cardConfig = config;
    }

    @Override
    public String getActionButtonText() {
        String s;
        // Without a card, the title comes from PurchaseHelper for the card name; with one,
        // actionTextRes is used unless its string is empty.
        if (cardConfig == null) {
            s = app.core2.BaseApplication.get().getString(PurchaseHelper.getPopupTitleResId(getCardName()));
        } else {
            s = app.core2.BaseApplication.get().getString(cardConfig.actionTextRes);
            if (TextUtils.isEmpty(s))
                s = app.core2.BaseApplication.get().getString(PurchaseHelper.getPopupTitleResId(getCardName()));
        }

        return s;
    }

    @Override
    public CharSequence getMessage() {
        CharSequence message;
        if (cardConfig == null) {
            message = app.core2.BaseApplication.get().getString(R.string.fc_agitation_card_description);
        } else {
            // A period is appended for showDot cards only when the current app language equals the
            // language field.
            message = cardConfig.summary;

            if (TextUtils.isEmpty(message))
                message = app.core2.BaseApplication.get().getString(R.string.fc_agitation_card_description);
            else if (cardConfig.showDot && language.equals(ActivityUtils.getCurrentLanguage()))
                message = message + ".";
        }
        return message;
    }

    @Override
    public boolean isValidForAgitationBar() {
        // Any one condition hides the card: a loaded card with no image (the None key), a negative
        // wear-out, agitation disabled, premium agitation not running, or a close or tap less than
        // the wear-out days ago. With a wear-out of 2 days the window is 172,800,000 ms, so a card
        // closed a day ago stays hidden. A null cardConfig passes the first check.
        if ((cardConfig != null && cardConfig.imageRes == 0) ||
            OverlayConfig.getAgitateWearOutPremium() < 0
            || !OverlayConfig.isAgitateEnabled()
            || !isRunningNow()
            || System.currentTimeMillis() - preferences.getLong("lastCloseGopremiumTime", 0) < OverlayConfig.getAgitateWearOutPremium() * (1000 * 60 * 60 * 24))

            return false;
        return true;
    }

    @Override
    public void onBindView(@NonNull final ViewGroup view) {

        // With no card, only the default image layout is inflated and no colors are applied.
        if (cardConfig == null) {
            ViewGroup imageContainer = (ViewGroup) view.findViewById(R.id.go_premium_image_container);
            LayoutInflater.from(((AgitationBarController) controller).activity).inflate(R.layout.fb_go_premium_card_image_default, imageContainer);
            return;
        }

        int layout = R.layout.fb_go_premium_shuffle_card_image;
        int imageRes = cardConfig.imageRes;
        // Small cards use the small layout and icon, and the icon is tinted white; mutate() gives
        // the drawable its own state so the tint does not reach other users of the resource.
        if (cardConfig.small) {
            layout = R.layout.fb_go_premium_shuffle_card_image_small;
            imageRes = cardConfig.smallImageRes;
        }

        ViewGroup imageContainer = (ViewGroup) view.findViewById(R.id.go_premium_image_container);
        LayoutInflater.from(((AgitationBarController) controller).activity).inflate(layout, imageContainer);
        ImageView imageView = (ImageView) imageContainer.findViewById(R.id.go_premium_image);
        Drawable drawable = DialogUtils.getDrawable(imageRes);
        if (cardConfig.small) {
            int color = ContextCompat.getColor(app.core2.BaseApplication.get(), R.color.go_premium_white);
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        imageView.setImageDrawable(drawable);

        int backgroundColor = ContextCompat.getColor(app.core2.BaseApplication.get(), cardConfig.backgroundColor);
        int pressedColor = ContextCompat.getColor(app.core2.BaseApplication.get(), cardConfig.pressedColor);
        Drawable background;
        // From API 21, a ripple in the pressed color is drawn over the background color, bounded
        // by a mask with all eight corner radii at 3 dp.
        if (Build.VERSION.SDK_INT >= 21) {
            ColorDrawable content = new ColorDrawable(backgroundColor);
            ColorStateList rippleColor = ColorStateList.valueOf(pressedColor);
            int radius = DensityUtils.dpToPx(3);
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            RoundRectShape shape = new RoundRectShape(radii, null, null);
            ShapeDrawable mask = new ShapeDrawable(shape);
            mask.getPaint().setColor(backgroundColor);
            background = new RippleDrawable(rippleColor, content, mask);
        } else {
            // The empty state set matches any state, so it must stay last or the pressed color
            // would never be chosen.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
            states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
            states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
            states.addState(new int[0], new ColorDrawable(backgroundColor));
            background = states;
        }
        view.findViewById(R.id.go_premium_btn).setBackground(background);

        // One text color is shared by the action label, the message and, through a mutated tint,
        // the close icon.
        TextView tv = (TextView) view.findViewById(R.id.go_premium_action);
        int textColor = ContextCompat.getColor(app.core2.BaseApplication.get(), cardConfig.textColor);
        tv.setTextColor(textColor);
        tv = (TextView) view.findViewById(R.id.go_premium_text);
        tv.setTextColor(textColor);

        // Overrides the message with a fresh summary at bind time.
        if ("VaultFilesLeft".equals(cardConfig.key)) {
            tv.setText(VaultUtils.getFileLimitSummary());
        }

        ImageView buttonCloseImage = (ImageView) view.findViewById(R.id.buttonCloseImage);
        Drawable closeButtonDrawable = buttonCloseImage.getDrawable();
        closeButtonDrawable.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void refresh() {
        loadCardSequence(null);
    }

    /**
     * Holds one card's look as resource IDs; imageRes stays 0 for the None key, which
     * isValidForAgitationBar rejects.
     */
    public static class CardConfig {

        public String key;
        public int imageRes = 0;
        public int smallImageRes;
        public CharSequence summary;
        public int actionTextRes;
        public boolean showDot;
        public boolean small;
        public int backgroundColor;
        public int pressedColor;
        public int textColor;
    }

}
