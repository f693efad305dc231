/*
 * Lets a running task obtain an activity, showing text while it waits.
 */
package app.privovia;

import android.app.Activity;

public interface ActivityProvider
{
    Activity getActivity(CharSequence text);
}
