/*
 * Base for settings screens built in code rather than from XML: subclasses return rows from
 * buildPreferences, and rebuildPreferenceScreen puts them into a fresh PreferenceScreen that
 * setPreferenceScreen passes through setSingleLineRecursive before showing it. The inner
 * preference classes restyle their rows at bind time using colors cached in onCreate and the
 * static signedIn flag, and MyDialogPreference sends its clicks back to the fragment's
 * onPreferenceAction with its position. Lifecycle hooks tie the fragment to its host: onAttach
 * requires a FileBrowserHost unless this is an OfficePreferencesBase, onResume and onDestroy
 * switch the action bar's back navigation on phone layouts, and both resume and license changes
 * call the subclass's refreshState. updateWidthLayout caps the list width when the content
 * container is wide.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.LicenseLevel;

import app.helpers.AppHelpers;
import app.billing.purchase.LicenseChangeReceiver.LicenseChangeListener;
import app.billing.purchase.LicenseManager;
import app.files.FileUtils2;
import app.storage.volumes.SpaceInfo;
import app.backup.FileBrowserActivity;
import app.navdrawer.DriveSpaceCache;
import app.backup.ShortcutClickListener;
import e.k.navigation.open.MenuItemUtils;
import e.k.navigation.open.MenuHost;
import e.k.navigation.open.MenuHost.MenuActionListener;
import e.k.navigation.open.FileBrowserHost;
import app.backup.PreviewRunnable;
import app.backup.PremiumClickListener;
import app.backup.InterstitialClickListener;
import app.backup.FileManagerUtils;
import app.backup.PopBackStackTask;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.tasks.VoidTask;
import app.overlay.api.OverlayConfig;
import app.errors.ErrorUtils;

import java.util.List;

public abstract class PreferencesFragment extends PreferenceFragmentCompat implements
        LicenseChangeListener, MenuActionListener
{
    /**
     * Host activity cast in onAttach; it stays null when this fragment is an
     * OfficePreferencesBase, because the cast is skipped then.
     */
    public FileBrowserHost container;
    /**
     * Activity view with id content_container, looked up in onCreate and again lazily by
     * getContentContainer; updateWidthLayout reads its measured width and needs it to be non-null.
     */
    public View contentContainer;

    // Save screen width to avoid repeat resize
    public int lastWidth = 0;

    /**
     * When registered on a view, re-runs updateWidthLayout on every layout pass; lastWidth makes
     * repeat passes at an unchanged width do nothing.
     */
    public View.OnLayoutChangeListener layoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateWidthLayout();

    /**
     * Resolved once in onCreate and read by the inner preferences at bind time, so rows bound
     * before onCreate would get 0.
     */
    public int headlineColor;
    public int disabledColor;
    public int subtitleColor;

    /**
     * Static, so it is shared by every fragment instance; MyDialogPreference clears it when the
     * login service reports no login, and it controls whether the upgrade button layout is shown.
     */
    public static boolean signedIn;

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public class HighlightableSwitchButtonPreference extends MySwitchButtonPreference
    {
        protected HighlightableSwitchButtonPreference()
        {
            super(null, null);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {
            super.onBindViewHolder(holder);


        }
    }



    public class MyCheckBoxPreference extends CheckBoxPreference
    {
        protected MyCheckBoxPreference()
        {
            super(null);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {
            super.onBindViewHolder(holder);
            throw null;
        }
    }

    /**
     * androidx Preference.notifyChanged is protected; this interface makes it callable from
     * outside so a row can be rebound after state it reads at bind time has changed.
     */
    public interface Changeable
    {
        void notifyChanged();
    }


    /**
     * Plain, non-category preference that uses the library's category layout, so it is drawn as a
     * section header.
     */
    public class MyBlankPreference extends Preference implements Changeable
    {
        public MyBlankPreference(Context context)
        {
            super(context);
            setLayoutResource(androidx.preference.R.layout.preference_category);



        }


        @Override
        public void notifyChanged()
        {
            super.notifyChanged();

        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {
            super.onBindViewHolder(holder);

            // Allows a divider between this header and the row after it.
            holder.setDividerAllowedBelow(true);

            // The layout may lack a title view, which is why the null check comes before
            // recoloring.
            TextView title = (TextView) holder.findViewById(android.R.id.title);
            if (title != null)
                title.setTextColor(getResources().getColor(R.color.ms_headlineColor));

            if(signedIn){
                holder.itemView.setBackgroundResource(R.color.ms_backgroundColor);
                ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
            }else{
                holder.itemView.setBackgroundResource(R.color.ms_backgroundColor);
                ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
            }
        }
    }

    public class MyCustomPreferenceCategory extends PreferenceCategory implements Changeable
    {
        public MyCustomPreferenceCategory(Context context)
        {
            super(context);
        }

        @Override
        public void notifyChanged()
        {
            super.notifyChanged();
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {
            super.onBindViewHolder(holder);

            holder.setDividerAllowedBelow(true);

            TextView title = (TextView) holder.findViewById(android.R.id.title);
            if (title != null)
                title.setTextColor(getResources().getColor(R.color.ms_headlineColor));

            // Before Lollipop, 10dp is added at the top and bottom, while the left and right
            // padding are kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.setPadding(
                        holder.itemView.getPaddingLeft(), DensityUtils.dpToPx(10),
                        holder.itemView.getPaddingRight(), DensityUtils.dpToPx(10));
            }

            if(signedIn){
                ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
            }else{
                ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
            }
        }
    }

    /**
     * Clickable row that never opens a dialog: onClick replaces DialogPreference's dialog handling
     * and forwards the row's position to the fragment's onPreferenceAction.
     */
    public class MyDialogPreference extends DialogPreference
        implements Changeable
    {
        /**
         * Explicit reference to the enclosing fragment, for callers that hold the preference.
         */
        public final PreferencesFragment owner = PreferencesFragment.this;
        /**
         * Row identifier passed unchanged to onPreferenceAction; its meaning is set by the
         * subclass that built the row.
         */
        public final int position;
        public boolean dividerAbove;

        /**
         * When non-null, binding replaces the icon frame's contents with this drawable; when null,
         * the frame is emptied and hidden.
         */
        public Drawable icon = null;
        /**
         * Used as the row's end padding, but only when an icon is set.
         */
        public int endPadding;



        public MyDialogPreference(Context context, final int position, boolean dividerAbove)
        {
            super(context);



            this.position = position;
            this.dividerAbove = dividerAbove;
        }

        public MyDialogPreference(Context context, final int position)
        {
            this(context, position, false);
        }

        @Override
        public void onClick()
        {




                // The action argument is 0 on every click; only the position tells rows apart.
                PreferencesFragment.this.onPreferenceAction(position, 0);

        }

        @Override
        public void notifyChanged()
        {
            super.notifyChanged();





        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {


            super.onBindViewHolder(holder);

            holder.setDividerAllowedAbove(dividerAbove);
            holder.setDividerAllowedBelow(false);

            // Applied early so the row has colors right away; the block at the end applies them
            // again according to the enabled state.
            setTitleSummaryColors(headlineColor, subtitleColor, holder);

            // Hides the row's first child, except in the backup-storage layout, which is
            // recognised by its back_up_storage_item view.
            if (holder.itemView instanceof ViewGroup && ((ViewGroup) holder.itemView).getChildAt(0)
                    != null)
            {
                if(holder.itemView.findViewById(R.id.back_up_storage_item) == null)
                ViewUtils.hideGone(((ViewGroup) holder.itemView).getChildAt(0));
            }

            //customize icon
            if (holder.itemView instanceof ViewGroup
                    && ((ViewGroup) holder.itemView).getChildCount() > 2
                    && ((ViewGroup) holder.itemView).getChildAt(2) instanceof ViewGroup)
            {
                // Treats the third child as the icon frame, but only after checking that it exists
                // and is a ViewGroup.
                ViewGroup iconFrame = (ViewGroup)
                        ((ViewGroup) holder.itemView).getChildAt(2);

                if (icon != null)
                {
                    iconFrame.removeAllViews();

                    AppCompatImageView imageView = new AppCompatImageView(iconFrame.getContext());

                    int padding = DensityUtils.dpToPx(4);
                    imageView.setImageDrawable(icon);
                    ViewUtils.show2(iconFrame);

                    // The image is 32dp square with 4dp padding on every side, which leaves 24dp
                    // for the drawable itself.
                    int size = DensityUtils.dpToPx(32);
                    iconFrame.addView(imageView, new ViewGroup.LayoutParams(size, size));

                    // Only the end padding changes, to endPadding; start, top and bottom are kept.
                    holder.itemView.setPaddingRelative(holder.itemView.getPaddingStart(), holder
                            .itemView.getPaddingTop(), endPadding, holder.itemView
                            .getPaddingBottom());

                    imageView.setPadding(padding, padding, padding, padding);
                }
                else
                {
                    iconFrame.removeAllViews();
                    ViewUtils.hideGone(iconFrame);
                }
            }

            // The backup-storage row gets a cloud-storage summary that depends on the login state.
            if(holder.itemView.findViewById(R.id.back_up_storage_item) != null) {
                TextView title = (TextView) holder.itemView.findViewById(admost.sdk.R.id.title);
                TextView summary = (TextView) holder.itemView.findViewById(R.id.summary);
                View upgrade_button_layout = holder.itemView.findViewById(R.id.upgrade_button_layout);
                Button upgrade = (Button) holder.itemView.findViewById(R.id.upgrade);

                ImageViewThemed image = (ImageViewThemed) holder.itemView.findViewById(R.id.back_up_storage_item);
                // Turns off theme tinting and whitening, then reapplies the color filter so the
                // image keeps its own colors.
                image.useThemeTint = false;
                image.makeWhite = false;
                image.updateColorFilter();
                image.invalidate();

                if (BaseApplication.getLoginService().isLoggedIn()) {

                    ProgressBar progressBar = (ProgressBar) holder.itemView.findViewById(R.id.storage_capacity_progress);
                    ProgressBar alertProgressBar = (ProgressBar) holder.itemView.findViewById(R.id.alert_storage_capacity_progress);

                    title.setText(ErrorUtils.getCloudTitle());
                    summary.setText("");


                    // Cached space figures may be null; in that case the summary stays empty and
                    // neither progress bar is touched.
                    SpaceInfo spaceInfo = DriveSpaceCache.query("prefs");
                    if (spaceInfo != null) {
                        long quota = spaceInfo.free;
                        long capacity = spaceInfo.total;

                        // free is subtracted from total, so availableStorage is really the used
                        // space in GiB. For example, 15 GiB total with 1 GiB free gives 14 GiB
                        // used, which is 93% and so above 90, so the alert bar is shown with
                        // progress round(14*100/15) = 93 when the bar's max is 100.
                        double availableStorage = (double)(capacity - quota) / (1024.0 * 1024 * 1024);
                        double totalStorage = (double) capacity / (1024.0 * 1024 * 1024);

                        // The summary text uses the cached used and total byte counts, formatted
                        // by FileUtils2.formatFileSize.
                        String availableStorageStringGB = FileUtils2.formatFileSize(spaceInfo.used);
                        String totalStorageStringGB = FileUtils2.formatFileSize(capacity );
                        summary.setText(String.format(AppHelpers.getAppString(R.string.space_used_2), availableStorageStringGB, totalStorageStringGB));

                        int progress = (int) Math.round(
                                availableStorage * progressBar.getMax() / totalStorage);

                        if (Math.round(availableStorage * 100.0 / totalStorage) > 90) {

                            progressBar.setVisibility(View.GONE);
                            alertProgressBar.setVisibility(View.VISIBLE);
                            // The progress is clamped to at least 1, so even a tiny usage shows a
                            // visible sliver.
                            alertProgressBar.setProgress(progress < 1 ? 1 : progress);
                        } else {

                            progressBar.setVisibility(View.VISIBLE);
                            alertProgressBar.setVisibility(View.GONE);
                            progressBar.setProgress(progress < 1 ? 1 : progress);
                        }

                    }

                    holder.itemView.setOnClickListener(new ShortcutClickListener(this));

                    // When the overlay is enabled, PreviewRunnable runs on a VoidTask with the
                    // upgrade layout passed to it.
                    if (OverlayConfig.isEnabled()) {
                        Runnable runnable = new PreviewRunnable(this, upgrade_button_layout);
                        new VoidTask(runnable).start();
                    }

                    upgrade.setText(R.string.fc_settings_back_up_upgrade_storage);

                    // The upgrade button layout is visible only while the shared signedIn flag is
                    // true.
                    ViewUtils.setVisible(upgrade_button_layout, signedIn);

                    upgrade.setOnClickListener(new PremiumClickListener(this));
                } else {
                    // Clears the static flag, which affects every instance of this fragment.
                    signedIn = false;

                    LicenseLevel level = LicenseManager.getInstance().licenseInfo.licenseLevel;
                    // The free-tier storage amount is truncated to int and fills the placeholder
                    // in the description string.
                    int totalStorage = (int) MonetizationUtils.getFreeCloudStorage();
                    upgrade_button_layout.setVisibility(View.VISIBLE);
                    title.setText(R.string.fenlerel_cloud_title_new);
                    summary.setText(
                            BaseApplication.get().getResources().getString(R.string.drive_home_tile_description_free, totalStorage));


                    // The sign-in button and the whole row share the same click listener instance.
                    upgrade.setText(R.string.sign_in);
                    upgrade.setOnClickListener(InterstitialClickListener.INSTANCE);
                    holder.itemView.setOnClickListener(InterstitialClickListener.INSTANCE);
                }

            }else{

                // Rows other than the backup-storage row get a start padding of SIDE_PADDING, and
                // their other sides are kept.
                holder.itemView.setPaddingRelative(BasicDirFragment.SIDE_PADDING,holder.itemView
                        .getPaddingTop(), holder.itemView
                        .getPaddingEnd(), holder.itemView
                        .getPaddingBottom());
            }


            // Disabled rows use disabledColor for both the title and the summary.
            if(isEnabled())
                setTitleSummaryColors(headlineColor, subtitleColor, holder);
            else
                setTitleSummaryColors(disabledColor, disabledColor, holder);

            holder.itemView.setBackgroundResource(R.drawable.preference_background);



            ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
        }
    }

    /**
     * Category with a custom progress layout and no behaviour of its own.
     */
    public class ProgressPreferenceCategory extends PreferenceCategory
    {
        public ProgressPreferenceCategory(Context context)
        {
            super(context);
            setLayoutResource(R.layout.progress_preference_layout);
        }
    }

    public class MessagePreference extends PreferenceCategory
    {
        public MessagePreference(Context context)
        {
            super(context);
            setLayoutResource(R.layout.message_preference_layout);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {
            super.onBindViewHolder(holder);

            if(signedIn){
                holder.itemView.setBackgroundResource(R.color.ms_backgroundColor);
                ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
            }else{
                holder.itemView.setBackgroundResource(R.color.ms_backgroundColor);
                ViewUtils.hideGone(holder.itemView.findViewById(R.id.icon_frame));
            }
        }
    }

    /**
     * Row showing the current theme name, taken from ThemeSettingDialogFragment each time it is
     * bound, so a rebind picks up theme changes.
     */
    public class ChangeThemePreference extends Preference
    {

        public boolean dividerAboveAllowed;

        public ChangeThemePreference(Context context, final int position, boolean dividerAbove)
        {
            super(context);
            dividerAboveAllowed = dividerAbove;
        }

        @Override
        public OnPreferenceClickListener getOnPreferenceClickListener()
        {
            throw null;
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder)
        {
            super.onBindViewHolder(holder);
            holder.setDividerAllowedAbove(dividerAboveAllowed);
            holder.setDividerAllowedBelow(false);
            TextView changeThemeTitle = (TextView) holder.findViewById(R.id.change_theme_title);
            TextView changeThemeSubtitle = (TextView) holder.findViewById(R.id.change_theme_subtitle);
            changeThemeSubtitle.setText(ThemeSettingDialogFragment.getCurrentThemeName());
            changeThemeTitle.setTextColor(headlineColor);
            holder.itemView.setBackgroundResource(R.drawable.preference_background);

            // Uses the same SIDE_PADDING on the left and right, keeping the top and bottom
            // padding.
            holder.itemView.setPadding(
                    BasicDirFragment.SIDE_PADDING, holder.itemView.getPaddingTop(),
                    BasicDirFragment.SIDE_PADDING, holder.itemView.getPaddingBottom());

        }
    }

    /**
     * Describes one settings row. It is identified either by a numeric resource id or, when resId
     * is -1, by the resource name resName.
     */
    public static class SettingsItem
    {
        // numeric resource id
        public final int resId;

        // string resource name - if numeric resId is undetermined (-1)
        public final String resName;

        public String label;
        public String description;

        public boolean visible = true;
        public boolean enabled = true;
        public boolean checked = false;

        public final boolean required;

        public String key;

        /**
         * The Preference built for this item, if one has been assigned.
         */
        public Preference preference;

        public int iconRes;
        public int labelRes;

        /**
         * Identifies the row by its icon and label resources; label and description stay null.
         */
        public SettingsItem(int resId, int iconRes, int labelRes, boolean required)
        {
            this.resId = resId;
            this.resName = null;

            this.iconRes = iconRes;
            this.labelRes = labelRes;

            this.required = required;
        }

        /**
         * Stores the second argument in label and the third in description; the key field stays
         * null.
         */
        public SettingsItem(int resId, String description, String key, boolean required)
        {
            this.resId = resId;
            this.resName = null;

            this.label = description;
            this.description = key;

            this.required = required;
        }

        /**
         * Name-based variant: resId is set to -1 so callers know to use resName instead.
         */
        public SettingsItem(String resName, String label, String description, boolean required)
        {
            this.resName = resName;
            this.resId = -1;

            this.label = label;
            this.description = description;

            this.required = required;
        }
    }

    /**
     * Paints the list's root view with the settings background color.
     */
    @Override
    public @NonNull View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.ms_backgroundColor);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Office preference screens skip the host cast; any other host that is not a FileBrowserHost
     * makes attachment fail with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if(this instanceof OfficePreferencesBase)
            return;

        try
        {
            this.container = (FileBrowserHost) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                + " must implement FileMngContainer");
        }
    }

    /**
     * Colors are cached before the screen is built, and content_container is looked up only after
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        headlineColor = getResources().getColor(R.color.ms_headlineColor);

        disabledColor = AppHelpers.getAppColor(R.color.ms_disabledItemTextColor);

        subtitleColor = ContextCompat.getColor(getLifecycleActivity(), R.color.ms_subtitleColor);

        rebuildPreferenceScreen();

        contentContainer = getLifecycleActivity().findViewById(R.id.content_container);

        FileManagerUtils.createAccountReceiver(this,
                new PopBackStackTask(this));
    }

    /**
     * Fetches content_container on demand when onCreate's lookup returned null.
     */
    public View getContentContainer()
    {
        if (contentContainer == null)
        {
            contentContainer = getLifecycleActivity().findViewById(R.id.content_container);
        }

        return contentContainer;
    }

    /**
     * Does nothing while there is no preference manager or activity; otherwise each call discards
     * the current screen and builds a new one from buildPreferences in list order, so subclasses
     * can call it to rebuild after state changes.
     */
    public void rebuildPreferenceScreen()
    {
        if (getPreferenceManager() != null &&
                getLifecycleActivity() != null)
        {
            PreferenceScreen prefScreen =
                    getPreferenceManager().createPreferenceScreen(getLifecycleActivity());

            for (Preference pref : buildPreferences())
            {
                prefScreen.addPreference(pref);
            }

            this.setPreferenceScreen(prefScreen);
        }
    }

    /**
     * The order of the returned list is the order shown on screen.
     */
    public abstract List<Preference> buildPreferences();

    /**
     * Left empty because the screen is built in code by rebuildPreferenceScreen.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {}

    /**
     * Called by MyDialogPreference with its position and action 0.
     */
    public abstract void onPreferenceAction(int position, int action);

    /**
     * Recolors only when both the title and summary views are found; a row missing either keeps
     * its default colors.
     */
    public static void setTitleSummaryColors(int titleColor, int summaryColor, RecyclerView.ViewHolder holder)
    {
        TextView titleView = (TextView)holder.itemView.findViewById(android.R.id.title);
        TextView summaryView = (TextView)holder.itemView.findViewById(android.R.id.summary);
        if (titleView != null && summaryView != null)
        {
            titleView.setTextColor(titleColor);
            summaryView.setTextColor(summaryColor);
        }
    }

    @Override
    public void onDestroy()
    {
        // On phone layouts hosted by FileBrowserActivity, turns back navigation off and refreshes
        // the action bar that onResume changed.
        super.onDestroy();
        // restore action bar
        if (getLifecycleActivity() instanceof FileBrowserActivity
                && !DialogUtils.isTabletLayout(getLifecycleActivity(), false))
        {
            ((FileBrowserActivity) getLifecycleActivity()).setBackNavigation(false);
            ((FileBrowserActivity) getLifecycleActivity()).updateActionBar();
        }
    }

    @Override
    public void onLicenseChanged(boolean newLicense, int requestCode)
    {
        // A license change re-runs the subclass's refreshState.
        refreshState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // On phone layouts, the back-arrow indicator is set again 50ms later on the main handler.
        // The activity check is repeated inside the runnable because the fragment may have
        // detached by then, and getActivity then returns null.
        if(!DialogUtils.isTabletLayout(getLifecycleActivity(), false)){
            BaseApplication.mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!(getLifecycleActivity() instanceof FileBrowserActivity))
                        return;

                    // Before Lollipop, the resource-id overload is used instead of a resolved
                    // drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((FileBrowserActivity) getLifecycleActivity()).
                                getSupportActionBar().setHomeAsUpIndicator(DialogUtils.getDrawable(R.drawable.ic_arrow_back));
                    } else {
                        ((FileBrowserActivity) getLifecycleActivity()).
                                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                    }
                }
            }, 50);
        }
    }

    /**
     * Calls setSingleLineTitle with the inverted flag on this preference and, depth-first, on
     * every descendant of a group; a null preference does nothing. setPreferenceScreen passes
     * true, so every title may wrap.
     */
    public static void setSingleLineRecursive(@Nullable Preference preference, boolean singleLine)
    {
        if(preference == null)
            return;

        preference.setSingleLineTitle(!singleLine);

        if(!(preference instanceof PreferenceGroup))
            return;

        PreferenceGroup group = (PreferenceGroup) preference;
        for(int i=0; i < group.getPreferenceCount(); i++)
            setSingleLineRecursive(group.getPreference(i), singleLine);
    }

    @Override
    public void setPreferenceScreen(@Nullable PreferenceScreen preferenceScreen)
    {
        // Runs before super so the title flags are set before the list binds its rows.
        setSingleLineRecursive(preferenceScreen, true);

        super.setPreferenceScreen(preferenceScreen);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // On phone layouts, the home button pops this fragment off the back stack; the method
        // always returns false, so the event is not consumed.
        if (item.getItemId() == android.R.id.home) {
            if (!DialogUtils.isTabletLayout(getLifecycleActivity(), false)) {
                getFragmentManager().popBackStack();
            }
        }
        return false;
    }

    /**
     * getTitleRes, getMenuResId, isVisible2 and attachTo all delegate to MenuItemUtils with this
     * fragment.
     */
    @Override
    public int getTitleRes() {
        return MenuItemUtils.getMenuGroup(this);
    }

    @Override
    public int getMenuResId() {
        return MenuItemUtils.getMenuFlags(this);
    }

    @Override
    public boolean isVisible2() {
        return MenuItemUtils.isMenuEnabled(this);
    }

    @Override
    public void attachTo(MenuHost menuHost) {
        MenuItemUtils.attachMenu(this, menuHost);
    }

    /**
     * Does nothing until the view exists or while the container's width is unchanged. A container
     * at least fc_settings_maximum_width_tablet wide gets a list capped to that width and
     * centered, for example a cap of 840px inside 1200px; a narrower container gets MATCH_PARENT.
     * The view's layout params must be FrameLayout.LayoutParams.
     */
    public void updateWidthLayout()
    {

        View view = getView();
        if(view == null)
            return;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getView().getLayoutParams();

        if (lastWidth != contentContainer.getMeasuredWidth()){
            if(contentContainer.getMeasuredWidth() >= getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet)){
                layoutParams.width = (int)getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                lastWidth = contentContainer.getMeasuredWidth();
                getView().setLayoutParams(layoutParams);
            }else{
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lastWidth = contentContainer.getMeasuredWidth();
                getView().setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Drawable customDrawable = getResources().getDrawable(R.drawable.settings_category_background);
        setDivider(customDrawable);
        // The divider height is half of ROUND_RADIUS using integer division, so an odd radius
        // rounds down.
        setDividerHeight(BasicDirFragment.ROUND_RADIUS/2);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // refreshState runs before the host check, so it runs for any host activity.
        refreshState();

        FragmentActivity activity = getLifecycleActivity();
        if(!(activity instanceof FileBrowserActivity))
           return;

        // Phone layouts get a back arrow and back navigation; tablet layouts get the menu icon
        // instead.
        if (!DialogUtils.isTabletLayout(activity, false))
        {
            ((FileBrowserActivity) activity).
                    getSupportActionBar().setHomeAsUpIndicator(DialogUtils.getDrawable(R.drawable.ic_arrow_back));
            ((FileBrowserActivity) activity).setBackNavigation(true);
        } else{
            ((FileBrowserActivity) activity).
                    getSupportActionBar().setHomeAsUpIndicator(DialogUtils.getDrawable(R.drawable.ic_menu));
        }
    }

    /**
     * Called on every resume and every license change.
     */
    public abstract void refreshState();

    @Override
    public void onStop()
    {
        super.onStop();

        // Resetting to 0 makes the next updateWidthLayout apply the sizing again even if the
        // container width has not changed.
        lastWidth = 0;
    }

    @Override
    public void inflateMenu(Menu menu) {
        // Menu setup and the menu-closed callback both delegate to MenuItemUtils.
        MenuItemUtils.setupMenu(this, menu);
    }

    @Override
    public void onMenuClosed() {
        MenuItemUtils.onMenuOpened(this);
    }
}
