package agitation;

import java.util.ArrayList;
import java.util.Iterator;

import e.k.p0.p3.backuponboarding.BackupAgitationItem;
import app.about.OfflineFiles;
import e.k.x0.notification.ConditionsProvider;
import prefs.sync.PrefsUtil;
import app.anon.PersonalGoPremiumPromotion;
import com.fenlerel.office.monetization.GoPremiumPromotion;

/**
 * Builds the item list once. List order is priority, since onConditionsReady takes the first item
 * that is ready and valid.
 */
public class AgitationBarInitTask implements Runnable {
    public final AgitationBarController controller;
    public final AgitationBar.Controller listener;

    public final ConditionsProvider.ConditionsReadyListener readyListener;

    public AgitationBarInitTask(AgitationBarController agitationBarController, AgitationBar.Controller listener, ConditionsProvider.ConditionsReadyListener conditionsReadyListener) {
        this.controller = agitationBarController;
        this.listener = listener;
        this.readyListener = conditionsReadyListener;
    }

    @Override
    public void run() {
        // Loaded first because several items below take these preferences in their constructors.
        this.controller.agitationPrefs = PrefsUtil.getPrefs("agitationPrefs");
        this.controller.ensureSkeleton();
        this.controller.items.add(new SyncAgitation());
        this.controller.items.add(new SignInAgitation());
        AgitationBarController agitationBarController = this.controller;
        agitationBarController.items.add(agitationBarController.getBarView());
        AgitationBarController agitationBarController2 = this.controller;
        agitationBarController2.items.add(agitationBarController2.skeletonItem);
        // Kept on the controller so refreshBar can switch to it later.
        this.controller.signInCard = new SignInAgitationCard();
        AgitationBarController agitationBarController3 = this.controller;
        agitationBarController3.items.add(agitationBarController3.signInCard);
        AgitationBarController agitationBarController4 = this.controller;
        agitationBarController4.items.add(new PersonalGoPremiumPromotion(agitationBarController4.agitationPrefs));
        GoPremiumPromotion createInstance = GoPremiumPromotion.createInstance(this.controller.agitationPrefs, true);
        // Added only when the promotion also implements AgitationBarView.
        if (createInstance instanceof AgitationBarView) {
            this.controller.items.add((AgitationBarView) createInstance);
        }
        AgitationBarController agitationBarController5 = this.controller;
        agitationBarController5.items.add(new UpdateCardItem(agitationBarController5.agitationPrefs));
        ArrayList<AgitationBarView> arrayList = this.controller.items;
        AgitationBarController agitationBarController6 = this.controller;
        if (agitationBarController6.promptItem == null) {
            agitationBarController6.promptItem = new GoPremiumTrialBar();
        }
        arrayList.add(agitationBarController6.promptItem);
        AgitationBarController agitationBarController7 = this.controller;
        ArrayList<AgitationBarView> arrayList2 = agitationBarController7.items;
        agitationBarController7.getVaultHint();
        arrayList2.add(agitationBarController7.vaultHint);
        AgitationBarController agitationBarController8 = this.controller;
        ArrayList<AgitationBarView> arrayList3 = agitationBarController8.items;
        agitationBarController8.getThemeHint();
        arrayList3.add(agitationBarController8.themeHint);
        // The backup item is included only when backup is available.
        if (OfflineFiles.isBackupAvailable()) {
            this.controller.items.add(new BackupAgitationItem());
        }
        AgitationBarController agitationBarController9 = this.controller;
        ArrayList<AgitationBarView> arrayList4 = agitationBarController9.items;
        agitationBarController9.getNewItemsHint();
        arrayList4.add(agitationBarController9.newItemsHint);
        this.controller.ensureRecommendView();
        AgitationBarController agitationBarController10 = this.controller;
        agitationBarController10.items.add(agitationBarController10.recommendItem);
        AgitationBarController agitationBarController11 = this.controller;
        if (agitationBarController11.bannerItem == null) {
            agitationBarController11.bannerItem = new ConditionalAgitation();
        }
        agitationBarController11.items.add(agitationBarController11.bannerItem);
        this.controller.items.add(new OnBoardingAgitation());
        this.controller.items.add(new DefaultAgitationItem());
        AgitationBarController agitationBarController12 = this.controller;
        // Added last, so it is the lowest-priority card.
        agitationBarController12.items.add(new GoPremiumShuffleAgitation(agitationBarController12.agitationPrefs));
        // Wiring waits until the list is complete. setOnConditionsReadyListener and init may call
        // onConditionsReady synchronously, and an evaluation over a partial list could find it
        // exhausted and dismiss the bar. The controller is set before the listener so items can
        // adjust it first.
        Iterator<AgitationBarView> it = this.controller.items.iterator();
        while (it.hasNext()) {
            AgitationBarView agitationBarView = it.next();
            agitationBarView.setAgitationBarController(this.listener);
            agitationBarView.setOnConditionsReadyListener(this.readyListener);
            agitationBarView.init();
        }
    }
}
