/*
 * Mutable box for a single long that callers can share and update.
 */
package app.core;

public class LongHolder {
    public long value;
}
