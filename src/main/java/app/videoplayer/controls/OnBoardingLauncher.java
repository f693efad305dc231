/*
 * When the popup is dismissed, opens the onboarding screen for a result, forwarding the action of
 * the intent that launched the player activity as EXTRA_RESULT_ACTION. The result returns to the
 * activity's onActivityResult under request code 4.
 */
package app.videoplayer.controls;

import android.content.Intent;

import app.about.ActivityPopup;

import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.video_player.VideoPlayerActivity;

public final class OnBoardingLauncher implements ActivityPopup.DismissListener
{
    public final VideoPlayerActivity activity;

    public OnBoardingLauncher(final VideoPlayerActivity activity) { this.activity = activity; }

    @Override
    public final void onDismiss(ActivityPopup popup)
    {
        Intent onBoardingIntent = new Intent(activity, OnBoardingActivity.class);
        onBoardingIntent.putExtra("EXTRA_RESULT_ACTION", activity.getIntent().getAction());
        activity.startActivityForResult(onBoardingIntent, 4);
    }
}
