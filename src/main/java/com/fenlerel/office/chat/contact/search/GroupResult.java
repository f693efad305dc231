/*
 * Represents a group chat as a search hit whose text comes from its members. Members are added one
 * at a time with addMember, and the description, names, emails and fallback name are rebuilt from
 * them on each call. Identity is the group id alone.
 */
package com.fenlerel.office.chat.contact.search;

import com.fenlerel.connect.common.beans.ContactSearchSection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.contacts.ContactSearchResult2;

/**
 * A group chat found by the contact search, with its members.
 */
public class GroupResult implements ContactSearchResult2 {
    private final long groupId;
    /**
     * Given at construction and not tied to members.size().
     */
    private final int totalMembers;
    private final ContactSearchSection section;
    private final String photoUrl;
    private final String name;
    /**
     * getMembers returns this list itself, so changes made through it also change the description,
     * names and emails.
     */
    private final List<ContactResult> members = new ArrayList<>();

    public GroupResult(long groupId, int totalMembers, ContactSearchSection section, String photoUrl, String name) {
        this.groupId = groupId;
        this.totalMembers = totalMembers;
        this.section = section;
        this.photoUrl = photoUrl;
        this.name = name;
    }

    public void addMember(ContactResult member) {
        members.add(member);
    }

    public List<ContactResult> getMembers() {
        return members;
    }

    public int getTotalMembers() {
        return totalMembers;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getAvatarUrl() {
        return photoUrl;
    }

    /**
     * The members' names, joined by ", ".
     */
    @Override
    public String getDescription() {
        // Members without a name are skipped: "A", null, "B" gives "A, B", and a group with no
        // named member gives "".
        StringBuilder builder = new StringBuilder();
        for (ContactResult member : members) {
            if (member.getName() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(member.getName());
        }
        return builder.toString();
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public Set<String> getEmails() {
        // The union of the members' addresses, in member order and without duplicates.
        Set<String> emails = new LinkedHashSet<>();
        for (ContactResult member : members) {
            emails.addAll(member.getEmails());
        }
        return emails;
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    public String getId() {
        // The group id as a decimal string: 42 gives "42".
        return String.valueOf(groupId);
    }

    @Override
    public String getName() {
        // A null or empty name falls back to the members' names, so an unnamed group of "A" and
        // "B" is shown as "A, B".
        return name != null && !name.isEmpty() ? name : getDescription();
    }

    @Override
    public Set<String> getNames() {
        Set<String> names = new LinkedHashSet<>();
        for (ContactResult member : members) {
            names.addAll(member.getNames());
        }
        return names;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public ContactSearchSection getSection() {
        return section;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Only the group id counts; the name and members are ignored.
        return o instanceof GroupResult && ((GroupResult) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        // Folds the two halves of the long the same way Long.hashCode does, which stays consistent
        // with equals.
        return (int) (groupId ^ (groupId >>> 32));
    }
}
