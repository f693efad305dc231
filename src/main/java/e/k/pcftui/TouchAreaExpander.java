/*
 * Enlarges the touch target of the fragment's connections switch by 16 dp on the left and right
 * and by 14 dp at the top and bottom, and does nothing if the switch is absent.
 */
package e.k.pcftui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import app.util.DensityUtils;

import com.fenlerel.http_server.PcftFragment;

public final class TouchAreaExpander implements Runnable
{
    public final PcftFragment fragment;

    public TouchAreaExpander(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        PcftFragment _this = this.fragment;
        if (_this.connectionsSwitch != null)
        {
            Rect r = new Rect();
            // getHitRect gives parent coordinates, which is why the delegate goes on the parent;
            // if dpToPx(16) is 32 px, a rect from 0 to 100 px becomes -32 to 132.
            _this.connectionsSwitch.getHitRect(r);
            r.left -= DensityUtils.dpToPx(16.0f);
            r.top -= DensityUtils.dpToPx(14.0f);
            r.right += DensityUtils.dpToPx(16.0f);
            r.bottom += DensityUtils.dpToPx(14.0f);

            TouchDelegate touchDelegate = new TouchDelegate(r, _this.connectionsSwitch);
            ((View) _this.connectionsSwitch.getParent()).setTouchDelegate(touchDelegate);
        }
    }
}
