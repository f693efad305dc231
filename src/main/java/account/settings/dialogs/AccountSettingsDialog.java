/*
 * Shows and edits the signed-in user's account. The constructor inflates the settings layout into
 * the inherited container and wires the sign-out menu and the manage-account, name, photo and
 * password controls, then fills them from the host's current profile through refreshProfile.
 * refreshProfile rebuilds the email and phone rows from the profile's aliases. It runs again on
 * onReady and on profileChanged connect events, which are posted to the main handler. Focusing the
 * name field installs a pending DialogState whose save runnable confirm() runs. Child dialogs are
 * kept in activeDialog so onDismiss can close them and unregister the listener.
 */
package account.settings.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.login.AccountFeatures;
import app.login.LoginDialogsActivity;
import app.share.picker.ViewUtils;
import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.connect.client.utils.ThrowingTask;
import prefs.sync.PrefsUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.utils.EditTextField;
import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsDialog extends SimpleSignUpDialog
        implements ConnectClientManager.ConnectEventListener {

    public TextView changePasswordButton;
    public TextInputEditText fullNameField;
    public ImageView userPhoto;
    public TextView userEmailView;
    public View manageAccountButton;
    public String userEmail;
    /**
     * Set when the first non-removable email row is added. refreshProfile never resets it and
     * never clears primaryEmailLayout, so later refreshes add no second primary row.
     */
    public boolean primaryEmailShown = false;
    public volatile boolean active = true;
    /**
     * Latest child dialog opened from here (verification, add email, change password); onDismiss
     * closes it if it is still showing.
     */
    public Dialog activeDialog;
    /**
     * Background restored when the photo loses focus; a plain ColorDrawable background is replaced
     * by a circle of the same color in refreshProfile.
     */
    public Drawable originalPhotoBackground;
    /**
     * Created lazily on the photo's first focus change and reused after that.
     */
    public Drawable focusedPhotoBackground;
    /**
     * Reset at the start of each refreshProfile so only one removable email row per rebuild shows
     * the separator.
     */
    public boolean separatorShown = false;
    /**
     * Name last loaded from the profile. It is compared with the edited text to decide whether an
     * update is sent, and it is restored when an edit is discarded.
     */
    public String userName = "";

    public TextView licenseLevelView;
    public TextView userNameView;

    /**
     * Order matters: the layout must be inflated into container before any findViewById, and the
     * name field, photo, email view and password button must be assigned before refreshProfile
     * reads them.
     */
    public AccountSettingsDialog(ConnectClientManager host, String userEmail, String
            initialFriendInviteId, String initialFriendInviteCode, ILogin.ActionHandler callback) {
        super(host, "DialogUserSettings", R.string.my_account, false, null);
        System.currentTimeMillis();

        this.userEmail = userEmail;
        //noinspection ConstantConditions
        LayoutInflater.from(getContext())
                .inflate(R.layout.connect_dialog_settings, container);



        Toolbar.OnMenuItemClickListener l = new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Only the sign-out item is handled; returning false leaves other menu items to
                // other handlers.
                if (item.getItemId() != R.id.signout_button)
                    return false;
                DismissTask signOutCallback = new DismissTask(AccountSettingsDialog.this);
                LoginDialogsActivity activity = host.getLoginActivity();
                // Without a login activity the click is still consumed (true is returned) but no
                // confirmation appears.
                if (activity != null) {
                    ConnectLog.log("showLogout");
                    SignOutHandler controller = new SignOutHandler(host, signOutCallback);
                    SignOutRunnable confirmListener = new SignOutRunnable(controller);
                    String description = controller.getContext().getString(R.string.sign_out_description_ref);
                    // Premium users get a separate sign-out description; everyone else gets the
                    // referral text.
                    String message = LicenseManager.getInstance().isPremium()
                            ? controller.getContext().getString(R.string.sign_out_description_ms_connect_premium)
                            : description;
                    Context context = controller.getContext();
                    controller.dialog = showAlertDialog(context, R.string.signout_button, message,
                            R.string.ok, confirmListener, 0, null, context.getString(R.string.cancel));
                    // The controller holding the alert is handed to the activity through
                    // setLogOutDialog.
                    activity.setLogOutDialog(controller);
                }
                return true;
            }
        };

        toolbar.inflateMenu(R.menu.user_settings_signout);
        toolbar.setOnMenuItemClickListener(l);

        manageAccountButton = findViewById(R.id.manage_account);
        manageAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redirect runs only if the network is available, and the button is disabled
                // before the redirect starts.
                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new ThrowingTask() {
                    @Override
                    public void execute() throws Throwable {
                        manageAccountButton.setEnabled(false);
                        BaseApplication.getLoginService().redirectTo(BaseApplication.get().requireActivity(), ILogin.LoginRedirectType.MYACCOUNT, new MonetizationCallback(AccountSettingsDialog.this));
                    }
                });
            }
        });
        changePasswordButton = (TextView) findViewById(R.id.change_password);
        // ORs the underline flag into the existing paint flags so the other flags stay set.
        changePasswordButton.setPaintFlags((changePasswordButton.getPaintFlags()) | Paint.UNDERLINE_TEXT_FLAG);

        fullNameField = (TextInputEditText) findViewById(R.id.full_name);

        // The field is made non-focusable whenever it loses focus, so a touch re-enables focus and
        // requests it on a later pass. Returning false lets the EditText handle the touch itself.
        fullNameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fullNameField.setFocusable(true);
                fullNameField.setFocusableInTouchMode(true);
                fullNameField.post(new Runnable() {
                    @Override
                    public void run() {
                        fullNameField.requestFocus();
                    }
                });

                return false;
            }
        });
        fullNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters edit mode: a pending state with save and discard runnables,
                // a check icon as the toolbar navigation, and the pending title.
                if(hasFocus) {
                    pending = new DialogState(R.string.excel_edit_name, new Runnable() {
                        @Override
                        public void run() {
                            // An empty name aborts the save and keeps edit mode. The network
                            // update is sent only when the text differs from userName, but the
                            // header name changes right away.
                            String newName = fullNameField.getText().toString();
                            if (TextUtils.isEmpty(newName))
                                return;
                            if (!userName.equals(newName)) {
                                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new UpdateNameTask(AccountSettingsDialog.this, newName));
                            }
                            userNameView.setText(newName);
                            fullNameField.clearFocus();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Discarding puts back the last loaded name.
                            fullNameField.setText(userName);
                            fullNameField.clearFocus();
                        }
                    }, R.string.changes_will_be_discarded, R.string.save_dialog_discard_button);
                    toolbar.setNavigationOnClickListener(new DialogCloseClickListener(AccountSettingsDialog.this));
                    Drawable mDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_white);
                    // mutate() keeps the tint from changing other users of the same cached
                    // drawable.
                    mDrawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.ms_primaryColor), PorterDuff.Mode.SRC_IN);
                    toolbar.setNavigationIcon(mDrawable);
                    toolbar.setTitle(pending.title);
                } else {
                    // Keeps the field from taking focus again until the next touch.
                    fullNameField.setFocusable(false);
                    showPendingCancel();
                }
            }
        });
        fullNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error shows while the text is empty; confirm() also refuses to save an empty
                // name.
                if (TextUtils.isEmpty(s))
                    fullNameField.setError(getContext().getString(R.string.excel_invalid_name));
                else
                    fullNameField.setError(null);
            }
        });

        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userPhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        userEmailView = (TextView) findViewById(R.id.user_email);

        refreshProfile();

        // Registered here and removed in onDismiss.
        host.listeners.add(this);

        // Stored sign-up data without a valid code is cleared. This leaves onAttachedToWindow to
        // resume only flows backed by a valid code or a friend invite id.
        if (!SignUpDialog.hasValidCode()) {
            SignUpDialog.clearEnteredData();
        }

        Drawable addIcon = DialogUtils.getDrawable(getContext(), R.drawable.ic_add_email);
        TextView addButton = (TextView) findViewById(R.id.add_number);
        // The add icon goes on the start side: left in LTR and right in RTL. The add_number
        // button's direction decides both buttons.
        boolean ltr = addButton.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        addButton.setCompoundDrawablesWithIntrinsicBounds(ltr ? addIcon : null, null, ltr ? null : addIcon, null);
        addButton = (TextView) findViewById(R.id.add_email);
        addButton.setCompoundDrawablesWithIntrinsicBounds(ltr ? addIcon : null, null, ltr ? null : addIcon, null);

        applyInviteData(initialFriendInviteId, initialFriendInviteCode, callback);

        licenseLevelView = findViewById(R.id.license_level);
        licenseLevelView.setText(BaseApplication.get().getDefaultName());

        userNameView = findViewById(R.id.user_name);
        userNameView.setText(BaseApplication.getLoginService().getDisplayName());
    }

    @Override
    public void onReady() {
        refreshProfile();
    }

    /**
     * Stored in activeDialog so onDismiss closes it; the cast back is safe because the field was
     * just assigned.
     */
    public final AddPhoneNumberDialog showVerificationDialog() {
        activeDialog = new AddPhoneNumberDialog(host, this, userEmail);
        DialogUtils.show(activeDialog);
        return (AddPhoneNumberDialog) activeDialog;
    }

    /**
     * The alias is formatted into the message; Yes runs DeleteContactRunnable with the
     * email-or-phone flag, and Cancel does nothing.
     */
    public final void confirmRemoveAlias(boolean removeEmail, String alias) {
        String message = getContext().getString(R.string.message_remove_alias, alias);
        showConfirmDialog(getContext(), 0, message, R.string.yes, new DeleteContactRunnable(this, removeEmail, alias), R.string.cancel);
    }

    public void refreshProfile() {
        final UserProfile profile = host.getCurrentUser().getProfile();
        userName = profile.getName();
        fullNameField.setText(userName);

        // emails
        List<Alias> aliases = profile.getAliases();
        // Each rebuild starts over, so the separator can appear again on the new first removable
        // row.
        separatorShown = false;

        ArrayList<Alias> emails = new ArrayList<>();
        for (Alias alias : aliases) {
            if (alias.getType().equals("email")) {
                emails.add(alias);
            }
        }


        final LinearLayout primaryEmailLayout = (LinearLayout) AccountSettingsDialog.this
                .findViewById(R.id.primaryEmailLayout);

        final LinearLayout emailsLayout = (LinearLayout) AccountSettingsDialog.this.findViewById(R.id.emailsLayout);
        // Clearing prevents rows from piling up when the profile refreshes.
        emailsLayout.removeAllViews();

        View v;
        EditText field;

        final LayoutInflater inflater = getLayoutInflater();
        for (Alias alias : emails) {
            // Removable emails get full rows. Non-removable ones are treated as the primary
            // address, and only the first of them is ever shown.
            if (alias.isRemovable()) {
                v = inflater.inflate(R.layout.connect_dialog_settings_email_item, null);
                field = (EditTextField) v.findViewById(R.id.email);
                emailsLayout.addView(v);

                String email = alias.getAlias();
                field.setText(email);

                Alias.Verified verified = alias.getStatus();
                // Unverified rows show the verify button, label and message. noButCanLogin picks
                // the other-device text; verified rows get the padding view instead.
                if (verified != Alias.Verified.yes) {
                    final View verifyButton = v.findViewById(R.id.verify);
                    verifyButton.setOnClickListener(new ForgotPasswordClickListener(this, email));

                    final TextView unverifiedTextView = (TextView) v.findViewById(R.id.unverified_email_text);
                    boolean canLoginWithEmail = verified == Alias.Verified.noButCanLogin;
                    unverifiedTextView.setText(canLoginWithEmail ? R.string.cant_sign_in_from_other_device_text
                            : R.string.cant_sign_in_text);

                    ViewUtils.show(verifyButton);
                    ViewUtils.show(v.findViewById(R.id.unverified_label));
                    ViewUtils.show(unverifiedTextView);
                } else {
                    ViewUtils.show(v.findViewById(R.id.dummy_padding_view));
                }


                // The delete icon needs more than one alias overall, emails and phones counted
                // together. For example, a profile whose only alias is one email shows no delete
                // and uses the headline text color.
                if (aliases.size() != 1 && alias.isRemovable()) {
                    final ImageView delete = (ImageView) v.findViewById(R.id.delete);
                    TypedValue tv = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.mscIcClose, tv, true);
                    delete.setImageDrawable(DialogUtils.getDrawable(getContext(), tv.resourceId));
                    delete.setOnClickListener(new LinkClickListener(this, true, email));
                    ViewUtils.show(delete);
                } else {
                    field.setTextColor(getContext().getResources().getColor(R.color.ms_headlineColor));
                }

                field.clearFocus();
                // With more than two emails, the first removable row shows the separator. For
                // example, 3 emails with 2 removable gives the separator on the first removable
                // row only.
                if (emails.size() > 2 && !separatorShown) {
                    ViewUtils.show(v.findViewById(R.id.separator));
                    separatorShown = true;
                }

            } else {

                if (!primaryEmailShown) {
                    primaryEmailShown = true;
                    v = inflater.inflate(R.layout.connect_dialog_settings_primary_email_item, null);
                    field = (TextInputEditText) v.findViewById(R.id.email);
                    primaryEmailLayout.addView(v);

                    String email = alias.getAlias();

                    userEmailView.setText(alias.getAlias());
                    field.setText(email);

                }
            }
        }

        final View addEmailButton = findViewById(R.id.add_email);
        // Adding emails is allowed below three: 2 emails shows the button, 3 hides it.
        if (emails.size() < 3) {
            ViewUtils.show(addEmailButton);
            addEmailButton.setOnClickListener(new SendCodeClickListener(this));
        } else
            ViewUtils.hideGone(addEmailButton);

        // phones

        ArrayList<Alias> phones = new ArrayList<>();
        for (Alias alias : aliases) {
            if (alias.getType().equals("phone")) {
                phones.add(alias);
            }
        }

        final LinearLayout phonesLayout = (LinearLayout) AccountSettingsDialog.this.findViewById(R.id.numbersLayout);
        phonesLayout.removeAllViews();

        TextInputEditText localField;

        final LayoutInflater inflater2 = getLayoutInflater();
        for (Alias alias : phones) {
            v = inflater2.inflate(R.layout.connect_dialog_settings_phone_item, null);
            localField = (TextInputEditText) v.findViewById(R.id.phone);

            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.mscIcClose, tv, true);
            // Each phone field gets the theme's close icon at its end edge.
            localField.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, DialogUtils.getDrawable(getContext(), tv.resourceId), null);

            phonesLayout.addView(v);

            // left-to-right mark keeps the number in order in RTL layouts
            String number = '\u200e' + alias.getAlias();

            localField.setText(number);

            // Same rule as for emails: only removable numbers in a profile with more than one
            // alias get the clear-on-touch listener.
            if (aliases.size() != 1 && alias.isRemovable()) {
                localField.setOnTouchListener(new ClearTextTouchListener(this, localField, number));
            } else {
                localField.setTextColor(getContext().getResources().getColor(R.color.ms_headlineColor));
            }

            localField.clearFocus();
        }

        final View addNumberButton = findViewById(R.id.add_number);
        // Needs fewer than two phones and phone sign-up enabled in host.config. When the button is
        // hidden and no phones exist, the whole list is hidden too.
        if (phones.size() < 2 && ((AccountFeatures) host.config).isPhoneSignUpEnabled()) {
            ViewUtils.show(addNumberButton);
            addNumberButton.setOnClickListener(new SignUpDialogClickListener(this));
        } else {
            ViewUtils.hideGone(addNumberButton);
            if (phones.isEmpty())
                ViewUtils.hideGone(phonesLayout);
        }



        userPhoto.setImageDrawable(host.refreshTask.getProfileDrawable(R.attr.mscDefaultUserPicSettings));

        Drawable photoBackground = userPhoto.getBackground();
        // A flat color becomes a circle of the same color, remembered for restoring after focus.
        if (photoBackground instanceof ColorDrawable) {
            originalPhotoBackground = new CircleColorDrawable(((ColorDrawable) photoBackground).getColor());
            userPhoto.setBackgroundDrawable(originalPhotoBackground);
        } else {
            originalPhotoBackground = photoBackground;
        }

        // Non-custom profiles are read-only: no password change, name editing or photo change.
        if (!host.getCurrentUser().getProfile().isCustomProfile()) {
            changePasswordButton.setVisibility(View.GONE);
            changePasswordButton.setEnabled(false);
            fullNameField.setEnabled(false);
            userPhoto.setOnClickListener(null);
            userPhoto.setFocusable(false);
        } else {
            changePasswordButton.setEnabled(true);
            fullNameField.setEnabled(true);
            int headlineColor = getContext().getResources().getColor(R.color.ms_headlineColor);
            fullNameField.setTextColor(headlineColor);
            userPhoto.setFocusable(true);
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.refreshTask.showChangePhotoDialog(2, 0L, false);
                }
            });
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeDialog = new ChangePasswordDialog(host);
                    DialogUtils.show(activeDialog);
                }
            });

            userPhoto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The focused color is resolved from the theme attribute once, then the
                    // drawable is reused.
                    if (focusedPhotoBackground == null) {
                        int focusedColor = ContextCompat.getColor(getContext(), AccountManagerUtilsKt.resolveThemeAttr(getContext(), R.attr.mscPhotoBackgroundFocused));
                        focusedPhotoBackground = new CircleColorDrawable(focusedColor);
                    }

                    if (hasFocus) {
                        userPhoto.setBackgroundDrawable(focusedPhotoBackground);
                    } else {
                        userPhoto.setBackgroundDrawable(originalPhotoBackground);
                    }
                }
            });
        }
    }

    /**
     * An empty name leaves edit mode and the toolbar as they are. Otherwise the save runnable is
     * read from pending before resetToolbar and run after it.
     */
    @Override
    public void confirm() {
        if (!TextUtils.isEmpty(fullNameField.getText().toString())) {
            Runnable saveRunnable = pending.onConfirm;
            resetToolbar();
            saveRunnable.run();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.connect_dialog_wrapper;
    }

    /**
     * Fills its bounds with an anti-aliased oval of one color. It reports 2dp padding on every
     * side, ignores alpha and color filters, and returns 0 (PixelFormat.UNKNOWN) as its opacity.
     */
    public class CircleColorDrawable extends Drawable {
        public int color;

        public CircleColorDrawable(int color) {
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas) {
            // A new Paint is made on every draw call.
            final Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            canvas.drawOval(new RectF(getBounds()), paint);
        }

        @Override
        public boolean getPadding(Rect padding) {
            int px = DensityUtils.dpToPx(2.0f);
            if (padding != null) {
                padding.set(px, px, px, px);
            }
            return true;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    /**
     * Resumes interrupted flows. A valid code whose stored verificationType equals 3 reopens phone
     * verification and runs ConfirmPhoneTask if the network is available. A pending friend invite
     * reopens phone verification when a phone was entered, and the add-email dialog otherwise.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (SignUpDialog.hasValidCode() && PrefsUtil.getPrefs("lastEnteredData").getInt("verificationType", 0) == 3) {
            final AddPhoneNumberDialog d = showVerificationDialog();
            AccountManagerUtilsKt.runIfNetworkAvailable(d.getActivity(), new ConfirmPhoneTask(d));
        } else if (!TextUtils.isEmpty(SignUpDialog.getFriendInviteId())) {
            if (!TextUtils.isEmpty(SignUpDialog.getEnteredPhone())) {
                showVerificationDialog();
            } else {
                activeDialog = new AddEmailDialog(host, this, userEmail);
                DialogUtils.show(activeDialog);
            }
        }
    }

    /**
     * A child dialog that is no longer showing is left in activeDialog; the listener is removed
     * either way.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        host.listeners.remove(this);
    }

    /**
     * Events may arrive on any thread, so the refresh is posted to the main handler. Event types
     * other than profileChanged are ignored.
     */
    @Override
    @AnyThread
    public void onConnectEvent(@NonNull ConnectEvent ev) {
        if (ev.type == ConnectEvent.Type.profileChanged) {
            BaseApplication.mainHandler.post(this::refreshProfile);
        }
    }
}
