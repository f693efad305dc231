/*
 * Turns a custom message from the server into a message-center entry that can show as a
 * notification, list message, banderol, navigation drawer item or popup. init picks the localized
 * title and content, merges the payloads into one string map, and reads display flags, colors,
 * popup repeat limits, icon URLs, ids and installed-app conditions from that map. The display
 * checks combine those flags with isValid, which is fixed when init runs. They also use
 * isValidInRuntime, which checks expiry, platform usage and the push tag again on every call.
 * setOriginalMessageData, or the one-argument constructor, has to run before the getters, because
 * only init fills _id and _payload.
 */
package com.fenlerel.office.fragment.msgcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenlerel.apps.MsAppsClient;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.PushNotificationData;
import com.fenlerel.office.monetization.CustomNotification;

import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.core2.BaseApplication;
import app.anon.PushNotificationManager;
import app.msgcenter.RuntimeCheck;
import app.about.IntentFactory;
import com.fenlerel.office.util.DialogUtils;
import app.logging.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * The Jackson-annotated fields hold the raw message and how often and when it was shown. Transient
 * fields hold objects that are only cached at runtime: the intent and the drawables.
 */
public class CustomMessage extends BaseMessage implements RuntimeCheck {

    /**
     * These tags are keys into _payload. init and the getters look them up, and each value is a
     * string that the code parses as needed.
     */
    public static String BANDEROL_CTA_TAG = "banderolCTA";
    public static String BANDEROL_CTA_BORDER_COLOR_TAG = "banderolCTABorderColor";
    public static String BANDEROL_BACKGROUND_COLOR = "banderolBackgroundColor";
    public static String BANDEROL_TEXT_COLOR = "banderolTextColor";
    public static String DISPLAY_AS_NOTIFICATION_TAG = "displayAsNotification";
    public static String DISPLAY_AS_MESSAGE_TAG = "displayAsMessage";
    public static String DISPLAY_AS_BANDEROL_TAG = "displayAsBanderol";
    public static String DISPLAY_AS_NAVIGATION_DRAWER_ITEM_TAG = "displayAsNavigationDrawerItem";
    public static String DISPLAY_AS_POPUP2_TAG = "displayAsPopup2";
    public static String DISPLAY_AS_POPUP_AGAIN_DAYS_TAG = "displayAgainAsPopup";
    public static String DISPLAY_AS_POPUP_AGAIN_MAX_TAG = "displayAgainAsPopupMax";
    public static String DISPLAY_AS_UNDISMISSABLE_NOTIFICATION = "displayAsUndismissableNotification";
    public static String EXECUTE_ACTION_IMMEDIATELY_TAG = "executeActionImmediately";
    public static String CUSTOM_ICON_TAG = "customIconURL";
    public static String NAVIGATION_DRAWER_ICON_URL_TAG = "navigationDrawerIconURL";
    public static String NAVIGATION_DRAWER_TITLE_TAG = "navigationDrawerTitle";
    public static String NOTIFICATION_PICTURE_URL_TAG = "notificationPictureURL";
    public static String TRACKING_ID_TAG = "trackingID";
    public static String GROUP_TAG = "group";
    public static String DELETE_BEFORE_ADD_MESSAGE_IDS_TAG = "deleteBeforeAddMessageIDs";
    public static String DISABLE_WHEN_APPS_INSTALLED_TAG = "disableWhenAppsInstalled";
    public static String ENABLE_WHEN_APPS_INSTALLED_TAG = "enableWhenAppsInstalled";
    public static String POPUP_TEXT_COLOR = "popupTextColor";
    public static String POPUP_SPECIAL_COLOR = "popupSpecialColor";
    public static String SHOW_SPLASH = "showSplash";

    private static final long serialVersionUID = 6500788852638701529L;
    /**
     * Copied from the original message in init, and getNotificationID hashes it. It stays null
     * when the no-argument constructor is used without setOriginalMessageData.
     */
    private String _id;

    private String _trackingID;
    private boolean _receivedFromPush;

    private String _groupID;
    private String[] _deleteBeforeAddMessageIDs;
    private String _navigationDrawerIconURL;
    private String _notificationPictureURL;
    private String _navigationDrawerTitle;
    private boolean _showNavigationDrawer;
    private String _banderolBackgroundColor;
    private String _banderolTextColor;

    /**
     * Set once at the end of init from the installed-app lists, and not checked again by later
     * calls.
     */
    private boolean _isValid;

    @JsonIgnore
    public void cancelNotification() {
        // Uses the same id that getNotificationID derives from the message id, so it cancels the
        // notification that was posted for this message.
        CustomNotification.getNotificationManager().cancel(getNotificationID());
    }

    public boolean executeActionImmediately() {
        return _executeActionImmediately;
    }

    /**
     * The source data that init reads. Keeping it serialized lets init run again on the same data.
     */
    @JsonProperty("originalMessageData")
    private MsAppsClient.CustomMsg _originalMessageData = null;
    @JsonProperty("notificationShown")
    private boolean _notificationShown = false;
    @JsonProperty("popupShown")
    private boolean _popupShown = false;
    /**
     * -1 means the popup is not marked as shown. setShownInMessagePopup sets it to the current
     * time or back to -1.
     */
    @JsonProperty("popupShownDate")
    private long _popupShownDate = -1;
    /**
     * Counts every call to setShownInMessagePopup, including calls with false.
     * shouldShowPopupAfterOffset compares it with _showPopupMax.
     */
    @JsonProperty("popupShownCounter")
    private int _popupShownCounter = 0;
    @JsonProperty("shownInNavDrawer")
    private boolean _shownInNavDrawer = false;

    /**
     * Epoch millis after which isValidInRuntime rejects the message. Values of zero or below
     * disable the check.
     */
    @JsonProperty("activeTo")
    private long _activeTo = -1;

    /**
     * Filled by resolveCustomMsgItem from the English, language and language_country items, with
     * later ones taking over.
     */
    private MsAppsClient.CustomMsgItem _messageContent = new MsAppsClient.CustomMsgItem();
    /**
     * The merged payload. The original message's entries go in first and the localized item's
     * entries overwrite any key they share.
     */
    private Map<String, String> _payload = new HashMap<>();

    /**
     * Built lazily by getOpenIntent and cached. It is transient, so it is rebuilt after
     * deserialization.
     */
    public transient Intent _intent = null;

    private boolean _showNotification = false;
    private boolean _showMessage = false;
    private boolean _showBanderol = false;
    private boolean _showPopup2 = false;
    /**
     * Fractional days are allowed: for example, 0.5 waits 12 hours before the popup may show
     * again. 0 disables repeats.
     */
    private float _showPopupDaysOffset = 0;
    /**
     * Caps how many times the popup may be shown in total. 0 means no cap.
     */
    private int _showPopupMax = 0;

    private boolean _executeActionImmediately = false;

    private String _customIconURL = null;
    /**
     * Cached by getIcon. It is transient, so after deserialization it is recreated from
     * _customIconURL.
     */
    public transient Drawable _customIcon = null;
    public transient Drawable _drawerIcon = null;
    private boolean _isOngoing = false;
    private boolean _showSplash = false;

    private String _runAppIfInstalled;
    private String _disableWhenPlatformUsed = null;
    private String _enableWhenPlatformUsed = null;
    private String _platformUsedLast = null;
    private String _platformNotUsedLast = null;

    public boolean isValid() {
        return _isValid;
    }

    public boolean isOngoing() {
        // Undismissable only while the installed-app conditions computed in init still hold.
        return _isOngoing && isValid();
    }

    @Override
    public boolean showSplash() {
        return _showSplash;
    }

    public final void init() {
        // The app's resource locale picks the localized item. For example, language "de" with
        // country "AT" looks up "de" and "de_AT".
        String lang = BaseApplication.get().getResources().getConfiguration().locale.getLanguage();
        String country = BaseApplication.get().getResources().getConfiguration().locale.getCountry();
        // Must run before the merges below, because it fills _messageContent, including its
        // payload.
        resolveCustomMsgItem(_originalMessageData, lang, country);
        // _payload is never cleared, so if init runs a second time, keys that are absent from the
        // new data keep their earlier values.
        _payload.putAll(_originalMessageData.getPayload());
        _payload.putAll(_messageContent.getPayload());

        _id = _originalMessageData.getId();
        // Boolean.parseBoolean is true only for "true", ignoring case. A missing key yields null,
        // which parses to false, so every display flag defaults to off.
        _showNotification = Boolean.parseBoolean(_payload.get(DISPLAY_AS_NOTIFICATION_TAG));
        _showMessage = Boolean.parseBoolean(_payload.get(DISPLAY_AS_MESSAGE_TAG));
        _showBanderol = Boolean.parseBoolean(_payload.get(DISPLAY_AS_BANDEROL_TAG));
        _showNavigationDrawer = Boolean.parseBoolean(_payload.get(DISPLAY_AS_NAVIGATION_DRAWER_ITEM_TAG));
        _showPopup2 = Boolean.parseBoolean(_payload.get(DISPLAY_AS_POPUP2_TAG));
        _executeActionImmediately = Boolean.parseBoolean(_payload.get(EXECUTE_ACTION_IMMEDIATELY_TAG));
        _isOngoing = Boolean.parseBoolean(_payload.get(DISPLAY_AS_UNDISMISSABLE_NOTIFICATION));
        _showSplash = Boolean.parseBoolean(_payload.get(SHOW_SPLASH));

        _banderolBackgroundColor = _payload.get(BANDEROL_BACKGROUND_COLOR);
        _banderolTextColor = _payload.get(BANDEROL_TEXT_COLOR);

        try {
            String activeTo = _payload.get("activeTo");
            // A missing key passes null to Long.parseLong, which throws NumberFormatException. The
            // catch then leaves _activeTo at its current value, which is -1 on a fresh instance.
            _activeTo = PushNotificationData.convertDateIgnoringTimeZone(Long.parseLong(activeTo));

        } catch (Throwable th) {
            // missing or malformed value keeps the message active without a limit
        }
        String receivedFromPush = _payload.get("receivedFromPushNotification");
        // Only the payload decides whether the message counts as pushed. That choice affects
        // deletion in markAsRead, expiry handling and the tag check in isValidInRuntime.
        _receivedFromPush = Boolean.parseBoolean(receivedFromPush);

        String offsetDaysStr = _payload.get(DISPLAY_AS_POPUP_AGAIN_DAYS_TAG);
        if (!TextUtils.isEmpty(offsetDaysStr)) {
            try {
                // If parsing fails, the field keeps its default of 0, and the popup is then never
                // repeated.
                _showPopupDaysOffset = Float.parseFloat(offsetDaysStr);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        String maxDaysStr = _payload.get(DISPLAY_AS_POPUP_AGAIN_MAX_TAG);
        if (!TextUtils.isEmpty(maxDaysStr)) {
            try {
                // Despite the local's name, this is a count cap on popup shows, not a number of
                // days.
                _showPopupMax = Integer.parseInt(maxDaysStr);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        _customIconURL = _payload.get(CUSTOM_ICON_TAG);
        _navigationDrawerIconURL = _payload.get(NAVIGATION_DRAWER_ICON_URL_TAG);
        if (_navigationDrawerIconURL == null) {
            // The drawer falls back to the general custom icon when no drawer-specific URL is
            // given.
            _navigationDrawerIconURL = _customIconURL;
        }
        if (_navigationDrawerIconURL != null) {
            // load the drawer icon ahead of time; the result is not kept here
            ImageLoader.load(_navigationDrawerIconURL, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        _navigationDrawerTitle = _payload.get(NAVIGATION_DRAWER_TITLE_TAG);
        // With no dedicated drawer title, the drawer shows the localized message title.
        if (_navigationDrawerTitle == null) {
            _navigationDrawerTitle = _messageContent.getTitle();
        }

        _trackingID = _payload.get(TRACKING_ID_TAG);
        _groupID = _payload.get(GROUP_TAG);
        _notificationPictureURL = _payload.get(NOTIFICATION_PICTURE_URL_TAG);
        String deleteBeforeAddMessageIDs = _payload.get(DELETE_BEFORE_ADD_MESSAGE_IDS_TAG);
        if (deleteBeforeAddMessageIDs != null) {
            // The split does not trim, so "a, b" yields "a" and " b" with a leading space. The
            // array stays null when the key is absent.
            _deleteBeforeAddMessageIDs = deleteBeforeAddMessageIDs.split(",");
        }

        // Both flags start true, so a missing or empty list puts no restriction on the message.
        boolean enabledByApps = true;
        boolean notDisabledByApps = true;

        String enabledWhenAppsInstalledList = _payload.get(ENABLE_WHEN_APPS_INSTALLED_TAG);

        // Enabled if any listed app is installed, and the loop stops at the first one found. For
        // example, with "x,y" where only y is installed, x gives false and then y gives true.
        if (!TextUtils.isEmpty(enabledWhenAppsInstalledList)) {
            enabledByApps = false;
            String[] pkgs = enabledWhenAppsInstalledList.split(",");
            for (String s : pkgs) {
                enabledByApps = DialogUtils.isAppInstalled(s);
                if (enabledByApps) {
                    break;
                }
            }
        }

        String disabledWhenAppsInstalledList = _payload.get(DISABLE_WHEN_APPS_INSTALLED_TAG);
        // Disabled as soon as any listed app is installed. Otherwise the flag stays true after the
        // loop.
        if (!TextUtils.isEmpty(disabledWhenAppsInstalledList)) {
            String[] pkgs = disabledWhenAppsInstalledList.split(",");
            for (String s : pkgs) {
                notDisabledByApps = !DialogUtils.isAppInstalled(s);
                if (!notDisabledByApps) {
                    break;
                }
            }
        }

        // Installing or removing apps later does not change this value until init runs again.
        _isValid = enabledByApps && notDisabledByApps;

        _runAppIfInstalled = _payload.get("runAppIfInstalled");

        // These raw comma-separated platform lists and grace-period values are kept for
        // isValidInRuntime, which evaluates them on each call.
        _disableWhenPlatformUsed = _payload.get("disableWhenPlatformUsed");
        _enableWhenPlatformUsed = _payload.get("enableWhenPlatformUsed");
        _platformUsedLast = _payload.get("platformUsedLast");
        _platformNotUsedLast = _payload.get("platformNotUsedLast");

    }

    public String[] getDeleteBeforeAddMessageIDs() {
        return _deleteBeforeAddMessageIDs;
    }

    public boolean isNotificationShown() {
        return _notificationShown;
    }

    @JsonIgnore
    public String getId() {
        return _id;
    }

    @Override
    public IMessageCenterType.Type getType() {
        return IMessageCenterType.Type.custom;
    }

    @Override
    public Drawable getIcon() {
        // The icon is resolved once and then cached. With a URL, a DelegatingDrawable that wraps
        // the default icon is returned at once, and it switches to the bitmap when loading
        // finishes. If loading fails, it keeps showing the default icon.
        if (_customIcon == null) {
            if (TextUtils.isEmpty(_customIconURL)) {
                _customIcon = super.getIcon();
            } else {
                DelegatingDrawable resolver = new DelegatingDrawable(super.getIcon());
                ImageLoader.load(_customIconURL, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        BitmapDrawable bd = new BitmapDrawable(BaseApplication.get().getResources(), bitmap);
                        resolver.setDelegate(bd);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                _customIcon = resolver;
            }
        }
        return _customIcon;
    }

    @Override
    public String getTitle() {
        return _messageContent.getTitle();
    }

    @Override
    public String getSubtitle() {
        return _messageContent.getContent();
    }

    @Override
    public String getAgitationBarMessage() {
        return getSubtitle();
    }

    @Override
    public boolean incrementsCounter() {
        // Only messages flagged displayAsMessage add to the unread counter.
        return _showMessage;
    }

    @Override
    public void setShownInMessagePopup(boolean v) {
        _popupShown = v;
        // The counter goes up even when v is false, so resetting the shown flag still uses up one
        // of the _showPopupMax shows.
        _popupShownCounter++;
        if (_popupShown) {
            _popupShownDate = System.currentTimeMillis();
        } else {
            _popupShownDate = -1;
        }
    }

    @JsonIgnore
    public Intent getOpenIntent() {
        // Installation is checked on every call, and that launch intent is not cached. Otherwise
        // the payload-built intent is created once and then reused.
        if (!TextUtils.isEmpty(_runAppIfInstalled) && DialogUtils.isAppInstalled(_runAppIfInstalled)) {
            return IntentFactory.getLaunchIntent(_runAppIfInstalled);
        } else {
            if (_intent == null) {
                _intent = IntentFactory.createIntent(_payload);
            }
            return _intent;
        }
    }

    public final void resolveCustomMsgItem(MsAppsClient.CustomMsg customMsg, String currentLang, String currentCountry) {
        MsAppsClient.CustomMsgItem engCustomMsgItem = customMsg.getItems().get("en");
        MsAppsClient.CustomMsgItem langCustomMsgItem = customMsg.getItems().get(currentLang);
        // Items are keyed "en", the language code and language_country, for example "de_AT". A
        // missing key gives null, which copyCustomMsgItem skips.
        MsAppsClient.CustomMsgItem countryCustomMsgItem = customMsg.getItems().get(currentLang + "_" + currentCountry);

        // The order matters: each later, more specific item overwrites the earlier ones, so the
        // country item wins over the language item, which wins over English.
        copyCustomMsgItem(_messageContent, engCustomMsgItem);
        copyCustomMsgItem(_messageContent, langCustomMsgItem);
        copyCustomMsgItem(_messageContent, countryCustomMsgItem);
    }

    public final void copyCustomMsgItem(MsAppsClient.CustomMsgItem messageContent, MsAppsClient.CustomMsgItem customMsgItem) {
        if (customMsgItem != null) {
            // Title, language and content are copied only when both title and content are present.
            // The payload is replaced whenever the item exists, so the most specific item's
            // payload wins even if that item has no text.
            if (customMsgItem.getTitle() != null && customMsgItem.getContent() != null) {
                messageContent.setLang(customMsgItem.getLang());
                messageContent.setTitle(customMsgItem.getTitle());
                messageContent.setContent(customMsgItem.getContent());
            }
            messageContent.setPayload(customMsgItem.getPayload());

        }
    }

    @Override
    public String getTrackTagManagerKey() {
        return "message_center_custom_track";
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_illustration_cross_promo_default;
    }

    public int getNotificationID() {
        // Java's % keeps the sign of the dividend, so the result lies between -899 and -501. For
        // example, hashCode 1234 gives -700 - 34 = -734, and hashCode -1234 gives -700 + 34 =
        // -666. Different ids can share the same notification id.
        return -700 - getId().hashCode() % 200;
    }

    public final boolean disableForegroundNotification() {
        // The flag only has an effect while the application reports itself as resumed. In the
        // background, notifications are allowed.
        return BaseApplication.get().resumed && Boolean.parseBoolean(_payload.get("disableForegroundNotification"));
    }

    public String getPayloadData(String tag) {
        return _payload.get(tag);
    }

    public int getPopupSpecialColor() {
        String color = _payload.get(POPUP_SPECIAL_COLOR);
        // The value is hex without a leading "#". For example, "ff0000" becomes 0xffff0000.
        // "#ff0000", or a value above 0x7fffffff such as "ff112233", throws and falls back to
        // grey.
        int value = 0x888888;
        if (color != null) {
            try {
                value = Integer.valueOf(color, 16);
            } catch (Exception e) {
                value = 0x888888;
            }
        }
        // force full opacity
        return value & 0xffffff | 0xff000000;
    }

    public int getPopupTextColor() {
        String color = _payload.get(POPUP_TEXT_COLOR);
        // Parsed the same way as the special color, with white as the fallback for a missing or
        // unparseable value.
        int value = 0xffffff;
        if (color != null) {
            try {
                value = Integer.valueOf(color, 16);
            } catch (Exception e) {
                value = 0xffffff;
            }
        }
        // force full opacity
        return value & 0xffffff | 0xff000000;
    }

    @Override
    public String getBanderolCTA() {
        return _payload.get(BANDEROL_CTA_TAG);
    }

    @Override
    public String getBanderolActionBtnStrokeColor() {
        return _payload.get(BANDEROL_CTA_BORDER_COLOR_TAG);
    }

    @Override
    public String getBanderolTextColor() {
        return _banderolTextColor;
    }

    @Override
    public String toString() {
        return super.toString() + " CustomMessage( " + "_id:" + _id + " _originalMessageData:" + _originalMessageData + " _notificationShown:" + _notificationShown + " _messageContent:" + _messageContent +
                " _payload:" + _payload + " _intent:" + _intent + " _showNotification:" + _showNotification + " _showMessage:" + _showMessage +
                " _showBanderol:" + _showBanderol + " _showPopup2:" + _showPopup2 + "_showPopupDaysOffset:" + _showPopupDaysOffset +
                "_popupShownCounter:" + _popupShownCounter + "_showPopupMax:" + _showPopupMax + "_shownInNavDrawer:" + _shownInNavDrawer +
                "_banderolBackgroundColor:" + _banderolBackgroundColor + "_banderolTextColor:" + _banderolTextColor + "_isOngoing" + _isOngoing + "_showSplash_showSplash" + ")";
    }

    @Override
    public String getBanderolBackgroundColor() {
        return _banderolBackgroundColor;
    }

    @Override
    public boolean shouldShowInAgitationBar() {
        // The banderol needs its flag plus the unread state, not having been closed in the bar,
        // and both validity checks.
        return !isRead() && !isClosedInAgitationBar() && _showBanderol && isValidInRuntime() && isValid();
    }

    @Override
    public boolean shouldShowInPopup() {
        // The first popup needs _popupShown to be false. After that, only
        // shouldShowPopupAfterOffset allows a repeat. The runtime check runs last and may mark the
        // message as read.
        return _showPopup2 && !isRead() && (!_popupShown || shouldShowPopupAfterOffset()) && isValidInRuntime() && isValid();
    }

    public final boolean shouldShowPopupAfterOffset() {
        boolean _show = true;

        // For example, with an offset of 2 days and the popup last shown 3 days ago, this is true.
        // With a zero offset, or with no recorded show date, it is false, so the popup never
        // repeats.
        boolean biggerThenOffsetInDays = _showPopupDaysOffset > 0 && _popupShownDate > 0 && (System.currentTimeMillis() - _popupShownDate >= _showPopupDaysOffset * DateUtils.DAY_IN_MILLIS);
        if (!biggerThenOffsetInDays) {
            return false;
        }

        // For example, with a max of 3 and a counter of 3, the popup stays hidden. The counter
        // includes the first show.
        if (_showPopupMax != 0) {
            if (_popupShownCounter >= _showPopupMax) {
                _show = false;
            }
        }

        return _show;
    }

    public String getTrackingID() {
        return _trackingID;
    }

    public boolean showAsNotification() {
        // Notifications are also suppressed while the app is in the foreground and the payload
        // asks for that.
        return _showNotification && isValid() && isValidInRuntime() && !disableForegroundNotification();
    }

    public boolean showAsMessage() {
        return _showMessage && isValid();
    }

    @JsonIgnore
    public boolean isReceivedFromPush() {
        return _receivedFromPush;
    }

    public void setOriginalMessageData(MsAppsClient.CustomMsg _originalMessageData) {
        this._originalMessageData = _originalMessageData;
        // init runs again on every call and re-reads everything derived from the new data.
        init();
    }

    public void markAsNotificationShown() {
        _notificationShown = true;
    }

    public CustomMessage(MsAppsClient.CustomMsg originalMessageData) {
        setOriginalMessageData(originalMessageData);
    }

    /**
     * Runs no init, so _payload stays empty and _id stays null until setOriginalMessageData is
     * called.
     */
    public CustomMessage() {
    }

    public String getGroupID() {
        return _groupID;
    }

    public String getNotificationPictureURL() {
        return _notificationPictureURL;
    }

    @Override
    public void markAsRead(boolean voluntarily) {
        // Only a voluntary read cancels the system notification.
        if (voluntarily) {
            cancelNotification();
        }
        super.markAsRead(voluntarily);
        // Pushed messages are removed from the message center once the user reads them
        // voluntarily.
        if (_receivedFromPush && voluntarily) {
            // hide message
            MessageCenterController.getInstance().deleteMessage(this);
        }

    }

    @Override
    @JsonIgnore
    public boolean isValidInRuntime() {
        // An expired message always fails this check. For a pushed message, this check also marks
        // it read voluntarily, which cancels its notification and deletes it, so the check has
        // side effects.
        if (_activeTo > 0 && System.currentTimeMillis() > _activeTo) {
            // mark as read. next time no show it
            if (isReceivedFromPush()) {
                markAsRead(true);
            }
            return false;
        }

        boolean result = true;
        String trackTagID = getTrackingID();
        String disableWhenPlatformUsed = _disableWhenPlatformUsed;
        String enableWhenPlatformUsed = _enableWhenPlatformUsed;
        String platformUsedLast = _platformUsedLast;
        String platformNotUsedLast = _platformNotUsedLast;

        boolean logs = MonetizationUtils.enabled;

        StringBuilder log = new StringBuilder();
        log.append("validatePlatformUsed: ").append(trackTagID);

        // Without platform info, only the enable list is considered. The message passes when that
        // list is empty, and pushed messages then also need their tag enabled.
        PlatformsInfo userPlatforms = BaseApplication.getConnectManager().getPlatformsInfo();
        if (userPlatforms == null) {
            boolean enabledAllowed = TextUtils.isEmpty(enableWhenPlatformUsed);

            log.append("\nempty user platforms, ").append("\nenableWhenPlatformUsed: ").append(enableWhenPlatformUsed).append("\nresult:").append(enabledAllowed);
            Logger2.log(Log.DEBUG, "CustomMessage", log.toString());
            // The ternary binds looser than &&, so the tag is checked only when the message is
            // both allowed and pushed. Otherwise the result is just enabledAllowed.
            return enabledAllowed && isReceivedFromPush() ? PushNotificationManager.isCrossPromoEnabled(_payload.get("tag")) : enabledAllowed;
        }

        log.append("\nuser platforms: ").append(userPlatforms.getPlatforms().keySet());

        boolean enabledWhenPlatformUsedIsValid = true;

        if (!TextUtils.isEmpty(enableWhenPlatformUsed)) {
            log.append("\nenableWhenPlatformUsed(");

            // The enable list passes if at least one platform key is allowed by the grace-period
            // rules. The loop stops at the first one.
            String[] enabledList = enableWhenPlatformUsed.split(",");

            boolean isValid = false;
            for (String platformKey : enabledList) {
                isValid = MonetizationUtils.isAllowedByGracePeriods(log, platformKey, userPlatforms, platformUsedLast, platformNotUsedLast);
                if (isValid) {
                    break;
                }

            }
            log.append("\n").append(")");

            enabledWhenPlatformUsedIsValid = isValid;
        }

        boolean disableWhenPlatformUsedIsValid = true;

        if (!TextUtils.isEmpty(disableWhenPlatformUsed)) {
            String[] disabledList = disableWhenPlatformUsed.split(",");

            log.append("\ndisableWhenPlatformUsed(");
            boolean isValid = true;
            // The disable list fails as soon as any platform key is allowed by the grace-period
            // rules.
            for (String platformKey : disabledList) {
                boolean notAllowed = MonetizationUtils.isAllowedByGracePeriods(log, platformKey, userPlatforms, platformUsedLast, platformNotUsedLast);
                if (notAllowed) {
                    isValid = false;
                    break;
                }
            }
            log.append("\n").append(") ");

            disableWhenPlatformUsedIsValid = isValid;
        }

        log.append("\n\tenabledListIsValid = ").append(enabledWhenPlatformUsedIsValid)
                .append("\n\tdisabledListIsValid = ").append(disableWhenPlatformUsedIsValid)
                .append("\nresult=").append(disableWhenPlatformUsedIsValid && enabledWhenPlatformUsedIsValid)
        ;
        Logger2.log(Log.DEBUG, "CustomMessage", log.toString());

        // Both lists must pass. A missing or empty list counts as passing.
        result = disableWhenPlatformUsedIsValid && enabledWhenPlatformUsedIsValid;

        if (result && isReceivedFromPush()) {
            // messages received from push also depend on their tag
            result = PushNotificationManager.isCrossPromoEnabled(_payload.get("tag"));
        }

        return result;
    }
}
