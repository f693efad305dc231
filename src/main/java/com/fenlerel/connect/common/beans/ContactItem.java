/*
 * Represents one piece of contact data, such as a name, email or phone, with a key, a type and a
 * primary flag. find looks a value up by key within a list, and checkIfIsIdentificator tells
 * whether an item can identify its contact. equals and hashCode both cover all four fields, so two
 * items are equal only when every field matches.
 */
package com.fenlerel.connect.common.beans;

import java.util.List;
import java.util.UUID;

/**
 * Everything that can be attached to a contact
 *
 */
public class ContactItem {

  private String          key;

  private ContactItemType type;

  private String          value;

  private boolean         primary;

  public ContactItem() {
    super();
  }

  /**
   * Assigns a random UUID key and the name type; primary stays false.
   */
  public ContactItem(String value) {
    key = UUID.randomUUID().toString();
    this.value = value;
    type = ContactItemType.name;
  }

  public ContactItem(String key, String value, ContactItemType type, boolean primary) {
    super();
    this.key = key;
    this.value = value;
    this.type = type;
    this.primary = primary;
  }

  /**
   * @param keyName
   * @return value for the requested key
   */
  public static String find(List<ContactItem> in, String keyName) {
    // Returns null for a null list or an unmatched key; otherwise the first matching item wins.
    // Each item needs a non-null key, since its getKey() is the receiver of equals.
    if (in == null) {
      return null;
    }

    for (ContactItem item : in) {
      if (item.getKey().equals(keyName)) {
        return item.getValue();
      }
    }

    return null;
  }

  /**
   * True only for a primary item of type phone or email, e.g. a primary name item gives false.
   */
  public boolean checkIfIsIdentificator() {
    if (isPrimary() == false) {
      return false;
    }
    if (getType() != ContactItemType.phone && getType() != ContactItemType.email) {
      return false;
    }

    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ContactItem that = (ContactItem) o;

    if (primary != that.primary) return false;
    if (key != null ? !key.equals(that.key) : that.key != null) return false;
    if (type != that.type) return false;
    if (value != null ? !value.equals(that.value) : that.value != null) return false;

    return true;
  }

  public String getKey() {
    return key;
  }

  public ContactItemType getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields as equals with the usual multiply-by-31 scheme, counting null
    // as 0.
    int result = key != null ? key.hashCode() : 0;
    result = 31 * result + (value != null ? value.hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (primary ? 1 : 0);
    return result;
  }

  public boolean isPrimary() {
    return primary;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  public void setType(ContactItemType type) {
    this.type = type;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
