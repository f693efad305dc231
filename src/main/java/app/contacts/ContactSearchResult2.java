/*
 * Read-only accessors for one contact search result: id, names, email and phone, address, avatar
 * URL, description, group and section, and three boolean flags.
 */
package app.contacts;

import com.fenlerel.connect.common.beans.ContactSearchSection;

import java.util.Set;

public interface ContactSearchResult2
{
    String getAddress();

    String getAvatarUrl();

    String getDescription();

    String getEmail();

    Set<String> getEmails();

    long getGroupId();

    String getId();

    String getName();

    Set<String> getNames();

    String getPhoneNumber();

    ContactSearchSection getSection();

    boolean isSelectable();

    boolean isVerified();

    boolean isFavorite();
}
