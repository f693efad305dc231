/*
 * Carries the result of a sign-in: a device token, the account id, the token lifetime in
 * milliseconds, the user profile, verification and new-user flags, account data items and platform
 * login info. The no-argument constructor sets only accountData, to an empty list, and leaves the
 * rest to setters. The account-id constructor builds a complete sample with a random token and
 * three data items.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import app.helpers.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Example ("")
public class ApiToken {

  @Description ("Device token")
  private String token;

  @Description ("Account ID/ Email")
  private String accountId;

  @Description ("Token will expire after expiresInMs milliseconds")
  private long   expiresInMs;

  @Description ("User profile data")
  private UserProfile profile;

  @Description ("Account verified flag")
  private boolean         verified;

  @Description ("User is just registered flag")
  private boolean         isUserNew;

  @Description ("Array of account data items")
  private List<AccountData> accountData;

  @Description ("Returns platform to last-login-date")
  private PlatformsInfo platformsInfo;

  public ApiToken() {
    super();
    accountData = new ArrayList<AccountData>();
  }

  // Uses a random UUID token, expiresInMs of 0, verified set and new-user unset; platformsInfo is
  // left null.
  public ApiToken(String accountId) {
    token = UUID.randomUUID().toString();
    this.accountId = accountId;
    expiresInMs = 0;

    profile = new UserProfile(accountId);
    verified = true;
    isUserNew = false;

    accountData = new ArrayList<AccountData>();

    // Adds three items whose keys AppHelpers.concatWithNumber builds from "key" and i = 0, 1, 2,
    // each carrying the sample value from AccountData(String).
    for (int i = 0; i < 3; i++) {
      accountData.add(new AccountData(AppHelpers.concatWithNumber("key", i)));
    }
  }

  // Returns the live list, so callers can add items in place.
  public List<AccountData> getAccountData() {
    return accountData;
  }

  public String getAccountId() {
    return accountId;
  }

  public long getExpiresInMs() {
    return expiresInMs;
  }

  public PlatformsInfo getPlatformsInfo() {
    return platformsInfo;
  }

  public UserProfile getProfile() {
    return profile;
  }

  public String getToken() {
    return token;
  }

  public boolean isUserNew() {
    return isUserNew;
  }

  public boolean isVerified() {
    return verified;
  }

  public void setAccountData(List<AccountData> accountData) {
    this.accountData = accountData;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setExpiresInMs(long expiresInMs) {
    this.expiresInMs = expiresInMs;
  }

  public void setPlatformsInfo(PlatformsInfo platformsInfo) {
    this.platformsInfo = platformsInfo;
  }

  public void setProfile(UserProfile profile) {
    this.profile = profile;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUserNew(boolean isUserNew) {
    this.isUserNew = isUserNew;
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }
}
