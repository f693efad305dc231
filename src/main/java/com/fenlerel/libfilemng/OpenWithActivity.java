/*
 * A bottom-sheet chooser for opening a file whose Uri and MIME type come from the intent extras.
 * The list shows an "open with" header, the apps that can view the file, an "open as" header, and
 * then the fixed OpenAsOptions. Picking an app starts it directly with read and write grants.
 * Picking a type launches nothing: it returns RESULT_OK with the chosen MIME type, Uri, parent and
 * name for the caller to reopen the file. Both paths log the file extension to analytics and
 * finish the activity.
 */
package com.fenlerel.libfilemng;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.analytics.events.Analytics;
import app.share.BottomPickerActivityBase;
import app.backup.FileOpener;
import app.backup.OfficeFilesActivity;
import app.backup.ThemeHelper;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.prinevan.FileHelpers;
import app.files.FileUtils2;

import java.util.List;

public class OpenWithActivity extends BottomPickerActivityBase {

    public static final int NONE = 0;

    public BottomSheetBehavior bottomSheet;
    public View popupContainer;
    public Uri fileUri;
    public String mimeType;

    /**
     * Sets the sheet width from a dimension resource, then expands the sheet. Except in television
     * mode, a collapse is posted 1 ms later, so on TV the sheet stays expanded.
     */
    public final void applyLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupContainer.getLayoutParams();
        params.width = Math.round(getResources().getDimension(R.dimen.open_with_layout_width));
        popupContainer.setLayoutParams(params);

        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        if (!DeviceUtils.isTelevisionMode()) {
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }, 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because the width resource can differ in the new configuration.
        applyLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the window and
        // inflated views use it.
        ThemeHelper.applyTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ThemeHelper.isLightTheme(this)
                    ? 1934550
                    : 1907997;
            // ORing with 0xFF000000 makes the chosen color fully opaque.
            getWindow().setStatusBarColor(0xFF000000 | color);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        super.onCreate(savedInstanceState);
        // A Uri extra is required; the lists and both actions use it.
        Debug.check(getIntent().hasExtra("EXTRA_URI"));
        setContentView(R.layout.open_with_layout);
        popupContainer = findViewById(R.id.fab_bottom_popup_container);
        popupContainer.setBackgroundResource(R.color.transparent);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheet.addBottomSheetCallback(new BottomOfferOtherActivity.SheetCallback(this));
        // A tap on the root area outside the sheet goes to the base class cancel listener.
        findViewById(R.id.open_with_root).setOnClickListener(cancelListener);
        RecyclerView listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        fileUri = getIntent().getParcelableExtra("EXTRA_URI");
        mimeType = getIntent().getStringExtra("EXTRA_MIME");
        List<ActivityInfo> apps = FileHelpers.queryViewers(false, fileUri, mimeType);
        AppListAdapter adapter = new AppListAdapter(apps);
        listView.setAdapter(adapter);
        applyLayout();
    }

    public class AppListAdapter extends RecyclerView.Adapter {

        public List<ActivityInfo> apps;

        public AppListAdapter(List<ActivityInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            // Apps, plus the five options, plus two headers. For example, 3 apps give 10 rows: 0
            // is a header, 1 to 3 are apps, 4 is a header, and 5 to 9 are options.
            return apps.size() + OpenAsOptions.values().length + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for the two header rows, at 0 and at apps.size() + 1, and 2 for every
            // other row.
            if (position == 0)
                return 1;

            if (position == apps.size() + 1) {
                return 1;
            }

            return 2;
        }

        /**
         * Used directly for header rows. Its click handler serves item rows too through
         * IconViewHolder.
         */
        public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView label;

            public TextViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                label = view.findViewById(R.id.list_item_label);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {

                    // Header taps are ignored. An app row maps to index position - 1, and an
                    // option row to position - apps.size() - 2; with 3 apps, position 7 gives
                    // index 2, IMAGE.
                    if (position <= apps.size()) {
                        if (position == 0)
                            return;

                        ActivityInfo app = apps.get(position - 1);
                        outerActivity().runApp(app);
                    } else {
                        if (position == apps.size() + 1)
                            return;

                        position = position - apps.size() - 2;
                        OpenAsOptions option = OpenAsOptions.values()[position];
                        outerActivity().openFileAsType(option);
                    }
                }
            }
        }

        public class IconViewHolder extends TextViewHolder {
            public AppCompatImageView icon;

            public IconViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.list_item_icon);
            }
        }

        final OpenWithActivity outerActivity() {
            return OpenWithActivity.this;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Stays null only for a view type other than 1 or 2, which getItemViewType never
            // returns.
            RecyclerView.ViewHolder holder = null;

            if (viewType == 1) {
                holder = new TextViewHolder(inflater.inflate(R.layout.open_with_item_title, parent, false));
            } else if (viewType == 2) {
                holder = new IconViewHolder(inflater.inflate(R.layout.open_with_item, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Both holder types are TextViewHolder, so this cast holds for every row.
            TextViewHolder viewHolder = (TextViewHolder) holder;
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                if (position == 0) {
                    viewHolder.label.setText(R.string.fc_menu_open_with);
                } else {
                    viewHolder.label.setText(R.string.fc_menu_open_as);
                }
            } else if (viewType == 2) {
                if (position <= apps.size()) {
                    // The label and icon are loaded from the package manager on each bind; nothing
                    // is cached.
                    viewHolder.label.setText(apps.get(position - 1).loadLabel(BaseApplication.get().getPackageManager()));
                    ((IconViewHolder) viewHolder).icon.setImageDrawable(apps.get(position - 1).loadIcon(BaseApplication.get().getPackageManager()));
                } else {
                    // The same offset as in onClick, so a bound row and its tap refer to the same
                    // option.
                    position = position - apps.size() - 2;
                    viewHolder.label.setText(OpenAsOptions.values()[position].label);
                    ((IconViewHolder) viewHolder).icon.setImageResource(OpenAsOptions.values()[position].icon);
                }
            }
        }
    }

    /**
     * Returns the choice to the calling activity instead of launching anything. The name extra is
     * passed on unchanged, even when null.
     */
    public void openFileAsType(OpenAsOptions optionType) {
        String type = optionType.mime;
        Intent result = new Intent();
        result.putExtra("EXTRA_MIME", type);
        result.putExtra("EXTRA_URI", fileUri);
        result.putExtra("EXTRA_PARENT", (Uri) getIntent().getParcelableExtra("EXTRA_PARENT"));
        String fName = getIntent().getStringExtra("EXTRA_NAME");
        result.putExtra("EXTRA_NAME", fName);
        // A missing name is replaced with "null" only for the extension lookup and the analytics
        // event.
        fName = fName != null ? fName : "null";
        String ext = FileUtils2.getFileExtension(fName);
        Analytics.logEventWithTwoParams("open_with_type", "mime", type, "ext", ext);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Builds an explicit ACTION_VIEW intent for the chosen activity and the file's original MIME
     * type, and grants it both read and write access to the Uri.
     */
    public void runApp(ActivityInfo app) {
        Intent intent = new Intent();
        intent.setDataAndType(fileUri, mimeType);
        String pkgName = app.applicationInfo.packageName;
        intent.setComponent(new ComponentName(pkgName, app.name));
        intent.setAction(Intent.ACTION_VIEW);
        final int FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(FLAGS);

        String fName = getIntent().getStringExtra("EXTRA_NAME");
        fName = fName != null ? fName : "null";
        String ext = FileUtils2.getFileExtension(fName);
        Analytics.logEventWithThreeParams("open_with_app", "pkg", pkgName, "pkg_name", app.name, "ext", ext);

        intent.putExtra("open_with_app", true);
        // Records the package together with whether OfficeFilesActivity.hasOfficeComponent accepts
        // this extension and MIME type.
        FileOpener.recordOfficeSuiteOpen(pkgName, OfficeFilesActivity.hasOfficeComponent(ext, mimeType));
        CommonUtils.startActivitySafely(this, intent);
        // The picker closes right after the launch attempt.
        finish();
    }

    public enum OpenAsOptions {
        DOCUMENT(R.string.txt_document, R.drawable.ic_ext_txt, "text/plain"),
        VIDEO(R.string.video_file, R.drawable.ic_mime_video, "video/mp4"),
        IMAGE(R.string.image_file, R.drawable.ic_mime_image, "image/jpeg"),
        AUDIO(R.string.audio_file, R.drawable.ic_mime_audio, "audio/mpeg"),
        OTHER(R.string.open_as_other, R.drawable.ic_mime_unknown, "*/*");

        public final int label;
        public final int icon;
        public final String mime;

        OpenAsOptions(int label, int icon, String mime) {
            this.label = label;
            this.icon = icon;
            this.mime = mime;
        }
    }

}
