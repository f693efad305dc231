package com.fenlerel.office.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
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
    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65};

    private final Path clip = new Path();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * The name whose first letter shows while there is no image.
     */
    public void setContactName(@Nullable String name) {
        contactName = name;
        String trimmed = name != null ? name.trim() : "";
        initial = trimmed.isEmpty() ? null : trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
        int color = COLORS[(trimmed.hashCode() & Integer.MAX_VALUE) % COLORS.length];
        circlePaint.setColor(color);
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
            setImageDrawable(null);
        } else {
            setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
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
                canvas.drawText(initial, cx, cy + textBounds.height() / 2f, textPaint);
            }
            return;
        }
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
            return position == 2 ? ContactSearchSection.contacts : ContactSearchSection.accounts;
        }

        /**
         * groupId is the personal chat shared with the member, or -1.
         */
        public static ContactResult toContactResult(ChatMember member, int position, long groupId) {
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
                if (account != null) {
                    ChatMember member = Converters.toMember(account);
                    converted.add(new ContactResult(member.accountId, member.getDisplayName(), member.email,
                            member.phone, member.photoUrl, null, result.getSection(),
                            group != null ? group.getId() : -1, member.sameSubscription));
                } else if (group != null) {
                    GroupResult groupResult = new GroupResult(group.getId(), group.getTotalMembers(),
                            result.getSection(), null, null);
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
}
