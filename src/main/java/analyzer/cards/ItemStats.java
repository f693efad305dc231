/*
 * Holds an item's size and either a mode (when hasItems is true) or a count. Without items, mode
 * is -1 and the item is enabled.
 */
package analyzer.cards;

public class ItemStats {
    public final int mode;
    public boolean enabled;
    public int count;
    public long size;

    public ItemStats(String label, long size, int countOrMode, boolean hasItems) {
        if (hasItems)
            mode = countOrMode;
        else {
            mode = -1;
            this.count = countOrMode;
            enabled = true;
        }
        this.size = size;
    }
}
