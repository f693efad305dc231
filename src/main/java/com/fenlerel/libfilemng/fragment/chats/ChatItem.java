/*
 * Builds a snapshot of one chat group from a GroupProfile for the chats list. The constructor
 * fixes the title, the avatar source (contact id or photo URL), whether the last event was a
 * removal, and the unread count, date and mute flag. Afterwards only the unread count and mute
 * flag change, through setters, and the search-result list can still grow through its getter.
 * cachedDescription is transient, so it is null after deserialization and getDescription rebuilds
 * it. isContentEqual compares every field, so callers can tell whether a row needs redrawing.
 */
package com.fenlerel.libfilemng.fragment.chats;

import android.text.TextUtils;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.office.chat.MessageItem;

import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.chat.ChatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatItem implements Serializable
{
    private static final long serialVersionUID = -5641995063424684401L;

    private final String _name;
    /**
     * Filled in by the constructor. It is null only after deserialization, when getDescription
     * recomputes it from _event.
     */
    public transient String cachedDescription;

    private final boolean _isPersonal;
    private final boolean _isLastEventRemove;
    private final long _groupId;
    private int _unseenMsgNum;
    private final Date _lastMessageDate;
    private final String _contactNativeId;
    private final String _photoUrl;
    private final boolean _isJustYou;
    private final ArrayList<MessageItem> _searchResults;
    private boolean _isMuted;
    private final GroupEventInfo _event;

    public ChatItem(GroupProfile group)
    {
        List<AccountProfile> members = group.getMembers();
        _event = group.getLastEvent();

        final String name = ChatHelper.getChatTitle(group);
        _name = name;
        // True when the group has exactly one member and is either personal or has no photo. For
        // example, one member with an empty photo URL gives true.
        _isJustYou = (group.getTotalMembers() == 1
                && (group.isPersonal() || TextUtils.isEmpty(group.getPhotoUrl())));
        _isPersonal = group.isPersonal();

        // A group with no members gets empty strings here, while a personal group with an empty
        // member list gets nulls. Callers may see either.
        if (group.getTotalMembers() == 0)
        {
            _contactNativeId = "";
            _photoUrl = "";
        }
        else if (group.isPersonal())
        {
            if (members.isEmpty())
            {
                _contactNativeId = null;
                _photoUrl = null;
            }
            else
            {
                String currentUser = BaseApplication.getLoginService().getUserName();
                AccountProfile memberProfile = members.get(0);
                // If the first member is the signed-in user and a second member exists, that
                // second member is used. For example, [self, other] gives other. A one-member list
                // keeps self.
                if (currentUser != null && currentUser.equals(memberProfile.getId()) && members.size() > 1)
                    memberProfile = members.get(1); // skip myself

                _contactNativeId = memberProfile.getContactNativeId();
                _photoUrl = memberProfile.getPhotoUrl();
            }
        }
        else
        {
            _contactNativeId = "";
            // Non-personal groups use the group photo and an empty contact id.
            _photoUrl = group.getPhotoUrl();
        }

        if (this._event == null)
        {
            this.cachedDescription = "";
            this._isLastEventRemove = false;
        }
        else
        {
            cachedDescription = ChatHelper.getEventText(ChatHelper.toMessageItem(_event));

            boolean isRemoved = _event.getRemoved() != null;
            // A removal means one of three cases: a message event whose getRemoved() is non-null,
            // a filesRemoved event, or an eventRemoved event. For the last two, getRemoved() is
            // not checked.
            this._isLastEventRemove = (isRemoved && GroupEventType.message.equals(_event.getType())) ||
                    GroupEventType.filesRemoved.equals(_event.getType()) ||
                    GroupEventType.eventRemoved.equals(_event.getType());
        }

        this._groupId = group.getId();
        this._unseenMsgNum = group.getNumNewEvents();
        this._lastMessageDate = group.getLastActive();
        this._searchResults = new ArrayList<>();
        // The chat counts as muted whenever getMuted() is non-null, whatever that value holds.
        this._isMuted = (group.getMuted() == null) ? false : true;
    }

    public String getContactNativeId() {
        return _contactNativeId;
    }

    public String getDescription() {
        // Rebuilds the text only while the cache is null, which after construction happens only
        // after deserialization.
        if (cachedDescription == null) {
            if(this._event != null) {
                cachedDescription = ChatHelper.getEventText(ChatHelper.toMessageItem(_event));
            }
            else {
                cachedDescription = "";
            }
        }
        return cachedDescription;
    }

    public long getGroupId() {
        return _groupId;
    }

    public Date getLastMessageDate() {
        return _lastMessageDate;
    }

    public String getName() {
        return _name;
    }

    public String getPhotoUrl() {
        return _photoUrl;
    }

    public List<MessageItem> getSearchResults() {
        return _searchResults;
    }

    public int getUnseenMsgNum() {
        return _unseenMsgNum;
    }

    public boolean isJustYou() {
        return _isJustYou;
    }

    public boolean isLastEventRemove() {
        return _isLastEventRemove;
    }

    public boolean isMuted() {
        return _isMuted;
    }

    public boolean isPersonal()
    {
        return _isPersonal;
    }

    public boolean isContentEqual(ChatItem other) {
        // Uses getDescription on both sides so that a deserialized item's transient text is
        // rebuilt before the comparison. Search results are compared as lists too.
        return DialogUtils.areEqual(_name, other._name) &&
                DialogUtils.areEqual(getDescription(), other.getDescription()) &&
                _groupId == other._groupId &&
                _unseenMsgNum == other._unseenMsgNum &&
                DialogUtils.areEqual(_lastMessageDate, other._lastMessageDate) &&
                _isPersonal == other._isPersonal &&
                _isLastEventRemove == other._isLastEventRemove &&
                DialogUtils.areEqual(_contactNativeId, other._contactNativeId) &&
                DialogUtils.areEqual(_photoUrl, other._photoUrl) &&
                _isJustYou == other._isJustYou &&
                _isMuted == other._isMuted &&
                DialogUtils.areListsEqual(_searchResults, other._searchResults);
    }

    public void setMuted(boolean isMuted) {
        this._isMuted = isMuted;
    }

    public void setUnseenMsgNum(int msgNum) {
        this._unseenMsgNum = msgNum;
    }
}
