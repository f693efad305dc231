/*
 * Holds one contact-search hit as fixed fields behind the ContactSearchResult2 getters, with
 * handled as its only mutable flag. equals and hashCode use the account id when there is one and
 * the address otherwise, so the fragment's selection sets treat the same account as one entry.
 */
package com.fenlerel.office.chat.contact.search;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenlerel.connect.common.beans.ContactSearchSection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.contacts.ContactSearchResult2;

/**
 * One person found by the contact search: an account (id), a device contact, or both. groupId is
 * the personal chat shared with them, or -1. handled tells that a question about them (such as
 * unblocking) was answered.
 */
public class ContactResult implements ContactSearchResult2 {
    private final String id;
    private final String name;
    private final String email;
    private final String phone;
    private final String avatarUrl;
    private final String description;
    private final ContactSearchSection section;
    private final long groupId;
    private final boolean verified;
    /**
     * The only field that changes after construction; it starts false.
     */
    private boolean handled;

    public ContactResult(@Nullable String id, @Nullable String name, @Nullable String email, @Nullable String phone,
                         @Nullable String avatarUrl, @Nullable String description, ContactSearchSection section,
                         long groupId, boolean verified) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
        this.description = description;
        this.section = section;
        this.groupId = groupId;
        this.verified = verified;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public String getAddress() {
        // Email wins over phone: with no email and a phone number, the phone number is the
        // address.
        return email != null ? email : phone;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Set<String> getEmails() {
        // Holds at most one address and is empty when email is null.
        return email != null ? Collections.singleton(email) : Collections.<String>emptySet();
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getNames() {
        // The order stays name first, then description, and the same text given for both appears
        // once.
        Set<String> names = new LinkedHashSet<>();
        if (name != null) {
            names.add(name);
        }
        if (description != null) {
            names.add(description);
        }
        return names;
    }

    @Override
    public String getPhoneNumber() {
        return phone;
    }

    @Override
    public ContactSearchSection getSection() {
        return section;
    }

    /**
     * Only accounts can be added to a chat.
     */
    @Override
    public boolean isSelectable() {
        return id != null;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean isFavorite() {
        // -1 means no personal chat, and any other id marks the contact as a favorite.
        return groupId != -1;
    }

    /**
     * The same account, or for device contacts the same address.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactResult)) {
            return false;
        }
        ContactResult other = (ContactResult) o;
        // When either side has an id, the ids decide, so an account never equals a device contact
        // with the same address. Two device contacts are compared by address, and two without any
        // address are equal.
        if (id != null || other.id != null) {
            return ObjectsCompat.equals(id, other.id);
        }
        return ObjectsCompat.equals(getAddress(), other.getAddress());
    }

    @Override
    public int hashCode() {
        // Matches equals: objects with ids hash by id, the others by address, and results that mix
        // the two cases are never equal.
        return id != null ? id.hashCode() : ObjectsCompat.hashCode(getAddress());
    }
}
