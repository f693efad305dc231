/*
 * Only while the "http_server_welcome_shown" preference is false, or absent (which reads as
 * false), builds a throwaway Lottie view and sets the PC transfer animation on it with caching on.
 * The parsed composition is thereby cached, and the view is neither kept nor shown.
 */
package app.actions;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;
import com.fenlerel.http_server.PcftActivity;

import app.core2.BaseApplication;

public final class PcTransferWelcomeRunnable implements Runnable {

    public static final PcTransferWelcomeRunnable INSTANCE = new PcTransferWelcomeRunnable();

    @Override // java.lang.Runnable
    public final void run() {
        if (!PcftActivity.getSharedPrefs().getBoolean("http_server_welcome_shown", false)) {
            LottieAnimationView lottieAnimationView = new LottieAnimationView(BaseApplication.get());
            lottieAnimationView.setCacheComposition(true);
            lottieAnimationView.setAnimation(R.raw.pc_file_transfer_bouncing);
        }
    }
}
