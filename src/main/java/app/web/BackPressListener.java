/*
 * Callback contract for back presses, returning a boolean result.
 */
package app.web;

public interface BackPressListener {
    boolean onBackPressed();
}
