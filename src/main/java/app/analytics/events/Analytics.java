/*
 * Static front door for app analytics: it builds FirebaseEvent objects, sets user properties and
 * sets up the shared FirebaseAnalytics instance. Nearly every logging and send helper funnels its
 * arguments through logParams, which turns flat key/value lists into one event and logs it.
 * initFirebase creates the instance. When access is granted, it also enables collection, flushes
 * user properties queued in preloadedParams and writes device and install properties.
 * setUserProperty and initFirebase share the preloadedParams lock and the initialized flag.
 * Properties set before initialization are therefore held back, not lost.
 */
package app.analytics.events;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.HuaweiNotificationUtils;

import com.google.firebase.FirebaseApp;
import app.tags.TagManager;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.login.LoginDialogHelper;
import app.eula.EulaUtils;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Analytics {
  public static FirebaseAnalytics firebase;
  /**
   * Computed once at class load. If any of these switches is on, FirebaseEvent.logEvent also
   * prints every event it handles to the log.
   */
  public static final boolean DEBUG_LOGGING = BaseApplication.isBuildFlagEnabled("FireBaseAnalytics_logging") || DebugFlags.FIREBASE_ANALYTICS_PRINT_LOGS.on || BaseApplication.isLogsEnabled() || Debug.logAsserts;
  public static String TAG = "FireBaseAnalytics";
  public static String JSON_TAG = "FBAnalyticsJSON";
  public static final SharedPreferences prefs;
  /**
   * Queue of user properties set before initialization. It is read and written only under its own
   * monitor, together with initialized, and emptied once its contents are sent.
   */
  public static final Map<String, String> preloadedParams;
  public static boolean initialized;

  static {
    prefs = PrefsUtil.getPrefs("FireBaseAnalytics");
    preloadedParams = new HashMap<>();
    initialized = false;
  }

  public static FirebaseEvent newEvent(String name) {
    // The event stores the instance that is current at creation. An event built before
    // initFirebase assigns firebase keeps null and is dropped when logged, even if it is logged
    // later.
    return new FirebaseEvent(name, firebase);
  }

  public static FirebaseEvent createEvent(String name) {
    return newEvent(name);
  }

  public static FirebaseEvent create(String name) {
    return newEvent(name);
  }

  /** An event in the category/action/label/value form of the application class. */
  public static void logEvent(String category, String action, String label, Object value) {
    // A call with exactly four String arguments binds to this overload rather than the varargs
    // one. The third string then becomes the label, not a key.
    newEvent(category).putParam("action", action).putParam("label", label).putParam("value", value).logEvent();
  }

  /** An event with key/value pairs. */
  public static void logEvent(String event, Object... keyValues) {
    logParams(event, keyValues);
  }

  public static void logEventWithSource(String event, String source) {
    logParams(event, "source", source);
  }

  public static void logEventWithValue(String event, String key, Object value) {
    logParams(event, key, value);
  }

  /** An event with a value, then one key/value pair. */
  public static void logEventWithParams(String event, String value, String key, String keyValue) {
    logParams(event, "value", value, key, keyValue);
  }

  public static void logEventWithTwoParams(String event, String key1, Object value1, String key2, Object value2) {
    logParams(event, key1, value1, key2, value2);
  }

  public static void logEventWithThreeParams(String event, String key1, Object value1, String key2, Object value2, String key3, Object value3) {
    logParams(event, key1, value1, key2, value2, key3, value3);
  }

  public static void setUserId(String userId) {
    if (firebase != null) {
      // Before initialization this does nothing, and a null id is sent as an empty string.
      firebase.setUserId(userId == null ? "" : userId);
    }
  }

  public static String deviceType() {
    // The Chromebook check comes first, so a large-screen Chromebook is reported as chromebook,
    // not tablet.
    if (DeviceUtils.isChromebook()) {
      return "chromebook";
    } else {
      return DialogUtils.isTablet(BaseApplication.get(), false) ? "tablet" : "phone";
    }
  }

  public static synchronized void initFirebase() {
    // Returns before any instance is created, so under the test runner every event is dropped for
    // lack of an instance.
    if (Debug.isTestRunner) {
      return;
    }

    if (firebase == null) {
      try {
        BaseApplication.get();
        // The default app is initialized only when none exists yet, so an app already set up
        // elsewhere is reused.
        if (FirebaseApp.getApps(BaseApplication.get()).isEmpty()) {
          FirebaseApp.initializeApp(BaseApplication.get());
        }
        // Any failure while obtaining the instance is swallowed, and firebase stays null.
        firebase = FirebaseAnalytics.getInstance(BaseApplication.get());
      } catch (Throwable ignored) {
      }
    }

    // Collection is enabled and properties are written only when OverlayConfig.checkAccess(false)
    // passes. Otherwise queued properties stay queued and initialized stays false.
    if (OverlayConfig.checkAccess(false)) {
      firebase.setAnalyticsCollectionEnabled(true);
      // initialized is set under the same lock before the flush. A concurrent setUserProperty
      // therefore waits, then writes straight to the instance instead of queueing into a map that
      // is about to be cleared.
      synchronized (preloadedParams) {
        initialized = true;
        for (Map.Entry<String, String> entry : preloadedParams.entrySet()) {
          firebase.setUserProperty(entry.getKey(), entry.getValue());
        }
        preloadedParams.clear();
      }

      firebase.setUserProperty("preloaded", DialogUtils.isPreloaded() ? "yes" : "no");
      firebase.setUserProperty("channel", OverlayConfig.getAppName());
      firebase.setUserProperty("installer_current", ActivityUtils.getInstallerPackage());
      firebase.setUserProperty("eula_accepted", EulaUtils.isAccepted() ? "yes" : "no");
      firebase.setUserProperty("device_form", deviceType());
      firebase.setUserProperty("smallestScreenWidthDp", TagManager.getString("smallestScreenWidthDp"));
      firebase.setUserProperty("screenDensityDpi", TagManager.getString("screenDensityDpi"));
      updateUserId();
      // On builds with this flag set, an extra analytics setup is found and invoked by reflection.
      // A failure is reported through Debug and not thrown.
      if (HuaweiNotificationUtils.HUAWEI_BUILD) {
        try {
          Class.forName("com.fenlerel.monetization.HuaweiUtilsImpl").getMethod("initAnalytics").invoke(null);
        } catch (Throwable throwable) {
          Debug.reportException(throwable);
        }
      }
    }

    // Login events are passed to LoginDialogHelper. Session errors and refreshes re-read the user
    // name, so the analytics user id follows the current account.
    BaseApplication.getLoginService().addSessionListener(new ILogin.SessionListener() {
      @Override
      public void onCancel() {
        LoginDialogHelper.clearFlags(this);
      }

      @Override
      public void onPermissions(Set set) {
        LoginDialogHelper.applyFlags(this, set);
      }

      @Override
      public void onLogin(String account) {
        LoginDialogHelper.setTitle(this, account);
      }

      @Override
      public void onLogout() {
        LoginDialogHelper.showDialog(this);
      }

      @Override
      public void onSyncChanged(boolean enabled) {
        LoginDialogHelper.setCancelable(this, enabled);
      }

      @Override
      public void onSessionError(@Nullable String error) {
        Analytics.updateUserId();
      }

      @Override
      public void onRefresh() {
        Analytics.updateUserId();
      }
    });
  }

  public static void sendEvent(String name, String key, Object value) {
    // These helpers all send under the shared event name msevent and carry their own name in the
    // name param. FirebaseEvent.isBlacklisted matches the blacklist against that param for such
    // events.
    logParams("msevent", "name", name, key, value);
  }

  public static void sendEventPair(String name, String key1, Object value1, String key2, Object value2) {
    logParams("msevent", "name", name, key1, value1, key2, value2);
  }

  public static void sendEventTriple(String name, String key1, Object value1, String key2, Object value2, String key3, Object value3) {
    logParams("msevent", "name", name, key1, value1, key2, value2, key3, value3);
  }

  public static void sendExperiment(String name) {
    // Experiment helpers use the shared name msexperiment in the same way. FirebaseEvent drops
    // these on builds that are not recent.
    logParams("msexperiment", "name", name);
  }

  public static void sendExperimentValue(String name, Object value) {
    logParams("msexperiment", "name", name, "value", value);
  }

  public static void sendExperimentPair(String name, Object value, String key1, Object value1) {
    logParams("msexperiment", "name", name, "value", value, key1, value1);
  }

  public static void sendExperimentTriple(String name, Object value, String key1, Object value1, String key2, Object value2) {
    logParams("msexperiment", "name", name, "value", value, key1, value1, key2, value2);
  }

  public static void sendNamedExperimentTriple(String name, String key1, Object value1, String key2, Object value2, String key3, Object value3) {
    logParams("msexperiment", "name", name, key1, value1, key2, value2, key3, value3);
  }

  public static void sendNamedEventPair(String event, String key1, Object value1, String key2, Object value2) {
    logParams(event, key1, value1, key2, value2);
  }

  public static void sendNamedEventTriple(String event, String key1, Object value1, String key2, Object value2, String key3, Object value3) {
    logParams(event, key1, value1, key2, value2, key3, value3);
  }

  public static void sendNamedEventQuad(String event, String key1, Object value1, String key2, Object value2, String key3, Object value3, String key4, Object value4) {
    logParams(event, key1, value1, key2, value2, key3, value3, key4, value4);
  }

  // Key/value pairs; pairs whose key is not a String are skipped.
  public static void logParams(String event, Object... keyValues) {
    // The list is read in pairs, and a trailing odd element is ignored. Example: ("a", 1, 2, "b",
    // "c") stores a=1, skips the pair whose key is 2, and drops "c" because i+1 reaches the
    // length.
    FirebaseEvent firebaseEvent = newEvent(event);
    for (int i = 0; i + 1 < keyValues.length; i += 2) {
      if (keyValues[i] instanceof String) {
        firebaseEvent.putParam((String) keyValues[i], keyValues[i + 1]);
      }
    }

    firebaseEvent.logEvent();
  }

  public static void setUserProperty(String name, String value) {
    synchronized (preloadedParams) {
      // Before initialization the value is queued, and a later call for the same name replaces the
      // queued value.
      if (initialized) {
        firebase.setUserProperty(name, value);
      } else {
        preloadedParams.put(name, value);
      }
    }
  }

  public static void sendAbTestGroup() {
    // Falls back to null when the tag is missing.
    setUserProperty("ab_test_group", TagManager.getStringWithFallback("ab_test_group", null));
  }

  public static void updateUserId() {
    String userId = BaseApplication.getLoginService().getUserName();
    // A logged-out session (null name) clears the id by sending an empty string.
    if (userId == null) {
      userId = "";
    }

    Logger2.log(-1, TAG, "set FirebaseUserId = " + userId);
    setUserId(userId);
  }

  public interface FirebaseEventListener {
    void onEvent(FirebaseEvent event);
  }
}
