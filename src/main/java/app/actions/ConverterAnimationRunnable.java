/*
 * While the converter onboarding is still due, builds a throwaway Lottie view and sets the
 * converter animation on it with composition caching on. The parsed composition therefore lands in
 * Lottie's cache, and the view itself is neither kept nor shown.
 */
package app.actions;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;

public final class ConverterAnimationRunnable implements Runnable {

    public static final ConverterAnimationRunnable INSTANCE = new ConverterAnimationRunnable();

    @Override // java.lang.Runnable
    public final void run() {
        if (ConverterOnboardingFragment.shouldShowOnboarding()) {
            LottieAnimationView lottieAnimationView = new LottieAnimationView(BaseApplication.get());
            lottieAnimationView.setCacheComposition(true);
            lottieAnimationView.setAnimation(R.raw.file_converter);
        }
    }
}
