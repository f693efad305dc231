/*
 * Draws a circular avatar: onSizeChanged builds the clip circle and sets the letter size,
 * setContactName works out the letter and disc colour, and onDraw uses both, either clipping the
 * image or painting the letter when there is no image. A checkable foreground drawable follows the
 * view's state: setChecked refreshes the state, onCreateDrawableState adds state_checked,
 * drawableStateChanged passes the state to the drawable, and draw paints it on top. The nested
 * classes are stateless static helpers. SearchResults builds its rows through Converters,
 * shareLink copies through copyLink, and buildLink and parseFileId turn a file id into a link and
 * back.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.backup.UriOps;
import app.share.picker.ShareFileActivity;
import android.content.pm.PackageManager;
import androidx.core.content.pm.PackageInfoCompat;
import com.fenlerel.monetization.MonetizationUtils;
import app.analytics.events.Analytics;
import app.tags.TagManager;
import app.tasks.ResultTask;
import app.updates.UpdateListener;
import prefs.sync.PrefsUtil;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.util.NoInternetException;
import app.core2.BaseApplication;
import app.login.ApiCallback;
import app.login.ResultHolder;
import app.share.callback.ShareCallback;
import files.FileService;
import net.ixrino.NetworkUtils;
import java.nio.charset.StandardCharsets;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.ContactSearchSection;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.office.chat.contact.search.ContactResult;
import com.fenlerel.office.chat.contact.search.GroupResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.chat.cache.ChatFileInfo;
import app.chat.cache.ChatMember;
import app.contacts.ContactSearchResult2;
import chats.cache.entity.CachedFile;
import chats.cache.entity.Profile2;

/**
 * A round avatar: the image set on it, clipped to a circle, or, with no image, the first letter
 * of the contact's name on a circle whose colour follows the name. Also holds the mappers between
 * the chat cache's rows and its value classes.
 */
public class AvatarView extends AppCompatImageView {
    /**
     * Twelve fill colours for the letter disc; setContactName picks one from the trimmed name's
     * hash, so the same name always gets the same colour in every view.
     */
    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65};

    /**
     * Rebuilt in onSizeChanged to match the current size; onDraw clips the image to it.
     */
    private final Path clip = new Path();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to measure the letter, so onDraw allocates nothing.
     */
    private final Rect textBounds = new Rect();
    @Nullable
    private String contactName;
    @Nullable
    private String initial;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With Align.CENTER the x passed to drawText is the text's centre, which is why onDraw
        // passes the view's centre x.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // CENTER_CROP scales the image to cover the whole view, so the circular clip cuts away
        // only its corners and leaves no empty bands inside the circle.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * The name whose first letter shows while there is no image.
     */
    public void setContactName(@Nullable String name) {
        contactName = name;
        // A null name is treated as empty, so null and blank names both give no letter and the
        // same colour: "".hashCode() is 0, which picks COLORS[0].
        String trimmed = name != null ? name.trim() : "";
        // offsetByCodePoints takes the whole first code point, so a character stored as a
        // surrogate pair is not cut in half; for example "  émile " trims to "émile" and gives
        // "É", uppercased in the default locale.
        initial = trimmed.isEmpty() ? null : trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
        // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hash still gives a
        // valid index. For example, a hash of -7 becomes 2147483641, and 2147483641 % 12 is 1.
        // Math.abs would fail here, because it leaves Integer.MIN_VALUE negative.
        int color = COLORS[(trimmed.hashCode() & Integer.MAX_VALUE) % COLORS.length];
        circlePaint.setColor(color);
        // onDraw reads initial and circlePaint, so a redraw is needed for the new letter and
        // colour to show.
        invalidate();
    }

    @Nullable
    public String getContactName() {
        return contactName;
    }

    /**
     * A null bitmap removes the image, so the name's letter shows again.
     */
    public void setAvatarBitmap(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            // With no drawable, getDrawable() returns null, which is the case onDraw uses to draw
            // the letter instead of the image.
            setImageDrawable(null);
        } else {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Added to the drawable state by onCreateDrawableState while the view is checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    @Nullable
    private Drawable foregroundSelector;

    /**
     * A checked avatar draws its foreground selector in the checked state.
     */
    public void setChecked(boolean checked) {
        // Setting the same value again skips the state refresh and the redraw.
        if (this.checked != checked) {
            this.checked = checked;
            // This calls onCreateDrawableState and then drawableStateChanged, which passes the new
            // state to the foreground selector.
            refreshDrawableState();
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The drawable (a state list) drawn over the avatar; 0 removes it.
     */
    public void setForegroundSelector(int resId) {
        // Zero is not a valid resource id, so it stands for "no selector" and is mapped to null.
        setForegroundSelector(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
    }

    public void setForegroundSelector(@Nullable Drawable selector) {
        // Detaches the old drawable so its invalidations no longer reach this view.
        if (foregroundSelector != null) {
            foregroundSelector.setCallback(null);
        }
        foregroundSelector = selector;
        if (selector != null) {
            // The callback lets the selector's state changes and animations redraw this view;
            // verifyDrawable must accept it for that to work.
            selector.setCallback(this);
            // Sets the current state at once, so a selector attached to an already checked view
            // shows the checked look without waiting for the next state change.
            selector.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot in the array; mergeDrawableStates writes state_checked into that
        // spare room, and the array must have room for it.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful drawable reacts to setState, so the call is skipped for the others.
        if (foregroundSelector != null && foregroundSelector.isStateful()) {
            foregroundSelector.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // The view accepts invalidation only from drawables it recognises; without this, the
        // selector's own redraw requests would be ignored.
        return who == foregroundSelector || super.verifyDrawable(who);
    }

    @Override
    public void draw(Canvas canvas) {
        // The selector is drawn after super.draw, so it lies over the image or letter. onDraw has
        // already restored its clip, so the selector is not clipped to the circle.
        super.draw(canvas);
        if (foregroundSelector != null) {
            // Bounds are set on every draw, so the selector always covers the current size.
            foregroundSelector.setBounds(0, 0, getWidth(), getHeight());
            foregroundSelector.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // The radius is half the shorter side, so a view that is not square still gets a centred
        // circle that fits inside it.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The letter is 45% of the shorter side; for example, a 100×80 view gets a text size of
        // 36.
        textPaint.setTextSize(Math.min(w, h) * 0.45f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            if (initial != null) {
                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;
                canvas.drawCircle(cx, cy, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
                textPaint.getTextBounds(initial, 0, initial.length(), textBounds);
                // drawText's y is the baseline, so adding half the measured glyph height to the
                // centre moves the letter down to sit roughly in the middle; for example, a glyph
                // 26 high gets a baseline at cy + 13.
                canvas.drawText(initial, cx, cy + textBounds.height() / 2f, textPaint);
            }
            return;
        }
        // save and restoreToCount keep the circular clip to the image alone, so the foreground
        // drawn later in draw is not affected.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Maps between the database rows of the chat cache and the value classes its callers use.
     */
    public static final class EntityMapper {
        private EntityMapper() {
        }

        /**
         * Copies the row's fields one to one; a null row gives null.
         */
        @Nullable
        public static ChatMember toMember(@Nullable Profile2 profile) {
            if (profile == null) {
                return null;
            }
            ChatMember member = new ChatMember();
            member.accountId = profile.serverId;
            member.email = profile.email;
            member.phone = profile.phone;
            member.name = profile.name;
            member.localName = profile.localName;
            member.photoUrl = profile.photoUrl;
            member.nativeId = profile.nativeId;
            member.sameSubscription = profile.isSameSubscription;
            member.hasOsWithChats = profile.hasOsWithChats;
            member.hasFcWithChats = profile.hasFcWithChats;
            return member;
        }

        /**
         * Null rows are skipped.
         */
        public static ArrayList<ChatMember> toMembers(@Nullable List<Profile2> profiles) {
            ArrayList<ChatMember> members = new ArrayList<>();
            if (profiles != null) {
                for (Profile2 profile : profiles) {
                    if (profile != null) {
                        members.add(toMember(profile));
                    }
                }
            }
            return members;
        }

        /**
         * Does the reverse of toMember; unlike toMember, the member must not be null.
         */
        public static Profile2 toProfile(ChatMember member) {
            Profile2 profile = new Profile2();
            profile.serverId = member.accountId;
            profile.email = member.email;
            profile.phone = member.phone;
            profile.name = member.name;
            profile.localName = member.localName;
            profile.photoUrl = member.photoUrl;
            profile.nativeId = member.nativeId;
            profile.isSameSubscription = member.sameSubscription;
            profile.hasOsWithChats = member.hasOsWithChats;
            profile.hasFcWithChats = member.hasFcWithChats;
            return profile;
        }

        public static List<Profile2> toProfiles(@Nullable List<ChatMember> members) {
            List<Profile2> profiles = new ArrayList<>();
            if (members != null) {
                for (ChatMember member : members) {
                    if (member != null) {
                        profiles.add(toProfile(member));
                    }
                }
            }
            return profiles;
        }

        /**
         * A null list gives an empty one; every element must be non-null, because each is read
         * without a check.
         */
        public static List<ChatFileInfo> toFileInfos(@Nullable List<CachedFile> files) {
            List<ChatFileInfo> infos = new ArrayList<>();
            if (files == null) {
                return infos;
            }
            for (CachedFile file : files) {
                ChatFileInfo info = new ChatFileInfo();
                info.size = file.size;
                info.numRevisions = file.numRevisions;
                info.account = file.accountId;
                info.key = file.key;
                info.name = file.name;
                info.contentType = file.contentType;
                info.accessOwn = file.accessOwn;
                info.accessParent = file.accessParent;
                info.headRevision = file.headRevision;
                info.description = file.description;
                info.shared = file.isShared;
                info.shareInherited = file.isShareInherited;
                info.dir = file.isDir;
                info.publiclyShared = file.isPubliclyShared;
                info.hasThumbnail = file.hasThumbnail;
                info.created = file.dateCreated;
                info.modified = file.dateModified;
                infos.add(info);
            }
            return infos;
        }
    }

    /**
     * Maps the server's account profiles to the chat cache's members.
     */
    public static final class Converters {
        private Converters() {
        }

        @Nullable
        public static ChatMember toMember(@Nullable AccountProfile profile) {
            if (profile == null) {
                return null;
            }
            ChatMember member = new ChatMember();
            // The server profile has no local name, so localName is not set here, unlike in
            // EntityMapper.toMember.
            member.accountId = profile.getId();
            member.email = profile.getEmail();
            member.phone = profile.getPhone();
            member.name = profile.getName();
            member.photoUrl = profile.getPhotoUrl();
            member.nativeId = profile.getNativeId();
            member.sameSubscription = profile.isSameSubscription();
            member.hasOsWithChats = profile.isHasOfficeWithChats();
            member.hasFcWithChats = profile.isHasFilemanWithChats();
            return member;
        }

        /**
         * Null profiles are skipped; a null list gives an empty one.
         */
        public static ArrayList<ChatMember> toMembers(@Nullable List<AccountProfile> profiles) {
            ArrayList<ChatMember> members = new ArrayList<>();
            if (profiles != null) {
                for (AccountProfile profile : profiles) {
                    if (profile != null) {
                        members.add(toMember(profile));
                    }
                }
            }
            return members;
        }
    }

    /**
     * Maps the chat cache's search items and the server's search results to contact search rows.
     */
    public static final class SearchResults {
        private SearchResults() {
        }

        /**
         * Item kinds 1 (chats) and 3 (people with a chat) are accounts, 2 device contacts.
         */
        public static ContactSearchSection sectionOf(int position) {
            // Any position other than 2, including unknown values, maps to the accounts section.
            return position == 2 ? ContactSearchSection.contacts : ContactSearchSection.accounts;
        }

        /**
         * groupId is the personal chat shared with the member, or -1.
         */
        public static ContactResult toContactResult(ChatMember member, int position, long groupId) {
            // The server name becomes the description only when a local name exists and differs
            // from it; for example, localName "Boss" and name "J. Doe" give "J. Doe", and a
            // missing local name gives null.
            String description = member.localName != null && !member.localName.equals(member.name) ? member.name : null;
            return new ContactResult(member.accountId, member.getDisplayName(), member.email, member.phone,
                    member.photoUrl, description, sectionOf(position), groupId, member.sameSubscription);
        }

        public static List<ContactSearchResult2> toContactResults(@Nullable List<ContactSearchResult> results) {
            List<ContactSearchResult2> converted = new ArrayList<>();
            if (results == null) {
                return converted;
            }
            for (ContactSearchResult result : results) {
                if (result == null) {
                    continue;
                }
                GroupProfile group = result.getGroup();
                AccountProfile account = result.getAccount();
                // An account takes precedence: a result with both an account and a group becomes
                // one contact row carrying the group's id, and a result with neither is dropped.
                if (account != null) {
                    ChatMember member = Converters.toMember(account);
                    converted.add(new ContactResult(member.accountId, member.getDisplayName(), member.email,
                            member.phone, member.photoUrl, null, result.getSection(),
                            group != null ? group.getId() : -1, member.sameSubscription));
                } else if (group != null) {
                    GroupResult groupResult = new GroupResult(group.getId(), group.getTotalMembers(),
                            result.getSection(), null, null);
                    // The member rows inside a group row carry -1 as their chat id.
                    for (AccountProfile member : group.getMembers()) {
                        ChatMember m = Converters.toMember(member);
                        groupResult.addMember(new ContactResult(m.accountId, m.getDisplayName(), m.email, m.phone,
                                m.photoUrl, null, result.getSection(), -1, m.sameSubscription));
                    }
                    converted.add(groupResult);
                }
            }
            return converted;
        }
    }

    /**
     * Public links of files: copy one, turn one on through the file server, and read the file id
     * back out of a link. A link ends in "/sharelink/" and the URL-safe Base64 of "account:key".
     */
    public static final class ShareLinks {
        public static final String SEGMENT = "sharelink";

        private ShareLinks() {
        }

        public static void copyLink(@Nullable String link) {
            if (link == null) {
                return;
            }
            Context context = BaseApplication.get();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The link serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(link, link));
        }

        /**
         * Turns the file's public link on; with copy the link goes to the clipboard. The listener
         * gets the link, no network, or the failure.
         */
        public static void shareLink(final FileId fileId, final boolean copy, final ShareCallback.Listener listener) {
            // The network is checked before the server is asked, so the listener gets onNoNetwork
            // without any request being sent.
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                listener.onNoNetwork();
                return;
            }
            FileService fileService = BaseApplication.getLoginService().getFileService();
            if (fileService == null) {
                // With no file service, the call is reported as a no-access failure and nothing is
                // sent.
                listener.onFailed(new ApiException(ApiErrorCode.faeNoAccessGranted));
                return;
            }
            ResultHolder<String> share = fileService.sharePublicly(fileId, true);
            share.execute(new ApiCallback<String>() {
                @Override
                public void onSuccess(String link) {
                    if (copy) {
                        copyLink(link);
                    }
                    listener.onSuccess(link);
                }

                @Override
                public void onError(@Nullable ApiException e) {
                    // A null error or a clientError code is reported as NoInternetException; every
                    // other error reaches the listener unchanged.
                    listener.onFailed(e == null || e.getApiErrorCode() == ApiErrorCode.clientError ? new NoInternetException() : e);
                }
            });
        }

        /** The link of a file id, under the given web address. */
        public static String buildLink(String webServerUrl, FileId fileId) {
            // For example, account "a1" and key "k9" give the token "a1:k9", which encodes without
            // padding to "YTE6azk", so the link is the web address followed by
            // "/sharelink/YTE6azk".
            String token = fileId.getAccount() + ":" + fileId.getKey();
            return webServerUrl + "/" + SEGMENT + "/" + Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }

        /**
         * The file id of a link, or of the token segment alone; null when it is not one.
         */
        @Nullable
        public static FileId parseFileId(@Nullable String link) {
            if (link == null) {
                return null;
            }
            String token = link;
            // Without the marker, the whole input is taken as the token. With it, the code skips
            // the segment and its two slashes: the segment's length plus 2.
            int i = link.indexOf("/" + SEGMENT + "/");
            if (i >= 0) {
                token = link.substring(i + SEGMENT.length() + 2);
            }
            // Anything after the token, such as a further path or a query, is cut off.
            int end = token.indexOf('/');
            if (end >= 0) {
                token = token.substring(0, end);
            }
            end = token.indexOf('?');
            if (end >= 0) {
                token = token.substring(0, end);
            }
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch below turns into null.
                String decoded = new String(Base64.decode(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
                int colon = decoded.indexOf(':');
                // Both the account and the key must be non-empty, so ":k9" and "a1:" are rejected;
                // the split is at the first colon, so a key may itself contain colons.
                if (colon <= 0 || colon == decoded.length() - 1) {
                    return null;
                }
                return new FileId(decoded.substring(0, colon), decoded.substring(colon + 1));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * The "check for updates" setting, as FileBrowserSettings stores it.
     */
    public static final class UpdatesPrefs {
        public static final String PREFS = "checkForUpdatesAbstractPrefs";

        private UpdatesPrefs() {
        }

        public static boolean isEnabled() {
            // When the setting was never stored, checks are on.
            return PrefsUtil.getPrefs(PREFS).getBoolean("isEnabled", true);
        }
    }

    /**
     * The app update check: the remote configuration (TagManager key
     * "checkForUpdateLatestVersionCode") names the newest version code; when it is newer than the
     * installed one the listener gets the store page of the app.
     */
    public static final class UpdatesHelper {
        public static final String LATEST_VERSION_KEY = "checkForUpdateLatestVersionCode";

        private UpdatesHelper() {
        }

        /** The user has not turned update checks off. */
        public static boolean canCheckForUpdates() {
            return UpdatesPrefs.isEnabled();
        }

        /**
         * This method does not consult canCheckForUpdates, so the caller decides whether a check
         * should run at all.
         */
        public static void checkForUpdates(final MonetizationUtils.UpdatesOrigin origin, final UpdateListener listener) {
            new ResultTask<String>() {
                @Override
                public String compute() {
                    Context app = BaseApplication.get();
                    long installed;
                    try {
                        // getLongVersionCode reads the full version code the same way on every
                        // platform level.
                        installed = PackageInfoCompat.getLongVersionCode(app.getPackageManager().getPackageInfo(app.getPackageName(), 0));
                    } catch (PackageManager.NameNotFoundException e) {
                        // A null result is treated as "no update found".
                        return null;
                    }
                    // A missing remote value defaults to 0, which is never newer than the
                    // installed version, so no update is offered.
                    long latest = TagManager.getInt(LATEST_VERSION_KEY, 0);
                    return latest > installed ? "market://details?id=" + app.getPackageName() : null;
                }

                @Override
                public void onPostExecute(String updateUrl) {
                    // One event is sent per check, recording the origin and whether an update was
                    // found.
                    Analytics.newEvent("check_for_updates")
                            .put("origin", origin.origin)
                            .put("update_found", updateUrl != null)
                            .send();
                    if (updateUrl != null) {
                        listener.onUrlReceived(updateUrl);
                    } else {
                        listener.onNoUrlReceived();
                    }
                    // onCheckFinished always comes last, after exactly one of the two calls above.
                    listener.onCheckFinished();
                }
            }.execute2();
        }
    }

    /**
     * Intents of the share flows.
     */
    public static final class ShareIntents {
        private ShareIntents() {
        }

        /**
         * Opens ShareFileActivity, which uploads the file to the user's drive and shares its public
         * link: the uri is the sheet's link target, and the apps offered are those that take a
         * text.
         */
        public static Intent createShareLinkIntent(Context context, Uri uri) {
            ChatBundle bundle = new ChatBundle();
            bundle.setFileUri(uri);
            // The MIME type is guessed from the file name taken from the uri.
            String name = UriOps.getFileName(uri);
            bundle.setFileName(name);
            bundle.setMimeType(UriOps.getMimeType(name));
            bundle.setDestinationType(ChatBundle.DESTINATION_NONE);
            bundle.setShareAsLink(true);
            Intent intent = new Intent(context, ShareFileActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The uri travels twice: inside the bundle as its file, and as a separate extra.
            intent.putExtra("share_as_link_target_dorleria_uri", uri);
            intent.putExtra("chatBundle", bundle);
            return intent;
        }
    }
}
