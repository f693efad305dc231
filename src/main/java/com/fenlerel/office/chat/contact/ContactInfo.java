package com.fenlerel.office.chat.contact;

import java.util.Set;

/**
 * Read-only view of a contact's display fields, tags and groups.
 */
public interface ContactInfo {
    String getDisplayName();
    String getEmail();
    String getPhone();
    String getAvatarUrl();
    String getAddress();
    Set<String> getTags();
    Set<String> getGroups();
}
