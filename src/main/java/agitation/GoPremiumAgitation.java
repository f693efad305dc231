/*
 * Handles a tap on a premium agitation card. It opens the premium screen, sends an analytics event
 * naming the tapped card, and stores the tap time under the same preference key that dismissal
 * writes, so the wear-out wait restarts. It casts itself to the shuffle subclass to read that
 * card's state.
 */
package agitation;

import android.content.SharedPreferences;

import com.fenlerel.files.GoPremium.GoPremiumFC;

import app.analytics.events.FirebaseEvent;
import app.analytics.events.Analytics;
import app.logging.Logger2;
import prefs.sync.PrefsUtil;

public abstract class GoPremiumAgitation extends PremiumAgitationBase implements AgitationBarView {

    public GoPremiumAgitation(SharedPreferences preferences) {
        super(preferences);
    }

    @Override
    public void onClick() {
        GoPremiumShuffleAgitation shuffle = (GoPremiumShuffleAgitation) this;
        // A source set on the card wins; otherwise the screen opens with the card name from
        // getCardName.
        GoPremiumFC.start(((AgitationBarController)controller).activity, shuffle.source != null ? shuffle.source : getCardName());
        GoPremiumShuffleAgitation.CardConfig cardConfig = shuffle.cardConfig;
        String cardKey;
        // The event key follows getCardName without its suffix: the loaded card's key, "GoPremium"
        // while cards remain, and no event at all once the sequence is exhausted and no card is
        // loaded.
        if (cardConfig != null) {
            cardKey = cardConfig.key;
        } else if (!shuffle.exhausted) {
            cardKey = "GoPremium";
        } else {
            cardKey = null;
        }
        if (cardKey != null) {
            FirebaseEvent event = Analytics.newEvent("go_premium");
            event.putParam("home_card_tapped", cardKey);
            event.send();
            Logger2.log(4, "GoPremiumFCShuffleFeature", "go_premium, home_card_tapped " + cardKey);
        }
        PrefsUtil.putLong3(preferences, "lastCloseGopremiumTime", System.currentTimeMillis());
        if (controller != null)
            ((AgitationBarController)controller).initialized = true;
    }

    public String getCardName() {
        throw null;
    }
}
