/*
 * Builds the sign-in dialog on top of SignUpDialog. The constructor inflates the content, wires
 * the provider buttons to startProviderSignIn and the email/phone and sign-up links to
 * network-gated tasks, and uses signInFor to pick the header text and animation. It also replaces
 * the link spans in the HTML texts with in-app spans. It saves the status bar color at
 * construction and restores it in onDismiss. Every dismiss listener is wrapped in
 * DismissChainListener, so that restore runs before any caller's listener. The animation chosen by
 * setAnimation is stored and replayed 50 ms after the scroll view's bounds settle. In mandatory
 * mode a skip shows an alert instead of dismissing, and leaving without a user may finish the host
 * activity.
 */
package account.settings.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.facebook.FacebookSdk;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.ui.SignInAnimationType;
import com.fenlerel.connect.client.utils.TextureVideoView;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import connect.login.ConnectClientManager;
import app.connect.remote.Callback;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.billing.purchase.LicenseManager;
import app.share.TaskDescriptionHost;
import net.ixrino.NetworkUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.ratedialog.RateDialog;
import app.helpers.AppHelpers;
import app.login.VoidCallback;
import prefs.sync.PrefsUtil;

import java.util.Locale;

/**
 * Registers itself as a layout-change listener on the scroll view so that the header animation is
 * reapplied when the content is resized.
 */
public class SignInDialog extends SignUpDialog implements View.OnLayoutChangeListener {
    /**
     * Each provider button disables itself when tapped. startProviderSignIn (when offline) and
     * SignInAccountCallback (on a result) turn these three back on.
     */
    public Button facebookButton;
    public Button googleButton;
    public Button appleButton;
    public Button huaweiButton;

    /**
     * Passed on to SignUpDialog.startVerification when a friend invite is resumed in
     * onAttachedToWindow.
     */
    public String accountHint;
    /**
     * Called from dismissOrSkip whenever a skip is requested. When it is non-null, onBackPressed
     * treats a back press as a skip.
     */
    public VoidCallback skipListener;
    /**
     * When true, a skip shows an explanatory alert instead of closing, showPendingCancel returns
     * false, and leaving without a user may finish the host activity.
     */
    public boolean mandatory;
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * Color.TRANSPARENT means there is nothing to restore. A genuinely transparent original color
     * is therefore never written back in onDismiss.
     */
    public int savedStatusBarColor;

    /**
     * These hold the last arguments given to setAnimation, so that animationRefresher can replay
     * them without knowing which signInFor branch ran.
     */
    public SignInAnimationType animationType;
    public boolean animationClosable;

    /**
     * Posted on the main handler by onLayoutChange. It reapplies the stored animation, and a null
     * type only re-stores the fields.
     */
    public Runnable animationRefresher = new Runnable() {
        @Override
        public void run() {
            setAnimation(animationType, animationClosable);
        }
    };

    public SignInDialog(final ConnectClientManager client, boolean closable,
                        int signInFor, final boolean mandatory, String accountHint,
                        String enteredEmail, String enteredPhone, ILogin.ActionHandler actionHandler, VoidCallback skipListener) {
        // Captured under its own name so that the anonymous listeners below can test whether the
        // running instance is the SignInBottomSheetDialog subclass.
        super(client, "DialogSignIn", R.string.signin_title, false, null);
        final SignInDialog myDlg = this;
        // A skip callback requires a closable dialog, and Debug.check is given that condition.
        if (skipListener != null)
            Debug.check(closable);
        this.mandatory = mandatory;
        this.accountHint = accountHint;
        this.skipListener = skipListener;

        // A closable dialog turns the right-side action into Skip, which routes through
        // dismissOrSkip(true). The toolbar's navigation icon is removed, so Skip is the toolbar's
        // exit.
        if (closable) {
            final TextView skip = findViewById(R.id.right_side_action);
            if (skip != null) {
                skip.setFocusable(true);
                skip.setText(R.string.btn_skip);
                skip.setTextColor(client.getLoginHost().getResources().getColor(R.color.black));
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOrSkip(true);
                    }
                });
            }
            if (toolbar != null) {
                toolbar.setNavigationIcon(null);
            }
            if (mandatory) {
                // Runs only for closable, mandatory dialogs. If the dialog is dismissed while
                // there is still no user and NetworkUtils reports a strict network, the host
                // activity is finished. Any exception from finish is printed and swallowed, so the
                // dismissal still completes.
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!client.hasUser() && NetworkUtils.isStrictNetworkAvailable()) {
                            try {
                                client.getLoginHost().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // This calls super directly so the overridden setOnDismissListener does not wrap
                // it a second time. A later setOnDismissListener call replaces this chain.
                super.setOnDismissListener(new DismissChainListener(this, listener));
            }
        }

        // Inflation into the container has to happen before any of the findViewById lookups below,
        // because the buttons and texts live in the layout from getLayoutId.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), container);
        ((ScrollView) findViewById(R.id.scroll_view)).setScrollbarFadingEnabled(false);

        dismissListener = new ContentVisibilityDismissListener(this);

        facebookButton = findViewById(R.id.signin_fb);
        setProviderIcon(facebookButton, R.drawable.ic_facebook_logo);
        boolean showFacebook;
        // On restricted devices the first provider button is hidden, but its click handler is
        // still attached.
        if (DeviceUtils.isRestrictedDevice()) {
            VersionCompatibilityUtils.getInstance();
            showFacebook = false;
        } else {
            showFacebook = true;
        }
        if (!showFacebook)
            facebookButton.setVisibility(View.GONE);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is fully initialized only at the moment of this tap, before the provider
                // request is made.
                FacebookSdk.fullyInitialize();
                // Each provider button disables itself before calling startProviderSignIn with its
                // own numeric provider id, so a second tap cannot start a parallel request.
                facebookButton.setEnabled(false);
                startProviderSignIn(SignInDialog.this, 2L);
            }
        });

        huaweiButton = findViewById(R.id.signin_huawei);
        huaweiButton.setVisibility(View.GONE);
        setProviderIcon(huaweiButton, R.drawable.ic_huawei_logo);
        huaweiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huaweiButton.setEnabled(false);
                startProviderSignIn(SignInDialog.this, 6L);
            }
        });

        googleButton = findViewById(R.id.signin_gp);
        setProviderIcon(googleButton, R.drawable.ic_google_logo);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleButton.setEnabled(false);
                startProviderSignIn(SignInDialog.this, 3L);
            }
        });

        appleButton = findViewById(R.id.signin_apple);
        setProviderIcon(appleButton, R.drawable.ic_apple_icon);
        appleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appleButton.setEnabled(false);
                startProviderSignIn(SignInDialog.this, 5L);
            }
        });

        Button emailPhone = findViewById(R.id.signin_email_phone);
        setProviderIcon(emailPhone, R.drawable.ic_envelope);
        emailPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside the bottom-sheet subclass, the content is hidden before the task is
                // handed to runIfNetworkAvailable. This happens only when a strict network check
                // passes, so an offline tap leaves the buttons visible.
                if (!(myDlg instanceof SignInBottomSheetDialog) &&
                        NetworkUtils.isStrictNetworkAvailable()) {
                    myDlg.findViewById(R.id.content_container).setVisibility(View.GONE);
                }
                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new ShowSignInCustomTask(myDlg, null));
            }
        });
        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(myDlg instanceof SignInBottomSheetDialog) &&
                        NetworkUtils.isStrictNetworkAvailable()) {
                    myDlg.findViewById(R.id.content_container).setVisibility(View.GONE);
                }
                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new SignUpAction(myDlg, false));
            }
        });
        final TextView signUp = findViewById(R.id.sign_up);
        // OR-ing the underline flag keeps the paint flags already set on the view.
        signUp.setPaintFlags(signUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        boolean showVideo = getContext().getResources().getBoolean(R.bool.show_sign_in_video);
        final TextureVideoView videoView = findViewById(R.id.video);
        if (videoView != null) {
            // The video plays only when the show_sign_in_video resource is true. Otherwise the
            // view is removed from layout, and a layout without the video view skips this
            // entirely.
            if (showVideo) {
                videoView.setVideoSizeListener(new TextureVideoView.VideoSizeListener() {
                });
                videoView.startPlayback();
            } else {
                videoView.setVisibility(View.GONE);
            }
        }

        TextView title = findViewById(R.id.signin_title);

        final TextView learnMore = getLearnMoreView();
        // The host activity is captured once for the learn-more click and for the link spans built
        // below.
        final Activity activity = host.getLoginHost();
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUrl(activity,
                        RateDialog.getHelpUrl("SignIn.html"),
                        R.string.unable_to_open_url);
            }
        });

        // The color is read before any branch can recolor the status bar. The signInFor 5 branch
        // reads it again just before changing it.
        savedStatusBarColor = getStatusBarColor();
        // signInFor selects the title text and the animation. For example, 4 sets the chat
        // description and FC_CHATS. A value matched by no branch keeps the layout's default texts
        // and sets no animation, so animationType stays null.
        if (signInFor == 0) {
            title.setText(AppHelpers.getAppString(R.string.sign_in_description_fc));
            setAnimation(SignInAnimationType.FC_DEVICES, closable);
        } else if (signInFor == 3) {
            title.setText(BaseApplication.get().getSignInDescription());
            setAnimation(SignInAnimationType.FC_DRIVE, closable);
        } else if (signInFor == 6) {
            title.setText(R.string.sign_in_description_dorleria_fc_v2);
            setAnimation(SignInAnimationType.FC_DRIVE, closable);
        } else if (signInFor == 4) {
            title.setText(R.string.sign_in_description_chat_fc);
            setAnimation(SignInAnimationType.FC_CHATS, closable);
        } else if (signInFor == 5) {
            // This branch uses the alternative header in place of the animation header and hides
            // the standard texts. It never calls setAnimation, so animationRefresher only replays
            // a null type.
            ViewUtils.hideGone(toolbar);
            ViewUtils.show2(findViewById(R.id.signin_dude_header));
            ViewUtils.hideGone(findViewById(R.id.signin_animation_header));
            ViewUtils.hideGone(getIconView());
            ViewUtils.hideGone((TextView) findViewById(R.id.signin_header));
            ViewUtils.hideGone((TextView) findViewById(R.id.signin_title));
            ViewUtils.hideGone(getLearnMoreView());
            ViewUtils.hideGone((TextView) findViewById(R.id.signin_with));

            // Enlarge the bold part of the header title
            try {
                // This finds the first bold or bold-italic StyleSpan in the header text and copies
                // the text with a 24sp AbsoluteSizeSpan over the same range and flags. Any failure
                // leaves the original text in place.
                TextView label = findViewById(R.id.signin_dude_title);
                if (label != null) {
                    CharSequence labelText = label.getText();
                    if (labelText instanceof SpannedString) {
                        SpannedString sp = (SpannedString) labelText;
                        int end = sp.length();
                        int start = -1;
                        int len = 0;
                        int flags = 0;
                        Object[] spans = sp.getSpans(0, end, Object.class);
                        if (spans != null) {
                            for (Object span : spans) {
                                if (span instanceof StyleSpan) {
                                    StyleSpan style = (StyleSpan) span;
                                    if (style.getStyle() == Typeface.BOLD || style.getStyle() == Typeface.BOLD_ITALIC) {
                                        start = sp.getSpanStart(style);
                                        // Despite its name, len receives the span's end offset,
                                        // not a length.
                                        len = sp.getSpanEnd(style);
                                        flags = sp.getSpanFlags(style);
                                        break;
                                    }
                                }
                            }
                        }
                        // start >= 0 means a bold span was found. Text without a SpannedString or
                        // without bold styling is left unchanged.
                        if (start >= 0 && len <= end) {
                            SpannableString sps = new SpannableString(sp);
                            int sizeSp = 24;
                            // The size is converted from sp to pixels and rounded by adding 0.5
                            // before truncating. For example, at a scaled density of 2.0, 24sp
                            // gives 48.0, and 48.5 truncates to 48 px.
                            int sizePx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                                    BaseApplication.get().getResources().getDisplayMetrics()) + 0.5f);
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(sizePx);
                            sps.setSpan(sizeSpan, start, len, flags);
                            label.setText(sps);
                        }
                    }
                }
            } catch (Throwable t) {
                // ignore
            }

            findViewById(R.id.dude_header_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOrSkip(false);
                }
            });
            if (toolbar != null) {
                // The toolbar loses its elevation and title and takes a solid background color, to
                // blend into the alternative header.
                ViewCompat.setElevation(toolbar, 0);
                toolbar.setTitle(null);
                int newColor = ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_blue);
                toolbar.setBackgroundColor(newColor);
            }
            // The status bar is recolored only when the screen is narrower than 720dp. The value
            // saved just before is restored in onDismiss.
            boolean smallScreen = BaseApplication.get().getResources().getConfiguration().screenWidthDp < 720;
            if (smallScreen) {
                savedStatusBarColor = getStatusBarColor();
                int newStatusBarColor = ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_placeholder_blue);
                setStatusBarColor(newStatusBarColor);
            }
        } else if (signInFor == 7) {
            setAnimation(SignInAnimationType.SUBSCRIPTION_KEY, closable);
            TextView header = findViewById(R.id.signin_header);
            header.setText(R.string.subscr_login_title);
            ViewUtils.show2(header);
            title.setText(R.string.subscr_login_msg);
        } else if (signInFor == 8) {
            setAnimation(SignInAnimationType.DRIVE, closable);
            title.setText(R.string.sign_in_description_share_as_link_v2);
        } else if (signInFor == 9) {
            MonetizationUtils.setWelcomePremiumShown(false);
            // The animation is always set as non-closable here, so its close button calls
            // dismissOrSkip(false), which dismisses without notifying a skip.
            setAnimation(SignInAnimationType.WELCOME_PREMIUM, false);
            // The animation view is forced to 184dp high, and requestLayout makes the new height
            // take effect.
            getAnimationView().getLayoutParams().height = DensityUtils.dpToPx(184);
            getAnimationView().requestLayout();
            ViewUtils.hideGone(getIconView());

            // The bold welcome label is built in code and appended to the animation container,
            // below the animation view.
            TextView label = new TextView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, getAnimationView().getId());
            layoutParams.setMargins(
                    DensityUtils.dpToPx(16),
                    DensityUtils.dpToPx(8),
                    DensityUtils.dpToPx(16),
                    DensityUtils.dpToPx(18)
            );
            label.setLayoutParams(layoutParams);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            label.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));

            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.mscSignInWelcomeTextColor});
            // With a default of 0, a theme without mscSignInWelcomeTextColor gives fully
            // transparent text. The TypedArray is recycled right after this read.
            int textColor = typedArray.getColor(0, 0);
            typedArray.recycle();
            label.setTextColor(textColor);

            label.setText(R.string.welcome_trial_head_2);

            LinearLayout container = findViewById(R.id.signin_animation_container);
            container.addView(label);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.setMargins(
                    DensityUtils.dpToPx(25),
                    DensityUtils.dpToPx(14),
                    DensityUtils.dpToPx(25),
                    0
            );
            title.setLayoutParams(layoutParams2);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            String linkText = "<a href=\"#\">" + BaseApplication.get().getString(R.string.sign_in_description_welcome_premium_link) + "<a/>";
            LicenseLevel userLicense = LicenseManager.getInstance().licenseScheme.level;
            // Locale.ENGLISH keeps the digits ASCII. The result is "15", a space, then the
            // file_size_gb string.
            String premiumStorageStr = String.format(Locale.ENGLISH, "%s %s", String.valueOf(15),
                    BaseApplication.get().getString(R.string.file_size_gb));
            String text = BaseApplication.get().getString(R.string.sign_in_description_welcome_premium_v2,
                    premiumStorageStr, BaseApplication.get().getString(R.string.app_name), linkText);

            // Html.fromHtml turns the anchor into a ClickableSpan. Each one is replaced over the
            // same range by a HelpLinkSpan, so the click is handled in the app instead of
            // following the "#" href.
            SpannableString linkSpannable = new SpannableString(Html.fromHtml(text));
            ClickableSpan[] oldSpans = linkSpannable.getSpans(0, linkSpannable.length(), ClickableSpan.class);
            for (ClickableSpan os : oldSpans) {
                int start = linkSpannable.getSpanStart(os);
                int end = linkSpannable.getSpanEnd(os);
                linkSpannable.removeSpan(os);
                linkSpannable.setSpan(new HelpLinkSpan(this, activity), start, end, 0);
            }
            title.setText(linkSpannable);
            // Without LinkMovementMethod, the TextView would not dispatch touches to the clickable
            // spans.
            title.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (signInFor == 10) {
            title.setText(R.string.sign_in_edit_popup_title);
            setAnimation(SignInAnimationType.EDIT_DOCUMENTS, closable);
        } else if (signInFor == 11) {
            title.setText(R.string.sign_in_backup_photos_v2);
            setAnimation(SignInAnimationType.BACK_UP_MEDIA, closable);
        }
        // Stored entered data is cleared unless a valid verification code is pending. Otherwise
        // onAttachedToWindow may resume that verification.
        if (!SignUpDialog.hasValidCode()) {
            SignUpDialog.clearEnteredData();
        }

        TextView eula = findViewById(R.id.signin_eula);
        String name = BaseApplication.get().getString(R.string.gdpr_terms_conds_privacy_policy);
        // The EULA text uses the same span replacement as the signInFor 9 branch, but with
        // MonetizationLinkSpan.
        String text = BaseApplication.get().getString(R.string.gdpr_terms_conds_text, "<a href=\"#\">" + name + "<a/>");
        SpannableString linkSpannable = new SpannableString(Html.fromHtml(text));
        ClickableSpan[] oldSpans = linkSpannable.getSpans(0, linkSpannable.length(), ClickableSpan.class);
        for (ClickableSpan os : oldSpans) {
            int start = linkSpannable.getSpanStart(os);
            int end = linkSpannable.getSpanEnd(os);
            linkSpannable.removeSpan(os);
            linkSpannable.setSpan(new MonetizationLinkSpan(this, activity), start, end, 0);
        }
        eula.setText(linkSpannable);
        eula.setMovementMethod(LinkMovementMethod.getInstance());

        ((ScrollView) findViewById(R.id.scroll_view)).addOnLayoutChangeListener(this);

        // Invite data is applied last, once every view it might touch has been looked up and
        // configured.
        applyInviteData(enteredEmail, enteredPhone, actionHandler);

        Activity activity1 = getActivity();
        // The task description set here is reset from the theme in onDismiss.
        if (activity1 instanceof TaskDescriptionHost) {
            TaskDescriptionHost host = (TaskDescriptionHost)activity1;
            host.setModuleTaskDescription(-1);
        }
    }

    /**
     * This is the content layout inflated into the container. Subclasses can override it, but it
     * must still provide every id the constructor looks up.
     */
    public int getLayoutId() {
        return R.layout.connect_dialog_signin;
    }

    @Override
    public int getLayoutResId() {
        // This is the outer wrapper layout handed to the base dialog through this override.
        return R.layout.connect_dialog_wrapper_sign_in;
    }

    /**
     * It returns Color.TRANSPARENT when there is no host, the API level is below Lollipop, or
     * there is no activity or window. Transparent therefore doubles as "unknown" for
     * savedStatusBarColor.
     */
    public final int getStatusBarColor() {
        if (host == null)
            return Color.TRANSPARENT;
        Activity activity = host.getLoginHost();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            Window window = activity.getWindow();
            if (window != null)
                return window.getStatusBarColor();
        }
        return Color.TRANSPARENT;
    }

    /**
     * It does nothing under the same conditions in which getStatusBarColor falls back to
     * transparent.
     */
    public final void setStatusBarColor(int newColor) {
        if (host == null)
            return;
        Activity activity = host.getLoginHost();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setStatusBarColor(newColor);
            }
        }
    }

    public final ImageView getAnimationView() {
        return findViewById(R.id.animation_view);
    }

    /**
     * The arguments are stored before the null check, so a null type also overwrites what
     * animationRefresher will replay. A non-null type hides the icon and toolbar, shows the
     * animation header, toggles learn-more per type, and rebinds the close button. It then reloads
     * the drawable on every call.
     */
    public final void setAnimation(@Nullable SignInAnimationType animationType, final boolean animationClosable) {
        this.animationType = animationType;
        this.animationClosable = animationClosable;
        if (animationType != null) {
            ViewUtils.hideGone(getIconView());
            ViewUtils.hideGone(toolbar);
            ViewUtils.show2(findViewById(R.id.signin_animation_header));

            if (animationType.shouldShowLearnMore()) {
                ViewUtils.show2(getLearnMoreView());
            } else {
                ViewUtils.hideGone(getLearnMoreView());
            }

            // The close button is optional in the layout. Its click listener is replaced on each
            // call, so it always uses the latest animationClosable.
            if ((ImageView) findViewById(R.id.signin_header_close) != null) {
                ((ImageView) findViewById(R.id.signin_header_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOrSkip(animationClosable);
                    }
                });
            }
            if (getAnimationView() != null) {
                getAnimationView().setImageDrawable(AppCompatResources.getDrawable(getAnimationView().getContext(), animationType.getAnimationDrawable()));
            }
        }
    }

    /**
     * For example, with skip true, mandatory true and a strict network, only the alert is shown
     * and the dialog stays open. The skip listener and the loginSkipped event still fire. With
     * skip false the dialog is dismissed and nothing is notified.
     */
    public final void dismissOrSkip(boolean skip) {
        if (skip && mandatory && NetworkUtils.isStrictNetworkAvailable()) {
            int resId = AccountManagerUtilsKt.resolveThemeAttr(getContext(), R.attr.mscAlertDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), resId);
            builder.setTitle(R.string.signin_mandatory_title);
            builder.setMessage(getContext().getString(R.string.signin_mandatory_text, getContext().getString(R.string.app_name)));
            builder.setNegativeButton(R.string.close, null);
            DialogUtils.showDialog(builder.create());
        } else {
            dismiss();
        }
        if (skip && skipListener != null)
            skipListener.onComplete();
        if (skip) {
            host.notifyListeners(ConnectEvent.Type.loginSkipped, null, null);
        }
    }

    public final ImageView getIconView() {
        return (ImageView) findViewById(R.id.signin_icon);
    }

    public final TextView getLearnMoreView() {
        return (TextView) findViewById(R.id.signin_learn_more);
    }

    /**
     * A mandatory dialog never offers the pending-cancel option. Otherwise the base class decides.
     */
    @Override
    public boolean showPendingCancel() {
        if (mandatory)
            return false;
        return super.showPendingCancel();
    }

    /**
     * This resumes a pending verification stored in the "lastEnteredData" preferences. Type 1 runs
     * SendPhoneCodeTask, type 2 runs SignUpAction in its true mode, and any other value does
     * nothing.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasValidCode()) {
            SharedPreferences prefs = PrefsUtil.getPrefs("lastEnteredData");
            int verType = prefs.getInt("verificationType", 0);
            if (verType == 1) {
                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new SendPhoneCodeTask(this));
            } else if (verType == 2) {
                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new SignUpAction(this, true));
            }
        } else if (!TextUtils.isEmpty(SignUpDialog.getFriendInviteId())) {
            String id = SignUpDialog.getEnteredPhone();
            if (TextUtils.isEmpty(id))
                id = SignUpDialog.getEnteredEmail();
            SignUpDialog.startVerification(this, id, accountHint);
        }
    }

    /**
     * Traced case: with a skip listener and no mandatory flag, loginSkipped is sent once, through
     * dismissOrSkip. Without a skip listener it is sent once by the final branch. A mandatory
     * dialog with no user finishes the host activity instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (skipListener != null) {
            dismissOrSkip(true);
        }
        if (mandatory && !host.hasUser()) {
            try {
                host.getLoginHost().finish();
            } catch (Exception e) {
            }
        } else if (skipListener == null) {
            host.notifyListeners(ConnectEvent.Type.loginSkipped, null, null);
        }
    }

    /**
     * This is invoked by DismissChainListener rather than registered directly. Resetting the saved
     * color to transparent makes a second dismissal a no-op for the status bar.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (savedStatusBarColor != Color.TRANSPARENT) {
            setStatusBarColor(savedStatusBarColor);
            savedStatusBarColor = Color.TRANSPARENT;
        }

        Activity activity = getActivity();
        if (activity instanceof TaskDescriptionHost) {
            TaskDescriptionHost host = (TaskDescriptionHost)activity;
            host.setModuleTaskDescriptionFromTheme();
        }
    }

    /**
     * Any change in the bounds cancels the pending refresh and schedules a new one 50 ms later. A
     * burst of layout passes therefore triggers a single setAnimation replay.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if ((top != oldTop) || (left != oldLeft) || (right != oldRight) || (bottom != oldBottom)) {
            BaseApplication.mainHandler.removeCallbacks(animationRefresher);
            BaseApplication.mainHandler.postDelayed(animationRefresher, 50);
        }
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // Every listener, including null, is wrapped so that this dialog's onDismiss still runs.
        // Setting a new listener replaces the mandatory-mode chain built in the constructor.
        super.setOnDismissListener(new DismissChainListener(this, listener));
    }

    /**
     * The request runs through runIfNetworkAvailable. When isOnline reports offline, the three
     * main provider buttons are re-enabled right away so the user can retry once connected.
     */
    public static void startProviderSignIn(final SignInDialog dialog, long provider) {
        AccountManagerUtilsKt.runIfNetworkAvailable(dialog.getActivity(), new ConnectRequestAction(dialog, provider));
        if (!AccountManagerUtilsKt.isOnline()) {
            dialog.facebookButton.setEnabled(true);
            dialog.googleButton.setEnabled(true);
            dialog.appleButton.setEnabled(true);
        }
    }

    /**
     * The relative-start drawable sits on the left in LTR layouts and on the right in RTL layouts,
     * with its intrinsic bounds.
     */
    public static void setProviderIcon(Button button, @DrawableRes int iconResId) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(button.getContext(), iconResId),
                null, null, null);
    }

    /**
     * This receives the outcome of a provider sign-in. A true value dismisses the dialog if it is
     * still showing. A false or null value keeps it open, and the buttons are re-enabled in every
     * case.
     */
    public class SignInAccountCallback implements Callback<Boolean> {
        /** The sign-in dialog this callback reports to. */
        public final SignInDialog owner = SignInDialog.this;

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public void onResult(Result<Boolean> result) {
            // This requires the dialog's context to resolve to a SecureActivity. Once that
            // activity is destroyed, the result is dropped and the buttons are left as they are.
            SecureActivity activity = (SecureActivity) ViewUtils.getActivity(getContext());
            if (activity.isDestroyed())
                return;
            if (result.value != null) {
                if (result.value) {
                    if (SignInDialog.this.isShowing())
                        dismiss();
                } else {
                    if (result.error != null) {
                        result.error.getApiErrorCode();
                    }
                }
            }
            // The three buttons are re-enabled after both success and failure, so a failed attempt
            // can be retried.
            facebookButton.setEnabled(true);
            googleButton.setEnabled(true);
            appleButton.setEnabled(true);
        }
    }
}
