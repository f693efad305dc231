/*
 * Holds a key entry: an index that the constructor checks is non-negative through Debug.assrt, a
 * length, an enabled flag and a label that stays mutable.
 */
package e.k.navigation.open;

import com.fenlerel.android.ui.Debug;

public class KeyItem {
    public String label;
    public final int index;
    public final int length;
    public final boolean enabled;

    public KeyItem(int index, int length, boolean enabled) {
        Debug.assrt(index >= 0);
        this.index = index;
        this.length = length;
        this.enabled = enabled;
    }
}
