/*
 * Wraps one analytics event: a name and a map of params, checked against size and format limits in
 * test mode, then converted into a Bundle and sent by logEvent. Before sending, logEvent asks
 * isBlacklisted, which reads a comma-separated list from TagManager once and caches it for the
 * process. With debug logging on, logEvent also prints the event as JSON and as lines sorted by
 * EventParamComparator. send and sendAsExperiment move the event's own name into the name param
 * and resend under a shared name.
 */
package app.analytics.events;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.android.ui.Debug;

import app.tags.TagManager;
import app.about.utils.ActivityUtils;
import app.config2.ConfigManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class FirebaseEvent {
  public static final boolean DEBUG_ENABLED;
  /**
   * Accepts only letters, digits and underscores.
   */
  public static final Pattern NAME_PATTERN = Pattern.compile("^[\\w\\d_]+$");
  public static final Comparator<Map.Entry<String, Object>> PARAM_ORDER;
  /**
   * Built on first need from the blacklistedEvents tag and never rebuilt afterwards.
   */
  public static HashSet<String> blacklist;
  public boolean autoNamed;
  public HashMap<String, Object> params = new HashMap<>();
  public String name;
  public FirebaseAnalytics firebase;

  static {
    DEBUG_ENABLED = Debug.isTestMode;
    PARAM_ORDER = EventParamComparator.INSTANCE;
    blacklist = null;
  }

  public FirebaseEvent(String name, FirebaseAnalytics firebase) {
    // Format checks run only in test mode: at most 40 characters and only word characters.
    if (DEBUG_ENABLED && (name.length() > 40 || !NAME_PATTERN.matcher(name).matches())) {
      Debug.assertFailed("Invalid FireBase event name: " + name);
    }

    this.name = name;
    this.firebase = firebase;
  }

  public FirebaseEvent putParam(String key, @Nullable Object value) {
    if (DEBUG_ENABLED) {
      // The count is checked before the put. Re-putting an existing key when 25 params are present
      // therefore also triggers the assert.
      if (this.params.size() >= 25) {
        Debug.assertFailed("Params over limit. Rejected param: " + key + " ;;; Params present: "
            + this.params.keySet() + " size " + this.params.size());
      }

      if (key.length() > 40 || !NAME_PATTERN.matcher(key).matches()) {
        Debug.assertFailed("Invalid FireBase event key: " + key);
      }

      // String.valueOf(null) is "null", so a null value passes this length check.
      if (String.valueOf(value).length() > 100) {
        Debug.assertFailed("Invalid FireBase event. Key: " + key + " ;;; Value: " + value);
      }
    }

    this.params.put(key, value);
    return this;
  }

  public FirebaseEvent put(String key, @Nullable Object value) {
    return putParam(key, value);
  }

  public FirebaseEvent add(String key, @Nullable Object value) {
    return putParam(key, value);
  }

  public FirebaseEvent addParam(String key, @Nullable Object value) {
    return putParam(key, value);
  }

  public FirebaseEvent putStringParam(String key, @Nullable String value) {
    // Package prefixes are stripped first so exception text keeps its useful part. The result is
    // then cut to 100 characters if it is still too long.
    if (value != null && value.length() > 100) {
      value = value.replace("java.lang.", "")
          .replace("java.util.concurrent.", "")
          .replace("com.android.volley.", "")
          .replace("java.net.", "")
          .replace("java.io.", "")
          .replace("com.fenlerel.connect.common.io.", "");
      if (value.length() > 100) {
        value = value.substring(0, 100);
      }
    }

    this.putParam(key, value);
    return this;
  }

  public final boolean isBlacklisted() {
    // An msexperiment event is always dropped on builds that are not recent, before any config is
    // read.
    if (this.name.equals("msexperiment") && !Debug.isRecentBuild()) {
      return true;
    } else if (ConfigManager.container.version == 0) {
      return false;
    } else {
      if (blacklist == null) {
        blacklist = new HashSet<>();
        String blacklisted = TagManager.getStringWithFallback("blacklistedEvents", "");
        StringTokenizer tokenizer = new StringTokenizer(blacklisted, ",");
        while (tokenizer.hasMoreTokens()) {
          blacklist.add(tokenizer.nextToken());
        }
      }

      if (!this.name.equals("msevent") && !this.name.equals("msexperiment")) {
        return blacklist.contains(this.name);
      } else {
        // Shared-name events are matched by their name param. If that param is absent,
        // contains(null) is false, so the event is sent.
        return blacklist.contains((String) this.params.get("name"));
      }
    }
  }

  public void send() {
    if (this.autoNamed) {
      // The check expects no name param to exist yet, but the put replaces any earlier one either
      // way.
      Debug.check(this.params.put("name", this.name) == null);
      this.name = "msevent";
      this.logEvent();
    } else {
      this.logEvent();
    }
  }

  public void sendAsExperiment() {
    Debug.check(this.params.put("name", this.name) == null);
    this.name = "msexperiment";
    this.logEvent();
  }

  public void logEvent() {
    try {
      Bundle bundle = new Bundle();
      for (Map.Entry<String, Object> entry : this.params.entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();
        // Only these five types keep their type in the Bundle. A Float or Short, for example,
        // falls to the last branch and is sent as its toString.
        if (value instanceof String) {
          bundle.putString(key, (String) value);
        } else if (value instanceof Double) {
          bundle.putDouble(key, (Double) value);
        } else if (value instanceof Long) {
          bundle.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
          bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
          bundle.putBoolean(key, (Boolean) value);
        } else if (value == null) {
          bundle.putString(key, "null");
        } else {
          Debug.assertFailed("Unknown type of Firebase event parameter " + key + "! event:" + this.name + " ("
              + value.getClass().getSimpleName() + ")");
          bundle.putString(key, value.toString());
        }
      }

      // The Bundle is built before this check. With no instance the event is only logged as lost.
      if (this.firebase == null) {
        Log.println(Log.DEBUG, Analytics.TAG, "Loosing MSEvent " + this.name);
        return;
      }

      boolean blacklisted = this.isBlacklisted();
      // Events are never sent under the test runner. A blacklisted event is never sent but is
      // still printed below with a NOT prefix.
      if (!Debug.isTestRunner && !blacklisted) {
        this.firebase.logEvent(this.name, bundle);
      }

      if (!Analytics.DEBUG_LOGGING) {
        return;
      }

      // The JSON form is printed only when crashOnAssert is set.
      if (Debug.crashOnAssert && !blacklisted) {
        JSONObject event = new JSONObject();
        event.accumulate("name", this.name);
        JSONObject paramsJson = new JSONObject();
        for (Map.Entry<String, Object> entry : this.params.entrySet()) {
          String key = entry.getKey();
          Object value = entry.getValue();
          JSONObject param = new JSONObject();
          param.accumulate("value", value);
          if (value instanceof String) {
            param.accumulate("type", "String");
          } else if (value instanceof Double) {
            param.accumulate("type", "Double");
          } else if (value instanceof Long) {
            param.accumulate("type", "Long");
          } else if (value instanceof Integer) {
            param.accumulate("type", "Integer");
          } else if (value instanceof Boolean) {
            param.accumulate("type", "Boolean");
          } else if (value == null) {
            param.accumulate("type", "Null");
          }

          paramsJson.accumulate(key, param);
        }

        event.accumulate("params", paramsJson);
        Log.println(Log.INFO, Analytics.JSON_TAG, event.toString());
      }

      Log.println(Log.DEBUG, Analytics.TAG, (blacklisted ? "NOT " : "") + "Sent event: " + this.name + " with params: ");
      ArrayList<Map.Entry<String, Object>> sorted = new ArrayList<>(this.params.size());
      sorted.addAll(this.params.entrySet());
      // Sorts a copy, so the params map itself is left unchanged.
      Collections.sort(sorted, PARAM_ORDER);
      for (Map.Entry<String, Object> entry : sorted) {
        String line = entry.getKey() + ": " + entry.getValue() + " (";
        Object value = entry.getValue();
        int flags = ActivityUtils.flags;
        Log.println(Log.DEBUG, Analytics.TAG, line + (value == null ? "null" : value.getClass().getSimpleName()) + ")");
      }

      Log.println(Log.DEBUG, Analytics.TAG, "-----------------------------------------------");
    } catch (Throwable throwable) {
      Debug.logException(throwable);
    }
  }
}
