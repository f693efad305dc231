/*
 * A trigger is a set of conditions that must all hold; matches() checks them in list order and
 * stops at the first that fails. For each condition it reads arg0 and arg1 through
 * TriggerCondition, which may resolve a "{{name}}" template through ConfigManager. It then applies
 * the operator and, if the negate param is set, flips the result. A null or empty condition list
 * leaves nothing to check, so such a trigger always matches.
 */
package app.config2;

import app.helpers.AppHelpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class Trigger {
    public final int id;
    public final String name;
    @NonNull
    public final List<TriggerCondition> conditions;

    public Trigger(int id, String name, String info, @Nullable List<TriggerCondition> conditions) {
        this.id = id;
        this.name = name;
        // Null and empty inputs both become the shared empty list, so conditions is never null; a
        // non-empty list is stored as the same reference the caller passed.
        this.conditions = conditions == null || conditions.isEmpty() ? Collections.<TriggerCondition>emptyList() : conditions;
    }

    public boolean matches() {
        for (TriggerCondition condition : conditions) {
            String arg0 = condition.getParamValue("arg0");
            String arg1 = condition.getParamValue("arg1");

            boolean res = true;

            // equals, greater, less and contains ignore case in the operator name, but the
            // OrEquals, startsWith, endsWith and matchRegex operators accept only their two exact
            // spellings.
            if (condition.operator.equalsIgnoreCase("equals")) {
                Integer i0 = condition.parseIntOrNull(arg0);
                Integer i1 = condition.parseIntOrNull(arg1);
                // If both sides parse as ints the comparison is numeric, so "10" equals "010";
                // otherwise it is exact string equality, so "abc" does not equal "ABC".
                res = i0 != null && i1 != null ? i0.intValue() == i1.intValue() :
                        arg0.equals(arg1);
            } else if (condition.operator.equalsIgnoreCase("greater")) {
                Integer i0 = condition.parseIntOrNull(arg0);
                Integer i1 = condition.parseIntOrNull(arg1);
                // The string fallback is lexicographic: "9" vs "10" parse, giving 9 > 10 = false,
                // but "9a" vs "10" fall back and give true because '9' sorts after '1'.
                res = i0 != null && i1 != null ? i0.intValue() > i1.intValue() :
                        arg0.compareTo(arg1) > 0;
            } else if (condition.operator.equals("greaterOrEquals") || condition.operator.equals("GREATER_OR_EQUALS")) {
                Integer i0 = condition.parseIntOrNull(arg0);
                Integer i1 = condition.parseIntOrNull(arg1);
                res = i0 != null && i1 != null ? i0.intValue() >= i1.intValue() :
                        arg0.compareTo(arg1) >= 0;
            } else if (condition.operator.equalsIgnoreCase("less")) {
                Integer i0 = condition.parseIntOrNull(arg0);
                Integer i1 = condition.parseIntOrNull(arg1);
                res = i0 != null && i1 != null ? i0.intValue() < i1.intValue() :
                        arg0.compareTo(arg1) < 0;
            } else if (condition.operator.equals("lessOrEquals") || condition.operator.equals("LESS_OR_EQUALS")) {
                Integer i0 = condition.parseIntOrNull(arg0);
                Integer i1 = condition.parseIntOrNull(arg1);
                res = i0 != null && i1 != null ? i0.intValue() <= i1.intValue() :
                        arg0.compareTo(arg1) <= 0;
            } else if (condition.operator.equals("startsWith") || condition.operator.equals("STARTS_WITH")) {
                res = arg0.startsWith(arg1);
            } else if (condition.operator.equals("endsWith") || condition.operator.equals("ENDS_WITH")) {
                res = arg0.endsWith(arg1);
            } else if (condition.operator.equalsIgnoreCase("contains")) {
                res = arg0.contains(arg1);
            } else if (condition.operator.equals("matchRegex") || condition.operator.equals("MATCH_REGEX")) {
                Pattern p = null;
                boolean ignoreCase = condition.getBooleanParam("ignore_case");
                try {
                    // An invalid pattern throws here and leaves p null, which makes the condition
                    // false (before negate).
                    p = ignoreCase ? Pattern.compile(arg1, Pattern.CASE_INSENSITIVE) :
                            Pattern.compile(arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // find() succeeds on a match anywhere in arg0, so "b" matches "abc"; a
                // whole-string match needs ^ and $ in the pattern.
                res = p != null && p.matcher(arg0).find();
            } else {
                // An unrecognised operator evaluates to false, which negate can still turn into
                // true.
                res = false;
            }

            boolean negate = condition.getBooleanParam("negate");
            if (negate) res = !res;

            // Conditions are ANDed: one false result ends the loop.
            if (!res) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return AppHelpers.newBuilder("Trigger ").append(name).toString();
    }
}
