/*
 * One group search hit: a group id together with either the whole group profile or a single
 * file-or-member entry, depending on the constructor used.
 */
package com.fenlerel.connect.common.beans;

public class GroupSearchResult {
    private long groupId;
    private GroupProfile group;
    private GroupFileOrMember event;

    public GroupSearchResult() {
    }
    public GroupSearchResult(long groupId, GroupFileOrMember event) {
        this.groupId = groupId;
        this.event=event;
    }
    public GroupSearchResult(long groupId, GroupProfile group) {
        this.groupId = groupId;
        this.group = group;
    }

    /**
     * The seed must parse as a long, or NumberFormatException is thrown. With no commas it also
     * becomes the account prefix, so "7" gives group 7 with members 71 to 75 and a file entry
     * built from "7".
     */
    public GroupSearchResult(String seed) {
        groupId = Long.valueOf(seed);
        group = new GroupProfile(seed);
        event = new GroupFileOrMember(seed);
    }

    public GroupFileOrMember getEvent() {
        return event;
    }

    public GroupProfile getGroup() {
        return group;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setEvent(GroupFileOrMember event) {
        this.event = event;
    }

    public void setGroup(GroupProfile group) {
        this.group = group;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "GroupSearchResult{" + "groupId=" + groupId + ", group=" + group + ", file=" + event + '}';
    }
}
