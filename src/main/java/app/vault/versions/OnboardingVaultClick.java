/*
 * Handles the onboarding dialog's main button. It records that onboarding was seen and opens the
 * vault login screen, passing along the entries to move and the analytics source when there are
 * any. It then closes the onboarding dialog one second later. Setting moveStarted first keeps the
 * dialog's onStop from lifting the portrait lock.
 */
package app.vault.versions;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core2.BaseApplication;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class OnboardingVaultClick implements View.OnClickListener
{
    public final VaultOnboardingDialog dialog;
    public final Uri[] entriesToMove;
    public final String analyticsSource;
    public final Activity activity;

    public OnboardingVaultClick(VaultOnboardingDialog dialog,
                         @Nullable Uri[] entriesToMove,
                         @Nullable String analyticsSource,
                         Activity activity)
    {
        this.dialog = dialog;
        this.entriesToMove = entriesToMove;
        this.analyticsSource = analyticsSource;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        VaultOnboardingDialog d = dialog;
        Uri[] entriesToMove = this.entriesToMove;
        String analyticsSource = this.analyticsSource;
        Activity activity = this.activity;

        // Read by the dialog's onStop; while this is true, the portrait orientation set by the
        // dialog stays in place.
        d.moveStarted = true;
        // commit writes synchronously, so shouldShowOnboarding already returns false once this
        // line returns.
        VaultOnboardingDialog.prefs.edit().putBoolean("vault_onboarding_dialog_shown_once", true).commit();
        VaultLoginFullScreenDialog loginDialog = new VaultLoginFullScreenDialog();
        Bundle args = new Bundle();
        // Arguments are attached only when there is at least one entry; with null or empty
        // entries, the login dialog gets no arguments and the analytics source is dropped as well.
        if (entriesToMove != null && entriesToMove.length > 0) {
            args.putParcelableArray("vault_entries_to_be_moved", entriesToMove);
            args.putString("vault_move_analytics_src", analyticsSource);
            loginDialog.setArguments(args);
        }
        // The activity's original status bar color is put back before the login screen is shown.
        d.applyStatusBarColor(activity, d.originalStatusBarColor);
        loginDialog.showFromActivity((AppCompatActivity) activity);

        // The dismissal is posted on the main handler with a 1000 ms delay, so the onboarding
        // dialog stays up for one second after the login screen is shown.
        BaseApplication.mainHandler.postDelayed(() -> d.dismiss(), 1000);
    }
}
