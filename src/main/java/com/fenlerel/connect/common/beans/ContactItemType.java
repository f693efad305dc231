/*
 * Lists the kinds of contact items and marks email, phone and name as searchable.
 */
package com.fenlerel.connect.common.beans;

/**
 * Types of contact items
 *
 */

public enum ContactItemType {
  email,
  phone,
  picture,
  name,
  other;

  public boolean isSearchable() {
    return this == email || this == phone || this == name;
  }
}
