package app.config2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class TriggerCondition {
    // Operator: "equals", "greater", "less", "startsWith" and others
    public String operator;

    // Params such as arg0, arg1, negate and so on with their values
    public HashMap<String, TriggerParam> params;

    public TriggerCondition() {}

    public TriggerCondition(String operator, HashMap<String, TriggerParam> params) {
        this.operator = operator;
        this.params = params;
    }

    /**
     * A missing param is false. Only "true", in any letter case, parses as true.
     */
    public final boolean getBooleanParam(String name) {
        TriggerParam param = params.get(name);
        return param != null ? Boolean.parseBoolean(param.value) : false;
    }

    @Nullable
    public final Integer parseIntOrNull(String value) {
        Integer intValue = null;
        try {
            intValue = Integer.parseInt(value);
        } catch (Throwable e) {
            // skip
        }
        return intValue;
    }

    // Trigger arguments can be a plain value or a "{{variable}}" template that is resolved
    public final String getParamValue(String name) {
        // The named param must be present, or this throws. A value such as "{{plan}}" is replaced
        // by the resolved value of "plan".
        String res = params.get(name).value;
        if (!TextUtils.isEmpty(res) && res.startsWith("{{") && res.endsWith("}}")) {
            res = ConfigManager.getValue(res.substring(2, res.length() - 2), null, null);
        }
        return res;
    }
}
