/*
 * Describes one account profile: contact details, native ids, subscription flags and an update
 * time. The class is Serializable. Identity rests on the id alone, because equals and hashCode use
 * only that field, so two profiles with the same id but different details count as equal. A shared
 * unknown profile replaces null through normalize, and maxUpdated finds the newest update time
 * across a list.
 */
package com.fenlerel.connect.common.beans;

import app.helpers.AppHelpers;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Account profile data
 *
 */


public class AccountProfile implements Serializable {

  private final static long  serialVersionUID  = 6179731374752409735L;

  public static final String UNKNOWN_ID        = "unknown";

  /**
   * The single shared instance that normalize returns. It is mutable, so setters called on it
   * change it for every caller; the static block below gives it its name and id.
   */
  public static final AccountProfile unknown   = new AccountProfile();

  static {
    unknown.setName("Unknown");
    unknown.setId(UNKNOWN_ID);
  }

  /**
   * Starts at the epoch, Date(0), and keeps the latest updated value seen; an empty list returns
   * the epoch. Every profile must have a non-null updated date, or getUpdated().after throws.
   */
  public static Date maxUpdated(List<AccountProfile> in) {
    Date max = new Date(0);

    for (AccountProfile profile : in) {
      if (profile.getUpdated().after(max)) {
        max = profile.getUpdated();
      }
    }

    return max;
  }

  /**
   * Turns null into the shared unknown profile and returns any other value unchanged.
   */
  public static AccountProfile normalize(AccountProfile in) {
    if (in==null) {
      return unknown;
    }

    return in;
  }

  private String  id;

  private String  email;

  private String  phone;

  private String  name;

  private String  photoUrl;

  private String  contactNativeId;

  private String  nativeId;

  private boolean sameSubscription;

  private boolean hasOfficeWithChats;

  private boolean hasFilemanWithChats;

  private Date    updated;

  public AccountProfile() {
    super();
  }

  /**
   * Builds a sample profile: email and name are derived from the account id, while phone and both
   * native ids are fixed placeholders; photoUrl and updated stay null.
   */
  public AccountProfile(String accountId) {
    id = accountId;

    email = AppHelpers.concatStrings(accountId, "@email.com");
    phone = "+359----------";
    name = AppHelpers.concatStrings(accountId, "Name");

    sameSubscription = false;
    contactNativeId = "2";
    nativeId = "2";


  }

  /**
   * Compares only the ids, so id must be set on this side; a null id here throws
   * NullPointerException.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;

    AccountProfile that = (AccountProfile) obj;

    return id.equals(that.id);

  }


  public String getContactNativeId() {
    return contactNativeId;
  }

  public String getEmail() {
    return email;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getNativeId() {
    return nativeId;
  }

  public String getPhone() {
    return phone;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public Date getUpdated() {
    return updated;
  }

  /**
   * Hashes the id alone to stay consistent with equals; a null id throws.
   */
  @Override
  public int hashCode() {
    return id.hashCode();
  }

  public boolean isHasFilemanWithChats() {
    return hasFilemanWithChats;
  }

  public boolean isHasOfficeWithChats() {
    return hasOfficeWithChats;
  }

  public boolean isSameSubscription() {
    return sameSubscription;
  }

  public void setContactNativeId(String contactNativeId) {
    this.contactNativeId = contactNativeId;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setHasFilemanWithChats(boolean hasFilemanWithChats) {
    this.hasFilemanWithChats = hasFilemanWithChats;
  }

  public void setHasOfficeWithChats(boolean hasOfficeWithChats) {
    this.hasOfficeWithChats = hasOfficeWithChats;
  }

  /**
   * Returns this so the call can be chained.
   */
  public AccountProfile setId(String id) {
    this.id = id;

    return this;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNativeId(String nativeId) {
    this.nativeId = nativeId;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public void setSameSubscription(boolean sameSubscription) {
    this.sameSubscription = sameSubscription;
  }

  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  /**
   * Prints whether id and contactNativeId are set, not their values, together with email, phone
   * and name.
   */
  @Override
  public String toString() {
    StringBuilder sb = AppHelpers.newBuilder("AccountProfile");
    sb.append("{isResolved='").append(id != null).append('\'');
    sb.append(", email='").append(email).append('\'');
    sb.append(", phone='").append(phone).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", isNative='").append(contactNativeId != null).append('\'');
    sb.append('}');
    return sb.toString();
  }

}
