/*
 * Holds one contact search hit as an account profile, a group profile or both, along with the
 * section it belongs to.
 */
package com.fenlerel.connect.common.beans;

import app.helpers.AppHelpers;

/**
 * A contact search result
 *
 */
public class ContactSearchResult {

  private AccountProfile       account;

  private GroupProfile         group;

  private ContactSearchSection section;

  public ContactSearchResult() {
    super();
  }

  public ContactSearchResult(AccountProfile account, GroupProfile group) {
    super();
    this.account = account;
    this.group = group;
  }

  public AccountProfile getAccount() {
    return account;
  }

  public GroupProfile getGroup() {
    return group;
  }

  public ContactSearchSection getSection() {
    return section;
  }

  public void setAccount(AccountProfile account) {
    this.account = account;
  }

  public void setGroup(GroupProfile group) {
    this.group = group;
  }

  /**
   * Returns this so a result can be tagged with its section while it is being built.
   */
  public ContactSearchResult setSection(ContactSearchSection section) {
    this.section = section;
    return this;
  }

  @Override
  public String toString() {
    // Prints account and group but not section; the account part uses AccountProfile's own
    // toString, which hides the id.
    StringBuilder sb = AppHelpers.newBuilder("ContactSearchResult");
    sb.append("{account=").append(account);
    sb.append(", group=").append(group);
    sb.append('}');
    return sb.toString();
  }
}
