/*
 * Describes a group through its members, creator, dates of creation, activity and newest event,
 * its last event, a new-event count, and per-account states such as muted or hidden. The seed
 * constructor parses a comma-separated seed through getTestInfo and the private TestInfo holder to
 * build the members and flags. maxActive picks the latest activity over a list of groups.
 */
package com.fenlerel.connect.common.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class GroupProfile implements Serializable {

    private long id;
    private List<AccountProfile> members = new ArrayList<>();
    private Date created;
    private GroupEventInfo lastEvent;
    private String creator;
    private boolean dirty;
    private boolean personal;
    /**
     * A plain counter; only the setter and the seed constructor's fixed 2 change it here.
     */
    private int numNewEvents;
    private Date lastActive;
    private Date newestEvent;
    /**
     * Kept apart from members.size(); only the seed constructor sets the two together.
     */
    private int totalMembers;
    private String name;
    private String photoUrl;
    /** Set since when the account muted, cleared, hid or deleted the group; null when it did not. */
    private Date muted;
    private Date clearedContent;
    private Date hidden;
    private Date deleted;
    /** The account not among the user's contacts that added the user to the group, or null. */
    private AccountProfile addedByUnknown;
    private boolean firstTimeOpen;
    /**
     * Member ids, set separately from members; nothing here keeps the two in step, and the field
     * stays null until set.
     */
    private Set<String> memberIds;

    public GroupProfile() {
    }

    /**
     * Takes "prefix[,personal[,count]]". For example, "user,true,3" gives id 12345, members user1
     * to user3, personal true, totalMembers 3, creator user1, two new events, and a last event
     * built from the same seed. Name, photo and the per-account dates stay null.
     */
    public GroupProfile(String seed) {
        id = 12345;
        created = new Date();

        TestInfo testInfo = getTestInfo(seed);

        for (int i = 1; i <= testInfo.accountCount; i++) {
            members.add(new AccountProfile(testInfo.accountPrefix + i));
        }
        personal = testInfo.isPersonal;
        lastActive = new Date();
        newestEvent = new Date();
        totalMembers = testInfo.accountCount;
        creator = testInfo.accountPrefix + 1;
        numNewEvents = 2;
        lastEvent = new GroupEventInfo(seed);
    }

    private TestInfo getTestInfo(String seed) {
        // Any parts after the third are ignored.
        String parts[] = seed.split(",");

        String accountPrefix = parts[0];
        boolean isPersonal = false;
        if (parts.length >= 2) {
            // Only the exact lowercase "true" sets personal; "TRUE" or "yes" leave it false.
            isPersonal = parts[1].equals("true");
        }

        // Without a third part the group gets five members, so "user" gives user1 to user5.
        int accountCount = 5;
        if (parts.length >= 3) {
            // A non-numeric third part throws NumberFormatException. A count of zero or below
            // leaves members empty but still sets totalMembers to that count.
            accountCount = Integer.valueOf(parts[2]);
        }

        return new TestInfo(accountPrefix, accountCount, isPersonal);
    }

    /** The latest lastActive of the groups, or the epoch for none (the date the next update starts from). */
    public static Date maxActive(List<GroupProfile> in) {
        // Starting at the epoch means that an empty list, or one where every group is null or has
        // no lastActive, returns the epoch.
        Date max = new Date(0);

        for (GroupProfile group : in) {
            Date active = group != null ? group.getLastActive() : null;
            // The test is strictly after, so among groups with equal dates the first one found is
            // kept.
            if (active != null && active.after(max)) {
                max = active;
            }
        }

        return max;
    }

    public Date getCreated() {
        return created;
    }

    public String getCreator() {
        return creator;
    }

    public long getId() {
        return id;
    }

    public Date getLastActive() {
        return lastActive;
    }

    public GroupEventInfo getLastEvent() {
        return lastEvent;
    }

    public List<AccountProfile> getMembers() {
        return members;
    }

    public Date getNewestEvent() {
        return newestEvent;
    }

    public int getNumNewEvents() {
        return numNewEvents;
    }

    public int getTotalMembers() {
        return totalMembers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Date getMuted() {
        return muted;
    }

    public void setMuted(Date muted) {
        this.muted = muted;
    }

    public Date getClearedContent() {
        return clearedContent;
    }

    public void setClearedContent(Date clearedContent) {
        this.clearedContent = clearedContent;
    }

    public Date getHidden() {
        return hidden;
    }

    public void setHidden(Date hidden) {
        this.hidden = hidden;
    }

    public Date getDeleted() {
        return deleted;
    }

    public void setDeleted(Date deleted) {
        this.deleted = deleted;
    }

    public AccountProfile getAddedByUnknown() {
        return addedByUnknown;
    }

    public void setAddedByUnknown(AccountProfile addedByUnknown) {
        this.addedByUnknown = addedByUnknown;
    }

    public boolean isFirstTimeOpen() {
        return firstTimeOpen;
    }

    public void setFirstTimeOpen(boolean firstTimeOpen) {
        this.firstTimeOpen = firstTimeOpen;
    }

    public Set<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(Set<String> memberIds) {
        this.memberIds = memberIds;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastActive(Date lastActive) {
        this.lastActive = lastActive;
    }

    public void setLastEvent(GroupEventInfo lastEvent) {
        this.lastEvent = lastEvent;
    }

    public void setMembers(List<AccountProfile> members) {
        this.members = members;
    }

    public void setNewestEvent(Date newestEvent) {
        this.newestEvent = newestEvent;
    }

    public void setNumNewEvents(int numNewEvents) {
        this.numNewEvents = numNewEvents;
    }

    public void setPersonal(boolean isPersonal) {
        this.personal = isPersonal;
    }

    public void setTotalMembers(int totalMembers) {
        this.totalMembers = totalMembers;
    }

    @Override
    public String toString() {
        // Shows the id, then " (personal) " for personal groups, then the member list's own
        // toString.
        return "" + getId() + (personal ? " (personal) " : "") + " " + getMembers();
    }

    /**
     * Holds the three values getTestInfo parses from the seed; it is an inner class, so each
     * instance keeps a reference to its GroupProfile.
     */
    private class TestInfo {

        public final String accountPrefix;
        public final int accountCount;
        public final boolean isPersonal;

        public TestInfo(String accountPrefix, int accountCount, boolean isPersonal) {
            this.accountPrefix = accountPrefix;
            this.accountCount = accountCount;
            this.isPersonal = isPersonal;
        }
    }
}
