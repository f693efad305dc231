/*
 * Shows a help-and-feedback settings screen with Help, Customer support (unless a tag turns it
 * off), Join beta (only when a beta URL exists) and About entries. The constructor fills
 * menuItems, buildPreferences turns each item into a MyDialogPreference keyed by its menu id, and
 * onPreferenceAction dispatches on that id. Customer support is disabled while its login or mail
 * flow starts and is enabled again when that flow returns. onStart and onStop add and remove a
 * layout-change listener on the content container, and onViewCreated and onDestroy set and reset
 * that container's background.
 */
package com.fenlerel.files;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.login.AccountChangedDialogListener;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.AboutDialog;
import com.fenlerel.office.util.DialogUtils;
import app.accounts.files.FileEntry;
import app.actions.OverlayManager;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.files.SupportIntents;
import app.login.LoginResult2;
import app.overlay.api.OverlayConfig;
import app.ratedialog.RateDialog;
import app.tags.TagManager;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFeedback extends PreferencesFragment implements Preference.OnPreferenceChangeListener {
    /**
     * The order of this list is the order of the preferences on screen.
     */
    public ArrayList<SettingsItem> menuItems = new ArrayList<>();

    public HelpAndFeedback() {
        OverlayConfig.isOfficeEnabled();
        menuItems.add(new SettingsItem(MENU_HELP, R.string.help_menu, 0, false));
        // The tag defaults to true, so customer support is listed unless the tag says false.
        if (TagManager.getBooleanOrDefault("showCustomerSupport", true)) {
            menuItems.add(new SettingsItem(MENU_CUSTOMER_SUPPORT, R.string.customer_support_menu, 0, false));
        }

        // The tag value wins and the overlay's beta URL is the fallback; a null result leaves Join
        // beta off the list.
        String betaUrl = TagManager.getStringWithFallback("betaTestingGroupURL",
                ((OverlayManager) OverlayConfig.settings).getOverlay().getBetaTestingGroupUrl());
        if (betaUrl != null) {
            menuItems.add(new SettingsItem(MENU_BETA, R.string.join_beta_title, R.string.join_beta_description_fc, false));
        }
        menuItems.add(new SettingsItem(MENU_ABOUT, R.string.about_menu, 0, false));
    }

    /**
     * These ids become preference keys through String.valueOf, so customer support is stored under
     * "10".
     */
    private static final int MENU_CUSTOMER_SUPPORT = 10;
    private static final int MENU_HELP = 15;
    private static final int MENU_BETA = 16;
    private static final int MENU_ABOUT = 17;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change without checking it.
        return true;
    }

    @Override
    public List<Preference> buildPreferences() {
        ArrayList<Preference> list = new ArrayList<>();

        for (SettingsItem lit : menuItems) {
            int key = lit.resId;
            SettingsItem item = null;
            // With distinct ids, this search finds the current item itself; with duplicate ids,
            // the first match would win.
            for (SettingsItem menuItem : menuItems) {
                if (menuItem.resId == key) {
                    item = menuItem;
                    break;
                }
            }

            Preference preference = null;
            if (!item.required) {
                // Each of the four menu ids gets a MyDialogPreference that carries the id for
                // dispatch.
                switch (item.resId) {
                    case MENU_HELP:
                    case MENU_CUSTOMER_SUPPORT:
                    case MENU_BETA:
                    case MENU_ABOUT:
                        preference = new MyDialogPreference(getPreferenceManager().getContext(), item.resId);
                        break;
                    default:
                        break;
                }
            }

            preference.setTitle(item.iconRes);
            // The decimal id key is what setCustomerSupportEnabled and onPreferenceAction look up.
            preference.setKey(String.valueOf(item.resId));
            // A non-zero labelRes is resolved and cached in description; otherwise any description
            // set earlier is used as the summary.
            if (item.labelRes != 0) {
                item.description = getLifecycleActivity().getString(item.labelRes);
                preference.setSummary(item.description);
            } else if (item.description != null) {
                preference.setSummary(item.description);
            }

            // An item that is not visible still appears, but disabled.
            preference.setEnabled(item.visible);
            preference.setOnPreferenceChangeListener(this);
            list.add(preference);
            // Keeps a link from the item to its preference for later updates.
            item.preference = preference;
        }

        return list;
    }

    @Override
    public void refreshState() {
    }

    public static void setCustomerSupportEnabled(HelpAndFeedback fragment, boolean enabled) {
        // Does nothing when the key is missing, for example when the tag has removed customer
        // support.
        Preference pref = fragment.getPreferenceScreen().findPreference(String.valueOf(MENU_CUSTOMER_SUPPORT));
        if (pref != null)
            pref.setEnabled(enabled);
    }

    /**
     * value is the menu id from the preference key.
     */
    @Override
    public void onPreferenceAction(int value, int resId) {
        switch (value) {
            case MENU_CUSTOMER_SUPPORT:

                final Preference pref = getPreferenceScreen().findPreference(String.valueOf(MENU_CUSTOMER_SUPPORT));
                // Disabling the entry stops repeated taps until the flow below enables it again.
                if (pref != null)
                    pref.setEnabled(false);

                final FragmentActivity context = getLifecycleActivity();
                // Runs after login: it opens the support page with empty arguments and then
                // enables the entry again.
                final LoginResult2 loginResult = new LoginResult2() {
                    @Override
                    public void onResult() {
                        SupportIntents.openSupportPage(getLifecycleActivity(), "", "");
                        setCustomerSupportEnabled(HelpAndFeedback.this, true);
                    }
                };

                // Builds that use mail support skip the login step and enable the entry again
                // right away.
                if (VersionCompatibilityUtils.isMailSupportBuild()) {
                    // open a mail contact instead of the support page
                    ErrorUtils.launchUpswellMailContact(context);
                    setCustomerSupportEnabled(HelpAndFeedback.this, true);
                } else {
                    BaseApplication.getLoginService().requestLogin(loginResult);
                }
                break;
            case MENU_HELP:
                RateDialog.showHelp(getLifecycleActivity(), null);
                break;
            case MENU_ABOUT:
                FragmentActivity activity = getLifecycleActivity();
                Dialog dialog = null;
                // The dialog is created only while the fragment is attached to an activity; a
                // detached fragment shows nothing.
                if (activity != null) {
                    dialog = new AboutDialog(activity);
                    // One listener receives both the show and the dismiss events of the About
                    // dialog.
                    AccountChangedDialogListener listener = new AccountChangedDialogListener(activity,
                            DialogInterface::dismiss);
                    dialog.setOnShowListener(listener);
                    dialog.setOnDismissListener(listener);
                }
                if (dialog != null) {
                    DialogUtils.show(dialog);
                }
                break;
            case MENU_BETA:
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                // Reads the URL with the same tag-then-overlay fallback the constructor used to
                // decide whether to list this entry.
                viewIntent.setData(Uri.parse(TagManager.getStringWithFallback("betaTestingGroupURL",
                        ((OverlayManager) OverlayConfig.settings).getOverlay().getBetaTestingGroupUrl())));
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonUtils.startActivity(getLifecycleActivity(), viewIntent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onViewCreated gave the shared content container a different colour, so it is reset to
        // ms_backgroundColor when the fragment goes away.
        getContentContainer().setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.ms_backgroundColor));
    }

    @Override
    public void onStart() {
        super.onStart();
        ArrayList<LocationInfo> locList = new ArrayList<>();
        // Sets a one-entry location path that points to the help-and-feedback URI.
        locList.add(new LocationInfo(getResources().getString(R.string.nav_drawer_help_and_feedback), FileEntry.HELP_FEEDBACK_URI));
        container.updateLocation(locList, HelpAndFeedback.this);
        ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Added here and removed in onStop, so the listener is active only while the fragment is
        // started.
        getContentContainer().addOnLayoutChangeListener(layoutChangeListener);
        // The listener reacts only to later layout changes, so the width is updated once right
        // away.
        updateWidthLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        getContentContainer().removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int color = getContext().getResources().getColor(R.color.color_f1f1f1_303030);
        getContentContainer().setBackgroundColor(color);
        // A transparent divider together with a height of 0 removes the lines between entries.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);

        //prevent scrolling recycle_list_view
        View root = getLifecycleActivity().findViewById(R.id.list);
        if (root != null && root instanceof RecyclerView) {
            RecyclerView mRecyclerView = (RecyclerView) root;
            mRecyclerView.setNestedScrollingEnabled(false);
        }

        // On API 24 and above, a zero-delay post runs requestLayout after the current message,
        // which forces another layout pass once the view is set up.
        if(Build.VERSION.SDK_INT >= 24) {
            BaseApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                }
            }, 0);
        }
    }
}
