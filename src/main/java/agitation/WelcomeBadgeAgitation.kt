/*
 * Offers a one-time welcome banner in the agitation bar and restyles the shared card layout it is
 * shown in. The bar's controller arrives through setAgitationBarController, init registers the
 * login session listener, and isValidForAgitationBar decides from a remote tag, a stored flag,
 * monetization state and sign-in whether the banner may appear. onBindView looks up and restyles
 * the card views each time it is bound, and onDismiss stores the flag that stops the banner from
 * qualifying again.
 */
package agitation

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.DensityUtils
import com.fenlerel.office.util.DialogUtils
import e.k.x0.notification.ConditionsProvider
import app.core2.BaseApplication
import app.login.LoginDialogHelper
import app.overlay.api.OverlayConfig
import app.share.picker.ViewUtils
import app.tags.TagManager
import com.fenlerel.filemano.R
import com.fenlerel.login.ILogin
import com.fenlerel.monetization.MonetizationUtils
import prefs.sync.PrefsUtil

class WelcomeBadgeAgitation(private val context: Context) : AgitationBarView, AgitationBar {

    /**
     * Stays null until setAgitationBarController is called, so session refreshes and errors reset
     * nothing before then, and only when the controller is an AgitationBarController.
     */
    private var agitationBarController: AgitationBar.Controller? = null
    /**
     * Kept so that init can notify the same listener again after registering for session events.
     */
    private var conditionsListener: ConditionsProvider.ConditionsReadyListener? = null
    /**
     * These views are assigned only in onBindView; reading any of them before the first bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var imageContainer: ViewGroup
    private lateinit var goPremiumText: TextView
    private lateinit var buttonCloseImage: ImageView
    private lateinit var goPremiumActionContainer: FrameLayout
    private lateinit var buttonCloseDrawable: Drawable
    private lateinit var goPremiumTextContainer: FrameLayout

    // Resets the agitation bar when the login session changes
    private val loginListener = object : ILogin.SessionListener {
        override fun onLogin(accountType: String?) {
            LoginDialogHelper.setTitle(this, accountType)
        }

        override fun onLogout() {
            LoginDialogHelper.dismissDialog(this)
        }

        override fun onRefresh() {
            (agitationBarController as? AgitationBarController)?.reset()
        }

        override fun onCancel() {
            LoginDialogHelper.clearFlags(this)
        }

        override fun onPermissions(newLogin: MutableSet<String>) {
            LoginDialogHelper.applyFlags(this, newLogin)
        }

        override fun onSessionError(t: String?) {
            (agitationBarController as? AgitationBarController)?.reset()
        }

        override fun onSyncChanged(b: Boolean) {
            LoginDialogHelper.setCancelable(this,b)
        }
    }

    /**
     * Removing before adding keeps repeated init calls from registering the listener more than
     * once.
     */
    override fun init() {
        val loginService = BaseApplication.getLoginService()
        loginService.removeSessionListener(loginListener)
        loginService.addSessionListener(loginListener)

        if (conditionsListener != null) {
            conditionsListener!!.onConditionsReady(this)
        }
    }

    /**
     * The banner has no action button, so its text is empty and onBindView hides the action
     * container.
     */
    override fun getActionButtonText(): String = ""

    override fun isRunningNow(): Boolean = false

    /**
     * Checks run in order and the first failing one returns false: remote tag, stored dismissal
     * flag, monetization, then sign-in. For example, with the tag on, no flag stored and
     * monetization enabled, a signed-out user still gets false.
     */
    override fun isValidForAgitationBar(): Boolean {
            if (!isWelcomeBadgeEnabled) {
                return false
            }
            // Set only by onDismiss, so once the banner has been dismissed this check keeps it
            // from qualifying.
            if (autoSignInPrefs.getBoolean("welcome_badge_shown", false)) {
                return false
            }
            if (!MonetizationUtils.enabled) {
                return false
            }
            val loginService = BaseApplication.getLoginService()
            return loginService.isSignedIn()
    }

    override fun getMessage(): CharSequence {
            val welcomeMessage = WelcomeMessage.get()
            return MonetizationUtils.buildTitledMessage(welcomeMessage.title, welcomeMessage.body, true)
    }

    override fun onBindView(root: ViewGroup) {
        // Each lookup uses !!, so a layout without one of these ids fails here with a
        // NullPointerException.
        imageContainer = root.findViewById<ViewGroup>(R.id.go_premium_image_container)!!
        goPremiumText = root.findViewById<TextView>(R.id.go_premium_text)!!
        buttonCloseImage = root.findViewById<ImageView>(R.id.buttonCloseImage)!!
        goPremiumActionContainer = root.findViewById<FrameLayout>(R.id.go_premium_action_container)!!
        buttonCloseDrawable = buttonCloseImage.drawable
        goPremiumTextContainer = root.findViewById<FrameLayout>(R.id.go_premium_text_container)!!

        val bg = ContextCompat.getColor(context, R.color.ms_welcomeBadgeBackgroundColor)
        val fg = ContextCompat.getColor(context, R.color.color_000000_ffffff)

        root.setBackgroundColor(bg)
        // Unlimited lines so that the titled welcome message is not cut off.
        goPremiumText.maxLines = Int.MAX_VALUE
        ViewUtils.hideGone(goPremiumActionContainer)

        // 10dp and 16dp are converted to pixels once and reused for the image margins, close
        // button padding and text container margins.
        val spaceMargin = DensityUtils.dpToPx(10f)
        val spaceNormal = DensityUtils.dpToPx(16f)
        val buttonClose = root.findViewById<View>(R.id.buttonClose)!!

        val inflater = LayoutInflater.from(context)
        val id = R.layout.fb_go_premium_card_image_message
        // With a non-null root the inflated image layout is attached to imageContainer, which is
        // why the next lookup can find go_premium_image inside it.
        inflater.inflate(id, imageContainer)
        val imageView = imageContainer.findViewById<ImageView>(R.id.go_premium_image)!!
        imageView.setImageDrawable(DialogUtils.getDrawable(R.drawable.ic_fenlerel_logo))
        (imageView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        (imageView.layoutParams as FrameLayout.LayoutParams).setMargins(
            spaceMargin,
            0,
            spaceNormal,
            0
        )

        goPremiumText.setTextColor(fg)

        ViewUtils.hideGone(root.findViewById(R.id.space))

        // Padding is relative: 14dp start, 10dp top, 8dp end and 12dp bottom.
        buttonClose.setPaddingRelative(DensityUtils.dpToPx(14f), spaceMargin, DensityUtils.dpToPx(8f), DensityUtils.dpToPx(12f))
        // mutate() gives this drawable its own state so the tint does not reach other drawables
        // built from the same resource; SRC_IN repaints the icon's opaque pixels in the foreground
        // colour.
        buttonCloseDrawable.mutate().setColorFilter(
            fg, PorterDuff.Mode.SRC_IN
        )
        (goPremiumTextContainer.layoutParams as RelativeLayout.LayoutParams).setMargins(
            0,
            spaceMargin,
            0,
            spaceNormal
        )
    }

    override fun onClick() {
    }

    override fun onDismiss() {
        // Persisted in "auto_sign_in_prefs" under the key isValidForAgitationBar reads.
        PrefsUtil.putBoolean3(autoSignInPrefs, "welcome_badge_shown", true)
    }

    override fun setAgitationBarController(agitationBarController: AgitationBar.Controller) {
        this.agitationBarController = agitationBarController
    }

    override fun areConditionsReady(): Boolean {
        return OverlayConfig.isAgitateEnabled()
    }

    /**
     * The listener is notified at once on registration and again on each later init.
     */
    override fun setOnConditionsReadyListener(listener: ConditionsProvider.ConditionsReadyListener) {
        conditionsListener = listener
        listener.onConditionsReady(this)
    }

    override fun onShow() {
    }

    override fun refresh() {
    }

    companion object {
        /**
         * Loaded once when the class is first used and shared by all instances.
         */
        private val autoSignInPrefs = PrefsUtil.getPrefs("auto_sign_in_prefs")

        /**
         * Evaluated on every read: it pushes tags first, then reads the remote flag, which counts
         * as enabled when no value is found.
         */
        val isWelcomeBadgeEnabled: Boolean
            get() {
                TagManager.pushTags(false)
                return TagManager.getBooleanOrDefault("welcomeBadgeEnabled", true)
            }
    }
}
