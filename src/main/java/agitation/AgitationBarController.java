/*
 * Picks one card for a promotional bar from an ordered list of candidate cards and drives how that
 * card is shown. The constructor posts AgitationBarInitTask, which fills items and makes this
 * controller every card's readiness listener. onConditionsReady then walks items in order and
 * takes the first card that is valid. Display runs through updateRunnable on the main handler,
 * which calls onShow and copies the card's text into the views that bindCard stored. dismiss,
 * clearCurrent, refreshBar and reset move currentItem and the hidden and shown flags between
 * states, and several of these methods lock on the controller.
 */
package agitation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.core.LoginUtilsActivity;
import app.actions.DrawerUpdateRunnable;
import app.backup.AgitationBarItem;
import app.core2.BaseApplication;
import app.share.picker.MarkerS;
import app.share.picker.ViewUtils;
import app.ui.compat.dialog.RateDialog;
import e.k.x0.notification.ConditionsProvider;
import e.k.x0.notification.ScreenGoPremiumPromotion;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.files.TypefaceUtils;
import prefs.sync.PrefsUtil;
import app.anon.PersonalGoPremiumPromotion;
import ui.showcase.ShowcasePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.fenlerel.files.DrawerCallbacks;

public class AgitationBarController implements ConditionsProvider.ConditionsReadyListener, AgitationBar.Controller, View.OnClickListener, ConditionalAgitation.Listener {
    /**
     * Process-wide statics: prefs is filled lazily by getSharedPrefs, and viewBound is set by
     * bindCard and never cleared in this class.
     */
    public static boolean debug = BaseApplication.isLogsEnabled();
    public static SharedPreferences prefs = null;
    public static boolean viewBound = false;
    public SharedPreferences agitationPrefs;
    public NullAgitationCard skeletonItem;
    public ConditionalAgitation bannerItem;
    public MessageCenterAgitation recommendItem;

    public SignInAgitationCard signInCard;

    public AgitationBarItem themeHint;

    public AgitationBarItem newItemsHint;

    public AgitationBarItem vaultHint;

    public GoPremiumTrialBar promptItem;

    public WelcomeBadgeAgitation welcomeBadge;
    /**
     * Candidate cards in priority order: an earlier entry wins in onConditionsReady.
     * AgitationBarInitTask fills the list once.
     */
    public ArrayList<AgitationBarView> items = new ArrayList<>();

    /**
     * The card on the bar, or null. While it is set, onConditionsReady never picks another card.
     */
    public AgitationBarView currentItem = null;
    /**
     * scheduleUpdate posts nothing while this is false.
     */
    public boolean enabled = true;
    public Activity activity;

    public MarkerS host;
    /**
     * While true, updateRunnable does nothing. dismiss and an invalid card in refreshBar set it.
     */
    public boolean hidden = false;

    /**
     * Makes onShow run once. Only reset clears it, so a card chosen later by refreshBar gets no
     * onShow until reset runs.
     */
    public boolean shown = false;

    // Set when a go-premium card was clicked; GoPremiumCardLayout clears it on focus loss and
    // re-shows the bar.
    public boolean initialized = false;

    /**
     * Posted by scheduleUpdate, so it reads currentItem when it runs, not when it was posted. The
     * drawer is told to show the card (true) before the text is set. The TextViews stay null until
     * bindCard runs, and null ones are skipped.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            AgitationBarController agitationBarController = AgitationBarController.this;
            // Holds the controller lock that clearCurrent, hideViews and the ensure methods also
            // take, so currentItem cannot be cleared through them partway through an update.
            synchronized (agitationBarController) {
                if (!agitationBarController.hidden && agitationBarController.currentItem != null && agitationBarController.currentItem.isValidForAgitationBar()) {
                    if (!agitationBarController.shown) {
                        agitationBarController.currentItem.onShow();
                        agitationBarController.shown = true;
                    }
                    // Checked again because onShow may dismiss the bar and clear currentItem, as
                    // DefaultAgitationItem does.
                    if (!agitationBarController.hidden) {
                        if (agitationBarController.currentItem != null) {
                            if (agitationBarController.currentItem.isValidForAgitationBar()) {
                                MarkerS markerS = agitationBarController.host;
                                if (markerS != null) {
                                    DrawerCallbacks drawerCallbacks = (DrawerCallbacks) markerS;
                                    BaseApplication.mainHandler.post(new DrawerUpdateRunnable(drawerCallbacks, true, null));
                                }
                                TextView actionText = agitationBarController.premiumAction;
                                if (actionText != null) {
                                    actionText.setText(agitationBarController.currentItem.getActionButtonText());
                                }
                                TextView messageText = agitationBarController.premiumText;
                                if (messageText != null) {
                                    messageText.setText(agitationBarController.currentItem.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Close buttons of every bound card still attached under the current content view. hideViews
     * and showViews change all of them together.
     */
    public Set<View> closeButtons = new HashSet<>();

    public Set<View> closeImages = new HashSet<>();

    public Set<View> cardViews = new HashSet<>();

    public boolean attached = false;
    /**
     * Whether the close controls are active. While false, onClick passes close-button clicks to
     * the card instead of dismissing.
     */
    public boolean visible = true;

    /**
     * cardView, premiumText and premiumAction are set by bindCard. cardView can also be replaced
     * in refreshBar.
     */
    public ViewGroup cardView = null;
    public TextView premiumText = null;
    public TextView premiumAction = null;
    /**
     * Null until a card sets it. DefaultAgitationItem writes FALSE when wired and TRUE when shown.
     */
    public Boolean skeletonFlag = null;
    /**
     * Becomes true once selection has either chosen a card or found every card ready and invalid.
     */
    public boolean hasDisplayed = false;

    /**
     * Because of the 100 ms delay, items is still empty right after construction. A reset before
     * the init task runs finds no candidate and dismisses the bar.
     */
    public AgitationBarController(Activity activity, MarkerS markerS) {
        this.activity = activity;
        this.host = markerS;
        BaseApplication.mainHandler.postDelayed(new AgitationBarInitTask(this, this, this), 100);
    }

    /**
     * Lazy and unlocked. It reads the same named store that the init task loads into
     * agitationPrefs.
     */
    public static SharedPreferences getSharedPrefs() {
        if (prefs == null) {
            prefs = PrefsUtil.getPrefs("agitationPrefs");
        }
        return prefs;
    }

    @Override
    public void onConditionsReady(ConditionsProvider conditionsProvider) {
        if (debug) {
            System.out.println("IAgitationBarFeature EVALUATION:");
        }
        // A chosen card is never replaced by later readiness callbacks; only clearing currentItem lets
        // selection run again.
        if (this.currentItem != null) {
            if (debug) {
                System.out.println("IAgitationBarFeature skip");
            }
            return;
        }
        // Stays true only when every feature was ready but none was valid
        boolean exhausted = true;
        Iterator<AgitationBarView> it = this.items.iterator();
        while (it.hasNext()) {
            AgitationBarView next = it.next();
            if (debug) {
                System.out.println("IAgitationBarFeature " + next);
                System.out.println("IAgitationBarFeature areConditionsReady:" + next.areConditionsReady());
            }
            // A card that is not ready stops the scan. A lower card cannot win just by answering
            // first, and a later readiness callback runs the scan again.
            if (!next.areConditionsReady()) {
                exhausted = false;
                break;
            }
            if (debug) {
                System.out.println("IAgitationBarFeature isValidForAgitationBar:" + next.isValidForAgitationBar());
            }
            // A ready but invalid card is skipped, so the next card gets its turn.
            if (!next.isValidForAgitationBar()) {
                continue;
            }
            this.currentItem = next;
            // showSkeletonCard is stored as true only for the three go-premium promotion types. It
            // is written to the preferences and not read in this class.
            if ((next instanceof GoPremiumShuffleAgitation) || (next instanceof PersonalGoPremiumPromotion) || (next instanceof ScreenGoPremiumPromotion)) {
                PrefsUtil.putBoolean3(getSharedPrefs(), "showSkeletonCard", true);
            } else {
                PrefsUtil.putBoolean3(getSharedPrefs(), "showSkeletonCard", false);
            }
            // Only posts the update, so the card appears after this callback returns.
            scheduleUpdate();
            this.hasDisplayed = true;
            exhausted = false;
            break;
        }
        // Example: items A and B are both ready and both invalid, so the bar is dismissed. If B
        // were not ready, the loop breaks and nothing is dismissed.
        if (exhausted) {
            this.hasDisplayed = true;
            dismiss();
        }
    }

    /**
     * The card reacts before currentItem is cleared. hidden stays true until reset() or
     * refreshBar() brings a card back.
     */
    public void dismiss() {
        AgitationBarView agitationBarView = this.currentItem;
        if (agitationBarView != null) {
            agitationBarView.onDismiss();
        }
        clearCurrent();
        this.hidden = true;
    }

    /**
     * The hint text is chosen from the categories flag at the first call only. Later changes to
     * that flag do not change the cached item.
     */
    public final AgitationBarItem getNewItemsHint() {
        if (this.newItemsHint == null) {
            this.newItemsHint = new AgitationBarItem(ActivityUtils.isCategoriesEnabled() ? R.string.new_categories_hint : R.string.new_items_hint, R.string.hint_button_text, 4, null);
        }
        return this.newItemsHint;
    }

    /**
     * Returns the theme hint's helper when the vault or new-items helper is missing. Otherwise the
     * order is vault if showing, then new items if showing, then theme. The theme helper is
     * returned without a null check.
     */
    public ShowcasePresenter getCurrentHint() {
        if (getVaultHint().helper == null || getNewItemsHint().helper == null) {
            return getThemeHint().helper;
        }
        if (getVaultHint().helper.isShowing()) {
            return getVaultHint().helper;
        }
        return getNewItemsHint().helper.isShowing() ? getNewItemsHint().helper : getThemeHint().helper;
    }

    public final AgitationBarItem getThemeHint() {
        if (this.themeHint == null) {
            this.themeHint = new AgitationBarItem(R.string.change_theme_hint, R.string.hint_button_text, 2, null);
        }
        return this.themeHint;
    }

    public final AgitationBarItem getVaultHint() {
        if (this.vaultHint == null) {
            this.vaultHint = new AgitationBarItem(R.string.fc_vault_hint_text, R.string.hint_button_text, 3, null);
        }
        return this.vaultHint;
    }

    /**
     * Lazily creates the welcome badge. The list and refreshBar share this one instance.
     */
    public final WelcomeBadgeAgitation getBarView() {
        if (this.welcomeBadge == null) {
            this.welcomeBadge = new WelcomeBadgeAgitation(this.activity);
        }
        return this.welcomeBadge;
    }

    /**
     * Without a host, the bound card view is hidden directly. With a host, the drawer is told to
     * drop the card (false) instead, and the host must be a DrawerCallbacks or the cast throws.
     */
    public final synchronized void clearCurrent() {
        if (this.host == null) {
            ViewUtils.hideGone(this.cardView);
        } else {
            DrawerCallbacks drawerCallbacks = (DrawerCallbacks) this.host;
            BaseApplication.mainHandler.post(new DrawerUpdateRunnable(drawerCallbacks, false, null));
        }
        this.currentItem = null;
    }

    /**
     * Close buttons are hidden at once and close images stop taking focus. showViews undoes both.
     */
    public synchronized void hideViews() {
        for (View closeButton : this.closeButtons) {
            closeButton.animate().alpha(0.0f).setDuration(0).start();
        }
        for (View closeImage : this.closeImages) {
            closeImage.setFocusable(false);
        }
        this.visible = false;
    }

    /**
     * ensureSkeleton and ensureRecommendView create their card once under the lock and keep it.
     */
    public final synchronized void ensureSkeleton() {
        if (this.skeletonItem == null) {
            this.skeletonItem = new NullAgitationCard();
        }
    }

    public final synchronized void ensureRecommendView() {
        if (this.recommendItem == null) {
            this.recommendItem = new MessageCenterAgitation(this.activity);
        }
    }

    /**
     * Can be called again for a new card view. Each call drops stale views first, then registers
     * this card's controls, so hideViews and showViews reach every live copy.
     */
    public void bindCard(ViewGroup viewGroup, boolean animate) {
        this.cardView = viewGroup;
        // Of the views looked up here, only go_premium_image is checked for null. The others must
        // exist or the calls below throw.
        View closeButton = viewGroup.findViewById(R.id.buttonClose);
        View closeImage = viewGroup.findViewById(R.id.buttonCloseImage);
        // Runs after cardView is assigned, because removeDetachedViews checks views against the
        // content view of the new card.
        removeDetachedViews(this.closeButtons);
        removeDetachedViews(this.closeImages);
        removeDetachedViews(this.cardViews);
        this.cardView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        this.closeButtons.add(closeButton);
        this.closeImages.add(closeImage);
        this.cardViews.add(this.cardView);
        View imagePlaceholder = viewGroup.findViewById(R.id.go_premium_image_placeholder);
        View image = viewGroup.findViewById(R.id.go_premium_image);
        View textPlaceholder = viewGroup.findViewById(R.id.go_premium_text_placeholder);
        this.premiumText = (TextView) viewGroup.findViewById(R.id.go_premium_text);
        View actionPlaceholder = viewGroup.findViewById(R.id.go_premium_action_placeholder);
        this.premiumAction = (TextView) viewGroup.findViewById(R.id.go_premium_action);
        // Example: with animate true, the real content fades in and the placeholders fade out over
        // 200 ms. With false, the switch is instant.
        long fadeDuration = animate ? 200 : 0;
        // After hideViews, the close button keeps its hidden alpha and the close image stays
        // unfocusable.
        if (this.visible) {
            closeButton.animate().alpha(1.0f).setDuration(fadeDuration).start();
        } else {
            closeImage.setFocusable(false);
        }
        if (image != null) {
            image.animate().alpha(1.0f).setDuration(fadeDuration).start();
        }
        this.premiumText.animate().alpha(1.0f).setDuration(fadeDuration).start();
        this.premiumAction.animate().alpha(1.0f).setDuration(fadeDuration).start();
        imagePlaceholder.animate().alpha(0.0f).setDuration(fadeDuration).start();
        textPlaceholder.animate().alpha(0.0f).setDuration(fadeDuration).start();
        actionPlaceholder.animate().alpha(0.0f).setDuration(fadeDuration).start();
        TypefaceUtils.applyTypeface(this.premiumText, "Roboto-Light");
        TypefaceUtils.applyTypeface(this.premiumAction, "Roboto-Medium");
        // Fills the text now if a card is already chosen. Otherwise updateRunnable fills it later.
        AgitationBarView agitationBarView = this.currentItem;
        if (agitationBarView != null) {
            this.premiumAction.setText(agitationBarView.getActionButtonText());
            this.premiumText.setText(this.currentItem.getMessage());
        }
        viewBound = true;
    }

    /**
     * Forwards to bindCard with the same animate flag.
     */
    public void attachCardView(ViewGroup viewGroup, boolean z) {
        bindCard(viewGroup, z);
    }

    public void refresh() {
        refreshBar();
    }

    public void restore() {
        reset();
    }

    public ShowcasePresenter getShowcase() {
        return getCurrentHint();
    }

    public void refreshBar() {
        // Computed once, before any card is cleared. The same test runs again below to pick the
        // welcome badge.
        boolean welcomeBadgeValid = WelcomeBadgeAgitation.Companion.isWelcomeBadgeEnabled() && getBarView().isValidForAgitationBar();
        if (this.currentItem != null) {
            if (!this.currentItem.isValidForAgitationBar()) {
                clearCurrent();
                this.hidden = true;
                // An invalid card is dropped and the bar stays hidden, unless the welcome badge
                // can take its place.
                if (!welcomeBadgeValid) {
                    return;
                }
            }
        }
        // Starts true and is cleared only when the badge is not taken. This keeps the sign-in
        // check below from overriding the badge.
        boolean welcomeBadgeShown = true;
        if (WelcomeBadgeAgitation.Companion.isWelcomeBadgeEnabled() && getBarView().isValidForAgitationBar()) {
            this.welcomeBadge = getBarView();
            this.currentItem = this.welcomeBadge;
            this.hidden = false;
            // The activity must be an NorveTroBrowserWithDrawer or this cast throws.
            this.cardView = ((NorveTroBrowserWithDrawer) this.activity).bindGoPremiumCard(this.cardView, true);
            // The badge fills the card before bindCard reads its text views.
            this.welcomeBadge.onBindView(this.cardView);
            bindCard(this.cardView, true);
            // Turns the close controls back on even if hideViews ran earlier.
            showViews();
            this.cardView.invalidate();
            showViews();
            scheduleUpdate();
        } else {
            welcomeBadgeShown = false;
        }
        // Needs a bound card view and the sign-in card made by the init task. This replaces
        // currentItem even when it is still valid.
        if (!welcomeBadgeShown && this.cardView != null && this.signInCard != null && LoginUtilsActivity.shouldShowLoginToSavePurchaseStatic()) {
            this.currentItem = this.signInCard;
            this.hidden = false;
            // The sign-in card binds its own image. Its text comes from the posted updateRunnable.
            this.signInCard.bindCardImage(this.cardView, true);
            this.cardView.invalidate();
            scheduleUpdate();
        }
    }

    /**
     * Re-runs selection, which picks nothing while currentItem is still set. The provider argument is
     * never read.
     */
    public void reset() {
        this.hidden = false;
        // Cleared so that the next card chosen gets its onShow call.
        this.shown = false;
        onConditionsReady((ConditionsProvider) null);
    }

    @Override
    public void onClick(View view) {
        if (!this.visible || (view.getId() != R.id.buttonClose && view.getId() != R.id.buttonCloseImage)) {
            AgitationBarView agitationBarView = this.currentItem;
            if (agitationBarView != null) {
                agitationBarView.onClick();
                return;
            }
            return;
        }
        dismiss();
    }

    /**
     * Reverses hideViews. AgitationBarShowTask posts this method.
     */
    public final void showViews() {
        for (View closeButton : this.closeButtons) {
            closeButton.animate().alpha(1.0f).setDuration(0).start();
        }
        for (View closeImage : this.closeImages) {
            closeImage.setFocusable(true);
        }
        this.visible = true;
    }

    /**
     * The first call records the choice and notifies the banner's listener; later calls only open
     * the rate dialog when show is true.
     */
    public void requestShow(boolean show) {
        if (this.bannerItem == null) {
            this.bannerItem = new ConditionalAgitation();
        }
        ConditionalAgitation conditionalAgitation = this.bannerItem;
        // null means no choice has been made yet. Example: requestShow(false) and then
        // requestShow(true) stores FALSE, then opens the rate dialog, provided the banner has a
        // controller.
        if (conditionalAgitation.enabled == null) {
            conditionalAgitation.enabled = Boolean.valueOf(show);
            ConditionsProvider.ConditionsReadyListener conditionsReadyListener = conditionalAgitation.conditionsListener;
            if (conditionsReadyListener != null) {
                conditionsReadyListener.onConditionsReady(conditionalAgitation);
            }
        } else if (conditionalAgitation.controller != null && show) {
            // The banner's controller is cast to AgitationBarController to reach its activity.
            DialogUtils.showDialog(new RateDialog(((AgitationBarController) conditionalAgitation.controller).activity, null));
        }
    }

    /**
     * Keeps only the views still under the content view of cardView. Removed views lose their
     * click listener so they stop calling this controller. Iterator.remove avoids a
     * ConcurrentModificationException.
     */
    public final void removeDetachedViews(Set<View> set) {
        View contentView = ViewUtils.getContentView(this.cardView);
        Iterator<View> it = set.iterator();
        while (it.hasNext()) {
            View next = it.next();
            if (!ViewUtils.isDescendantOf(next, contentView)) {
                it.remove();
                next.setOnClickListener(null);
            }
        }
    }

    /**
     * Posts rather than running, so currentItem is read again on the main thread. If it was
     * cleared in the meantime, nothing is shown.
     */
    public final void scheduleUpdate() {
        if (this.enabled) {
            if (this.currentItem != null) {
                Runnable runnable = this.updateRunnable;
                BaseApplication.mainHandler.post(runnable);
            }
        }
    }
}
