/*
 * Defines numeric codes for sign-in connection types and maps each code to a lowercase name.
 */
package com.fenlerel.connect.common.beans;

public class ConnectType {
  public static final long FAKE    = -1000;

  public static final long custom  = 1;

  public static final long facebook = 2;

  public static final long google  = 3;

  public static final long apple   = 5;

  public static final long huawei   = 6;

  /**
   * Returns a new array on each call holding the five real types; FAKE is left out.
   */
  public static long[] values() {
    return new long[] { ConnectType.custom, ConnectType.facebook, ConnectType.google, ConnectType.apple, ConnectType.huawei };
  }

  /**
   * Any code not listed here, FAKE included, maps to "unknown".
   */
  public static String getTypeAsString(long ct) {
    if (ct == ConnectType.custom)
      return "custom";
    else if (ct == ConnectType.facebook)
      return "facebook";
    else if (ct == ConnectType.google)
      return "google";
    else if (ct == ConnectType.apple)
      return "apple";
    else if( ct == ConnectType.huawei)
      return "huawei";
    else
      return "unknown";
  }
}
