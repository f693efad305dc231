/*
 * Shows a single-choice dialog for the app's light, dark or system-following theme and applies the
 * pick. The labels come from one of three string arrays chosen by SDK level, and the preselected
 * row comes from mapping the current default night mode to an index. A tap turns the row back into
 * an AppCompat night mode, tells a parent fragment that implements ThemeChoiceListener, dismisses
 * the dialog, saves the mode through ThemeHelper and then applies it. getNightMode and
 * themeToIndex are inverses for rows 0 to 2, so every label array must keep that order.
 */
package com.fenlerel.libfilemng;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.backup.ThemeHelper;

public class ThemeSettingDialogFragment extends DialogFragment {

    public static final int NO_VALUE = 0;
    /**
     * Implemented by the parent fragment, not the activity, to receive the chosen AppCompat night
     * mode.
     */
    public interface ThemeChoiceListener {
        void onThemeChosen(int themeID);
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Context context = getContext();

        String [] themeArray = getThemeNames();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.theme_title);

        int themeMode = AppCompatDelegate.getDefaultNightMode();
        int selected = themeToIndex(themeMode);
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<>(context, R.layout.theme_item_custom_view, themeArray);

        builder.setSingleChoiceItems(themeAdapter, selected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int nightMode = getNightMode(which);

                Fragment fragment = getParentFragment();
                // A parent that doesn't implement the interface is skipped, and the mode is still
                // saved and applied.
                if (fragment instanceof ThemeChoiceListener) {
                    ((ThemeChoiceListener) fragment).onThemeChosen(nightMode);
                }
                dialog.dismiss();
                // Saving comes before setDefaultNightMode, which can recreate running activities,
                // so the choice is stored first.
                ThemeHelper.saveDarkMode(nightMode);
                AppCompatDelegate.setDefaultNightMode(nightMode);
            }
        });
        
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Row to mode: 0 is MODE_NIGHT_NO and 1 is MODE_NIGHT_YES. Row 2 is follow-system on Android
     * 10 and later, and auto-battery below that. Any other row asserts and falls back to
     * MODE_NIGHT_NO.
     */
    private int getNightMode(int checkItemPositions) {
        int nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        if (checkItemPositions == 0) {
            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (checkItemPositions == 1) {
            nightMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (checkItemPositions == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            } else {
                nightMode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
            }
        } else {
            Debug.assertFailed("getNighMode wrong index " + checkItemPositions);
        }
        return nightMode;
    }

    /**
     * Mode to row, the reverse of getNightMode. Follow-system and auto-battery both map to row 2,
     * and an unknown mode such as unspecified asserts and returns row 0.
     */
    public static int themeToIndex(int themeID) {
        int mode = 0;
        switch (themeID) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                mode = 0;
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                mode = 1;
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                mode = 2;
                break;
            default:
                Debug.assertFailed("getCurrentSelected wrong theme " + themeID);

        }
        return mode;
    }

    /**
     * The chosen array needs an entry at index 2, or a follow-system mode throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getCurrentThemeName() {
        int themeMode = AppCompatDelegate.getDefaultNightMode();
        String [] themeArray = getThemeNames();
        int index = themeToIndex(themeMode);
        String theme = themeArray[index];
        return theme;
    }

    /**
     * Android 10 and later read theme_q, versions below 7.0 read theme_n, and those in between
     * read theme_p, all from the application's resources rather than the dialog's context.
     */
    public static String [] getThemeNames() {
        String [] themeArray;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            themeArray = BaseApplication.get().getResources().getStringArray(R.array.theme_q);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            themeArray = BaseApplication.get().getResources().getStringArray(R.array.theme_n);
        } else {
            themeArray = BaseApplication.get().getResources().getStringArray(R.array.theme_p);
        }
        return themeArray;
    }
}
