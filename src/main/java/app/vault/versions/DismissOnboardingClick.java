/*
 * Click listener for the back button that closes the onboarding dialog, which also puts back the
 * saved status bar color through the dialog's dismiss.
 */
package app.vault.versions;

import android.view.View;

public final class DismissOnboardingClick implements View.OnClickListener
{
    public final VaultOnboardingDialog dialog;

    public DismissOnboardingClick(VaultOnboardingDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }
}
