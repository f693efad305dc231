package app.actions.browse;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

/**
 * Runnable showing contact search fragment
 * The fragment is obtained from the utility method and opened in the activity
 */
public final class ShowContactSearchRunnable implements Runnable {
  /**
   * Intent of action passed in to determine contact argument
   */
  public final Intent sendIntent;
  /**
   * Activity argument
   */
  public final FragmentActivity activity;

  @Override
  public void run() {
    CommonUtils.openFragment(activity, ContactSearchFragment.create(sendIntent, activity, null));
  }

  /**
   * Construct a contact search fragment
   * @param sendIntent intent of action
   * @param activity   activity to open the fragment in
   *
   */
  public ShowContactSearchRunnable(Intent sendIntent, FragmentActivity activity) {
    super();

    this.sendIntent = sendIntent;
    this.activity = activity;
  }
}
