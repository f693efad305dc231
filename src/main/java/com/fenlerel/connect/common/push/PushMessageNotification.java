/*
 * Holds the fields of one push notification as a mutable bean that Jackson reads and writes
 * through its getters and setters. Most properties keep their field names in JSON. The
 * localization keys, their argument lists and the click action are renamed to snake_case by
 * @JsonProperty. Each field carries a @PushMessageDoc text whose first tab-separated parts give
 * the platforms and whether the field is optional or required, followed by its meaning. The simple
 * factory fills the visible text. Every other field stays null until a setter is called, and a
 * default ObjectMapper writes those nulls out.
 */
package com.fenlerel.connect.common.push;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PushMessageNotification {

    /**
     * Fills title, subtitle and body from the arguments and sets a fixed click action. Badge,
     * icon, sound, color, tag and the four localization fields stay null. Arguments are stored as
     * given, so a null argument stays null.
     */
    public static PushMessageNotification simple(String title, String subtitle, String body) {
        PushMessageNotification notification = new PushMessageNotification();
        notification.setTitle(title);
        notification.setBody(body);
        notification.setSubtitle(subtitle);
        // The same fixed string goes into every notification built here and is written under the
        // click_action key.
        notification.setClickAction("ms-dismiss-category");

        return notification;
    }

    /**
     * Badge is typed as a string, so Jackson writes it as a JSON string even when it holds only
     * digits.
     */
    @PushMessageDoc("iOS\tOptional, string\tIndicates the badge on client app home icon.")
    private String badge;

    @PushMessageDoc("Android, iOS\tOptional, string\tIndicates notification body text.")
    private String body;

    /**
     * Jackson writes this list as a JSON array of strings under body_loc_args. An empty list gives
     * [] and an unset one gives null.
     */
    @PushMessageDoc({
            "Android, iOS\tOptional, JSON array as string",
            "Indicates the string value to replace format specifiers in body string for localization.",
            "On iOS, this corresponds to \"loc-args\" in APNS payload.",
            "On Android, these are the format arguments for the string resource. For more information, see Formatting strings."
    })
    @JsonProperty("body_loc_args")
    private List<String> bodyLocArgs;

    @PushMessageDoc({
            "Android, iOS\tOptional, string",
            "Indicates the key to the body string for localization.",
            "On iOS, this corresponds to \"loc-key\" in APNS payload.",
            "On Android, use the key in the app's string resources when populating this value."
    })
    @JsonProperty("body_loc_key")
    private String bodyLocKey;

    @PushMessageDoc({
            "Android, iOS\tOptional, string",
            "The action associated with a user click on the notification.",
            "On Android, if this is set, an activity with a matching intent filter is launched when user clicks the notification.",
            "If set on iOS, corresponds to category in APNS payload."
    })
    @JsonProperty("click_action")
    private String clickAction;

    /**
     * The value is stored verbatim, and no code here checks it against the #rrggbb form named in
     * the doc text.
     */
    @PushMessageDoc("Android\tOptional, string\tIndicates color of the icon, expressed in #rrggbb format")
    private String color;

    @PushMessageDoc("Android\tRequired, string\tIndicates notification icon. On Android: sets value to myicon for drawable resource myicon.")
    private String icon;

    @PushMessageDoc({
            "Android, iOS\tOptional, string",
            "Indicates a sound to play when the device receives the notification. Supports default, or the filename of a sound resource bundled in the app.",
            "Android sound files must reside in /res/raw/, while iOS sound files can be in the main bundle of the client app or in the Library/Sounds folder of the app\u00e2\u20ac\u2122s data container. See the iOS Developer Library for more information."
    })
    private String sound;

    @PushMessageDoc("Android, iOS (Watch)\tRequired (Android), Optional (iOS), string\tIndicates notification title. This field is not visible on iOS phones and tablets.")
    private String subtitle;

    @PushMessageDoc("Android\tOptional, string\tIndicates whether each notification message results in a new entry on the notification center on Android. If not set, each request creates a new notification. If set, and a notification with the same tag is already being shown, the new notification replaces the existing one in notification center.")
    private String tag;

    @PushMessageDoc("Android, iOS (Watch)\tRequired (Android), Optional (iOS), string\tIndicates notification title. This field is not visible on iOS phones and tablets.")
    private String title;

    /**
     * Laid out like bodyLocArgs and written as a JSON array under title_loc_args.
     */
    @PushMessageDoc({
            "Android, iOS\tOptional, JSON array as string",
            "Indicates the string value to replace format specifiers in title string for localization.",
            "On iOS, this corresponds to \"title-loc-args\" in APNS payload.",
            "On Android, these are the format arguments for the string resource. For more information, see Formatting strings."
    })
    @JsonProperty("title_loc_args")
    private List<String> titleLocArgs;

    @PushMessageDoc({
            "Android, iOS\tOptional, string",
            "Indicates the key to the title string for localization.",
            "On iOS, this corresponds to \"title-loc-key\" in APNS payload.",
            "On Android, use the key in the app's string resources when populating this value."
    })
    @JsonProperty("title_loc_key")
    private String titleLocKey;

    public String getBadge() {
        return badge;
    }

    public String getBody() {
        return body;
    }

    public List<String> getBodyLocArgs() {
        return bodyLocArgs;
    }

    public String getBodyLocKey() {
        return bodyLocKey;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getSound() {
        return sound;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTitleLocArgs() {
        return titleLocArgs;
    }

    public String getTitleLocKey() {
        return titleLocKey;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in getBodyLocArgs and
     * in later serialization.
     */
    public void setBodyLocArgs(List<String> bodyLocArgs) {
        this.bodyLocArgs = bodyLocArgs;
    }

    public void setBodyLocKey(String bodyLocKey) {
        this.bodyLocKey = bodyLocKey;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Like setBodyLocArgs, this keeps the caller's list reference rather than a copy.
     */
    public void setTitleLocArgs(List<String> titleLocArgs) {
        this.titleLocArgs = titleLocArgs;
    }

    public void setTitleLocKey(String titleLocKey) {
        this.titleLocKey = titleLocKey;
    }
}
