/*
 * Forwards any click on its view to the wrapped CheckBox through performClick, so the box toggles
 * and fires its own listeners.
 */
package app.vault.crypto;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxClickTrigger implements View.OnClickListener {
   public final CheckBox checkBox;

   @Override
   public final void onClick(View view) {
      this.checkBox.performClick();
   }

   public CheckBoxClickTrigger(CheckBox checkBox) {
      this.checkBox = checkBox;
   }
}
