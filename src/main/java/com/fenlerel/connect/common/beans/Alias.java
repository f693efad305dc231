/*
 * Holds one account alias, either a phone number or an email, along with its type string, whether
 * it can be edited, whether mail sent to it bounced, and its verification state. The Description
 * annotations document each field, and toString prints all five.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;

import app.helpers.AppHelpers;

/**
 * Alias data: a phone or an email.
 *
 */

public class Alias {

  /**
   * Verification states stored in status; toString prints the chosen one under the label verified.
   */
  public static enum Verified {
    yes,
    no,
    noButCanLogin
  };

  @Description ("Alias - phone or email")
  private String  alias;

  @Description ("Alias type - can be 'email' or 'phone'")
  private String  type;

  @Description ("Can edit the alias or not")
  private boolean removable;

  @Description ("Can be 'true' only if the alias is email and the emails sent to this email are undelivered")
  private boolean bounced;

  @Description ("Verification flag")
  private Verified status;

  public Alias() {}

  /**
   * Sets all five fields at once; the no-argument constructor leaves them null or false for
   * setters to fill.
   */
  public Alias(String alias, String type, boolean removable, boolean bounced, Verified status) {
    this.alias = alias;
    this.type = type;
    this.removable = removable;
    this.bounced = bounced;
    this.status = status;
  }

  public String getAlias() {
    return alias;
  }

  public Verified getStatus() {
    return status;
  }

  public String getType() {
    return type;
  }

  public boolean isBounced() {
    return bounced;
  }

  public boolean isRemovable() {
    return removable;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setBounced(boolean bounced) {
    this.bounced = bounced;
  }

  public void setRemovable(boolean removable) {
    this.removable = removable;
  }

  public void setStatus(Verified status) {
    this.status = status;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    // The status field appears as "verified=" followed by the enum constant name, not under its
    // own field name.
    StringBuilder sb = AppHelpers.newBuilder("Alias");
    sb.append("{alias='").append(alias).append('\'');
    sb.append(", type='").append(type).append('\'');
    sb.append(", removable=").append(removable);
    sb.append(", bounced=").append(bounced);
    sb.append(", verified=").append(status);
    sb.append('}');
    return sb.toString();
  }

}
