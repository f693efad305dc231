/*
 * Shows a random promotional card in place of a banner ad. On view creation it reads remote config
 * for the display time and the allowed card ids, fills a shared static list of built-in premium
 * cards once, and then fetches cross-promotion items asynchronously. In that callback it measures
 * the screen, pools both kinds of card, drops ids not allowed by config, and draws one random pick
 * with theme-dependent colors. The enabled flag routes each override: FALSE delegates to the
 * parent fallback, while true or null shows cards and delays the parent's resume methods by the
 * configured duration. Taps open the upgrade screen tagged with the chosen card id, or a store
 * link for app cards.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.AdRequestTracking;
import com.fenlerel.monetization.OurAppsItem;

import app.helpers.AppHelpers;
import app.tags.TagManager;
import app.base.media.images.remote.PlaceholderDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.anon.OurAppsManager;
import app.core2.BaseApplication;
import app.ads.CardsGoPremiumClickListener;
import app.ads.CardsGoPremiumClickListenerAlt;
import app.ads.OpenUriClickListener;
import app.share.picker.ViewUtils;
import app.analytics.events.Analytics;
import app.iap.web.GoPremiumActivity;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.backup.ThemeHelper;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;

public class SmartAdBannerFCCards extends SmartAdBannerFC {

    public SmartAdBannerFCCards(Context context) {
        super(context);
    }

    public static final int NONE = 0;
    /**
     * Remote config keys read in createMsAdView. The first gives the delay in ms before the
     * parent's resume runs; the second gives the string that card ids are matched against.
     */
    private static final String TAG_MANAGER_SMART_AD_BANNER_DURATION = "smartAdBannerDuration";
    private static final String TAG_MANAGER_BANNER_CARD_LIST = "bannerCardList";
    /**
     * These flags are set together by updateDeviceConfigurations and are not exclusive. A
     * 300x800dp screen sets both AdHeight32 and AdHeight90, while a 400x380dp screen sets none of
     * them.
     */
    private boolean AdHeight32;
    private String descriptionMsgText;
    private String descriptionMsgBuffer;
    private String descriptionDelimiter;
    private boolean AdHeight90;
    private boolean AdHeight50;
    private boolean isOurAppsCard;
    private boolean isTablet;
    private String descriptionTitleText;
    private Spanned descriptionText;
    private AppCompatButton button;
    private View iconView;
    private TextView descriptionTextView;
    private String cardTrackingID;

    private boolean isLightTheme;
    private LinearLayout.LayoutParams buttonLayoutParams;
    private LinearLayout.LayoutParams iconLayoutParams;
    private int adsDuration;
    private String bannerCardList;
    /**
     * Boxed, so the flag can also be null. Every override tests it with Boolean.FALSE.equals, so
     * null behaves like true, except in createMsAdView, which then builds the card but hides the
     * view.
     */
    public Boolean enabled = true;

    private int descriptionTextMaxLines;
    private int iconSize;
    private int iconMargin;

    // backgrounds
    private static int aquaMailBackgroundColor = 0xFF00838F;
    private static int blackColor = 0xFF000000;
    /**
     * Palette for the cards. The Dark-suffixed values go into the dark-theme slots of the
     * BannerCard constructor, and the others go into the light slots.
     */
    private static int convertFilesBackgroundColor = 0xFFB5088A;
    private static int convertFilesBackgroundColorDark = 0xFFB5088A;
    private static int convertFilesBtnColor = 0xffffffff;
    private static int freeSpaceBackgroundColor = 0xFF002543;
    private static int freeSpaceBackgroundColorDark = 0xFF92BADA;
    private static int freeSpaceBtnColor = 0xFF92BADA;
    private static int freeSpaceBtnColorDark = 0xFF002543;
    private static int get50GBBackgroundColor = 0xFFF28800;
    private static int get50GBBtnColor = 0xffffffff;
    private static int getItAllBackgroundColor = 0xFF6F4BB4;
    private static int getItAllBtnColor = 0xFFFFE050;
    private static int mediaBackgroundColor = 0xFF3F7D32;
    private static int officeBackgroundColor = 0xFF1E63A9;
    private static int oxfordBackgroundColor = 0xFF6C839A;
    private static int pdfBackgroundColor = 0xFF127AC3;
    private static int removeAdsBackgroundColor = 0xFF6BC8FC;
    private static int removeAdsBtnColor = 0xFFffca28;

    private static int restoreFilesBackgroundColor = 0xFF46466A;
    private static int restoreFilesBackgroundColorDark = 0xFF6BC59F;
    private static int restoreFilesBtnColor = 0xFF6BC59F;
    private static int restoreFilesBtnColorDark = 0xFF46466A;

    private static int secureFilesBackgroundColor = 0xFF00395F;
    private static int secureFilesBackgroundColorDark = 0xFF00897B;
    private static int secureFilesBtnColor = 0xFF00897B;
    private static int secureFilesBtnColorDark = 0xFF00395F;
    private static int tutorBackgroundColor = 0xFF1D1D1D;

    private static int whiteColor = 0xffffffff;

    /**
     * Edits the pool in place. Entries to drop are collected first so the list is not modified
     * while it is being iterated, and objects that are neither BannerCard nor OurAppsItem are
     * kept.
     */
    private void filterValidCardsOnly(ArrayList<Object> bannerCardPool) {
        // filter invalid cards
        ArrayList<Object> objectsToRemove = new ArrayList<>();
        for (Object bannerCard : bannerCardPool) {
            if (bannerCard instanceof BannerCard) {
                // This is a substring test on bannerCardList, which must already be set by
                // createMsAdView. With the default "RemoveAds", only that built-in card survives.
                if (!bannerCardList.contains(((BannerCard) bannerCard).trackingId)) {
                    objectsToRemove.add(bannerCard);
                }
            } else if (bannerCard instanceof OurAppsItem) {
                if (!bannerCardList.contains(((OurAppsItem) bannerCard).getAppId())) {
                    objectsToRemove.add(bannerCard);
                }
            }
        }
        bannerCardPool.removeAll(objectsToRemove);

        // fall back to the Remove Ads banner when no card is left
        if (bannerCardPool.isEmpty()) {
            // Added only when filtering left nothing, so the random pick never sees an empty pool.
            // This card matches the RemoveAds entry in BannerCard.cards and uses the same colors
            // for the light and dark themes.
            bannerCardPool.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_remove_ads_description_msg),
                            BaseApplication.get().getString(R.string.remove_ads),
                            removeAdsBackgroundColor,
                            removeAdsBtnColor,
                            blackColor,
                            blackColor,
                            removeAdsBackgroundColor,
                            blackColor,
                            removeAdsBtnColor,
                            blackColor,
                            "RemoveAds"
                    )
            );
        }
    }


    /**
     * Builds new params, stores them in the iconLayoutParams field and returns them. The 26dp size
     * given to the constructor is replaced at once by iconSize. Vertical margins apply top and
     * bottom, horizontal margins apply left and right, and all values are converted from dp to px.
     */
    private LinearLayout.LayoutParams getCorrectIconLayoutParams(int iconSize, int verticalMargins, int horizontalMargins) {

        iconLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(26),
                DensityUtils.dpToPx(26)
        );
        iconLayoutParams.gravity = Gravity.CENTER;
        iconLayoutParams.width = DensityUtils.dpToPx(iconSize);
        iconLayoutParams.height = DensityUtils.dpToPx(iconSize);
        iconLayoutParams.setMargins(
                DensityUtils.dpToPx(horizontalMargins),
                DensityUtils.dpToPx(verticalMargins),
                DensityUtils.dpToPx(horizontalMargins),
                DensityUtils.dpToPx(verticalMargins)
        );
        return iconLayoutParams;
    }

    /**
     * Returns a transparent placeholder at once and swaps in the bitmap when loading ends, so the
     * card can be drawn before the image arrives. On error the placeholder stays transparent.
     */
    private Drawable getDrawableOurApps(String imageUrl) {
        final PlaceholderDrawable placeholder = new PlaceholderDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageLoader.load(imageUrl, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();

                int max = width > height ? width : height;

                final int resizeDimension = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, BaseApplication.get().getResources().getDisplayMetrics())); //create a proportional scale
                // The longer side is scaled to 48dp in px and the other side keeps the ratio, with
                // integer division truncating. At density 2 (96px), a 200x100 bitmap becomes
                // 96x48.
                int imgW = resizeDimension * width / max;
                int imgH = resizeDimension * height / max;

                final BitmapDrawable d = new BitmapDrawable(BaseApplication.get().getResources(), Bitmap.createScaledBitmap(bitmap, imgW, imgH, true)); //resize final image

                placeholder.setDrawable(d);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        return placeholder;
    }

    /**
     * Maps an app id to a background color, and any unlisted id falls back to black. Unlike
     * BannerCard colors, this choice ignores the theme.
     */
    private int getOurAppsCardColor(String appId) {
        int bgColor;
        switch (appId) {
            case "AQUAMAIL": {
                bgColor = aquaMailBackgroundColor;
                break;
            }
            case "OFFICE_SUITE": {
                bgColor = officeBackgroundColor;
                break;
            }
            case "OXFORD_DICT": {
                bgColor = oxfordBackgroundColor;
                break;
            }
            case "PDF_SCANNER": {
                bgColor = pdfBackgroundColor;
                break;
            }
            case "TUTOR_EXTRA": {
                bgColor = tutorBackgroundColor;
                break;
            }
            case "UBREADER": {
                bgColor = mediaBackgroundColor;
                break;
            }
            default: {
                bgColor = blackColor;
            }
        }
        return bgColor;
    }

    private View.OnClickListener getOurAppsOnClickListener(Uri marketUri) {
        return new OpenUriClickListener(marketUri);
    }

    /**
     * Reads the current screen size in dp to set the three height flags and isTablet. For example,
     * a 360x640dp screen sets only AdHeight50. A height of exactly 380dp with a width of at least
     * 320dp sets none of them.
     */
    private void updateDeviceConfigurations(Context applicationContext) {
        Configuration config = applicationContext.getResources().getConfiguration();
        float screenHeightDp = config.screenHeightDp;
        float screenWidthDp = config.screenWidthDp;
        AdHeight32 = screenWidthDp < 320 || screenHeightDp < 380;
        AdHeight90 = screenHeightDp > 700;
        AdHeight50 = screenHeightDp > 380 && screenHeightDp <= 700;
        isTablet = DialogUtils.isTablet(getContext(), false);

    }

    @Override
    public View createMsAdView(Context context, ViewGroup rootView) {
        // FALSE returns the parent's hidden upgrade view, while null or true go on to build a
        // card.
        if (Boolean.FALSE.equals(enabled))
            return super.createMsAdView(context, rootView);

        LayoutInflater inflater = LayoutInflater.from(context);
        View aV = inflater.inflate(R.layout.ad_layout_banner_cards, rootView, false);
        aV.setOnClickListener(new CardsGoPremiumClickListener(this));
        aV.findViewById(R.id.failback_gopro_btn).setOnClickListener(new CardsGoPremiumClickListenerAlt(this));
        ViewUtils.show2(aV);
        // Theme, duration and card list are read before loadRandomBanner because
        // loadRandomBannerImpl reads isLightTheme and filterValidCardsOnly reads bannerCardList.
        isLightTheme = ThemeHelper.isLightTheme(context);

        // The value 10000 is the fallback passed to getInt, and the result later becomes the
        // postDelayed delay in the resume overrides.
        adsDuration = TagManager.getInt(TAG_MANAGER_SMART_AD_BANNER_DURATION, 10000);
        bannerCardList = TagManager.getStringWithFallback(TAG_MANAGER_BANNER_CARD_LIST, "RemoveAds");

        // Card selection finishes in a callback, so the view may be returned before its card is
        // drawn.
        loadRandomBanner(aV);

        if (enabled == null) {
            aV.setVisibility(GONE);
        }

        // This event is sent on every creation through this path, including when enabled is null
        // and the view has just been hidden.
        Analytics.newEvent("add_banner_shown").send();
        return aV;
    }

    @Override
    public AdRequestTracking.Container getAdRequestContainer() {
        return AdRequestTracking.Container.SMART_AD_BANNER_FC_CARDS;
    }

    /**
     * Fills the shared static BannerCard.cards only when it is empty, so the first call from any
     * instance builds it and later calls reuse it. A new empty pool is created on each call and
     * filled inside the callback.
     */
    public void loadRandomBanner(View baseAdsView) {
        ArrayList<Object> bannerCardPool = new ArrayList<>();

        if (BannerCard.cards.isEmpty()) {
            BannerCard.cards.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_get_it_all_description_msg),
                            BaseApplication.get().getString(R.string.banner_get_it_all_button_msg),
                            getItAllBackgroundColor,
                            getItAllBtnColor,
                            blackColor,
                            whiteColor,
                            getItAllBackgroundColor,
                            whiteColor,
                            getItAllBtnColor,
                            blackColor,
                            "GetItAll"
                    )
            );

            // The same value is formatted into both the description string and the button string.
            int value = 50;
            BannerCard.cards.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_get_50_gb_description_msg, value),
                            BaseApplication.get().getString(R.string.banner_get_50_gb_button_msg, value),
                            get50GBBackgroundColor,
                            get50GBBtnColor,
                            blackColor,
                            whiteColor,
                            get50GBBackgroundColor,
                            whiteColor,
                            get50GBBtnColor,
                            blackColor,
                            "Get50GB"
                    )
            );

            BannerCard.cards.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_secure_files_description_msg),
                            BaseApplication.get().getString(R.string.banner_secure_files_button_msg),
                            secureFilesBackgroundColor,
                            secureFilesBtnColor,
                            whiteColor,
                            whiteColor,
                            secureFilesBackgroundColorDark,
                            whiteColor,
                            secureFilesBtnColorDark,
                            whiteColor,
                            "SecureFiles"
                    )
            );

            BannerCard.cards.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_restore_files_description_msg),
                            BaseApplication.get().getString(R.string.banner_restore_files_button_msg),
                            restoreFilesBackgroundColor,
                            restoreFilesBtnColor,
                            blackColor,
                            whiteColor,
                            restoreFilesBackgroundColorDark,
                            blackColor,
                            restoreFilesBtnColorDark,
                            whiteColor,
                            "RestoreFiles"
                    )
            );

            BannerCard.cards.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_free_up_space_description_msg),
                            BaseApplication.get().getString(R.string.banner_free_up_space_button_msg),
                            freeSpaceBackgroundColor,
                            freeSpaceBtnColor,
                            blackColor,
                            whiteColor,
                            freeSpaceBackgroundColorDark,
                            blackColor,
                            freeSpaceBtnColorDark,
                            whiteColor,
                            "FreeUpSpace"
                    )
            );

            BannerCard.cards.add(
                    new BannerCard(BaseApplication.getFormattedString(R.string.banner_convert_files_description_msg_v2, 1200),
                            BaseApplication.get().getString(R.string.fc_premium_feature_convert),
                            convertFilesBackgroundColor,
                            convertFilesBtnColor,
                            blackColor,
                            whiteColor,
                            convertFilesBackgroundColorDark,
                            whiteColor,
                            convertFilesBtnColor,
                            blackColor,
                            "ConvertFiles"
                    )
            );

            BannerCard.cards.add(
                    new BannerCard(BaseApplication.get().getString(R.string.banner_remove_ads_description_msg),
                            BaseApplication.get().getString(R.string.remove_ads),
                            removeAdsBackgroundColor,
                            removeAdsBtnColor,
                            blackColor,
                            blackColor,
                            removeAdsBackgroundColor,
                            blackColor,
                            removeAdsBtnColor,
                            blackColor,
                            "RemoveAds"
                    )
            );
        }

        // updateDeviceConfigurations runs inside the callback, so screen sizes are measured when
        // the items arrive rather than when the view was created.
        OurAppsManager ourAppsManager = new OurAppsManager();
        ourAppsManager.loadItems(ourAppsItems -> {
            updateDeviceConfigurations(getContext());
            loadRandomBannerImpl(baseAdsView, bannerCardPool, ourAppsItems);
        });
    }

    /**
     * Builds the pool, picks one entry with a new Random, then styles the button, description,
     * icon and root background from that pick. BannerCard picks use theme colors and a premium
     * title. App picks use fixed colors, the app title and store-link listeners.
     */
    public void loadRandomBannerImpl(View baseAdsView, ArrayList<Object> bannerCardPool, ArrayList<OurAppsItem> ourAppsItems) {
        // Removes every item whose getVisible() returns true, so only items reporting false join
        // the pool. The caller's list is changed in place.
        for (ListIterator<OurAppsItem> it = ourAppsItems.listIterator(); it.hasNext(); ) {
            OurAppsItem item = it.next();
            if (item.getVisible()) {
                it.remove();
            }
        }
        // App items come before built-in cards, which does not affect the uniform pick below.
        bannerCardPool.addAll(ourAppsItems);
        bannerCardPool.addAll(BannerCard.cards);

        // filter invalid cards
        filterValidCardsOnly(bannerCardPool);

        // The pool is never empty here because filterValidCardsOnly adds a fallback card. With 3
        // entries, nextInt(3) yields an index from 0 to 2.
        Object chosenCard = bannerCardPool.get((new Random()).nextInt(bannerCardPool.size()));

        button = baseAdsView.findViewById(R.id.failback_gopro_btn);
        descriptionTextView = baseAdsView.findViewById(R.id.description_text);
        iconView = baseAdsView.findViewById(admost.sdk.R.id.icon);
        String buttonTextMsg;
        int bgColor;
        int defaultButtonColor;
        int descriptionTextColor;
        int buttonTextColor;
        Drawable icon;
        // The button gets 2dp rounded corners, and its fill color is set after the branch below
        // chooses it.
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(DensityUtils.dpToPx(2));

        if (chosenCard instanceof BannerCard) {
            isOurAppsCard = false;

            BannerCard card = ((BannerCard) chosenCard);
            cardTrackingID = card.trackingId;
            buttonTextMsg = card.buttonText;

            bgColor = isLightTheme ? card.backgroundColor : card.darkBackgroundColor;
            defaultButtonColor = isLightTheme ? card.buttonColor : card.darkButtonColor;
            descriptionTextColor = isLightTheme ? card.descriptionColor : card.darkDescriptionColor;
            buttonTextColor = isLightTheme ? card.buttonTextColor : card.darkButtonTextColor;

            descriptionMsgBuffer = card.description;
            descriptionTextMaxLines = AdHeight32 ? 1 : 2;
            // Tablets show the bold title, a line break and the description. Phones show only the
            // bold title, because both the delimiter and the message are empty.
            if (isTablet) {
                descriptionDelimiter = "<br>";
                descriptionMsgText = descriptionMsgBuffer;
            } else {
                descriptionMsgText = "";
                descriptionDelimiter = "";
            }

            descriptionTitleText = BaseApplication.get().getString(R.string.app_name) + " " + BaseApplication.get().getString(R.string.premium);

            icon = DialogUtils.getDrawable(R.drawable.fc_launcher_vector);

        } else {
            // App cards always include the description. The delimiter is a line break, or four
            // spaces on the smallest height class, so the title and text share one line there.
            String delimiter = "<br>";
            isOurAppsCard = true;

            OurAppsItem ourAppsItem = ((OurAppsItem) chosenCard);
            cardTrackingID = ourAppsItem.getAppId();
            descriptionTitleText = ourAppsItem.getTitle();

            descriptionMsgText = ourAppsItem.getDescription();
            descriptionMsgBuffer = descriptionMsgText;

            buttonTextMsg = BaseApplication.get().getString(R.string.fc_go_premium_message_action_smallcaps);
            bgColor = getOurAppsCardColor(ourAppsItem.getAppId());

            defaultButtonColor = AppHelpers.getAppColor(R.color.white);
            descriptionTextColor = AppHelpers.getAppColor(R.color.white);
            buttonTextColor = AppHelpers.getAppColor(R.color.go_premium_navigation_bar);
            if (AdHeight32) {
                delimiter = "    ";
            }
            descriptionDelimiter = delimiter;

            icon = getDrawableOurApps(ourAppsItem.getImageSrc());

            // Both the button and the whole card open the item's store URL, replacing the upgrade
            // listeners set in createMsAdView. BannerCard picks keep those upgrade listeners.
            button.setOnClickListener(getOurAppsOnClickListener(Uri.parse(ourAppsItem.getMarketUrl())));
            baseAdsView.setOnClickListener(getOurAppsOnClickListener(Uri.parse(ourAppsItem.getMarketUrl())));
        }

        // Keeps AdHeight90 only on phones. The field is recomputed by updateDeviceConfigurations
        // before each render.
        if (AdHeight90 && !isTablet) {
            AdHeight90 = true;
        } else {
            AdHeight90 = false;
        }


        // Tall phones get a 40dp icon with 25dp top and bottom margins and 8dp side margins.
        if (AdHeight90) {
            iconSize = 40;
            iconMargin = 25;
            iconLayoutParams = getCorrectIconLayoutParams(iconSize, iconMargin, 8);
            iconView.setLayoutParams(iconLayoutParams);
        }

        buttonBackground.setColor(defaultButtonColor);
        button.setText(buttonTextMsg);
        button.setBackground(buttonBackground);
        button.setTextColor(buttonTextColor);
        descriptionTextView.setTextColor(descriptionTextColor);


        // On phones, the icon and button get 8dp side margins and keep their current vertical
        // margins. On tall phones, the icon params read here are the ones set just above.
        if (!isTablet) {
            buttonLayoutParams = ((LinearLayout.LayoutParams) button.getLayoutParams());
            iconLayoutParams = ((LinearLayout.LayoutParams) iconView.getLayoutParams());

            iconLayoutParams.setMargins(
                    DensityUtils.dpToPx(8),
                    iconLayoutParams.topMargin,
                    DensityUtils.dpToPx(8),
                    iconLayoutParams.bottomMargin
            );

            iconView.setLayoutParams(iconLayoutParams);

            buttonLayoutParams.setMargins(
                    DensityUtils.dpToPx(8),
                    buttonLayoutParams.topMargin,
                    DensityUtils.dpToPx(8),
                    buttonLayoutParams.bottomMargin
            );
            button.setLayoutParams(buttonLayoutParams);
            buttonLayoutParams.gravity = Gravity.CENTER;
        }

        // For a tablet BannerCard the markup is <b>title</b><br>description, and on a phone it is
        // just <b>title</b>.
        String htmlText = "<b>";
        htmlText += descriptionTitleText;
        htmlText += "</b>";
        htmlText += descriptionDelimiter;
        htmlText += descriptionMsgText;

        descriptionText = Html.fromHtml(htmlText);
        SpannableString ss1 = new SpannableString(descriptionText);

        // The bold title leads the parsed text, so its first title-length characters are enlarged
        // by 15%.
        ss1.setSpan(new RelativeSizeSpan(1.15f), 0, descriptionTitleText.length(), 0);

        descriptionTextView.setText(ss1);
        iconView.setBackground(icon);

        baseAdsView.findViewById(R.id.root_layout).setBackgroundColor(bgColor);
    }

    /**
     * When cards are disabled, this keeps the parent's fixed label. Otherwise it logs a tap and
     * passes the chosen card id plus "_banner", for example GetItAll_banner.
     */
    @Override
    public void openGoPremium() {
        if (Boolean.FALSE.equals(enabled)) {
            super.openGoPremium();
            return;
        }

        Analytics.newEvent("add_banner_tapped").send();
        String upsell_message = cardTrackingID + "_" + "banner";
        GoPremiumActivity.startGoPremiumFCActivity(getContext(), upsell_message);
    }

    /**
     * Setting true shows the view held in the inherited _imageMsAdView field. Setting false only
     * stores the flag, which the other overrides consult later.
     */
    @Override
    public void setBannerCardsEnabled(boolean bannerCardsEnabled) {
        this.enabled = bannerCardsEnabled;
        if (bannerCardsEnabled) {
            ViewUtils.show2(_imageMsAdView);
        }
    }

    /**
     * Unless enabled is FALSE, the parent's resume runs only after adsDuration ms (10000 unless
     * configured), and each call posts its own delayed resume. When enabled is FALSE, the parent's
     * resume runs at once.
     */
    @Override
    public void resumeAdMob() {
        if (Boolean.FALSE.equals(enabled)) {
            super.resumeAdMob();
            return;
        }

        postDelayed(() -> {
            super.resumeAdMob();
        }, adsDuration);
    }

    /**
     * Follows the same delay rule as the override above, applied to the other parent resume
     * method.
     */
    @Override
    public void resumeFacebook() {
        if (Boolean.FALSE.equals(enabled)) {
            super.resumeFacebook();
            return;
        }

        postDelayed(() -> {
            super.resumeFacebook();
        }, adsDuration);
    }

    /**
     * Holds the texts and the light and dark color sets for one built-in card, and
     * loadRandomBannerImpl picks a set based on isLightTheme.
     */
    public static class BannerCard {

        /**
         * Shared by all instances and filled once by loadRandomBanner. Entries are never removed,
         * because the pool only copies them.
         */
        public static ArrayList<BannerCard> cards = new ArrayList<>();
        public final int descriptionColor;
        public final int buttonColor;
        public final String trackingId;
        public final String description;
        public final String buttonText;
        public final int buttonTextColor;
        public final int backgroundColor;
        public final int darkDescriptionColor;
        public final int darkButtonColor;
        public final int darkButtonTextColor;
        public final int darkBackgroundColor;


        /**
         * The argument order differs between the two sets. Light is background, button, button
         * text, description; dark is background, description, button, button text. For example,
         * SecureFiles passes its dark background, white description, dark button color and white
         * button text.
         */
        public BannerCard(
                String description,
                String buttonText,
                int bgColor,
                int btnColor,
                int btnTextColor,
                int descriptionTextColor,
                int bgColor2,
                int descriptionTextColor2,
                int btnColor2,
                int btnTextColor2,
                String trackingId) {
            this.description = description;
            this.buttonText = buttonText;
            this.backgroundColor = bgColor;
            this.buttonColor = btnColor;
            this.buttonTextColor = btnTextColor;
            this.descriptionColor = descriptionTextColor;

            this.darkBackgroundColor = bgColor2;
            this.darkDescriptionColor = descriptionTextColor2;
            this.darkButtonColor = btnColor2;
            this.darkButtonTextColor = btnTextColor2;

            this.trackingId = trackingId;
        }
    }
}
