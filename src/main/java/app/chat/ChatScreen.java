/*
 * Contract for a chat screen host: set its title from a resource, return a result intent, attach
 * an action click listener and switch a loading state.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

public interface ChatScreen
{
    void setTitleRes(int resId);

    void setResult(int code, Intent data);

    void setActionClickListener(View.OnClickListener clickListener);

    void setLoading(boolean isLoading);
}
