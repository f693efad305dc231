/*
 * Comparator used to sort event param entries for the debug printout in FirebaseEvent.logEvent.
 * Every key is cast to String, so entries must have String keys.
 */
package app.analytics.events;

import java.util.Comparator;
import java.util.Map;

public final class EventParamComparator implements Comparator {
  public static final EventParamComparator INSTANCE = new EventParamComparator();

  // "name" first, then "value", then "x_<n>" keys by number, then the rest alphabetically.
  @Override
  public final int compare(Object first, Object second) {
    // Keys starting with x_ are compared by number only against each other. Against other keys
    // plain string order applies, so x_10, abc, value, name, x_2 sort as name, value, abc, x_2,
    // x_10.
    Map.Entry entry = (Map.Entry) first;
    Map.Entry other = (Map.Entry) second;
    boolean debugEnabled = FirebaseEvent.DEBUG_ENABLED;
    boolean isName = ((String) entry.getKey()).equals("name");
    int result = -1;
    if (!isName) {
      if (!((String) other.getKey()).equals("name")) {
        if (((String) entry.getKey()).equals("value")) {
          return result;
        }

        if (!((String) other.getKey()).equals("value")) {
          if (((String) entry.getKey()).startsWith("x_") && ((String) other.getKey()).startsWith("x_")) {
            try {
              // A key such as x_a has no numeric suffix, so the exception falls through to the
              // string comparison below.
              return Integer.parseInt(((String) entry.getKey()).substring(2))
                  - Integer.parseInt(((String) other.getKey()).substring(2));
            } catch (NumberFormatException ignored) {
            }
          }

          return ((String) entry.getKey()).compareTo((String) other.getKey());
        }
      }

      result = 1;
    }

    return result;
  }
}
