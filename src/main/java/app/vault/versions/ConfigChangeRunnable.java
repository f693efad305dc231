/*
 * Reacts to a configuration change of the onboarding dialog by laying out the dialog's content
 * view again and then refitting the content height.
 */
package app.vault.versions;

public final class ConfigChangeRunnable implements Runnable
{
    public final VaultOnboardingDialog dialog;

    public ConfigChangeRunnable(VaultOnboardingDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        VaultOnboardingDialog d = dialog;
        d.updateLayout(d.contentView);
        d.fitContentHeight();
    }
}
