/*
 * Base for the onboarding screens. It gives subclasses their host activity and a finishOnboarding
 * that forwards to OnBoardingActivity.finishWithResult. It does nothing when detached or hosted by
 * any other activity.
 */
package com.fenlerel.files.onboarding;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class OnBoardingFragment extends Fragment {
   /** The activity this fragment is attached to, or null. */
   public final FragmentActivity getLifecycleActivity() {
      return getActivity();
   }

   public void finishOnboarding(int resultCode, Intent data) {
      FragmentActivity activity = this.getLifecycleActivity();
      if (activity instanceof OnBoardingActivity) {
         ((OnBoardingActivity)activity).finishWithResult(resultCode, data);
      }
   }
}
