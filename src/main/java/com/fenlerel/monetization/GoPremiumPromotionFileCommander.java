/*
 * Premium promotion that fills a card view from banderol settings read through getGtmString. The
 * fields stay null, so defaults are used, until initWithTagManager loads the colors, card message,
 * button text, close-button flag and custom icon URL and then defers to the parent. onBindView
 * inflates the image area first, then applies the parsed colors, fonts, button text and message. A
 * custom icon URL swaps the card icon for one loaded in the background. Subclasses change where
 * these values come from by overriding getGtmString.
 */
package com.fenlerel.monetization;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.office.monetization.GoPremiumPromotion;

import app.files.TypefaceUtils;
import app.core2.BaseApplication;
import agitation.AgitationBar;
import agitation.AgitationBarView;
import com.fenlerel.office.util.DialogUtils;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHelper;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.base.media.images.remote.PlaceholderDrawable;

public class GoPremiumPromotionFileCommander extends GoPremiumPromotion implements AgitationBarView {
    /**
     * Tag names passed to getGtmString; each result is stored in the banderol field of the same
     * name.
     */
    private static final String TAG_MANAGER_FEATURE_BANDEROL_BACKGROUND_COLOR = "banderolBackgroundColor";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_TEXT_COLOR = "banderolTextColor";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_CARD_MESSAGE = "banderolCardMessage";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_ACTION_BUTTON_TEXT = "banderolActionButtonText";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_SHOULD_SHOW_CLOSE_BUTTON = "banderolShouldShowCloseButton";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_CUSTOM_ICON_URL = "banderolCustomIconUrl";

    public static final String INTENT_EXTRA_START_PURCHASE_FROM_CARD =
            "purchase_from_card";


    /**
     * Null or empty values mean the built-in look is used: no color change, the default message
     * and button text, no close button and the receipt icon.
     */
    public String banderolBackgroundColor;
    public String banderolTextColor;
    public String banderolCardMessage;
    public String banderolActionButtonText;
    private String banderolShouldShowCloseButton;
    public String banderolCustomIconUrl;

    public GoPremiumPromotionFileCommander(@Nullable SharedPreferences prefs) {
        super(prefs);
    }

    public static GoPremiumPromotion createInstance() {
        // Created without preferences, so the parent receives null.
        return new GoPremiumPromotionFileCommander(null);
    }

    @Override
    public ComponentName getGoPremiumComponent() {
        // Every instance resolves the purchase component with the same "home_card_tapped" source.
        return PurchaseHelper.getGoPremiumComponent(
                "home_card_tapped");
    }

    @Override
    public void startGoPremiumActivity(@NonNull String openSource) {
        GoPremiumActivity.startGoPremiumFCActivity(activity, openSource);
    }

    public CharSequence getTitle() {
        // Calls the parent's getTitleString directly, skipping any subclass override of it, so a
        // subclass that wants its own title must also override getTitle.
        return GoPremiumPromotionFileCommander.super.getTitleString();
    }

    @Override
    public String getActionButtonText() {
        // A configured button text wins over the built-in string resource.
        if (!TextUtils.isEmpty(banderolActionButtonText)) {
            return banderolActionButtonText;
        }

        return BaseApplication.get().getString(R.string.fc_go_premium_action);
    }

    @Override
    public boolean shouldShowCloseButtonOnNextWindowFocusGain() {
        // Boolean.valueOf(String) is true only for "true" ignoring case; null or any other text
        // gives false.
        return Boolean.valueOf(banderolShouldShowCloseButton);
    }

    @Override
    public void initWithTagManager() {
        // Each field is filled before the parent's own initialization runs, with null as the
        // default when the tag is absent.
        banderolBackgroundColor = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_BACKGROUND_COLOR, null);
        banderolTextColor = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_TEXT_COLOR, null);
        banderolCardMessage = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_CARD_MESSAGE, null);
        banderolActionButtonText = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_ACTION_BUTTON_TEXT, null);
        banderolShouldShowCloseButton = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_SHOULD_SHOW_CLOSE_BUTTON, null);
        banderolCustomIconUrl = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_CUSTOM_ICON_URL, null);

        super.initWithTagManager();
    }

    @Override
    public void onBindView(@NonNull ViewGroup parent) {
        setLayoutAndCardResource(parent);

        View card = parent.findViewById(R.id.go_premium_btn);
        TextView text = parent.findViewById(R.id.go_premium_text);
        TextView actionBtn = parent.findViewById(R.id.go_premium_action);
        parent.findViewById(R.id.close_button);

        // Without a parsed value the background is left as is. A null value, a leading "#", or eight hex digits
        // above 7fffffff all throw and are caught here. For example, "3366cc" becomes 0x3366CC,
        // which gets alpha forced to 0xFF3366CC.
        int backgroundColor = -1;
        boolean hasBackgroundColor = false;
        try {
            backgroundColor = Integer.valueOf(banderolBackgroundColor, 16);
            backgroundColor = backgroundColor & 0x00ffffff | 0xff000000;
            hasBackgroundColor = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasBackgroundColor) {
            try {
                card.setBackgroundColor(backgroundColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the same parsing and alpha forcing as the background, so "ffffff" becomes
        // 0xFFFFFFFF; on failure both the text and the button keep their colors.
        int color = -1;
        boolean hasColor = false;
        try {
            color = Integer.valueOf(banderolTextColor, 16);
            color = 0xff000000 | color & 0xffffff;
            hasColor = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasColor) {
            try {
                text.setTextColor(color);
                actionBtn.setTextColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fonts are applied on every bind, whether or not a color was parsed.
        TypefaceUtils.applyTypeface(text, "Roboto-Light");
        TypefaceUtils.applyTypeface(actionBtn, "Roboto-Medium");

        actionBtn.setText(getActionButtonText());

        // An empty or missing banderol message falls back to getMessage.
        text.setText(TextUtils.isEmpty(banderolCardMessage) ? getMessage() : banderolCardMessage);
    }

    /**
     * With isUsage the default image is inflated; otherwise the discount image is inflated and its
     * badge text set from getDiscountBadge.
     */
    public void setLayoutAndCardResource(@NonNull ViewGroup parent) {
        ViewGroup image = parent.findViewById(R.id.go_premium_image_container);
        if (isUsage()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            inflater.inflate(R.layout.fb_go_premium_card_image_default, image);
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // With a non-null root, inflate attaches the layout and returns that root, so discount
            // is the image container itself and the badge is found inside it.
            ViewGroup discount = (ViewGroup) inflater.inflate(R.layout.fb_go_premium_card_image_discount, image);
            TextView discountText = discount.findViewById(R.id.go_premium_text_d);
            discountText.setText(getDiscountBadge());
        }

        // A custom icon replaces the image that the inflated layout put in the card.
        if (!TextUtils.isEmpty(banderolCustomIconUrl)) {
            ImageView icon = parent.findViewById(R.id.go_premium_image);
            icon.setImageDrawable(getCardDrawable());
        }
    }

    public Drawable getCardDrawable() {
        // Returns at once. With a custom URL the result is a placeholder that shows the receipt
        // icon and switches to the loaded bitmap when ImageLoader reports success; if loading
        // fails it keeps the receipt icon.
        Drawable defaultDrawable = DialogUtils.getDrawable(R.drawable.receipt);
        if (TextUtils.isEmpty(banderolCustomIconUrl)) {
            return defaultDrawable;
        }

        // shows the default icon until the custom one is loaded
        PlaceholderDrawable iconDrawable = new PlaceholderDrawable(defaultDrawable);
        ImageLoader.load(banderolCustomIconUrl,
                new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        BitmapDrawable drawable = new BitmapDrawable(BaseApplication.get().getResources(), bitmap);
                        iconDrawable.setDrawable(drawable);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

        return iconDrawable;
    }

    public boolean useMessageForTitle() {
        return true;
    }

    @Override
    public void featureShown(@Nullable AgitationBar bar) {
    }

    /**
     * Empty, so refreshFromUI does nothing unless a subclass overrides refresh.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void refreshFromUI() {
        refresh();
    }
}
