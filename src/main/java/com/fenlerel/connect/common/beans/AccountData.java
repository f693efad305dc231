/*
 * Represents one key/value data item together with the server time it was last updated, and can
 * index a list of such items by key.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import app.helpers.AppHelpers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Example ("")
public class AccountData {

  @Description ("Data item key. Might be any string")
  private String key;

  @Description ("Data item value as string")

  private String value;

  @Description ("Server 'updated' timestamp")
  private Date   updated;

  public AccountData() {}

  // Builds a sample item: the value is formed from the prefix "value of " and the key, and updated
  // is set to the construction time.
  public AccountData(String key) {
    super();
    this.key = key;
    this.value = AppHelpers.concatStrings("value of ", key);
    updated = new Date();
  }

  public AccountData(String key, String value, Date updated) {
    super();
    this.key = key;
    this.value = value;
    this.updated = updated;
  }

  // Builds a HashMap keyed by each item's key; with duplicate keys the later item wins, e.g. items
  // (k1,a) and (k1,b) give {k1=b}. An empty list gives an empty map, and the list itself must not
  // be null.
  public static Map<String, AccountData> convertToMap(List<AccountData> input) {
    Map<String, AccountData> data = new HashMap<String, AccountData>();
    for (AccountData a : input) {
      data.put(a.getKey(), a);
    }

    return data;
  }

  public String getKey() {
    return key;
  }

  public Date getUpdated() {
    return updated;
  }

  public String getValue() {
    return value;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
