/*
 * Shows a full-screen introduction to file conversion whose OK button marks it as seen in
 * preferences and then starts the next step. If a converted file's URI and name are set, OK opens
 * it in the default viewer; otherwise it opens the system content picker or the in-app file
 * picker, chosen by the USE_SYSTEM_PICKER argument. Picks from the in-app picker are forwarded to
 * the host SaveTarget, and the dialog closes once the host accepts or the pick is cancelled. The
 * converted file's URI and name survive recreation through saved state, and on narrow screens the
 * content is rebuilt after each configuration change.
 */
package com.fenlerel.fc_common.converter;

import app.backup.FileBrowserActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;

import app.files.TypefaceUtils;
import app.tags.TagManager;
import app.convert.job.OnboardingDismissClickListener;
import app.convert.job.OnboardingDismissListener;
import app.backup.FileManagerUtils;
import app.backup.FileOpener;
import app.chooser.actions.ChooserCallbacks;
import app.share.FullscreenDialog;
import app.accounts.files.FileEntry;
import com.fenlerel.office.util.DialogUtils;
import prefs.sync.PrefsUtil;

public class ConverterOnboardingFragment extends BaseDialogFragment implements DirectoryChooserFragment.SaveTarget {

    /**
     * The same preferences file that shouldShowOnboarding reads.
     */
    public static final SharedPreferences prefs = PrefsUtil.getPrefs(ConverterOnboardingFragment.class.getName());

    public View                             rootView;
    public Uri                              convertedFileUri;
    public String                           convertedFileName;
    public boolean                          isWideLayout;
    public boolean                          useSystemPicker;

    /**
     * Once the shown-once flag is stored this returns false; before that, the TagManager value
     * "skipConverterOnboardingFragment" is the fallback, so true hides the onboarding and false or
     * missing shows it.
     */
    public static boolean shouldShowOnboarding() {
        return !PrefsUtil.getPrefs(ConverterOnboardingFragment.class.getName()).getBoolean("ZAMZAR_ONBOARDING_SHOWN_ONCE", TagManager.getBooleanOrDefault("skipConverterOnboardingFragment", false));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container);
    }

    /**
     * Also called with a null inflater from onConfigurationChanged, in which case the activity's
     * inflater service is used. The cancel button and toolbar may be absent from the layout; the
     * ok button may not.
     */
    public final View createContentView(@Nullable LayoutInflater layoutInflater, @Nullable ViewGroup container) {
        if (layoutInflater == null)
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = layoutInflater.inflate(R.layout.zamzar_onboarding_fragment, container, false);

        TextView cancel = rootView.findViewById(R.id.cancel);
        if (cancel != null) {
            TypefaceUtils.applyTypeface(cancel, "Roboto-Medium");
            cancel.setOnClickListener(new OnboardingDismissListener(this));
        }

        TextView ok = rootView.findViewById(R.id.ok);
        TypefaceUtils.applyTypeface(ok, "Roboto-Medium");
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the onboarding is
                // left.
                prefs.edit().putBoolean("ZAMZAR_ONBOARDING_SHOWN_ONCE", true).commit();

                // Opening the converted file takes priority; its result returns to the activity
                // with request code 5.
                if (convertedFileName != null && convertedFileUri != null) {
                    Intent in = new Intent(getActivity(), FileOpener.defaultViewerClass);

                    in.putExtra(FileBrowserActivity.convertedFileUriKey, convertedFileUri.toString());
                    in.putExtra("converted_file_name", convertedFileName);

                    getActivity().startActivityForResult(in, 5);
                    dismiss();
                } else if (useSystemPicker) {
                    // Single-file GET_CONTENT for any openable type; the result returns to the
                    // activity with request code 37.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    getActivity().startActivityForResult(intent, 37);
                    dismiss();
                } else {
                    // The onboarding stays open here; saveTo or cancelPick dismisses it once the
                    // picker reports back.
                    DirectoryChooserFragment fc = DirectoryChooserFragment.newPickerFragment(
                            ChooserMode.PickFile,
                            FileEntry.rootUri
                    );

                    fc.showFromFragment(ConverterOnboardingFragment.this);
                }
            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new OnboardingDismissClickListener(this));
            // The back arrow uses the onboarding's dismiss listener, like the cancel button.
            toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
            toolbar.setTitle(R.string.fb_menu_convert);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Wide layouts keep their view; only isWideLayout, set in onAttach, decides this.
        if (isWideLayout)
            return;

        final ViewGroup container = (ViewGroup) getView();
        container.removeAllViews();

        // The rebuild is posted to the UI thread's queue, so it runs after the current
        // configuration callback, and the new view goes into the same container.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.addView(createContentView(null, container));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isWideLayout = DialogUtils.isLargeScreen(context, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileManagerUtils.createAccountReceiver(this, this::cancelPick);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreateDialog.
        outState.putParcelable(FileBrowserActivity.convertedFileUriKey, convertedFileUri);
        outState.putString("converted_file_name", convertedFileName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onSaveInstanceState always writes both keys, even as null, so either restored value may
        // be null; the OK listener checks both before opening the file.
        if (savedInstanceState != null && savedInstanceState.containsKey(FileBrowserActivity.convertedFileUriKey)) {
            if (savedInstanceState.containsKey("converted_file_name")) {
                convertedFileUri = savedInstanceState.getParcelable(FileBrowserActivity.convertedFileUriKey);
                convertedFileName = savedInstanceState.getString("converted_file_name");
            }
        }

        Bundle arguments = getArguments();
        // Missing arguments count as an empty bundle, so the in-app picker is the default.
        useSystemPicker = (arguments == null ? Bundle.EMPTY : arguments).getBoolean("USE_SYSTEM_PICKER", false);

        FullscreenDialog dialog = new FullscreenDialog(getActivity());
        dialog.configureToolbar(true);
        // The dialog's own toolbar is hidden; the inflated layout's toolbar carries the back
        // button and title.
        dialog.toolbar.setVisibility(View.GONE);

        return dialog;
    }

    @Override
    public void cancelPick() {
        // Forwards the cancellation to the host SaveTarget and always closes the onboarding.
        DirectoryChooserFragment.SaveTarget pickerTarget = findHost(DirectoryChooserFragment.SaveTarget.class, false);
        pickerTarget.cancelPick();

        dismiss();
    }

    @Override
    public boolean saveTo(Uri uri, Uri parentFolder, @Nullable FileEntry fi, String port, String temporary, String server) {
        DirectoryChooserFragment.SaveTarget pickerTarget = findHost(DirectoryChooserFragment.SaveTarget.class, false);
        // Closes only when the host accepts the save; a refusal keeps the onboarding open and
        // returns false.
        if (pickerTarget.saveTo(uri, parentFolder, fi, port, temporary, server)) {
            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public boolean saveEntries(FileEntry[] entries) {
        // The picker runs in PickFile mode; multi-entry and folder results are flagged by
        // Debug.check and refused with false.
        Debug.check(false);
        return false;
    }

    @Override
    public boolean onFolderSelected(Uri folder) {
        Debug.check(false);
        return false;
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        ChooserCallbacks.showDebugInfo(this, enable);
    }
}
