/*
 * Implements ActionMode without a platform action bar. The constructor builds an appcompat
 * MenuBuilder and runs the callback's create and prepare steps on it at once. finish runs the
 * destroy step. Title and custom view are plain fields, subtitles are ignored and invalidate does
 * nothing. Any Throwable from the callback is swallowed, both in the constructor and in finish.
 */
package app.share.picker;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public class CompatActionMode extends ActionMode {
    public String title = "";
    public View customView = null;
    public MenuInflater menuInflater = null;
    public Callback callback = null;
    public MenuBuilder menu = null;
    private Context context = null;
    /**
     * A null view leaves context, inflater and menu null, and the callback is not called.
     */
    public CompatActionMode(View view, ActionMode.Callback callback) {
        this.callback = callback;

        if (view != null) {
            Context c = view.getContext();
            context = c;
            // An inflater is set only when the view's context is an Activity; otherwise
            // getMenuInflater returns null.
            if (c != null && c instanceof Activity) {
                menuInflater = ViewUtils.getActivity(c).getMenuInflater();
            }
            try {
                // With no callback, the menu stays null and getMenu returns null.
                if (this.callback != null) {
                    menu = new MenuBuilder(view.getContext());
                    this.callback.onCreateActionMode(this, menu);
                    this.callback.onPrepareActionMode(this, menu);
                }
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public void finish() {
        if (callback != null) {
            try {
                callback.onDestroyActionMode(this);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return menuInflater;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void setCustomView(View view) {
        customView = view;
    }

    @Override
    public void setSubtitle(int resId) {
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setTitle(int resId) {
        // With no context the title becomes an empty string rather than the resource text.
        title = context != null ? context.getString(resId) : "";
    }

    @Override
    public void setTitle(CharSequence title) {
        // String concatenation turns a null argument into the text "null".
        this.title = "" + title;
    }
}
