/*
 * Each run builds a throwaway Lottie view and sets the vault animation on it with composition
 * caching on, with no condition attached. The parsed composition is thereby cached, and the view
 * is neither kept nor shown.
 */
package app.actions;

import android.content.SharedPreferences;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;

import app.vault.versions.VaultOnboardingDialog;
import app.core2.BaseApplication;

public final class VaultAnimationRunnable implements Runnable {

    public static final VaultAnimationRunnable INSTANCE = new VaultAnimationRunnable();

    @Override // java.lang.Runnable
    public final void run() {
        SharedPreferences sharedPreferences = VaultOnboardingDialog.prefs;
        LottieAnimationView lottieAnimationView = new LottieAnimationView(BaseApplication.get());
        lottieAnimationView.setCacheComposition(true);
        lottieAnimationView.setAnimation(R.raw.vault);
    }
}
