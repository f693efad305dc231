/*
 * Shows a bottom-sheet grid of ways to share a message passed in the launching intent's extras,
 * and logs which one is chosen. onCreate builds a plain-text ACTION_SEND intent and asks the
 * package manager which activities accept it. It turns an email entry, an SMS entry when one
 * resolves, and the accepted known apps into ShareOption objects. OptionAdapter shows these in a
 * RecyclerView grid whose column count follows the screen width. Launching an app or SMS option
 * starts its intent and sends an analytics event tagged with trackingId. When several email apps
 * exist, the grid's adapter is swapped for a per-app email list, and the previous adapter is kept
 * in savedAdapter so Back can restore it.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenlerel.android.ui.CoordinatorShowHideLayout;
import com.fenlerel.filemano.R;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GenericShareSheet extends BottomPickerActivityBase {

    /**
     * Maps package names, plus the pseudo-keys "email", "sms", "other" and "clipboard", to display
     * names used as the analytics share_method. It is static, so all instances share it.
     */
    public static HashMap<String, String> KNOWN_APP_LABELS = new HashMap<>();
    /**
     * Preferred display order for apps in the grid. onCreate walks this list first, so its order
     * decides which apps appear right after the email and SMS entries.
     */
    public ArrayList<String> knownPackages = new ArrayList<>();

    /**
     * Activities already given a grid entry in onCreate. The second pass over the resolved apps
     * uses this list to skip them.
     */
    public ArrayList<ActivityInfo> selectedActivities = new ArrayList<>();

    public Intent shareIntent;
    public RecyclerView itemsList;
    /**
     * Non-null only while the per-app email list is showing. It then holds the main grid's adapter
     * so onBackPressed can put it back.
     */
    public RecyclerView.Adapter savedAdapter = null;
    /**
     * Read from the "trackingID" extra in onCreate and attached to analytics events. This includes
     * events sent by the non-static inner option classes, which read it from this outer instance.
     */
    public String trackingId;

    static {
        KNOWN_APP_LABELS.put("email", "Email");
        KNOWN_APP_LABELS.put("sms", "SMS");
        KNOWN_APP_LABELS.put("other", "Other");
        KNOWN_APP_LABELS.put("clipboard", "Clipboard");
        KNOWN_APP_LABELS.put("com.facebook.katana", "Facebook");
        KNOWN_APP_LABELS.put("com.facebook.orca", "Messenger");
        KNOWN_APP_LABELS.put("jp.naver.line.android", "Line");
        KNOWN_APP_LABELS.put("com.whatsapp", "Whatsapp");
        KNOWN_APP_LABELS.put("com.tencent.mm", "We Chat");
        KNOWN_APP_LABELS.put("com.tencent.mobileqq", "QQ Mobile");
        KNOWN_APP_LABELS.put("com.twitter.android", "Twitter");
        KNOWN_APP_LABELS.put("com.skype.raider", "Skype");
        KNOWN_APP_LABELS.put("com.viber.voip", "Viber");
        KNOWN_APP_LABELS.put("com.google.android.apps.plus", "Google+");
        KNOWN_APP_LABELS.put("com.linkedin.android", "LinkedIn");
        KNOWN_APP_LABELS.put("com.android.bluetooth", "Bluetooth");
    }

    /**
     * Falls back to the key itself. getLabel("com.whatsapp") gives "Whatsapp", while a package not
     * in the map is reported under its own package name.
     */
    public static String getLabel(String pkg) {
        String label = KNOWN_APP_LABELS.get(pkg);
        if (label != null) {
            return label;
        }
        return pkg;
    }

    public static void addDefaultPackages(ArrayList<String> packages) {
        packages.add("com.facebook.katana");
        packages.add("com.facebook.orca");
        packages.add("jp.naver.line.android");
        packages.add("com.whatsapp");
        packages.add("com.tencent.mm");
        packages.add("com.tencent.mobileqq");
        packages.add("com.twitter.android");
        packages.add("com.skype.raider");
        packages.add("com.viber.voip");
        packages.add("com.google.android.apps.plus");
        packages.add("com.linkedin.android");
    }

    /**
     * Fills knownPackages at construction, so the preferred order is in place before onCreate
     * runs.
     */
    public GenericShareSheet() {
        addDefaultPackages(knownPackages);
    }

    /**
     * One tappable grid entry: an icon normalised into a fixed square box, a label, and a launch
     * action supplied by subclasses.
     */
    public static abstract class ShareOption {
        public Drawable icon;
        public CharSequence label;

        public ShareOption(Drawable icon, CharSequence label) {
            Drawable[] iconAr = new Drawable[1];

            iconAr[0] = icon;
            // Wraps the icon in a one-layer LayerDrawable so the layer can be given a box size and
            // centring insets.
            LayerDrawable ld = new LayerDrawable(iconAr);

            Context context = BaseApplication.get();
            Resources r = context.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            float maxIconPixelWidth = 48;
            // The box is 48dp converted to pixels. At density 2.0 this gives 96 px on each side.
            int maxIconWidth = Math.round(metrics.density * maxIconPixelWidth);
            int maxIconHeight = maxIconWidth;
            // setLayerSize exists only from API 23. On older releases only the insets below apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ld.setLayerSize(0, maxIconWidth, maxIconHeight);
            }
            // Each inset is half of the space left in the box, clamped at zero so an icon larger
            // than the box gets no negative inset. A 72 px icon in a 96 px box gets 12 px on every
            // side.
            int bottomPadding = maxIconHeight - icon.getIntrinsicHeight();
            bottomPadding /= 2;
            bottomPadding = Math.max(0, bottomPadding);
            int leftPadding = maxIconWidth - icon.getIntrinsicWidth();
            leftPadding /= 2;
            leftPadding = Math.max(0, leftPadding);
            int rightPadding = leftPadding;
            int topPadding = bottomPadding;
            ld.setLayerInset(0, leftPadding, topPadding, rightPadding, bottomPadding);
            this.icon = ld;
            this.label = label;
        }

        /**
         * Starts whatever this entry shares to, using the given activity. In onCreate's click
         * handler the activity is finished right after this returns.
         */
        public abstract void launch(Activity activity);
    }

    /**
     * Email entry. It builds a mailto SENDTO intent carrying the subject and body, and at
     * construction lists the apps that can handle it, minus two excluded packages.
     */
    public static abstract class EmailOption extends ShareOption {
        public CharSequence body;
        public CharSequence subject;
        public final PackageManager packageManager;
        public final Activity activity;
        public final Intent intent;

        public List<ResolveInfo> resolveInfos = new ArrayList<>();

        public EmailOption(Activity activity, CharSequence subject, CharSequence body) {
            super(DialogUtils.getDrawable(R.drawable.mail), BaseApplication.get().getString(R.string.invites_email_button));
            this.subject = subject;
            this.body = body;
            this.activity = activity;
            this.intent = new Intent();
            // subject and body must be assigned before this call, because configureIntent copies
            // them into the intent extras.
            configureIntent(intent);

            packageManager = activity.getPackageManager();

            // 0x00010000 is PackageManager.MATCH_DEFAULT_ONLY, as in onCreate. This result fixes
            // which email apps the chooser and the per-app list will offer.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0x00010000);
            for (ResolveInfo info : infos) {
                // These packages are not offered as e-mail apps
                if (info.activityInfo.packageName.equals("com.paypal.android.p2pmobile")) {
                    continue;
                }

                if (info.activityInfo.packageName.equals("com.sonyericsson.conversations")) {
                    continue;
                }

                resolveInfos.add(info);
            }
        }

        /**
         * Uses ACTION_SENDTO with a mailto: URI that names no recipient; the subject and body
         * travel as extras.
         */
        public void configureIntent(Intent mailIntent) {
            mailIntent.setAction(Intent.ACTION_SENDTO);
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            mailIntent.setType("text/html");
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        /**
         * Compares only the activity class name (activityInfo.name), not the package, against the
         * email apps found at construction. onCreate uses it to keep those apps out of the general
         * list.
         */
        public boolean hasMatchingApp(ResolveInfo ri) {
            for (ResolveInfo chooserInfo : resolveInfos) {
                if (chooserInfo.activityInfo.name.equals(ri.activityInfo.name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * SMS entry whose intent is chosen once, at construction. smsResolveInfos is empty when no
     * activity accepts that intent, and onCreate then leaves this entry out.
     */
    public static abstract class SmsOption extends ShareOption {
        public final List<ResolveInfo> smsResolveInfos;
        public Intent smsIntent = null;

        public SmsOption(Activity activity, String body) {
            super(DialogUtils.getDrawable(activity, R.drawable.sms),
                    activity.getString(R.string.invites_sms_button));

            // With a default SMS app, a plain-text ACTION_SEND aimed at that package is used. When
            // this returns null, the fallback below opens the generic SMS view with the body in
            // the "sms_body" extra.
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
            if (defaultSmsPackage != null) {
                smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.setType("text/plain");
                smsIntent.setPackage(defaultSmsPackage);
                smsIntent.putExtra(Intent.EXTRA_TEXT, body);
            }

            if (smsIntent == null) {
                smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", body);
            }
            // Both branches leave smsIntent non-null here, so the flag and the query apply to
            // whichever intent was built.
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsResolveInfos = activity.getPackageManager().queryIntentActivities(smsIntent, 0x00010000);
        }

        /**
         * Same class-name-only match as EmailOption.hasMatchingApp, checked against the activities
         * that accept the SMS intent.
         */
        public boolean hasMatchingApp(ResolveInfo ri) {
            for (ResolveInfo chooserInfo : smsResolveInfos) {
                if (chooserInfo.activityInfo.name.equals(ri.activityInfo.name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Binds a list of ShareOption objects to grid cells and forwards each tap, with its option, to
     * one OptionClickListener. onCreate uses one instance for the main grid and another for the
     * per-app email list.
     */
    public static class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<ShareOption> options;
        public OptionClickListener clickListener;

        public interface OptionClickListener {
            void onOptionClick(View v, ShareOption option);
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            public View rowView;
            public TextView labelView;
            public ImageView iconView;

            public OptionViewHolder(View row, TextView label, ImageView icon) {
                super(row);
                this.rowView = row;
                this.labelView = label;
                this.iconView = icon;
            }
        }

        public OptionAdapter(List<ShareOption> options, OptionClickListener listener) {
            this.options = options;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
            OptionViewHolder ovh = (OptionViewHolder) vh;
            TextView labelView = ovh.labelView;
            ImageView iconView = ovh.iconView;
            ShareOption option = options.get(pos);
            labelView.setText(option.label);
            iconView.setImageDrawable(option.icon);
            // The click listener is replaced on every bind, so a recycled row always reports the
            // option now at its position.
            ovh.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onOptionClick(v, option);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself. The inflated layout
            // must contain share_icon and share_text.
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invites_picker_item, parent, false);
            ImageView icon = row.findViewById(R.id.share_icon);
            TextView textView = row.findViewById(R.id.share_text);
            return new OptionViewHolder(row, textView, icon);
        }
    }

    /**
     * Non-static, so its launch, through AppShareOption, reads the outer trackingId. This is the
     * single email tile in the main grid.
     */
    public class ChooserEmailOption extends EmailOption {

        public ChooserEmailOption(Activity activity, CharSequence subject, CharSequence body) {
            super(activity, subject, body);
        }

        @Override
        public void launch(Activity activity) {
            // Reached from the grid only when at most one email app resolved, since more than one
            // opens the per-app list instead. It starts the first resolved app with share method
            // "Email"; with none found, nothing starts and no event is sent.
            if (0 < resolveInfos.size()) {
                ShareOption option = new AppShareOption(packageManager, resolveInfos.get(0),
                        intent, getLabel("email"));
                option.launch(activity);
            }
        }
    }

    public class SmsShareOption extends SmsOption {

        public SmsShareOption(Activity activity, String body) {
            super(activity, body);
        }

        @Override
        public void launch(Activity activity) {
            // A failure to start, such as no matching activity, is caught and printed. The "SMS"
            // analytics event is still sent afterwards.
            try {
                activity.startActivity(smsIntent);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            FirebaseEvent event = Analytics.newEvent("generic_share_sheet_action");
            event.putParam("share_method", getLabel("sms"));
            event.putParam("trackingID", trackingId);
            event.send();
        }
    }

    /**
     * Copies the given intent and pins the copy to one resolved activity, so launch goes straight
     * to that app without the system chooser. Each option sets its component only on its own copy.
     */
    public static abstract class IntentShareOption extends ShareOption {
        public Intent shareIntent;

        public IntentShareOption(PackageManager packageManager, ResolveInfo ri, Intent intent) {
            super(ri.loadIcon(packageManager), ri.loadLabel(packageManager));
            shareIntent = new Intent(intent);
            ActivityInfo activity = ri.activityInfo;
            ComponentName name = new ComponentName(activity.packageName, activity.name);
            this.shareIntent.setComponent(name);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Passing null as shareMethod makes the constructor derive it from the target package, e.g.
     * "Facebook" for com.facebook.katana.
     */
    public class AppShareOption extends IntentShareOption {
        public String shareMethod = null;

        public AppShareOption(PackageManager pm, ResolveInfo ri, Intent intent, String shareMethod) {
            super(pm, ri, intent);
            this.shareMethod = shareMethod;
            // shareIntent's component was set by IntentShareOption's constructor, so its package
            // name is available here.
            if (shareMethod == null) {
                shareMethod = getLabel(shareIntent.getComponent().getPackageName());
                this.shareMethod = shareMethod;
            }
        }

        @Override
        public void launch(Activity activity) {
            // Start failures are caught and printed. The share_method event is sent whether or not
            // the app started.
            try {
                activity.startActivity(shareIntent);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            FirebaseEvent event = Analytics.newEvent("generic_share_sheet_action");
            event.putParam("share_method", shareMethod);
            event.putParam("trackingID", trackingId);
            event.send();
        }
    }

    /**
     * Created in onCreate. updateSpanCount dereferences it, so it must not run before that point.
     */
    public GridLayoutManager layoutManager = null;

    /**
     * Picks the column count from width thresholds in dp, with later checks overriding earlier
     * ones. A width of 650dp passes 480 and 600 but not 720, giving 5 columns; under 480dp gives
     * 3. The span count is set only when it differs.
     */
    public final void updateSpanCount(Configuration config) {
        int newSpans = 3;
        if (config.screenWidthDp >= 480) {
            newSpans = 4;
        }
        if (config.screenWidthDp >= 600) {
            newSpans = 5;
        }
        if (config.screenWidthDp >= 720) {
            newSpans = 6;
        }

        if (layoutManager.getSpanCount() != newSpans) {
            layoutManager.setSpanCount(newSpans);
        }
    }

    @Override
    public void onBackPressed() {
        // A saved adapter means the email sub-list is showing, so Back returns to the main grid
        // instead of closing. Otherwise the sheet is dismissed as cancelled.
        if (savedAdapter != null) {
            itemsList.setAdapter(savedAdapter);
            savedAdapter = null;
        } else {
            dismissWithCancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new width when a configuration change is delivered
        // to this activity.
        updateSpanCount(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootLayout = findViewById(R.id.fab_bottom_popup_container);
        // set width manually
        rootLayout.getLayoutParams().width = -1;
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mstrt_transparent));

        setContentView(R.layout.generic_share_sheet);
        // Taps on the transparent area outside the sheet go to the inherited cancelListener.
        findViewById(R.id.transparentContainer).setOnClickListener(cancelListener);

        // All message content comes from the launching intent's extras. Missing strings stay null
        // and flow into the intents and the title as null.
        boolean onlyPortrait = getIntent().getBooleanExtra("use_only_portrait_on_phones", false);
        String sheetTitle = getIntent().getStringExtra("title");
        String messageText = getIntent().getStringExtra("message_text");
        String messageSubject = getIntent().getStringExtra("message_subject");
        String messageBody = getIntent().getStringExtra("message_body");
        trackingId = getIntent().getStringExtra("trackingID");

        boolean isTablet = DialogUtils.isTablet(this, false);

        // Portrait is forced only on non-tablets, and only when the caller asked for it. Any
        // exception from setRequestedOrientation is ignored.
        if (!isTablet && onlyPortrait) {
            int portraitOrientation = ActivityUtils.portraitOrientation;
            try {
                // SCREEN_ORIENTATION_SENSOR_PORTRAIT
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } catch (Throwable ignored) {
            }
        }

        CoordinatorShowHideLayout bottomSheetCoordinator = findViewById(R.id.coordinator);
        ToggleButton hider = findViewById(R.id.hider);
        // The same title is used for both toggle states, so the header text does not change when
        // the sheet is shown or hidden.
        hider.setTextOff(sheetTitle);
        hider.setTextOn(sheetTitle);
        bottomSheetCoordinator.setHiderButton(hider);
        ((CollapsingToolbarLayout) findViewById(R.id.transparentContainer)).setScrimVisibleHeightTrigger(0);

        itemsList = findViewById(R.id.items);
        // Starts at 3 columns, then updateSpanCount adjusts the count to the current width before
        // the layout manager is attached.
        layoutManager = new GridLayoutManager(this, 3);
        updateSpanCount(getResources().getConfiguration());
        itemsList.setLayoutManager(layoutManager);

        PackageManager packageManager = getPackageManager();

        // This one plain-text ACTION_SEND intent is both the query for share targets and the
        // template that each app option copies.
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
        shareIntent.setType("text/plain");

        List<ResolveInfo> infos = packageManager.queryIntentActivities(shareIntent, 0x00010000); //MATCH_DEFAULT_ONLY

        //filter out unknown apps
        List<ResolveInfo> knownInfos = new ArrayList<>();
        for (ResolveInfo info : infos) {
            // Only activities whose package passes DialogUtils.isKnownPackage can appear;
            // everything else the query returned is dropped.
            if (DialogUtils.isKnownPackage(info.activityInfo.packageName)) {
                knownInfos.add(info);
            }
        }

        //generate the set of options - some can be more complex by receiving intent extras, but most are simple
        ArrayList<ShareOption> options = new ArrayList<>();
        HashSet<ActivityInfo> excludedActivities = new HashSet<>();

        // The email entry is always first and is added even when no email app resolves. The SMS
        // entry follows only when some activity accepts the SMS intent.
        ChooserEmailOption emailOption = new ChooserEmailOption(this, messageSubject, messageBody);
        options.add(emailOption);

        SmsOption smsOption = new SmsShareOption(this, messageText);
        if (smsOption.smsResolveInfos.size() > 0) {
            options.add(smsOption);
        }

        //First add known good apps in our preferred order
        for (String pkg : knownPackages) {
            // The break means only the first matching activity per preferred package is added
            // here. Other activities of that package are left for the next loop.
            for (ResolveInfo info : knownInfos) {
                if (info.activityInfo.packageName.equals(pkg)) {
                    ActivityInfo activityInfo = info.activityInfo;
                    ShareOption option = new AppShareOption(packageManager, info, shareIntent, null);
                    options.add(option);
                    selectedActivities.add(activityInfo);
                    excludedActivities.add(activityInfo);
                    break;
                }
            }
        }

        //Add the remaining apps after our preferred list, in the order determined by the system
        for (ResolveInfo info : knownInfos) {
            ActivityInfo activityInfo = info.activityInfo;

            // Skips activities already added by the first pass, and any activity whose class name
            // matches an email or SMS handler, since those are reached through their own tiles.
            if (selectedActivities.contains(activityInfo)) {
                continue;
            }

            if (emailOption.hasMatchingApp(info)) {
                continue;
            }

            if (smsOption.hasMatchingApp(info)) {
                continue;
            }

            ShareOption option = new AppShareOption(packageManager, info, shareIntent, null);
            options.add(option);

            selectedActivities.add(activityInfo);
            excludedActivities.add(activityInfo);
        }

        final Activity activity = this;

        // An email tile with more than one app swaps the grid's contents instead of launching.
        // Every other tap launches the option and then finishes the activity.
        OptionAdapter.OptionClickListener clickListener = new OptionAdapter.OptionClickListener() {

            @Override
            public void onOptionClick(View v, ShareOption option) {
                boolean launch = true;

                //Handle the special case of having many "Email" options
                if (option instanceof EmailOption) {
                    final ChooserEmailOption emailOption = (ChooserEmailOption) option;
                    if (emailOption.resolveInfos.size() > 1) {
                        launch = false;
                        // The current adapter is kept so that onBackPressed can restore the main
                        // grid.
                        savedAdapter = itemsList.getAdapter();
                        RecyclerView items = itemsList;
                        List<ShareOption> emailOptions = new ArrayList<>(emailOption.resolveInfos.size());

                        // Each email app becomes its own tile with share method "Email", all
                        // sharing the email option's mailto intent. Taps on these tiles go to
                        // EmailClickListener.
                        for (ResolveInfo info : emailOption.resolveInfos) {
                            emailOptions.add(new AppShareOption(emailOption.packageManager, info,
                                    emailOption.intent, getLabel("email")));
                        }

                        OptionAdapter emailAdapter = new OptionAdapter(emailOptions, new EmailClickListener(emailOption));
                        items.setAdapter(emailAdapter);
                    }
                }
                if (launch) {
                    // launch runs before finish, so the activity is still usable when
                    // startActivity is called.
                    option.launch(activity);
                    finish();
                }
            }
        };
        OptionAdapter adapter = new OptionAdapter(options, clickListener);
        itemsList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        // Runs after onCreate, so trackingId has already been read from the extras. The opened
        // event is sent on every start, including a return from the background.
        super.onStart();
        FirebaseEvent event = Analytics.newEvent("generic_share_sheet_opened");
        event.putParam("trackingID", trackingId);
        event.send();
    }

}
