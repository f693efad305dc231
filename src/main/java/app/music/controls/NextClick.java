/*
 * Handles the controller's next button. It records the press, then either shows the premium prompt
 * for eligible users or skips to the next track and updates the player's visibility.
 */
package app.music.controls;

import android.view.View;

import app.analytics.events.Analytics;

import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.monetization.MonetizationUtils;

import java.util.Objects;

public final class NextClick implements View.OnClickListener
{
    public final MusicController owner;

    public NextClick(MusicController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        Objects.requireNonNull(owner);

        Analytics.sendExperimentPair("music_button", "next", "source", "controller");

        MusicPlayerLogic playerLogic = owner.playerLogic;

        Objects.requireNonNull(playerLogic);

        // The analytics event above is sent even when eligibility blocks the skip.
        boolean eligible = MonetizationUtils.isMusicPlayerPremiumEligible();

        if (eligible)
        {
            playerLogic.showPremiumPrompt();
        }
        else
        {
            MusicService.playNext();
            playerLogic.updateVisibility();
        }
    }
}
