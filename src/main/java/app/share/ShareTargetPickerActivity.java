/*
 * Bottom-panel share picker that lists the activities able to handle a copy of the starting intent
 * and launches the one the user taps. onCreate builds shareIntent first, queries matching
 * activities, puts an optional featured entry (a package with an empty activity name) in front and
 * filters out excluded packages. It then either shows a no-applications message, launches a lone
 * target automatically, or fills a grid through TargetAdapter. A tap on a normal entry goes
 * through finishWithComponent, which calls the onComponentChosen hook before launching; a tap on
 * the featured entry goes to onFeaturedWithoutActivity. Subclasses adjust the layout, icon size
 * and drive icon through overridable hooks.
 */
package app.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;
import app.about.IntentFactory;
import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareTargetPickerActivity extends BottomPickerActivityBase {

    /**
     * Copy of the starting intent made by prepareShareIntent; it is both the query for candidate
     * targets and the intent launched, with its component set to the user's pick.
     */
    public Intent shareIntent;

    // /////////////////////////////////////////////////////
    // Data.
    public boolean copyToClipboard;
    public boolean noStreamExtra = false;
    /**
     * Hand-made ActivityInfo for the featured entry, holding only a package name and an empty
     * class name; stays null when there is no "featured_package" extra.
     */
    public @Nullable
    ActivityInfo featuredInfo;

    // /////////////////////////////////////////////////////
    // Public API.
    // /////////////////////////////////////////////////////

    public int getLayoutRes()
    {
        return R.layout.bottom_intent_picker;
    }

    public boolean isSaveToDriveIconAllowed()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        copyToClipboard = getIntent().getBooleanExtra("featured_copy_to_clipboard", false);

        super.onCreate(savedInstanceState);

        // Must come before queryIntentActivities below, which reads shareIntent.
        prepareShareIntent();

        // Goes through the base class override, so the layout lands inside the sliding container.
        setContentView(getLayoutRes());

        // if there is only one item in the list, just start it
        boolean autoStart = getIntent().getBooleanExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list", false);
        // Sorting by label is on unless the caller sends false.
        final boolean sort_by_name = getIntent().getBooleanExtra("com.fenlerel.android.intent.sort_by_name", true);

        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);

        if (title != null)
            ((TextView) findViewById(R.id.title)).setText(title);

        View closeBtn = findViewById(R.id.close);
        if (closeBtn != null)
        {
            closeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShareTargetPickerActivity.this.finish();
                }
            });
        }

        final PackageManager pm = getPackageManager();

        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
        // startActivity can reach.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // add the featured target first
        final List<ResolveInfo> targetList = new ArrayList<ResolveInfo>();
        String myPackage = getIntent().getStringExtra("featured_package");
        if (myPackage != null)
        {
            // The featured entry is built by hand: the empty activity name marks it as having
            // nothing to launch directly, and its label is looked up from a string resource id the
            // caller must supply in "featured_name".
            ResolveInfo resolveInfo = new ResolveInfo();
            ActivityInfo info = new ActivityInfo();
            info.packageName = myPackage;
            info.name = "";
            resolveInfo.activityInfo = info;
            featuredInfo = info;
            String name = BaseApplication.get().getResources().getString(getIntent().getIntExtra("featured_name", 0));
            resolveInfo.nonLocalizedLabel = name;
            targetList.add(resolveInfo);
        }
        // Set when the intent carries no link URI and no stream extra of either type.
        noStreamExtra = getIntent().getParcelableExtra("share_as_link_target_dorleria_uri") == null &&
                getIntent().getParcelableExtra(Intent.EXTRA_STREAM) == null && getIntent().getSerializableExtra(Intent.EXTRA_STREAM) == null;

        boolean usePickerExplicitly = getIntent().getBooleanExtra("use_picker_explicitly_extra", false);
        // With nothing to share and without the explicit flag, no list is built and no result is
        // set here.
        if (!noStreamExtra || usePickerExplicitly)
        {
            // isSelectableTarget checks the activity's package name, while isAllowedPackage checks
            // the package name of the owning application.
            for (ResolveInfo resolveInfo : resolveInfos)
            {
                ActivityInfo info = resolveInfo.activityInfo;
                String name = info.applicationInfo.packageName;

                if (isSelectableTarget(info) && DialogUtils.isAllowedPackage(name))
                    targetList.add(resolveInfo);
            }

            final GridView listView = findViewById(R.id.items);
            final TextView noAppsView = findViewById(R.id.noApplications);

            // Covers the case where no featured package was given and every queried activity was
            // filtered out.
            if (targetList.isEmpty())
            {
                listView.setVisibility(View.GONE);
                if (noAppsView != null)
                {
                    noAppsView.setVisibility(View.VISIBLE);
                    noAppsView.setText(R.string.noApplications);
                }
            } else if (targetList.size() == 1 && autoStart && !TextUtils.isEmpty(targetList.get(0).activityInfo.name))
            {
                // Follows the same steps as finishWithComponent but sets no RESULT_OK before
                // finishing.
                ComponentName name = new ComponentName(targetList.get(0).activityInfo.packageName, targetList.get(0).activityInfo.name);
                onComponentChosen(name);
                CommonUtils.startActivitySafely(this, shareIntent.setComponent(name));
                finish();
            } else
            {
                if (sort_by_name)
                {
                    // Labels are compared with String.compareTo, which is case-sensitive, so "Zip"
                    // sorts before "mail"; the featured entry is sorted with the rest rather than
                    // staying first.
                    Collections.sort(targetList, new Comparator()
                    {
                        @Override
                        public int compare(Object o1, Object o2)
                        {
                            ResolveInfo info1 = (ResolveInfo) o1;
                            ResolveInfo info2 = (ResolveInfo) o2;
                            return info1.loadLabel(pm).toString().compareTo(info2.loadLabel(pm).toString());
                        }
                    });
                }

                listView.setAdapter(new TargetAdapter(targetList, getIconSizeRes()));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        ActivityInfo info = targetList.get(position).activityInfo;
                        ComponentName componentName = new ComponentName(info.packageName, info.name);
                        boolean activityDefined = false;
                        // An empty class name identifies the hand-built featured entry.
                        activityDefined = (!TextUtils.isEmpty(info.name));

                        if (activityDefined)
                        {
                            finishWithComponent(componentName);
                        } else
                        {
                            onFeaturedWithoutActivity(shareIntent, componentName);
                        }
                    }
                });
            }
            // Runs after every branch, including auto-start, which has already called finish(), so
            // that path reports RESULT_CANCELED; a later tap through finishWithComponent replaces
            // it with RESULT_OK.
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Leaves out this app's own activities and one fixed package name; the featured entry is added
     * before this filter and never passes through it.
     */
    public boolean isSelectableTarget(ActivityInfo info)
    {
        boolean result = true;
        if (info.packageName.equals(getPackageName()))
            result = false;
        if (info.packageName.equals("com.nttdocomo.android.obex"))
            result = false;
        return result;
    }

    public void prepareShareIntent()
    {
        // A copy, so the activity's own intent is untouched; the component is cleared so the query
        // matches implicitly, NEW_TASK starts the chosen app in its own task, and the picker-only
        // extras are removed so targets never see them.
        shareIntent = new Intent(getIntent());
        shareIntent.setComponent(null);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.removeExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list");
        shareIntent.removeExtra("com.fenlerel.android.intent.sort_by_name");
    }

    public void onFeaturedWithoutActivity(Intent shareIntent, ComponentName component)
    {
        // The base version only reports a failed debug check; it launches nothing and leaves the
        // picker open.
        Debug.assertFailed();
    }

    /**
     * Order matters: hook first, then the launch, then the result, and finish() last, so the
     * caller receives RESULT_OK.
     */
    public void finishWithComponent(ComponentName componentName)
    {
        onComponentChosen(componentName);

        CommonUtils.startActivitySafely(this, shareIntent.setComponent(componentName));

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Empty hook called just before a chosen component is launched.
     */
    public void onComponentChosen(ComponentName component)
    {

    }

    @DimenRes
    public int getIconSizeRes()
    {
        return R.dimen.launcher_icon_size;
    }

    // /////////////////////////////////////////////////////
    // Helper classes.
    // /////////////////////////////////////////////////////

    public class TargetAdapter implements ListAdapter
    {
        /**
         * Adapter over targetList in its final order, so grid positions are the same indexes the
         * click listener reads; registered observers are ignored, so later list changes never
         * reach the grid.
         */
        public LayoutInflater inflater;
        public List<ResolveInfo> targets;
        public int iconSize;

        public TargetAdapter(List<ResolveInfo> targets, int dimenRes)
        {
            this.targets = targets;
            inflater = (LayoutInflater) ShareTargetPickerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dimen resource is turned into pixels once, here, and reused for every row.
            this.iconSize = BaseApplication.get().getResources().getDimensionPixelSize(dimenRes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when offered and inflates a new one only when none is.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.invites_picker_item, parent, false);
            }
            ImageView icon = convertView.findViewById(R.id.share_icon);
            TextView text = convertView.findViewById(R.id.share_text);

            PackageManager pm = BaseApplication.get().getPackageManager();
            ResolveInfo info = targets.get(position);
            text.setText(info.loadLabel(pm));
            Drawable icondraw;
            // One specific mail package gets a bundled drawable in place of its own launcher icon.
            if (info.activityInfo.packageName.equals("org.kman.AquaMail"))
            {
                icondraw = DialogUtils.loadDrawable(R.drawable.aquamail_drawer);
            } else
            {
                icondraw = info.loadIcon(pm);
            }
            // For the save-to-drive handler in an installed package, a subclass returning false
            // from isSaveToDriveIconAllowed gets a dark bundled icon in its place.
            if (info.activityInfo.name.equals("com.fenlerel.files.SaveToDriveHandlerActivity") &&
                    IntentFactory.isInstalledPackage(info.activityInfo.packageName) && !isSaveToDriveIconAllowed())
                icondraw = DialogUtils.loadDrawable(R.drawable.ic_fc_save_to_mobidrive_dark);
            // Sets bounds to an iconSize square in pixels before the drawable is shown.
            icondraw.setBounds(0, 0, iconSize, iconSize);
            icon.setImageDrawable(icondraw);
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public int getCount()
        {
            return targets.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the position; hasStableIds holds only because the list is not reordered
            // after setAdapter.
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean isEmpty()
        {
            return false;
        }

    }

}
