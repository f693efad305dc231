/*
 * Hosts OurAppsFragment as a dialog, with the status bar styled for the current theme. onCreate
 * and onDestroy both return early when the base class's kitKat task handlers return true, before
 * calling super. The fragment is shown only on a fresh start; after recreation the fragment
 * manager restores the dialog itself.
 */
package com.fenlerel.monetization;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.fenlerel.filemano.R;

import app.core.PermissionRequestActivity;
import app.backup.ThemeHelper;
import com.fenlerel.office.util.DialogUtils;

public class OurAppsActivity extends PermissionRequestActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(kitKatTaskHackOnCreate())
            return;
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.our_apps_activity);

        // setStatusBarColor exists from API 21; light themes get a translucent color drawn by the
        // window, dark themes a transparent one.
        if (Build.VERSION.SDK_INT >= 21) {
            if (!DialogUtils.isDarkTheme(this, false)) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        }


        if (savedInstanceState == null) {
            DialogFragment newFragment = new OurAppsFragment();
            newFragment.show(getSupportFragmentManager(), "Our Apps");
        }
    }

    @Override
    public void onDestroy() {
        if(kitKatTaskHackOnDestroy())
            return;
        super.onDestroy();
    }
}
