/*
 * Single-method callback that is handed one boolean value.
 */
package e.k.navigation.open;

public interface BooleanCallback {
    void onValueChanged(boolean value);
}
