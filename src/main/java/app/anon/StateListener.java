/*
 * Callback told when something becomes enabled and whether it is loading.
 */
package app.anon;

public interface StateListener {

    void onStateChanged(boolean enabled, boolean loading);

}
