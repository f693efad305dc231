/*
 * Copy-link entry in the share picker: on tap it asks BottomSharePickerActivity to run a
 * CopyLinkRunnable once ready, passing a pseudo component named "clipboard" as the chosen target.
 */
package app.share;

import android.content.ComponentName;
import android.view.View;

import com.fenlerel.office.ui.BottomSharePickerActivity;

public final class ClipboardShareClickListener implements View.OnClickListener
{
    public final BottomSharePickerActivity activity;

    @Override
    public final void onClick(View view)
    {
        activity.runWhenReady(new CopyLinkRunnable(activity), new ComponentName("clipboard", "clipboard"));
    }

    public ClipboardShareClickListener(BottomSharePickerActivity activity)
    {
        this.activity = activity;
    }
}
