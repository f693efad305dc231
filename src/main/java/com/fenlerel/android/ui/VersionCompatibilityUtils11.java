/*
 * API-11 helper: onAttach refreshes the activity's options menu, and setSize moves a task to the
 * front through the public ActivityManager, passing defaultSize as the move flags.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import app.core2.BaseApplication;

import java.util.HashMap;

public class VersionCompatibilityUtils11 extends VersionCompatibilityUtils9
{
    public VersionCompatibilityUtils11()
    {
        new HashMap<>();
    }

    @Override
    public void onAttach(Activity act)
    {
        act.invalidateOptionsMenu();
    }

    @Override
    public void setSize(int taskId, int defaultSize)
    {
        ActivityManager act = (ActivityManager) BaseApplication.get().getSystemService(Context.ACTIVITY_SERVICE);
        act.moveTaskToFront(taskId, defaultSize);
    }

}
