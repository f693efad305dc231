/*
 * Declares a nested callback that is told when a receiver is shown or hidden.
 */
package app.ui.compat.dialog;

public interface Receiver
{
    interface Callback
    {
        void onShown(Receiver r);
        void onHidden(Receiver r);
    }
}
