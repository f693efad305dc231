/*
 * Loads the vault_creation Lottie animation into a throwaway view with composition caching on, so
 * the parsed animation is held in Lottie's cache before a visible view plays it.
 */
package e.k.navigation.open;

import android.content.SharedPreferences;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import app.core2.BaseApplication;

public final class VaultAnimationPreloader implements Runnable {
    /**
     * Stateless, so one shared instance can be posted any number of times.
     */
    public static final VaultAnimationPreloader INSTANCE = new VaultAnimationPreloader();

    @Override
    public final void run() {
        SharedPreferences prefs = VaultLoginFullScreenDialog.PREFS;
        LottieAnimationView lottieAnimationView = new LottieAnimationView(BaseApplication.get());
        lottieAnimationView.setCacheComposition(true);
        lottieAnimationView.setAnimation(R.raw.vault_creation);
    }
}
