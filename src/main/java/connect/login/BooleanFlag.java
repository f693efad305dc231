/*
 * Wraps one enabled flag as a ConnectMarker, with a static check that counts an object as enabled
 * only when it is a BooleanFlag holding true.
 */
package connect.login;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BooleanFlag implements ConnectMarker {
    public static final FlagCompanion Companion = new FlagCompanion(null);
    public final boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Null and objects of other types give false, and so does a BooleanFlag holding false, e.g.
     * matchesEnabled(new BooleanFlag(false)).
     */
    public static final boolean matchesEnabled(Object obj) {
        Objects.requireNonNull(Companion);
        return (obj instanceof BooleanFlag) && ((BooleanFlag) obj).enabled;
    }

    public static final class FlagCompanion {
        public FlagCompanion(DefaultConstructorMarker marker) {
        }
    }
}
