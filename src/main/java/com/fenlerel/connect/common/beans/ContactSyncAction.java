/*
 * Describes one contact sync step: an id, whether it saves or removes, and a list of ContactItem
 * fields. Constructors fill the list either from a comma-separated seed or from an email and a
 * name. loadIdentificators then pulls out the values of the items whose checkIfIsIdentificator
 * returns true.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncAction {

    public static enum Type {
        save, remove
    }
    
    private List<ContactItem> items = new ArrayList<>();
    private String id;
    private Type type;

    public ContactSyncAction() {
        
    }

    /**
     * Splits the seed on commas and adds one ContactItem per part, in order, with id "1" and type
     * save; "a,b" gives two items.
     */
    public ContactSyncAction(String randomSeed) {
        String parts[] = randomSeed.split(",");
        this.id = "1";
        this.type = Type.save;
        for (String part : parts) {
            items.add(new ContactItem(part));
        }
    }

    public ContactSyncAction(String id, Type type, String email, String name) {
        this.id = id;
        this.type = type;
        // Email is added before name, so getItems returns them in that order.
        items.add(new ContactItem("email", email, ContactItemType.email, true));
        items.add(new ContactItem("name", name, ContactItemType.name, true));
    }

    public static List<String> loadIdentificators(ContactSyncAction action) {
        return loadIdentificators(action.getItems());
    }

    /**
     * Keeps list order; an empty list gives an empty result, and a null list throws
     * NullPointerException in the loop.
     */
    public static List<String> loadIdentificators(List<ContactItem> items1) {

        List<String> result = new ArrayList<>();
        for (ContactItem contactItem : items1) {
            if (contactItem.checkIfIsIdentificator()) {
                result.add(contactItem.getValue());
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public List<ContactItem> getItems() {
        return items;
    }

    public Type getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(List<ContactItem> items) {
        this.items = items;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
