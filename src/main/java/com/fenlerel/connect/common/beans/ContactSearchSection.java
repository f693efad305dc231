package com.fenlerel.connect.common.beans;

/** Where a contact search hit comes from. */
public enum ContactSearchSection {
    contacts, business, accounts
}
