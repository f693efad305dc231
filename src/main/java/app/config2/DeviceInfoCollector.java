/*
 * Fills a TriggerRegistry with a built-in Always trigger and with device and app values read from
 * Build, Settings.Secure and the package manager. Each value is stored through
 * ConfigManager.updateValue. Entries from ConfigManager.overrides are applied last, so an override
 * that uses the same key as a collected value is written after it.
 */
package app.config2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.core2.BaseApplication;

import com.fenlerel.android.ui.Debug;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceInfoCollector implements Runnable {
    public final TriggerRegistry target;

    @Override
    public final void run() {
        TriggerRegistry registry = this.target;
        // The "Always" trigger: one equals condition whose two arguments are the same text.
        HashMap<String, TriggerParam> alwaysParams = new HashMap<>();
        alwaysParams.put("arg0", new TriggerParam("arg0", "template", "true"));
        alwaysParams.put("arg1", new TriggerParam("arg1", "template", "true"));
        List<TriggerCondition> conditions = Collections.singletonList(new TriggerCondition("EQUALS", alwaysParams));
        registry.putTrigger(2147479555, "Always", "ALWAYS", conditions);
        ConfigManager.updateValue(registry, "platform", "Android");
        ConfigManager.updateValue(registry, "sdk version", "" + Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // Avoids repeating the maker. Model "X1" with manufacturer "Maker" gives "Maker X1". A
        // model that already starts with the manufacturer, or a manufacturer of "unknown", is used
        // as is.
        if (model.startsWith(manufacturer) || manufacturer.equals("unknown")) {
            ConfigManager.updateValue(registry, "device name", model);
        } else {
            ConfigManager.updateValue(registry, "device name", manufacturer + " " + model);
        }

        ConfigManager.updateValue(registry, "device model", model);
        ConfigManager.updateValue(registry, "device id", Settings.Secure.getString(BaseApplication.get().getContentResolver(), "android_id"));
        ConfigManager.updateValue(registry, "app id", BaseApplication.get().getPackageName());
        ConfigManager.updateValue(registry, "os version", Build.VERSION.RELEASE);

        try {
            // If the package lookup fails, the exception is reported and "app version" is left
            // unset; the remaining values are still written.
            ConfigManager.updateValue(registry, "app version", "" + BaseApplication.get().getPackageManager().getPackageInfo(BaseApplication.get().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.reportException(e);
        }

        ConfigManager.updateValue(registry, "true", "true");
        Iterator<Map.Entry<String, String>> entryIterator = ConfigManager.overrides.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<String, String> entry = entryIterator.next();
            ConfigManager.updateValue(registry, entry.getKey(), entry.getValue());
        }

    }

    public DeviceInfoCollector(TriggerRegistry target) {
        this.target = target;
    }
}
