/*
 * Wraps calls to system services behind the shared VersionCompatibilityUtils methods. Each
 * override looks up the service through BaseApplication.get(), so none of them needs a Context
 * argument. isViewVisible hides the soft keyboard for the view's window and returns that call's
 * result, and getOrientation returns the default display's height in pixels.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.core2.BaseApplication;

public class VersionCompatibilityUtils3 extends VersionCompatibilityUtils
{

    @Override
    public void onDestroy() {
        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard: it is shown if hidden and hidden if shown, with no flags.
        imm.toggleSoftInput(0, 0);
    }

    @Override
    public boolean isViewVisible(View view) {
        // A null view returns false before any system service is looked up.
        if (view == null)
            return false;
        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public int getOrientation() {
        WindowManager wm = (WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE);
        int orientation = wm.getDefaultDisplay().getHeight();
        return orientation;
    }

}
