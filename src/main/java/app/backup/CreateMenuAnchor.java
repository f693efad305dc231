/*
 * Supplies the anchor view for a showcase target: the activity's create-new-file menu button, or
 * the overflow icon when that button is not found. The Activity given at construction is used
 * first, and the bar item's findActivity is asked only when it is null.
 */
package app.backup;

import android.app.Activity;
import android.view.View;

import com.fenlerel.filemano.R;

import ui.showcase.ViewTarget;

public final class CreateMenuAnchor implements ViewTarget.ViewProvider {
   public final Activity host;
   public final AgitationBarItem activity;

   @Override
   public final View getView() {
      Activity current = host;
      View view = null;
      // With no activity from either source, getView returns null.
      if (current == null) {
         current = activity.findActivity(null);
      }
      if (current != null) {
         view = current.findViewById(R.id.menu_create_new_file);
         if (view == null) {
            // No create button shown, anchor to the overflow menu instead
            view = current.findViewById(R.id.overflow_icon_view);
         }
      }
      return view;
   }

   public CreateMenuAnchor(AgitationBarItem host, Activity activity) {
      this.activity = host;
      this.host = activity;
   }
}
