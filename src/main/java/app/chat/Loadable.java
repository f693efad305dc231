/*
 * Contract for content that can be loaded, reset and shown through a view.
 */
package app.chat;

import android.view.View;

public interface Loadable<Data> {
    public void load();
    public void reset();
    View getView();
}
