package app.actions;

import android.content.SharedPreferences;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;

import app.music.controls.MusicController;
import app.core2.BaseApplication;

/**
 * Preloads the music player Lottie animations into the composition cache
 */
public final class PreloadLottieAnimations implements Runnable {
  /**
   * Static singleton object
   */
  public static final PreloadLottieAnimations INSTANCE = new PreloadLottieAnimations();

  @Override
  public void run() {
    // Read only; makes sure the music controller is initialized
    SharedPreferences sharedPreferences = MusicController.musicPrefs;

    LottieAnimationView lottieAnimationView = new LottieAnimationView(BaseApplication.get());

    lottieAnimationView.setCacheComposition(true);
    lottieAnimationView.setAnimation(R.raw.music_player_default_light_theme);



    LottieAnimationView lottieAnimationView2 = new LottieAnimationView(BaseApplication.get());

    lottieAnimationView2.setCacheComposition(true);
    lottieAnimationView2.setAnimation(R.raw.music_player_default_dark_theme);
  }
}
