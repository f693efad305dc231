/*
 * Callback fired when a task asks to be brought to the foreground.
 */
package app.privovia;

public interface ForegroundListener
{
    void onForegroundRequested();
}
