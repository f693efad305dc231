/*
 * A read-only description of an item: its enabled flag, label, subtitle, count and key.
 */
package app.accounts.files;

public interface ItemInfo {
    boolean isEnabled();
    String getLabel();
    String getSubtitle();
    int getCount();
    String getKey();
}
