/*
 * Serializable contact made of an id, a sync action type and a list of items, which can be
 * converted into ContactSyncAction objects for syncing. toSyncActions keeps the input order and
 * converts each item through ContactItm.toContactItem.
 */
package com.fenlerel.office.chat.contact;

import com.fenlerel.connect.common.beans.ContactItem;
import com.fenlerel.connect.common.beans.ContactItemType;
import com.fenlerel.connect.common.beans.ContactSyncAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable {
    private static final long serialVersionUID = 5345203963060685766L;

    public String id;
    ContactSyncAction.Type type;
    private List<ContactItm> items = new ArrayList<>();

    public Contact() {

    }

    /**
     * Starts the contact with a single name item holding the given text.
     */
    public Contact(String id, ContactSyncAction.Type type, String item) {
        this.id = id;
        this.type = type;
        items.add(new ContactItm("name", item, ContactItemType.name));
    }

    public static List<ContactSyncAction> toSyncActions(List<Contact> items) {
        List<ContactSyncAction> ret = new ArrayList<>(items.size());
        for (Contact contact : items) {
            ContactSyncAction sa = new ContactSyncAction();
            sa.setId(contact.id);
            sa.setType(contact.type);
            sa.setItems(toContactItems(contact.items));
            ret.add(sa);
        }
        return ret;
    }

    private static List<ContactItem> toContactItems(List<ContactItm> list) {
        List<ContactItem> ret = new ArrayList<>(list.size());
        for (ContactItm i : list) {
            ret.add(ContactItm.toContactItem(i));
        }
        return ret;
    }

    /**
     * Items are appended in order and duplicates are kept; that order matters to equals.
     */
    public final void addItem(ContactItm item) {
        items.add(item);
    }

    /**
     * Equality uses only id and items, so two contacts that differ only in type are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Contact)) {
            return false;
        } else {
            Contact contact = (Contact) obj;
            if (id == null ? contact.id != null : !id.equals(contact.id)) {
                return false;
            } else if (!items.equals(contact.items)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Matches equals by hashing id and items as ret = 31 * (31 + idHash) + itemsHash. For example,
     * a null id and no items give 31*31 + 1 = 962, since an empty ArrayList hashes to 1.
     */
    @Override
    public int hashCode() {
        byte f = 31;
        int ret = 1;
        ret = f * ret + (id == null ? 0 : id.hashCode());
        ret = f * ret + items.hashCode();
        return ret;
    }
}
