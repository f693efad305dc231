/*
 * Builds the controller's list of candidate cards and then wires each one to the controller. The
 * order of the add calls is the priority that onConditionsReady uses: sync and sign-in prompts
 * come first, and the default item and shuffle promotion come last. Several candidates are
 * controller fields created through its lazy getters, so refreshBar and requestShow act on the
 * same objects that sit in the list. The final loop links each card before calling its init.
 */
package agitation;

import java.util.Iterator;

import e.k.p0.p3.backuponboarding.BackupAgitationItem;
import app.about.OfflineFiles;
import e.k.x0.notification.ConditionsProvider;
import prefs.sync.PrefsUtil;
import app.anon.PersonalGoPremiumPromotion;
import com.fenlerel.office.monetization.GoPremiumPromotion;

public class AgitationBarInitTask implements Runnable {
    public final AgitationBarController controller;
    public final AgitationBar.Controller listener;

    public final ConditionsProvider.ConditionsReadyListener readyListener;

    /**
     * The controller builds this task with itself in all three roles.
     */
    public AgitationBarInitTask(AgitationBarController agitationBarController, AgitationBar.Controller listener, ConditionsProvider.ConditionsReadyListener conditionsReadyListener) {
        this.controller = agitationBarController;
        this.listener = listener;
        this.readyListener = conditionsReadyListener;
    }

    @Override
    public void run() {
        // agitationPrefs is null until this runs. Several cards below receive it in their
        // constructors.
        this.controller.agitationPrefs = PrefsUtil.getPrefs("agitationPrefs");
        this.controller.ensureSkeleton();
        this.controller.items.add(new SyncAgitation());
        this.controller.items.add(new SignInAgitation());
        this.controller.items.add(this.controller.getBarView());
        this.controller.items.add(this.controller.skeletonItem);
        this.controller.signInCard = new SignInAgitationCard();
        this.controller.items.add(this.controller.signInCard);
        this.controller.items.add(new PersonalGoPremiumPromotion(this.controller.agitationPrefs));
        // The created promotion joins the list only if it is a bar card.
        GoPremiumPromotion promotion = GoPremiumPromotion.createInstance(this.controller.agitationPrefs, true);
        if (promotion instanceof AgitationBarView) {
            this.controller.items.add((AgitationBarView) promotion);
        }
        this.controller.items.add(new UpdateCardItem(this.controller.agitationPrefs));
        if (this.controller.promptItem == null) {
            this.controller.promptItem = new GoPremiumTrialBar();
        }
        this.controller.items.add(this.controller.promptItem);
        // The getter is called only to fill vaultHint, which is then read straight from the field.
        // The theme and new-items hints are handled the same way.
        this.controller.getVaultHint();
        this.controller.items.add(this.controller.vaultHint);
        this.controller.getThemeHint();
        this.controller.items.add(this.controller.themeHint);
        // The backup card is added only when backup is available, so the length of the list
        // varies.
        if (OfflineFiles.isBackupAvailable()) {
            this.controller.items.add(new BackupAgitationItem());
        }
        this.controller.getNewItemsHint();
        this.controller.items.add(this.controller.newItemsHint);
        this.controller.ensureRecommendView();
        this.controller.items.add(this.controller.recommendItem);
        if (this.controller.bannerItem == null) {
            this.controller.bannerItem = new ConditionalAgitation();
        }
        this.controller.items.add(this.controller.bannerItem);
        this.controller.items.add(new OnBoardingAgitation());
        this.controller.items.add(new DefaultAgitationItem());
        this.controller.items.add(new GoPremiumShuffleAgitation(this.controller.agitationPrefs));
        // Each card gets its controller and listener before init. A card that reports readiness as
        // soon as its listener is set, such as DefaultAgitationItem, runs selection while the
        // cards after it are not yet wired.
        Iterator<AgitationBarView> it = this.controller.items.iterator();
        while (it.hasNext()) {
            AgitationBarView agitationBarView = it.next();
            agitationBarView.setAgitationBarController(this.listener);
            agitationBarView.setOnConditionsReadyListener(this.readyListener);
            agitationBarView.init();
        }
    }
}
