/*
 * Represents one variable definition whose value comes from its params, looked up by type key.
 * getValue tries these sources in order: a set cachedValue, then a "name" param that differs from
 * the variable's own name, which is resolved through ConfigManager. After that come "value", then
 * "collection", then "defaultValue" when setDefaultValue is "true". Last come fixed fallbacks for
 * the "channel" and "license" variables. TriggerRegistry decides which definition is used through
 * the trigger ids held here.
 */
package app.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.actions.OverlayManager;
import app.billing.purchase.LicenseManager;
import app.drm.DrmState;
import app.helpers.AppHelpers;

import java.util.Collections;
import java.util.List;

/**
 * Variable whose value is selected by its enabling and disabling trigger states.
 */
public class Variable {

    public String cachedValue = null;
    @NonNull
    public final String name;
    @Nullable
    public final String collectionName;
    @NonNull
    public final String type;
    /**
     * Params such as name, value, collection, defaultValue
     */
    @NonNull
    public final List<TriggerParam> params;
    @NonNull
    public List<Long> enableTriggerIds;
    @NonNull
    public final List<Long> disableTriggerIds;


    public Variable(@NonNull String name, @Nullable String collectionName, @NonNull String type,
                    @Nullable List<TriggerParam> params, @Nullable List<Long> enableTriggerIds, @Nullable List<Long> disableTriggerIds) {
        this.name = name;
        this.collectionName = collectionName;
        this.type = type;
        this.params = params == null || params.isEmpty() ? Collections.<TriggerParam>emptyList() : params;
        this.enableTriggerIds = enableTriggerIds == null ? Collections.<Long>emptyList() : enableTriggerIds;
        this.disableTriggerIds = disableTriggerIds == null ? Collections.<Long>emptyList() : disableTriggerIds;
    }

    @Nullable
    public final String getParam(String name) {
        TriggerParam res = null;
        for (TriggerParam param : params) {
            if (param.type.equals(name)) {
                res = param;
                break;
            }
        }
        return res == null ? null : res.value;
    }

    public String getDescription() {
        return AppHelpers
                .newBuilder("")
                .append(type).append(" ").append(collectionName)
                .toString();
    }

    public String getValue() {
        String val;
        if (cachedValue != null) {
            val = cachedValue;
        } else {
            val = getParam("name");
            // A "name" param equal to this variable's own name is ignored, which stops the
            // variable resolving to itself.
            boolean shouldResolveAsVariable = !TextUtils.isEmpty(val) && !val.equals(name);
            if (shouldResolveAsVariable) {
                // The redirected result is returned as is and not stored in cachedValue.
                return ConfigManager.getValue(val, null, null);
            }

            val = getParam("value");
            // Only a missing "value" falls through; a "value" param holding "" is returned as "".
            if (val == null) {
                val = getParam("collection");
                // A non-empty "collection" param is returned as the value itself.
                if (TextUtils.isEmpty(val)) {
                    // Only the exact string "true" enables the default; any other value, or no
                    // param, takes the fallback branch.
                    if ("true".equals(getParam("setDefaultValue"))) {
                        val = getParam("defaultValue");
                        if (TextUtils.isEmpty(val)) {
                            Debug.fail(name + " has empty default and value not set");
                            return null;
                        }
                        return val;
                    } else {
                        String value;
                        if ("channel".equals(name)) {
                            // The channel comes from the overlay of DrmState.handler, cast to
                            // OverlayManager; value stays null when the check on a null handler
                            // reports true.
                            value = Debug.reportCondition(DrmState.handler == null) ? null : ((OverlayManager)DrmState.handler).getOverlay().getChannel();
                        } else if ("license".equals(name)) {
                            // Any failure in the license lookup is reported and yields null.
                            try {
                                value = LicenseManager.getInstance().getPlanName();
                            } catch (Throwable th) {
                                Debug.reportException(th);
                                value = null;
                            }
                        } else {
                            value = null;
                        }
                        // This failure is reported even when a channel or license fallback
                        // produced a value.
                        Debug.fail(name + " without default value and value, failsafe: " + value);
                        return value;
                    }
                }
            }
        }
        return val;
    }

    @Override
    public String toString() {
        return AppHelpers.newBuilder("Var:")
                .append(name)
                .append(" type:").append(type)
                .append(" coll:").append(collectionName)
                .toString();
    }
}
