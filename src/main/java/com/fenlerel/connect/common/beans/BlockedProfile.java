/*
 * Pairs an account profile with the date it was blocked; both fields start null and are filled
 * through setters.
 */
package com.fenlerel.connect.common.beans;

import java.util.Date;

/**
 * Blocked user data
 *
 */

public class BlockedProfile {

  private AccountProfile profile;

  private Date           blocked;

  public BlockedProfile() {
    super();
  }

  public Date getBlocked() {
    return blocked;
  }

  public AccountProfile getProfile() {
    return profile;
  }

  public void setBlocked(Date blocked) {
    this.blocked = blocked;
  }

  public void setProfile(AccountProfile profile) {
    this.profile = profile;
  }

}
