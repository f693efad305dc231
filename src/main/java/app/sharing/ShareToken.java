/*
 * Equality treats every ShareToken instance, subclasses included, as equal to any other.
 */
package app.sharing;

public class ShareToken {
    @Override
    public boolean equals(Object o) {
        if (o instanceof ShareToken) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        throw null;
    }
}
