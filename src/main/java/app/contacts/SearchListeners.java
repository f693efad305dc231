/*
 * Static shared state: weakly held Listener objects and an enabled flag, with Listener receiving a
 * boolean state.
 */
package app.contacts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchListeners
{

    public static ArrayList<WeakReference<SearchListeners.Listener>> listeners = new ArrayList();
    public static boolean enabled;

    public interface Listener
    {
    void onStateChanged( boolean enabled);
    }
}
