/*
 * Click listener that dismisses its onboarding fragment whatever view was pressed, behaving
 * exactly like OnboardingDismissClickListener.
 */
package app.convert.job;

import android.view.View;

import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;

public final class OnboardingDismissListener implements View.OnClickListener {
    public final ConverterOnboardingFragment fragment;

    public final void onClick(View view) {
        this.fragment.dismiss();
    }

    public OnboardingDismissListener(ConverterOnboardingFragment fragment) {
        this.fragment = fragment;
    }
}
